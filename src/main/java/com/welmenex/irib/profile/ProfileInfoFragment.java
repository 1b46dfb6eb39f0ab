/*
 * Shows the user's phone, email and birth year, passed in by the profile pager, with an edit
 * button that asks the navigator for the edit screen. onCreate copies the arguments into fields,
 * and onCreateView puts them on screen and then takes the hosting activity as navigator. Of the
 * request callbacks, only two act: a successful request of type 3 and a need-login call, and both
 * send the navigator to the login page. handleFailure and handleConnectionError both return false.
 */
package com.welmenex.irib.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;
import com.welmenex.irib.network.ProfileRequest;

import org.json.JSONObject;

public final class ProfileInfoFragment extends BaseProfileFragment implements View.OnClickListener, ProfileRequest.ProfileCallback {
	private String email, phone;
	private int birthYear;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			email = args.getString("userEmail");
			phone = args.getString("userPhone");
			// A missing birth year reads as 0.
			birthYear = args.getInt("userBirthyear");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_profile_info, container, false);
		
		rootView.findViewById(R.id.profile_edit_btn).setOnClickListener(this);
		AppUtils.setTextOrHideById(rootView, R.id.profile_phonenumber, AppUtils.toLocalDigits(phone));
		AppUtils.setTextOrHideById(rootView, R.id.profile_email, email);
		// The label is always prepended; for example, a birth year of 1370 shows the label, a
		// space and toLocalDigits("1370").
		AppUtils.setTextOrHideById(rootView, R.id.profile_birthyear, getString(R.string.profile_reg_birthyear)
				+ " " +  AppUtils.toLocalDigits(String.valueOf(birthYear)));
		
		((ImageView) rootView.findViewById(R.id.profile_avatar)).setImageResource(R.drawable.profile);
		
		// Get reference to profile navigator, so we can call its methods when user tries to navigate
		navigator = (ProfileNavigator) getActivity();
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.profile_edit_btn:
			if (navigator != null)
				navigator.showEditProfile();
			break;
		}
	}

	/*================= Requests =================*/
	
	@Override
	public void onSuccess(int requestType, JSONObject json) {
		// Requests of any type other than 3 are ignored here.
		if (requestType != 3)
			return;
		
		try {
			// Start from top and login again
			navigator.navigateTo(ProfileUtils.LoginPage.PAGE_LOGIN);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean handleFailure(int requestType) {
		return false;
	}

	@Override
	public void onNeedLogin(int requestType) {
		navigator.navigateTo(ProfileUtils.LoginPage.PAGE_LOGIN);
	}

	@Override
	public boolean handleConnectionError() {
		return false;
	}
}
