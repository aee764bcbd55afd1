/*
 * Stand-in for the Unity player that shows a car's AR scene: Unity is an engine and is not
 * rebuilt here. It shows the car it was started with (the "json" extra) as text.
 */
package com.alvanix.cheyouxuan.unity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("AR: " + getIntent().getStringExtra("json"));
        setContentView(textView);
    }
}
