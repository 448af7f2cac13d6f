/*
 * Provides a centred, semi-transparent dialog for device pairing and data-sync status. It exposes
 * methods that hide or show its status sections and set its two buttons. Callers usually call
 * ClearResultTxt, then one of the show or set methods, then SetButtonStatus. Button clicks go to
 * the listeners the caller registered. The right button also passes the status code from the last
 * SetButtonStatus.
 */
package com.brivevia.healthapplication.ecg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivevia.healthapplication.MyApplication;
import com.brivevia.healthapplication.R;

public class GeneralDialog extends Dialog {

    private static final String TAG = "GeneralDialog";
    /**
     * 上下文
     */
    Context mContext;
    /**
     * 显示标题的TextView
     */
    private TextView mTxtShowHead;
    private LinearLayout mLlLeft;
    private Button mBtnLeft;
    private LinearLayout mLlRight;
    private Button mBtnRight;
    public TextView mTxtBluetoothPair;
    public TextView mTxtNeedSyncData;
    public TextView mTxtSyncDataSuccess;
    private LinearLayout mLlConnectStatus;
    private TextView mTxtConnectStatus;
    public LinearLayout mLlSyncNoData;
    private LinearLayout mLlSyncDataProgress;
    private TextView mTxtSyncDataNumber;
    private TextView mTxtSyncDataProgress;

    /**
     * Status code handed to the right-button listener; it stays 0 until SetButtonStatus changes
     * it.
     */
    int mStatus = 0;

    /**
     * The context must be an Activity, since initview casts it to get the layout inflater.
     */
    public GeneralDialog(@NonNull Context context) {
        super(context,R.style.MyDialog);
        this.mContext = context;
        initview(mContext);
    }

    OnLeftLisnter mOnLeftLisnter;

    public void setOnLeftLisnter(OnLeftLisnter onLeftLisnter) {
        this.mOnLeftLisnter = onLeftLisnter;
    }

    OnRightLisnter mOnRightLisnter;

    public void setOnRightLisnter(OnRightLisnter onRightLisnter) {
        this.mOnRightLisnter = onRightLisnter;
    }

    /**
     * 初始化界面
     */
    private void initview(Context context) {
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.show_select_dilog, null);
        setCanceledOnTouchOutside(false);
        // The window attributes are changed before setContentView: the dialog is centred at 0.9
        // alpha, and touches outside it do not close it.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.alpha = 0.9f;
        getWindow().setAttributes(params);
        setContentView(view);
        findViews();
    }

    private void findViews() {

        mTxtShowHead = (TextView) findViewById(R.id.txt_show_head);
        mTxtBluetoothPair = (TextView) findViewById(R.id.txt_bluetooth_pair);
        mTxtNeedSyncData = (TextView) findViewById(R.id.txt_need_sync_data);
        mTxtSyncDataSuccess = (TextView) findViewById(R.id.txt_sync_data_success);
        mLlConnectStatus = (LinearLayout) findViewById(R.id.ll_connect_status);
        mTxtConnectStatus = (TextView) findViewById(R.id.txt_connect_status);
        mLlSyncNoData = (LinearLayout) findViewById(R.id.ll_sync_no_data);
        mLlSyncDataProgress = (LinearLayout) findViewById(R.id.ll_sync_data_progress);
        mTxtSyncDataNumber = (TextView) findViewById(R.id.txt_sync_data_number);
        mTxtSyncDataProgress = (TextView) findViewById(R.id.txt_sync_data_progress);
        mLlLeft = (LinearLayout) findViewById(R.id.ll_left);
        mBtnLeft = (Button) findViewById(R.id.btn_left);
        mLlRight = (LinearLayout) findViewById(R.id.ll_right);
        mBtnRight = (Button) findViewById(R.id.btn_right);
        // Both click handlers call their listener with no null check, so set both listeners before
        // the dialog is shown.
        mBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnLeftLisnter.OnLeft(true);
            }
        });
        mBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the status stored at click time, so the caller can tell which step the
                // right button belongs to.
                mOnRightLisnter.OnRight(true, mStatus);
            }
        });

    }

    /**
     * 清除结果显示
     */
    public void ClearResultTxt() {
        // Hides every result section, so that one of the show or set methods below leaves only its
        // own section visible.
        mTxtBluetoothPair.setVisibility(View.GONE);
        mTxtNeedSyncData.setVisibility(View.GONE);
        mTxtSyncDataSuccess.setVisibility(View.GONE);
        mLlConnectStatus.setVisibility(View.GONE);
        mLlSyncNoData.setVisibility(View.GONE);
        mLlSyncDataProgress.setVisibility(View.GONE);
    }

    /**
     * 设置按钮状态
     */
    public void SetButtonStatus(boolean enableLeft, String strLeft, boolean enableRight, String strRight, int status) {
        // Sets both buttons in one call and saves the status that the right button will report.
        mBtnLeft.setEnabled(enableLeft);
        mBtnLeft.setText(strLeft);
        mBtnRight.setEnabled(enableRight);
        mBtnRight.setText(strRight);
        mStatus = status;
    }

    /**
     * 设置连接状态
     */
    public void SetConnectStatus(String status) {
        // Shows the connection-status row; it stays visible until ClearResultTxt hides it.
        mLlConnectStatus.setVisibility(View.VISIBLE);
        mTxtConnectStatus.setText(status);
    }

    /**
     * 无数据显示
     */
    public void showNoData() {
        mLlSyncNoData.setVisibility(View.VISIBLE);
    }

    /**
     * 设置进度
     */
    public void setProgress(int number, int numbers, int progress) {
        mLlSyncDataProgress.setVisibility(View.VISIBLE);
        // Example: number 10 and numbers 3 give the total label followed by 10, a line break, then
        // the current label followed by 3. Progress 30 shows the progress label followed by 30%.
        mTxtSyncDataNumber.setText(MyApplication.getInstance().getResources().getString(R.string.data_sum_number) + number + "\n" + MyApplication.getInstance().getResources().getString(R.string.data_present_number) + numbers);
        mTxtSyncDataProgress.setText(MyApplication.getInstance().getResources().getString(R.string.sync_progress) + progress + "%");
    }

    /**
     * The click flag is always true in the calls made by this dialog.
     */
    public interface OnRightLisnter {
        public void OnRight(boolean click, int status);
    }

    public interface OnLeftLisnter {
        public void OnLeft(boolean click);
    }
}
