/*
 * Modal dialog that shows a fixed service agreement page in a WebView. Back presses and outside
 * touches are disabled, so its noButton is the only way to close it. Construction inflates the
 * layout, sizes and centres the window, and then binds the views.
 */
package com.brivevia.healthapplication.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.babyBo.DisplayUtil;

public class ServiceAgreementDialog_L extends Dialog {
    /**
     * Holds the activity passed to the constructor.
     */
    Activity mActicity;
    Button mButtonNO;
    WebView mWebView;

    public ServiceAgreementDialog_L(@NonNull Activity context) {
        super(context, R.style.MyDialog);
        mActicity = context;
        initView(context);
    }

    private void initView(Context context) {
        // The cast cannot fail, because the constructor, its only caller, passes an Activity.
        Activity activity = (Activity) context;
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.activity_service_agreement_dialog_l, null);
        setCanceledOnTouchOutside(false);
        this.setCancelable(false);


        WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
        // Width is 100 less than the screen width that DisplayUtil reports.
        attributes.width = DisplayUtil.getScreenWidth(activity)-100;
        // The integer division happens first, so a height of 1919 becomes 479 * 3 = 1437.
        attributes.height = (DisplayUtil.getScreenHeight(activity)) / 4 * 3;
        attributes.gravity = Gravity.CENTER;
        attributes.alpha = (float) 0.9;

        setContentView(view, attributes);
        // The content view takes the size; the window itself takes the alpha.
        getWindow().getAttributes().alpha = attributes.alpha;
        // This has to come after setContentView, or findViewById would find no views.
        findViews();
    }

    private void findViews() {
        mWebView = this.findViewById(R.id.webView);
        mButtonNO = this.findViewById(R.id.noButton);
        // The page begins loading during construction, before show is called.
        mWebView.loadUrl("https://docs.example/html/service-agreement.html");

        //屏蔽滚动条
        mWebView.setVerticalScrollBarEnabled(false);

        mButtonNO.setOnClickListener( (v)-> {
            this.dismiss();
        });

    }
}
