// Replacement for the Tapsell SDK's native banner: the template filled with a suggestion's title, text, icon and call to action.
package ir.tapsell.sdk.nativeads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ir.tapsell.sdk.cache.AdData;
import ir.tapsell.sdk.cache.ImageLoader;
import ir.tapsell.sdk.network.model.ad.StaticSuggestion;

public final class TapsellNativeBannerAd {
    private static ImageLoader imageLoader;
    final View view;

    TapsellNativeBannerAd(final Context context, final StaticSuggestion suggestion, int layout) {
        view = LayoutInflater.from(context).inflate(layout, null, false);
        ((TextView) find(context, "tapsell_nativead_title")).setText(suggestion.title);
        ((TextView) find(context, "tapsell_nativead_description")).setText(suggestion.description);
        if (suggestion.iconUrl != null) {
            AdData options = new AdData();
            options.transformType = AdData.TransformType.CIRCLE_CLIP;
            loader(context).display(suggestion.iconUrl, (ImageView) find(context, "tapsell_nativead_logo"), null, null, options);
        }
        TextView cta = (TextView) find(context, "tapsell_nativead_cta");
        if (suggestion.creative == null) {
            cta.setVisibility(View.GONE);
            return;
        }
        cta.setText(suggestion.creative.callToActionText);
        cta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                suggestion.reportDoing(context);
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(suggestion.creative.callToActionUrl))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                suggestion.reportDone(context, null);
            }
        });
    }

    private static synchronized ImageLoader loader(Context context) {
        if (imageLoader == null)
            imageLoader = new ImageLoader(context.getApplicationContext());
        return imageLoader;
    }

    private View find(Context context, String name) {
        return view.findViewById(context.getResources().getIdentifier(name, "id", context.getPackageName()));
    }

    public void addToParentView(ViewGroup parent, int index) {
        parent.addView(view, index);
    }
}
