/*
 * Shows the signed-in user's stored profile and offers a logout button. onCreate inflates the
 * layout and installs the toolbar through the overridden setSupportActionBar. It then calls
 * viewInit to look up the widgets and dataInit to fill them from SharedPreferencesUtils; dataInit
 * must follow viewInit because it writes into those fields. Logging out wipes the preferences and
 * the database, opens LoginActivity1, and finishes both this screen and the activity held in
 * PublicStatics.Home.
 */
package com.brivevia.healthapplication.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import com.brivevia.devices.bt4.BleLog;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.db.DBHelper;
import com.brivevia.healthapplication.login.LoginActivity1;
import com.brivevia.healthapplication.utils.PublicStatics;
import com.brivevia.healthapplication.utils.SharedPreferencesUtils;
import com.brivevia.healthapplication.widget.CircleImageView;
import com.jaeger.library.StatusBarUtil;

public class UserInfoActivity extends AppCompatActivity {

    //获取控件
    private CircleImageView user_icon;
    public TextView nickName;
    public TextView userinfosex;
    public TextView userinfodateofbirth;
    private TextView tellNumber;
    private TextView qq_nickName;
    private TextView weChat_nickName;
    private Button btn_quite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        Toolbar t = (Toolbar) findViewById(R.id.userinfo_toolbar);
        // Goes through the override below, so the toolbar gets its back arrow and colour, and the
        // status bar gets the same colour.
        setSupportActionBar(t);
        viewInit();
        dataInit();
    }

    private void viewInit() {
        user_icon = (CircleImageView) findViewById(R.id.userinfo_icon);
        nickName = (TextView) findViewById(R.id.userinfo_nickname);
        userinfosex = (TextView) findViewById(R.id.userinfo_sex);
        userinfodateofbirth = (TextView) findViewById(R.id.userinfo_dateofbirth);
        tellNumber = (TextView) findViewById(R.id.userinfo_tellnumber);
        qq_nickName = (TextView) findViewById(R.id.userinfo_qqnickname);
        weChat_nickName = (TextView) findViewById(R.id.userinfo_wechatnickname);
        btn_quite = (Button) findViewById(R.id.userinfo_btn_quite);
    }

    /**
     * Reads each profile value once; the views are not refreshed if the stored values change while
     * this screen is open.
     */
    private void dataInit() {
        SharedPreferencesUtils utils = new SharedPreferencesUtils(this);
        nickName.setText(utils.getUserNickname());
        userinfosex.setText(utils.getSex());
        userinfodateofbirth.setText(utils.getDateofbirth());
        tellNumber.setText(utils.getTellNumber());
        String qqNickname = utils.getQQNickName();
        // A null QQ or WeChat nickname leaves whatever text the layout gave that view.
        if (qqNickname != null)
            qq_nickName.setText(qqNickname);
        String wechatNickname = utils.getWeChatNickName();
        if (wechatNickname != null)
            weChat_nickName.setText(wechatNickname);

        // Only the local path is handed to setUserIcon; the remote icon URL is read just for the
        // log line.
        String iconUrl = utils.getLocalIconUrl();//获取本地图片路径
        BleLog.e("zbf","path:" + iconUrl +",iconpath:" + utils.getIconUrl());
        //将图片显示到CircleImageView
        PublicStatics.setUserIcon(iconUrl,user_icon,this);

        // Preferences and database are wiped before LoginActivity1 starts. Finishing this screen
        // and the home activity takes both off the back stack, so Back cannot return to the old
        // session's screens.
        btn_quite.setOnClickListener((v) -> {
            //将SharedPreference清空
            utils.clear();
            //清空数据库
            DBHelper dbHelper = new DBHelper(UserInfoActivity.this);
            dbHelper.deleteDataBase(UserInfoActivity.this);
            //跳到登录界面
            startActivity(new Intent(UserInfoActivity.this,LoginActivity1.class));
            //关闭UserInfoActivity
            finish();
            //关闭HomeActivity
            PublicStatics.Home.finish();
        });
    }

    /**
     * 重写此方法，用来添加toolbar的返回键
     */
    @Override
    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        // Must run first: getSupportActionBar on the next line returns the toolbar only after the
        // delegate has installed it.
        getDelegate().setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setBackgroundColor(Color.parseColor("#1ac9f4"));
        StatusBarUtil.setColor(this, Color.parseColor("#1ac9f4"), 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow reports android.R.id.home; pressing it just closes this screen.
        if (item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


}
