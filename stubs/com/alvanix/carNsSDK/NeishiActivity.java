/*
 * Stand-in for the car-interior SDK's activity, which can't be had here. It shows the extras it
 * was started with (media, type, carId, likes) as text.
 */
package com.alvanix.carNsSDK;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class NeishiActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        StringBuilder text = new StringBuilder("Interior:");
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        TextView textView = new TextView(this);
        textView.setText(text);
        setContentView(textView);
    }
}
