/*
 * Callback ConnectionErrorFragment runs when its retry button is clicked.
 */
package com.welmenex.irib.network;

public interface RetryListener {
   void onRetry();
}
