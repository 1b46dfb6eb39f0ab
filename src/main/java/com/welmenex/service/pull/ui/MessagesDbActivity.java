/*
 * Shows the messages list by adding a MessagesFragment to the container view, passing the
 * activity's intent extras on as the fragment's arguments.
 */
package com.welmenex.service.pull.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.welmenex.irib.R;

import ir.yrajabi.BetterActivity;

public class MessagesDbActivity extends BetterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        Fragment fragment = new MessagesFragment();
        fragment.setArguments(getIntent().getExtras());
        b_().beginTransaction().add(R.id.container, fragment).commit();
    }

}
