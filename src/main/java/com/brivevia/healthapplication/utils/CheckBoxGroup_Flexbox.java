/*
 * A FlexboxLayout that builds check boxes from a named data source through ValuesJsonUtil, tagging
 * each with a ValueBeans.ValueBean of id, text and flag. The source may name one item, under the
 * key "normal", as an exclusive "none" box: checking it clears the others, and checking any other
 * clears it. Selections are read and written as strings of ids or values joined by a separator,
 * which the source gives under "separator". mIds, mValues, mWithTexts and mCheckBoxs share
 * indices, so position i names the same item in each.
 */
package com.brivevia.healthapplication.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.android.flexbox.FlexboxLayout;
import com.brivevia.devices.bt4.BleLog;
import com.brivevia.healthapplication.R;

import java.util.ArrayList;
import java.util.List;

/**
 复选框，支持是否状态。
 */
public class CheckBoxGroup_Flexbox extends FlexboxLayout {

    private static final String TAG = "CheckBoxGroup_Flexbox";
    /**
     * Read from XML in obtainName, then replaced by each initWithAttrName call.
     */
    private String mAttrName = "";// 数据源类型名称
    /**
     * The default is overwritten by the source's separator in initWithAttrName.
     */
    private String mSeparator = ",";//每个数据元素之间的分隔符

    /**
     * The exclusive box's id; empty means the group has no exclusive box.
     */
    private String mNormal_id = "";//整体没有
    private String mNormal_name = "";//整体没有
    private static String sNORMAL_NAME="normal";//整体没有定义的关键字
    private static String sSEPARATOR_NAME="separator";//checkbox间的分隔符定义的关键字
    /**
     * Static, so a margin read from one instance's XML applies to every box built after it, in any
     * instance.
     */
    private static int sView_Margin=10;//当前View之间的距离
    private int mAttrColor;//值的颜色

    private String[] mIds;

    private String[] mValues;

    private boolean[] mWithTexts;

    private List<CheckBox> mCheckBoxs = new ArrayList<>();
    /**
     * Every box except the exclusive one; filled only when mNormal_id is non-empty.
     */
    private List<CheckBox> hCheckBox = new ArrayList<>();

    /**
     * Null when the source gives no exclusive id or no box has that id.
     */
    private CheckBox mNormalCheckBox;

    private Context mContext;

    private OnCheckBoxRadioButtonListener mOnCheckBoxRadioButtonListener;

    public void setListener( OnCheckBoxRadioButtonListener OnCheckBoxRadioButtonListener) {
        mOnCheckBoxRadioButtonListener = OnCheckBoxRadioButtonListener;
    }

    public interface OnCheckBoxRadioButtonListener {
        /**
         * Called with the toggled view, its new state and the ValueBean stored as its tag.
         */
        void setOnCheckedForViewListener(View view, boolean isChecked, ValueBeans.ValueBean valueBean);
    }

    public CheckBoxGroup_Flexbox(Context context) {
        this(context, null);
    }

    public CheckBoxGroup_Flexbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        inits(context, attrs);
    }

    private void inits(Context context, AttributeSet attrs) {
        obtainName(context, attrs);// 获取组件属性
        // obtainName must run first, because mContext and mAttrColor are used when the boxes are
        // built.
        initWithAttrName(mAttrName);
    }

    //设置数据源属性值名称,初始化组件数据
    public void initWithAttrName(String attrName) {
        mAttrName = attrName;
        // Old views are removed only for a non-empty name; with an empty name, existing boxes stay
        // while the arrays are fetched again.
        if (TextUtils.isEmpty(mAttrName)) {
        } else {
            removeAllViews();
            mCheckBoxs.clear();
            hCheckBox.clear();
        }
        mIds = ValuesJsonUtil.getIdsByAttrName(this.mAttrName);
        mValues = ValuesJsonUtil.getValuesByAttrName(this.mAttrName);
        mWithTexts=ValuesJsonUtil.getValuesWithAttrName(this.mAttrName);
        BleLog.e(TAG, "mIds: " + mIds);
        BleLog.e(TAG, "mValues: " + mValues);

        // Only logs; the loop below is skipped if either array is null or empty.
        if (mIds == null || mIds.length <= 0) {
            BleLog.e(TAG, "加载数据源字符串数组资源出错,无法找到该资源,name=" + mAttrName);
        }

        if (mIds != null && mValues != null && mIds.length > 0 && mValues.length > 0) {
            ViewGroup.MarginLayoutParams marginLayoutParams =null;
            // The last two entries get no box; six values give boxes 0 to 3, and mIds and
            // mWithTexts must be at least that long.
            for (int i = 0; i < mValues.length - 2; i++) {
                CheckBox checkBox = new AppCompatCheckBox(mContext);
                checkBox.setText(mValues[i]);
                //设置颜色
                checkBox.setTextColor(mAttrColor);

                ValueBeans.ValueBean valueBean = new ValueBeans.ValueBean(mIds[i], mValues[i], mWithTexts[i]);
                checkBox.setTag(valueBean);

                // One MarginLayoutParams object is created once and shared by every box.
                if(marginLayoutParams==null){
                    marginLayoutParams=new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    marginLayoutParams.rightMargin=sView_Margin;
                    marginLayoutParams.leftMargin=sView_Margin;
                    marginLayoutParams.topMargin=sView_Margin;
                    marginLayoutParams.bottomMargin=sView_Margin;
                }

                checkBox.setLayoutParams(marginLayoutParams);
                addView(checkBox);

                mCheckBoxs.add(checkBox);
            }
        }

        //初始化分隔符
        mSeparator=ValuesJsonUtil.getValueByAttrNameAndId(this.mAttrName,sSEPARATOR_NAME);
        BleLog.e(TAG, "mSeparator: " + mSeparator);
        //初始化整体没有
        mNormal_id=ValuesJsonUtil.getValueByAttrNameAndId(this.mAttrName,sNORMAL_NAME);
        // Looks up the exclusive id as a key to get the exclusive box's display text.
        mNormal_name=ValuesJsonUtil.getValueByAttrNameAndId(this.mAttrName,mNormal_id);
        BleLog.e(TAG, String.format("idNormal: %s, valueNormal: %s",mNormal_id,sNORMAL_NAME));
        // With no exclusive id, boxes only pass their changes on to the listener.
        if(TextUtils.isEmpty(mNormal_id)){
            mNormalCheckBox = null;
            for (CheckBox checkBox : mCheckBoxs) {
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if (mOnCheckBoxRadioButtonListener != null)
                            mOnCheckBoxRadioButtonListener.setOnCheckedForViewListener(compoundButton, isChecked, (ValueBeans.ValueBean) compoundButton.getTag());
                    }
                });
            }
        }else{

            mNormalCheckBox=obtainCheckBoxForCode(mNormal_id);
            for (CheckBox mCheckBox : mCheckBoxs) {
                hCheckBox.add(mCheckBox);
            }
            // hCheckBox now holds every regular box, without the exclusive one.
            hCheckBox.remove(mNormalCheckBox);

            // Runs before any listener is attached, so the exclusive box starts checked and
            // enabled with no callback fired.
            setNotCheckBoxEnable(true);

            for (CheckBox checkBox : hCheckBox) {
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if(mOnCheckBoxRadioButtonListener!=null)
                            mOnCheckBoxRadioButtonListener.setOnCheckedForViewListener(compoundButton,isChecked,(ValueBeans.ValueBean)compoundButton.getTag());

                        // Checking a regular box unchecks the exclusive box, whose own listener
                        // then reports false.
                        if(isChecked) {
                            mNormalCheckBox.setChecked(false);
                        }
                    }
                });
            }
            mNormalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Each regular box is unchecked first and reports false; the exclusive box's
                    // own callback comes after the loop.
                    if (isChecked) {
                        for (CheckBox checkBox : hCheckBox) {
                            checkBox.setChecked(false);
                        }
                    }
                    if(mOnCheckBoxRadioButtonListener!=null)
                        mOnCheckBoxRadioButtonListener.setOnCheckedForViewListener(compoundButton,isChecked,(ValueBeans.ValueBean)compoundButton.getTag());
                }
            });
        }
    }

    /**
     * Passing false both unchecks and disables the exclusive box.
     */
    public void setNotCheckBoxEnable(boolean isEnable){
        if(mNormalCheckBox!=null){
            mNormalCheckBox.setEnabled(isEnable);
            mNormalCheckBox.setChecked(isEnable);
        }
    }

    //通过code找到checkbox
    private CheckBox obtainCheckBoxForCode(String code) {
        // A position of -1 becomes a null result.
        int postion = obtainPostionByCode(code);
        if (postion != -1) {
            return mCheckBoxs.get(postion);
        }
        return null;
    }

    /**
     * 获取.xml属性定义的各种属性值
     * @param context
     * @param attrs
     */
    private void obtainName(Context context, AttributeSet attrs) {
        this.mContext = context;
        // Attributes come from the SpinnerView styleable and are read by position: 1, 3 and 6.
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.SpinnerView);
        // 数据源名称
        this.mAttrName = typedArray.getString(1);
        // 值的颜色
        this.mAttrColor=typedArray.getColor(3,getResources().getColor(R.color.colorPrimaryDark));
        try {
            // View之间的距离
            this.sView_Margin=Integer.valueOf(typedArray.getString(6));
        }catch (Exception e){
            e.printStackTrace();
            this.sView_Margin=10;
        }
        typedArray.recycle();
    }

    //通过code获取在mIds中的位置
    private int obtainPostionByCode(String code) {
        if (mIds != null && mIds.length > 0) {
            // Uses the same bound as the loop that builds the boxes, so the last two ids never
            // match; code must not be null.
            for (int i = 0; i < mIds.length - 2; i++) {
                if (code.equals(mIds[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    //通过数据获取在mValues中的位置
    private int obtainPostionByData(String data) {
        if (mValues != null && mValues.length > 0) {
            for (int i = 0; i < mValues.length - 2; i++) {
                if (data.equals(mValues[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    //通过data获取到控件
    public CheckBox obtainCheckBoxForData(String data) {
        int postion = obtainPostionByData(data);
        if (postion != -1) {
            return mCheckBoxs.get(postion);
        }
        return null;
    }

    //取消全部选中，不包括not
    public void clearChecked() {
        if (mCheckBoxs.size() > 0) {
            for (CheckBox checkBox : mCheckBoxs) {
                if(checkBox.equals(mNormalCheckBox))
                    continue;
                checkBox.setChecked(false);
            }
        }
    }

    /**
     *    通过设置的字符顺序，来确定选中那个checkbox
     */
    public void setChecedkByIDString(String idsStr) {
        // Empty or blank input checks the exclusive box if there is one, and otherwise clears all
        // boxes.
        if (TextUtils.isEmpty(idsStr) || idsStr.trim().length() <= 0) {
            if (mNormalCheckBox != null) {
                setNotCheckBoxEnable(true);
            } else {
                clearChecked();
            }
        } else {
            // If any id equals the exclusive id, only the exclusive box ends up checked, because
            // its listener clears the rest.
            if(isHasNotCode(idsStr)){
                BleLog.e(TAG,"如果包含包含'无'状态checkbox的code");
                setNotCheckBoxEnable(true);
                return;
            }

            clearChecked();
            if (mNormalCheckBox != null) {
                mNormalCheckBox.setChecked(false);
            }

            // One trimmed character is looked up directly. Longer input is split: "1,3" with ","
            // checks the boxes with ids "1" and "3", and unknown ids give -1, which is ignored.
            if (idsStr.trim().length() == 1) {
                setCheckByPosition(obtainPostionByCode(idsStr.trim()), true);
            } else {
                // The separator is escaped with a backslash so that a single non-letter character
                // such as "|" or "." splits literally.
                String[] strs = idsStr.trim().split("\\" + mSeparator);
                BleLog.e(TAG, String.format("mspit>>%s===idsStr>>%s", mSeparator, idsStr));
                for (String str : strs) {
                    setCheckByPosition(obtainPostionByCode(str.trim()), true);
                }
            }
        }
    }

    /**
     *    通过设置的值的顺序，来确定选中那个checkbox
     */
    public void setCheckedByValueString(String valueStr) {
        if (TextUtils.isEmpty(valueStr) || valueStr.trim().length() <= 0) {
            if (mNormalCheckBox != null) {
                setNotCheckBoxEnable(true);
            } else {
                clearChecked();
            }
        } else {
            // Matches the exclusive id, not its display text, against the parts of the value
            // string.
            if(isHasNotCode(valueStr)){
                BleLog.e(TAG,"如果包含包含'无'状态checkbox的code");
                setNotCheckBoxEnable(true);
                return;
            }

            clearChecked();
            if (mNormalCheckBox != null) {
                mNormalCheckBox.setChecked(false);
            }

            if (valueStr.trim().length() == 1) {
                // Same flow as setChecedkByIDString, but it matches box text through
                // obtainPostionByData.
                setCheckByPosition(obtainPostionByData(valueStr.trim()), true);
            } else {
                String[] strs = valueStr.trim().split("\\" + mSeparator);
                BleLog.e(TAG, String.format("mspit>>%s===idsStr>>%s", mSeparator, valueStr));
                for (String str : strs) {
                    setCheckByPosition(obtainPostionByData(str.trim()), true);
                }
            }
        }
    }

    //判断code串中是否包含不选中状态
    public boolean isHasNotCode(String codeStr){
        if (!TextUtils.isEmpty(mNormal_id)) {
            // Splits on mSeparator as a raw regex, without the escaping used in the setters.
            String[] strs = codeStr.split(mSeparator);
            for (String str : strs) {
                if (mNormal_id.equals(str.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getCheckedIDs() {
        // A checked exclusive box returns its id alone.
        if (mNormalCheckBox != null && mNormalCheckBox.isChecked()) {
            return mNormal_id;
        } else {
            StringBuilder idsStr = new StringBuilder("");
            for (int i = 0; i < mCheckBoxs.size(); i++) {
                if (mCheckBoxs.get(i).isChecked()) {
                    // Ids are joined in box order with a trailing separator, and one character is
                    // then cut off: ids "a" and "c" give "a,c," and then "a,c".
                    idsStr.append(mIds[i]+mSeparator);
                }
            }
            if(!TextUtils.isEmpty(idsStr.toString())){
                return idsStr.substring(0, idsStr.length() - 1);
            }else{
                return "";
            }
        }
    }

    public String getCheckedValues() {
        if (mNormalCheckBox != null && mNormalCheckBox.isChecked()) {
            // Gives the exclusive box's display text looked up in initWithAttrName.
            return mNormal_name;
        } else {
            StringBuilder valuesStr = new StringBuilder("");
            for (int i = 0; i < mCheckBoxs.size(); i++) {
                if (mCheckBoxs.get(i).isChecked()) {
                    valuesStr.append(mValues[i]+mSeparator);
                }
            }
            if(!TextUtils.isEmpty(valuesStr.toString())){
                return valuesStr.substring(0, valuesStr.length() - 1);
            }else{
                return "";
            }
        }
    }

    //通过position设置状态
    public void setCheckByPosition(int postion, boolean checked) {
        // -1 is ignored; any other position outside mCheckBoxs throws IndexOutOfBoundsException.
        if (postion != -1)
            mCheckBoxs.get(postion).setChecked(checked);
    }

    //获取整体无选中的集合
    public List<CheckBox> retrunNotCheck() {
        // This local list hides the field of the same name; the result has zero or one element.
        List<CheckBox> hCheckBox = new ArrayList<>();
        if(mNormalCheckBox!=null)
            hCheckBox.add(mNormalCheckBox);
        return hCheckBox;
    }

    public CheckBox getmNotCheckBox() {
        return mNormalCheckBox;
    }
    public String getmNotCode(){
        return mNormal_id;
    }
}
