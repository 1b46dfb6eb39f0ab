/*
 * Fills the bio tab from the arguments PersonActivity's pager adapter supplies: the biography
 * rendered as HTML, a formatted age and birthplace line, and the nationality after its label.
 */
package com.welmenex.irib.market.person;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;

import ir.yrajabi.BaseFragment;

public final class PersonBioFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person_bio, container, false);

        Bundle args = getArguments();

        // Without arguments, the inflated layout is returned unfilled.
        if (args != null) {
            String bio = args.getString("personBio");
            String age = args.getString("personAge");
            String nationality = args.getString("personNat");
            String birthplace = args.getString("personBP");

            String text;

            // person biography
            AppUtils.setTextOrHideById(view, R.id.person_bio_text, Html.fromHtml(bio));

            // person age and birth place
            text = getString(R.string.person_age_and_birth_place);
            // The resource is a format string that takes the age, passed through toLocalDigits,
            // and the birthplace, in that order.
            text = String.format(text, AppUtils.toLocalDigits(age), birthplace);
            AppUtils.setTextOrHideById(view, R.id.person_age_birthplace, text);

            // person nationality
            text = getString(R.string.person_nationality);
            // The nationality is appended to the label text after a single space.
            text += " " + nationality;
            AppUtils.setTextOrHideById(view, R.id.person_nationality, text);
        }

        return view;
    }
}
