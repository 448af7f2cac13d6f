/*
 * Shows a disclaimer page bundled in the app's assets: onCreate inflates instruction_layout, looks
 * up the WebView and ScrollView by id, and loads disclaimer.html from the assets folder into the
 * WebView.
 */
package com.brivevia.healthapplication.setting;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ScrollView;

import com.brivevia.healthapplication.R;

/**
 * 免责声明
 */
public class InstructionActivity extends Activity {
    WebView webView;
    ScrollView scrollView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instruction_layout);
        webView = (WebView) findViewById(R.id.webView);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        webView.loadUrl("file:///android_asset/disclaimer.html");
    }


    protected void onDestroy() {
        super.onDestroy();
    }
}
