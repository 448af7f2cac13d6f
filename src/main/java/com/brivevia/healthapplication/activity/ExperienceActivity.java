/*
 * Runs the first-launch guide: a ViewPager shows three full-screen images and then a page inflated
 * from the start layout, while a row of four dots marks the selected page. Its start button sends
 * the user to login when no phone number is saved, or to HomeActivity otherwise. It then marks the
 * first launch as done and finishes the guide. A privacy policy dialog is shown over the pager
 * when the activity is created.
 */
package com.brivevia.healthapplication.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivevia.devices.bt4.BleLog;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.login.LoginActivity1;
import com.brivevia.healthapplication.login.PrivacyPolicyDialog;
import com.brivevia.healthapplication.utils.SharedPreferencesUtils;
import com.jaeger.library.StatusBarUtil;

import java.io.File;
import java.util.ArrayList;

public class ExperienceActivity extends AppCompatActivity {
    private static final String TAG = "ExperienceActivity";
    //启动界面滑动
    ViewPager start_view;

    //滑动活动点
    View[] points;

    //中间的线性布局
    LinearLayout layout;

    //起始id,当前位置
    int currentItem;

    //用来存放多张图片的集合
    ArrayList<View> views;

    //用于存放图片id
    int[] ids = {R.drawable.start_img_one, R.drawable.start_img_two, R.drawable.start_img_three};
    ImageView[] imgs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //在SD卡下创建一个healforce文件夹。
        File file = new File(Environment.getExternalStorageDirectory() + "/brivevia/");
        if (!file.exists() && !file.isDirectory()) {
            BleLog.e(TAG, "//不存在");
            file.mkdir();
        } else {
            BleLog.e(TAG, "//目录存在");
        }
        StatusBarUtil.setColor(this, Color.parseColor("#000000"), 0);
        start_view = (ViewPager) findViewById(R.id.start_view);

        layout = (LinearLayout) findViewById(R.id.point_layout);
        views = new ArrayList<View>();
        //初始化图片
        initImageview();
        //初始化点
        initPoints();
        View inflate = getLayoutInflater().inflate(R.layout.start, null);
        views.add(inflate);
        //设置适配器
        start_view.setAdapter(new StartAdapter());
        //添加滑动监听
        start_view.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                BleLog.e(TAG, "onPageSelected---->" + position);
                changePoint(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                BleLog.e(TAG, "onPageScrollStateChanged----->" + i);
            }
        });
        //进入按钮

        Button btn = (Button) inflate.findViewById(R.id.btn_start);
        // A null saved number is the only case that routes to login; any stored number goes to
        // HomeActivity.
        btn.setOnClickListener(v -> {
            SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(this);
            //判断是否保存过号码
            String tellNumber = sharedPreferencesUtils.getTellNumber();
            Intent intent;
            if (tellNumber == null) {
                //如果SharedPreferences对象没有就跳转到登录界面
                intent = new Intent(this, LoginActivity1.class);
            } else {
                //如果已经存在就直接跳转到HomeActivity
                intent = new Intent(this, HomeActivity.class);
            }
            //同时记录第一次登陆过
            sharedPreferencesUtils.setIsFirst();
            // finish removes the guide from the back stack, so Back from the next screen does not
            // return here.
            startActivity(intent);
            finish();
        });
//显示隐私政策对话框
        PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog(ExperienceActivity.this);
        privacyPolicyDialog.show();
    }


    /**
     * 改变点的位置
     *
     * @param position
     */
    private void changePoint(int position) {
        // The new dot is filled before the old one is cleared; for a move from page 1 to 2, dot 2
        // turns solid, dot 1 turns hollow, and currentItem becomes 2.
        points[position].setEnabled(true);
        points[position].setBackgroundResource(R.drawable.start_img_solid);
        points[currentItem].setEnabled(false);
        points[currentItem].setBackgroundResource(R.drawable.start_img_hollow);
        currentItem = position;

    }


    /**
     * 初始化点
     */
    private void initPoints() {
        // Fixed at four to match the three images plus the start page; a smaller count would leave
        // changePoint indexing outside the array.
        points = new View[4];
        //循环将轮播的图片点加入布局
        for (int i = 0; i < points.length; i++) {
            //给数组中创建布局填充内容
            points[i] = new View(this);
            points[i].setBackgroundResource(R.drawable.start_img_hollow);
            //创建需要设置布局的属性，宽高
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(30, 30);
            LinearLayout layout = new LinearLayout(this);
            //设置点点之间的间距
            params.setMargins(30, 0, 0, 0);
            //给创建的布局对象设置属性，将上面所属性添加
            points[i].setLayoutParams(params);
            //设置默认为不可用状态
            points[i].setEnabled(false);
            //再将这些装修好的布局放进线性布局中
            this.layout.addView(points[i]);
        }
        // 给第一个点设置可用
        points[0].setEnabled(true);
        points[0].setBackgroundResource(R.drawable.start_img_solid);
        currentItem = 0;
    }


    /**
     * 初始化图片
     */
    private void initImageview() {
        imgs = new ImageView[ids.length];
        for (int i = 0; i < imgs.length; i++) {
            imgs[i] = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            imgs[i].setLayoutParams(params);
            imgs[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            imgs[i].setImageResource(ids[i]);
            views.add(imgs[i]);
        }
    }


    class StartAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Hard-coded to 4, which must equal views.size() or get would throw for a missing
            // index.
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page reuses the same View object from views and returns it as the page key,
            // which isViewFromObject matches by identity; destroyItem must remove it before it can
            // be added again.
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }
    }

}
