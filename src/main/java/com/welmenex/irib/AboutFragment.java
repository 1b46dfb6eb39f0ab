/*
 * Shows the about screen as a dialog without a title. The inflated layout gets a version line and
 * a logo that opens a fixed site in whatever app handles the link. Only Google Play builds also
 * get their footer text, set through AppUtils.setTextOrHide.
 */
package com.welmenex.irib;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.yrajabi.AppConfig;

public final class AboutFragment extends DialogFragment {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // setStyle must run before the dialog is built, which is why it sits in onCreate rather
        // than onCreateView.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_about, container, false);
        ((TextView) view.findViewById(R.id.about_version_text)).setText(getString(R.string.version_text) + " 8.0.4");
        view.findViewById(R.id.about_logo_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.devstudio.example"));
                startActivity(intent);
            }
        });

        if (AppConfig.googlePlayBuild) {
            // An empty string resource hides the footer; other builds keep the footer as the
            // layout defines it.
            AppUtils.setTextOrHide((TextView) view.findViewById(R.id.about_footer), getString(R.string.about_text_in_googleplay));
        }

        return view;
    }
}
