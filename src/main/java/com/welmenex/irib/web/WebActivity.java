/*
 * Screen that hosts a WebFragment and shows the current URL in an address bar. launch puts the URL
 * in the "url" extra, and onCreate passes all extras on as the fragment's arguments, which is
 * where the fragment reads that key. Once attached, the fragment finds this activity as its
 * UrlChangeListener and calls onUrlChanged each time a page starts, and that call recolours the
 * address text.
 */
package com.welmenex.irib.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.welmenex.irib.R;

import ir.yrajabi.BetterActivity;

public class WebActivity extends BetterActivity implements View.OnClickListener, UrlChangeListener {
  TextView addressView;

  public static void launch(Context context, String url) {
    Intent intent = new Intent(context, WebActivity.class);
    intent.putExtra("url", url);
    context.startActivity(intent);
  }

  @Override
  public final void onUrlChanged(String urlString) {
    // Any URL that begins with "https" counts as encrypted.
    boolean encrypted = urlString.startsWith("https");
    Spannable spannable = new SpannableString(urlString);
    int protocolIndex = urlString.indexOf("://");

    // Without "://" the method returns before setText, so the address view keeps its previous text
    // and icon.
    if (protocolIndex < 0) {
      return;
    }

    if (encrypted) {
      spannable.setSpan(new ForegroundColorSpan(0xFF00FF00), 0, protocolIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      addressView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock, 0, 0, 0);
    } else {
      addressView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    // Searches for the first slash after "://", so the host stays at default colour. A URL with no
    // path is set with no grey part.
    int hostEnd = urlString.indexOf("/", protocolIndex + 3);
    if (hostEnd >= 0) {
      spannable.setSpan(
          new ForegroundColorSpan(getResources().getColor(R.color.secondary_text_trans)), hostEnd,
          urlString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    addressView.setText(spannable, TextView.BufferType.SPANNABLE);
  }

  @Override
  public void onClick(View view) {
    // Only the close button is handled, and it ends the activity.
    switch (view.getId()) {
      case R.id.web_close_btn:
        finish();
        break;
      default:
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web);
    // addressView must be set before any page loads, because onUrlChanged writes to it.
    addressView = (TextView) findViewById(R.id.web_address);
    Fragment fragment = new WebFragment();
    fragment.setArguments(getIntent().getExtras());
    b_().beginTransaction().add(R.id.web_browser, fragment).commit();
  }
}
