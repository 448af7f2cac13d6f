/*
 * Builds a single-choice list of radio buttons inside a FlexboxLayout from entries looked up by an
 * attribute name in ValuesJsonUtil. Each button carries a ValueBean tag, and the other buttons are
 * unchecked by hand because the buttons sit in no RadioGroup. An optional "normal" entry marks one
 * button that is checked and enabled by default. Lookups by id or value map to list positions, and
 * the getters read the checked position back through the id and value arrays.
 */
package com.brivevia.healthapplication.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.google.android.flexbox.FlexboxLayout;
import com.brivevia.devices.bt4.BleLog;
import com.brivevia.healthapplication.R;

import java.util.ArrayList;
import java.util.List;

public class RadioButtonGroup_Flexbox extends FlexboxLayout {

	private Context mContext;
	/**
	 * This margin is static, so the last group to read its attributes sets the margin used by
	 * every group built afterwards.
	 */
	private static int sView_Margin = 5;
	private String mSeparator = ",";
	private static String sNORMAL_NAME = "normal";
	private static String sSEPARATOR_NAME = "separator";
	
	private static final String TAG = "RadioButtonGroup_Custom";

	/**
	 * 到Values.json中去获取数据所用的名称
	 */
	private String mAttrName = "";
	
	/**
	 * 底层数据的id的数组
	 */
	private String[] mIds;
	/**
	 * 底层数据的value的数组
	 */
	private String[] mValues;
	
	/**
	 * 底层数据id的数组与显示的value的数组中的对应位置的数组
	 */
	private boolean[] mWithTexts;

	private String mNormal_id = "";
	
	private String mNormal_name = "";
	
	private List<RadioButton> mRadioButtons = new ArrayList<RadioButton>();
	private RadioButton mNormalRadioButton;
	
	private int mAttrColor;
	
	private CheckBoxGroup_Flexbox.OnCheckBoxRadioButtonListener mOnCheckBoxRadioButtonListener;
	
	
	/**
	 * When a default button exists, the new listener is told at once that it is checked, so
	 * callers get an initial value without any user tap.
	 */
	public void setListener(CheckBoxGroup_Flexbox.OnCheckBoxRadioButtonListener listener){
		this.mOnCheckBoxRadioButtonListener = listener;
		if(mNormalRadioButton!=null)
			mOnCheckBoxRadioButtonListener.setOnCheckedForViewListener(mNormalRadioButton, true, (ValueBeans.ValueBean)mNormalRadioButton.getTag());
	}
	

	public RadioButtonGroup_Flexbox(Context context) {
		this(context, null);
	}

	public RadioButtonGroup_Flexbox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		obtainName(context, attrs);
		initWithAttrName(mAttrName);
	}
	
	/**
	 * Can be called again with another name to rebuild the buttons. The old views are removed only
	 * when the new name is non-empty.
	 */
	public void initWithAttrName(String AttrName){
		this.mAttrName = AttrName;
		if(!TextUtils.isEmpty(mAttrName)){
			removeAllViews();
			mRadioButtons.clear();
		}
		mIds = ValuesJsonUtil.getIdsByAttrName(mAttrName);
		mValues = ValuesJsonUtil.getValuesByAttrName(mAttrName);
		mWithTexts = ValuesJsonUtil.getValuesWithAttrName(mAttrName);
		BleLog.e(TAG, "mIds: " + mIds);
		BleLog.e(TAG, "mValues: " + mValues);
		if(mIds==null || mIds.length<=0){
			BleLog.e(TAG, "加载数据源字符串数组资源出错,无法找到该资源,name="+mAttrName);
		}
		if(mIds!=null&&mValues!=null&&mIds.length>0 && mValues.length>0){
			ViewGroup.MarginLayoutParams mlp = null;
			// The last two data entries are never turned into buttons, and the position lookups
			// stop at the same bound, so button index i always matches mIds[i] and mValues[i].
			for (int i = 0; i < mValues.length-2; i++) {
				RadioButton radioButton = new AppCompatRadioButton(mContext);
				radioButton.setTextColor(mAttrColor);
				radioButton.setText(mValues[i]);
				radioButton.setTag(new ValueBeans.ValueBean(mIds[i],mValues[i],mWithTexts[i]));
				if(mlp==null){
					mlp = new ViewGroup.MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					mlp.setMargins(sView_Margin, sView_Margin, sView_Margin, sView_Margin);
				}
				radioButton.setLayoutParams(mlp);
				radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						
						// Checking one button unchecks every other one. Those unchecks fire this
						// listener again with isChecked false, so the callback hears of each
						// change.
						if(isChecked){
							for(RadioButton radioButton : mRadioButtons){
								if(buttonView != radioButton)
									radioButton.setChecked(false);
							}
						}
						if(mOnCheckBoxRadioButtonListener !=null){
							mOnCheckBoxRadioButtonListener.setOnCheckedForViewListener((RadioButton)buttonView, isChecked,  (ValueBeans.ValueBean)((RadioButton)buttonView).getTag());
						}
					}
					});
				addView(radioButton);
				mRadioButtons.add(radioButton);
			}
		}
		
		mSeparator = ValuesJsonUtil.getValueByAttrNameAndId(mAttrName, sSEPARATOR_NAME);
		BleLog.e(TAG, "mSeparator: " + mSeparator);
        mNormal_id = ValuesJsonUtil.getValueByAttrNameAndId(mAttrName, sNORMAL_NAME);
        mNormal_name = ValuesJsonUtil.getValueByAttrNameAndId(mAttrName, mNormal_id);
        BleLog.e(TAG, String.format("idNormal: %s, valueNormal: %s", mNormal_id, sNORMAL_NAME));
        mNormalRadioButton = obtainCheckBoxForCode(mNormal_id);
        setNotCheckBoxEnable(true);
	}
	
	/**
	 * Sets clickable, enabled and checked together on the default button, so passing false also
	 * unchecks and disables it.
	 */
	public void setNotCheckBoxEnable(boolean isNot){
		if(mNormalRadioButton!=null){
			mNormalRadioButton.setClickable(isNot);
			mNormalRadioButton.setEnabled(isNot);
			mNormalRadioButton.setChecked(isNot);
		}
	}
	
	private RadioButton obtainCheckBoxForCode(String code){
		int postion = obtainPostionByCode(code);
		if(postion != -1){
			return mRadioButtons.get(postion);
		}else {
			return null;
		}
	}
	
	private void obtainName(Context context, AttributeSet attrs) {
		mContext = context;
		TypedArray attrsArray = mContext.obtainStyledAttributes(attrs, R.styleable.SpinnerView);
		// Attributes are read by index from the SpinnerView styleable: 1 is the data name, 3 the
		// text color and 6 the margin.
		mAttrName = attrsArray.getString(1);
		mAttrColor =   attrsArray.getColor(3, getResources().getColor(R.color.colorPrimaryDark));
		try {
			// A missing or non-numeric margin attribute makes Integer.valueOf throw, and the
			// margin falls back to 10.
			sView_Margin = Integer.valueOf(attrsArray.getString(6));
		} catch (Exception e) {
			e.printStackTrace();
			sView_Margin = 10;
		}
		attrsArray.recycle();
	}
	
	private int obtainPostionByCode(String idNumber){
		int p = -1;
		if(mIds!=null&&mIds.length>0){
			for (int i = 0; i < mIds.length-2; i++) {
				if(idNumber.equals(mIds[i])){
					p = i;
					return p;
				}
			}
		}
		return p;
	}
	
	private int obtainPostionByData(String data){
		int p = -1;
		if(mValues!=null&&mValues.length>0){
			for (int i = 0; i < mValues.length-2; i++) {
				if(data.equals(mValues[i])){
					p = i;
					return p;
				}
			}
		}
		return p;
	}
	
	public void clearChecked(){
		if(mRadioButtons.size()>0){
			for(RadioButton radioButton : mRadioButtons){
				// The default button keeps its state here; only the other buttons are unchecked.
				if(radioButton.equals(mNormalRadioButton))continue;
				radioButton.setChecked(false);
			}
		}
	}
	
	/**
	 * Blank input checks the default button, or clears every button when there is no default. An
	 * id that is not found gives position -1, which setCheckByPosition ignores.
	 */
	public void setChecedkByIDString(String string){
		if(TextUtils.isEmpty(string)||string.trim().length()<=0){
			if(mNormalRadioButton!=null){
				setNotCheckBoxEnable(true);
			}else {
				clearChecked();
			}
		}else {
			int position = obtainPostionByCode(string.trim());
			setCheckByPosition(position, true);
		}
	}
	
	public void setCheckedByValueString(String string){
		if(TextUtils.isEmpty(string)||string.trim().length()<=0){
			if(mNormalRadioButton!=null){
				setNotCheckBoxEnable(true);
			}else {
				clearChecked();
			}
		}else {
			int position = obtainPostionByData(string.trim());
			setCheckByPosition(position, true);
		}
	}
	
	/**
	 * True when any separator-delimited piece of code, trimmed, equals the default id.
	 * String.split treats mSeparator as a regular expression.
	 */
	public boolean isHasNotCode(String code) {
		if (!TextUtils.isEmpty(mNormal_id)) {
			String[] strings = code.split(mSeparator);
			for (String tempCode : strings) {
				if (mNormal_id.equals(tempCode.trim()))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * If more than one button were checked, the id of the last one in list order would be
	 * returned; null means none is checked.
	 */
	public String getCheckedID(){
		String id = null;
		for(int i=0;i<mRadioButtons.size();i++){
			if(mRadioButtons.get(i).isChecked())
				id  = mIds[i];
		}
		return id;
	}
	
	public String getCheckedValue(){
		String value = null;
		for(int i=0;i<mRadioButtons.size();i++){
			if(mRadioButtons.get(i).isChecked())
				value  = mValues[i];
		}
		return value;
	}
	
	public void setCheckByPosition(int position,boolean isChecked){
		if(position!=-1)
			mRadioButtons.get(position).setChecked(isChecked);
	}
}
