/*
 * Shows a modal privacy-policy page in a WebView sized to most of the screen. Only its two buttons
 * close it: declining finishes the host activity, and accepting just dismisses the dialog.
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

public class PrivacyPolicyDialog extends Dialog{
    WebView mWebView;
    Button mButtonNO;
    Button mButtonYes;
    /**
     * Kept so the decline button can finish the activity that opened the dialog.
     */
    Activity mActicity;

    private static final String TAG = "PrivacyPolicyDialog";
    public PrivacyPolicyDialog(@NonNull Activity context) {
        super(context, R.style.MyDialog);
        mActicity = context;
        initView(context);
    }

    private void initView(Context context){
        Activity activity = (Activity)context;
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.privacypolicy_dialog_layout,null);
        // Neither an outside touch nor Back can close it, so the user must pick a button.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Width is DisplayUtil's screen width minus 100, and height is three quarters of its
        // screen height with the integer division done first, e.g. 1920 / 4 * 3 = 1440.
        layoutParams.width = DisplayUtil.getScreenWidth(activity) - 100;
        layoutParams.height = DisplayUtil.getScreenHeight(activity)/4*3;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.alpha = .9f;
        setContentView(view,layoutParams);
        // The content view takes the size; the window itself takes the alpha.
        getWindow().getAttributes().alpha = layoutParams.alpha;

        findViews();

    }

    private void findViews(){
        // These lookups need setContentView to have run first, which is why initView calls this
        // last.
        mWebView = (WebView)findViewById(R.id.webView);
        mButtonNO = (Button)findViewById(R.id.noButton);
        mButtonYes = (Button)findViewById(R.id.yesButton);

        mWebView.loadUrl("https://test1.app.example/html/privacy-statement.html");
        mWebView.setVerticalScrollBarEnabled(false);

        mButtonNO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining closes the whole host activity, not just the dialog.
                mActicity.finish();
            }
        });

        mButtonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyPolicyDialog.this.dismiss();
            }
        });

    }

}
