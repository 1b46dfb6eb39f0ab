/*
 * Shows an animated splash, then after one second asks the server for this device's profile,
 * sending the stored auth parameters. A profile response is saved through ProfileUtils and leads
 * to ProviderActivity, as a login-needed answer also does, and the splash is finished. Failures
 * and connection errors replace the progress with an error text and a retry button, whose click
 * sends the request again. The navigated flag stops a late failure from bringing back the error
 * views after the screen has been left.
 */
package com.welmenex.irib;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.welmenex.irib.market.provider.ProviderActivity;
import com.welmenex.irib.network.ProfileRequest;
import com.welmenex.irib.profile.ProfileUtils;

import ir.yrajabi.BetterActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SplashActivity extends BetterActivity implements View.OnClickListener, ProfileRequest.ProfileCallback {
    /**
     * The handler is created on the main thread along with the activity, so proceedTask runs on
     * the UI thread.
     */
    private Handler handler = new Handler();
    private Runnable proceedTask = new Runnable() {
        @Override
        public final void run() {
            SplashActivity.this.requestProfile();
        }
    };
    private boolean navigated;

    private void requestProfile() {
        String deviceId = AppUtils.getDeviceId(this);
        Map<String, String> params = new HashMap<>();
        params.put("device", deviceId);
        // The map returned by addAuthParams is the one sent, which is why the variable is
        // reassigned.
        params = ProfileUtils.addAuthParams(this, params);
        (new ProfileRequest(this, params, this)).fetch("ProfileUtils");
        // Progress is shown as the request goes out, hiding any earlier error text and retry
        // button.
        this.showProgress();
    }

    private void openProvider() {
        this.startActivity(new Intent(this, ProviderActivity.class));
        // finish removes the splash, so Back from the provider screen does not return to it.
        this.finish();
        this.navigated = true;
    }

    private void showError() {
        this.findViewById(R.id.splash_error).setVisibility(View.VISIBLE);
        this.findViewById(R.id.splash_retry_btn).setVisibility(View.VISIBLE);
        this.findViewById(R.id.splash_progress).setVisibility(View.INVISIBLE);
    }

    private void showProgress() {
        this.findViewById(R.id.splash_error).setVisibility(View.INVISIBLE);
        this.findViewById(R.id.splash_retry_btn).setVisibility(View.INVISIBLE);
        this.findViewById(R.id.splash_progress).setVisibility(View.VISIBLE);
    }

    @Override
    public final void onSuccess(int requestCode, JSONObject response) {
        ProfileUtils.saveUser(this, response);
        this.openProvider();
    }

    @Override
    public final boolean handleFailure(int requestCode) {
        if (this.navigated) {
            // After navigation, false is returned and the error views stay hidden.
            return false;
        } else {
            this.showError();
            return true;
        }
    }

    @Override
    public final void onNeedLogin(int requestCode) {
        this.openProvider();
    }

    @Override
    public final boolean handleConnectionError() {
        this.showError();
        return true;
    }

    @Override
    public void onClick(View view) {
        this.showProgress();
        this.requestProfile();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_splash);
        // Waits 1000 ms before the first profile request; onDestroy cancels the task if it has not
        // run yet.
        this.handler.postDelayed(this.proceedTask, 1000L);
        this.findViewById(R.id.splash_retry_btn).setOnClickListener(this);
        ImageView image = (ImageView)this.findViewById(R.id.splash_image);
        image.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fall_appear_from_top));
        this.navigated = false;
    }

    @Override
    protected void onDestroy() {
        // A splash left within the second asks nothing and opens nothing.
        this.handler.removeCallbacks(this.proceedTask);
        super.onDestroy();
    }
}
