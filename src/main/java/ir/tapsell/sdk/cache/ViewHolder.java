/*
 * Groups an ad's data, the views that show it and its click listener as public fields, all set by
 * the constructor.
 */
package ir.tapsell.sdk.cache;

import android.view.View;
import android.widget.ImageView;

public final class ViewHolder {
    public View view;
    public ImageView image;
    public View.OnClickListener clickListener;
    public AdData ad;

    public ViewHolder(ImageView image, View view, View.OnClickListener clickListener, AdData ad) {
        this.image = image;
        this.view = view;
        this.ad = ad;
        this.clickListener = clickListener;
    }
}
