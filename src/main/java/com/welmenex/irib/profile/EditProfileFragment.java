/*
 * Profile edit screen that fills a name field, a birth-year picker and two gender radios from the
 * stored user info. On submit it hands the name, year and male flag to the navigator, and on
 * cancel it asks the navigator to show the profile page again.
 */
package com.welmenex.irib.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.welmenex.account.UserInfo;
import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;

import ir.yrajabi.BetterActivity;

import net.soulwolf.widget.materialradio.MaterialRadioButton;

public final class EditProfileFragment extends BaseProfileFragment implements View.OnClickListener {

    EditText nameEdit;
    NumberPicker birthYearPicker;
    MaterialRadioButton maleRadio;
    MaterialRadioButton femaleRadio;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate Layout
        View rootView = inflater.inflate(R.layout.fragment_profile_edit, container, false);

        // Bind Buttons Event
        rootView.findViewById(R.id.profile_edit_submit_btn).setOnClickListener(this);
        rootView.findViewById(R.id.profile_edit_cancel_btn).setOnClickListener(this);

        // Find Views
        nameEdit = rootView.findViewById(R.id.profile_edit_name);

        // Configure Year Selector
        birthYearPicker = rootView.findViewById(R.id.profile_birthyear_picker);
        // The year range is set before the stored birth year is applied below, because
        // NumberPicker keeps its value within its min and max and would otherwise keep the year
        // from being shown.
        AppUtils.setYearRange(getActivity(), birthYearPicker);
        maleRadio = rootView.findViewById(R.id.profile_gender_male);
        femaleRadio = rootView.findViewById(R.id.profile_gender_female);

        // Initial Fill
        UserInfo userData = ProfileUtils.getUserInfo(getActivity());
        nameEdit.setText(userData.name);
        birthYearPicker.setValue(userData.birthYear);
        // Both radios follow the stored user; if it reports neither gender, both stay unchecked
        // and the submit check below refuses to send.
        maleRadio.setChecked(userData.isMale());
        femaleRadio.setChecked(userData.isFemale());
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_edit_submit_btn:
                // Submit shows an error through the hosting activity, cast to BetterActivity,
                // unless a gender is chosen; the flag passed on is whether male is checked, so a
                // checked female gives false.
                if (!maleRadio.isChecked() && !femaleRadio.isChecked()) ((BetterActivity) getActivity()).showMessage(R.string.profile_reg_gender_error, BetterActivity.MessageType.ERROR);
                else navigator.submitProfile(nameEdit.getText().toString(), birthYearPicker.getValue(), maleRadio.isChecked());
                return;

            case R.id.profile_edit_cancel_btn:
                // Cancel only navigates while a navigator is set, since BaseProfileFragment clears
                // it in onDestroy.
                if (navigator != null) navigator.showProfile();
                return;
        }
    }
}
