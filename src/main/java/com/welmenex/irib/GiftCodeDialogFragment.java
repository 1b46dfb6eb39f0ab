/*
 * A dialog that takes a gift code and submits it. On submit it reads the text field and refuses an
 * empty code with a field error. Otherwise it sends an ApiRequest of type 7 with the user id, the
 * code and service id 21, with this fragment as callback and its tag passed to fetch. The about
 * link opens the gift code help page in WebActivity. Success dismisses the dialog, and an error
 * code shows the no-internet toast.
 */
package com.welmenex.irib;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.welmenex.account.BaseUtils;
import com.welmenex.irib.web.WebActivity;
import com.welmenex.service.ApiRequest;

import ir.yrajabi.BetterActivity;

import java.util.HashMap;
import java.util.Map;

public final class GiftCodeDialogFragment extends DialogFragment implements View.OnClickListener, ApiRequest.ApiCallback {
    public static GiftCodeDialogFragment newInstance() {
        GiftCodeDialogFragment fragment = new GiftCodeDialogFragment();
        // The style is set on the new instance before it is shown, as a DialogFragment requires.
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme_Gray);

        return fragment;
    }

    @Override
    public final boolean handleError(int errorCode) {
        BetterActivity.showToast(getContext(), R.string.toast_no_internet, Toast.LENGTH_LONG, BetterActivity.ToastType.ERROR);
        // Returns true for every error code after showing the toast, whatever the code's value.
        return true;
    }

    @Override
    public final void onSuccess() {
        this.dismiss();
    }

    @Override
    public final boolean onFailure() {
        // Returns false, so failures get no handling from this fragment.
        return false;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.giftcode_about_link:
                WebActivity.launch(getContext(), "http://tvportal.example/web/giftcode.html");
                break;
            case R.id.giftcode_submit:
                EditText input = (EditText) getView().findViewById(R.id.giftcode);
                String code;
                // Any exception while reading the text is printed, and the click is ignored.
                try {
                    code = input.getText().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // Only an empty string is refused; a code made of spaces is sent as it is.
                if (code.isEmpty()) {
                    input.setError(getString(R.string.error_field_must_not_be_empty));
                    return;
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", BaseUtils.getUserId(getContext()));
                    params.put("code", code);
                    params.put("service_id", "21");
                    (new ApiRequest(getContext(), params, 7, this)).fetch(this.getTag());
                    break;
                }
        }

    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_gift_code, container, false);
        view.findViewById(R.id.giftcode_submit).setOnClickListener(this);
        view.findViewById(R.id.giftcode_about_link).setOnClickListener(this);

        return view;
    }
}
