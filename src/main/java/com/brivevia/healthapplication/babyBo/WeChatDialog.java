/*
 * Shows a centred, slightly transparent dialog that fetches a WeChat QR code for the current user
 * and displays it. Building the dialog inflates the layout, sizes it from the screen, reads the
 * user id from shared preferences and starts the first fetch at once. getQRCode makes two requests
 * in a row: a JSON call whose reply says whether a code exists and where it is, then a bitmap
 * download. Each result is posted to the UI thread. While loading only the progress bar shows; it
 * then gives way either to the image and success text or to the failure image and text, and
 * tapping the failure image resets to loading and fetches again.
 */
package com.brivevia.healthapplication.babyBo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.brivevia.devices.bt4.BleLog;
import com.brivevia.healthapplication.MyApplication;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.utils.Contans;
import com.brivevia.healthapplication.utils.HttpsUtils;
import com.brivevia.healthapplication.utils.IBean;
import com.brivevia.healthapplication.utils.SharedPreferencesUtils;

public class WeChatDialog extends Dialog {
    private static final String TAG = "WeChatDialog";
    /**
     * Used for shared preferences and runOnUiThread. The constructor's cast means the dialog may
     * only be built from a BabyBOActivity; any other context throws ClassCastException.
     */
    BabyBOActivity mActicity;
    private ImageView mIvQrCodeSuccess;
    private ImageView mIvQrCodeFail;
    private ProgressBar mPropressBar;
    private LinearLayout mLlTextSuccess;
    private LinearLayout mLlTextFail;

    SharedPreferencesUtils mUtils;
    String mUserId = "";

    public WeChatDialog(@NonNull Context context) {
        super(context, R.style.MyDialog);
        mActicity = (BabyBOActivity) context;
        initView(context);
    }

    private void initView(Context context) {
        Activity activity = (Activity) context;
        LayoutInflater inflater = activity.getLayoutInflater();
        View contentView = inflater.inflate(R.layout.wechat_qr_code_layout, null);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The width is the screen width less 100 and the height is half the screen height, both as
        // DisplayUtil reports them.
        int width = DisplayUtil.getScreenWidth(activity) - 100;
        int height = DisplayUtil.getScreenHeight(activity) / 2;
        params.width = width;
        params.height = height;
        params.gravity = Gravity.CENTER;
        params.alpha = 0.9f;
        setContentView(contentView, params);
        // The content view takes the size; the window itself takes the alpha.
        getWindow().getAttributes().alpha = params.alpha;
        findViews();
    }

    private void findViews() {
        mIvQrCodeSuccess = findViewById(R.id.iv_qr_code_success);
        mIvQrCodeFail = findViewById(R.id.iv_qr_code_fail);
        mPropressBar = findViewById(R.id.propressBar);
        mLlTextSuccess = findViewById(R.id.ll_text_success);
        mLlTextFail = findViewById(R.id.ll_text_fail);

        // The id sent to the server is the stored telephone number, in either language mode.
        mUtils = new SharedPreferencesUtils(mActicity);
        if (!MyApplication.isZH) {
            mUserId = mUtils.getTellNumber();
        } else {
            mUserId = mUtils.getTellNumber();
        }

        // The first fetch starts here, during construction, before show is called.
        getQRCode();

        mIvQrCodeFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets to the loading state and also hides a previous success image, so only the
                // progress bar is visible during the retry.
                mPropressBar.setVisibility(View.VISIBLE);
                mIvQrCodeFail.setVisibility(View.INVISIBLE);
                mIvQrCodeSuccess.setVisibility(View.INVISIBLE);
                mLlTextSuccess.setVisibility(View.GONE);
                mLlTextFail.setVisibility(View.GONE);
                getQRCode();
            }
        });
    }

    public void getQRCode() {
        // The user id goes into the path after "userId=", not into a query string.
        HttpsUtils.getBeanFromWeb_get(Contans.getUrl() + "/api/wechat/wechat-qr/userId=" + mUserId, new QRCodeResultBean(), new HttpsUtils.OnResultFromWebImpl() {
            @Override
            public void onResult(String className, final IBean bean) {
                super.onResult(className, bean);
                BleLog.e(TAG, "onResult: " + bean);
                // Views may only be touched on the main thread, so the result is handled through
                // runOnUiThread whichever thread HttpsUtils calls back on.
                mActicity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null bean and a reply with isSuccess false both end in the failure
                        // state.
                        if (bean != null) {
                            QRCodeResultBean qrCodeResultBean = (QRCodeResultBean) bean;
                            if (!qrCodeResultBean.isSuccess) {
                                mPropressBar.setVisibility(View.GONE);
                                mIvQrCodeFail.setVisibility(View.VISIBLE);
                                mLlTextFail.setVisibility(View.VISIBLE);
                            } else {
                                // The second request is made only on success, and the progress bar
                                // stays visible until the bitmap arrives.
                                HttpsUtils.returnQRBitmapFromWeb_get(qrCodeResultBean.resultBean, new HttpsUtils.OnResultFromWebImpl() {
                                    @Override
                                    public void onResult(final Bitmap bitmap) {
                                        mActicity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mPropressBar.setVisibility(View.GONE);
                                                mIvQrCodeSuccess.setVisibility(View.VISIBLE);
                                                mIvQrCodeSuccess.setImageBitmap(bitmap);
                                                mLlTextSuccess.setVisibility(View.VISIBLE);
                                            }
                                        });
                                    }
                                });
                            }
                        } else {
                            mPropressBar.setVisibility(View.GONE);
                            mIvQrCodeFail.setVisibility(View.VISIBLE);
                            mLlTextFail.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }
}
