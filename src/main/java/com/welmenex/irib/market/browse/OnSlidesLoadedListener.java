/*
 * Host activities receive the home response's slides array and slide time.
 */
package com.welmenex.irib.market.browse;

import org.json.JSONArray;

public interface OnSlidesLoadedListener {
    void onSlidesLoaded(JSONArray slides, int slideTime);
}
