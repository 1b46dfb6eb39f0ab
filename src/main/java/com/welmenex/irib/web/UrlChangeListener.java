/*
 * Callback the web fragment uses to pass each URL it starts loading to its host activity.
 */
package com.welmenex.irib.web;

interface UrlChangeListener {
  void onUrlChanged(String url);
}
