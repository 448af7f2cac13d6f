/*
 * Shows one bundled HTML about page in a WebView, chosen by the integer extra His_pagenumber.
 */
package com.brivevia.healthapplication.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.brivevia.healthapplication.R;

/**
 * 简介界面
 */
public class AboutActivity extends AppCompatActivity {
    private WebView about_webview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // A missing extra defaults to 0, which is the about_bo page; any value other than 0 to 4
        // matches no case and leaves the WebView empty.
        int inttent_index = getIntent().getIntExtra("His_pagenumber",0);
        about_webview = findViewById(R.id.about_webview);
        switch (inttent_index) {
            case 0:
                about_webview.loadUrl("file:///android_asset/about_bo.html");
                break;
            case 1:
                about_webview.loadUrl("file:///android_asset/about_bpm.html");
                break;
            case 2:
                about_webview.loadUrl("file:///android_asset/about_ecg.html");
                break;
            case 3:
                about_webview.loadUrl("file:///android_asset/about_bgm.html");
                break;
            case 4:
                about_webview.loadUrl("file:///android_asset/about_od.html");
                break;
        }
    }
}
