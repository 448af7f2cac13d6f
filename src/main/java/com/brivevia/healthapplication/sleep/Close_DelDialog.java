/*
 * Confirmation dialog with a title, a prompt and two clickable layouts. The constructor inflates
 * close_program through the owning Activity's inflater. It makes the window background
 * transparent, removes the title bar and sets the content. findViews then wires both buttons.
 * Cancel only dismisses the dialog. OK dismisses it and then calls the optional OnDeleteLisnter,
 * so callers register the listener to act on confirmation.
 */
package com.brivevia.healthapplication.sleep;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivevia.healthapplication.R;

public class Close_DelDialog extends Dialog {

	private TextView tv_prompt;
	private TextView tv_tile;
	private LinearLayout tv_ok;
	private LinearLayout tv_cancel;
	OnDeleteLisnter mOnDeleteLisnter;
	public Close_DelDialog(@NonNull Context context) {
		this(context, -1);
	}

	/**
	 * theme is not passed on: super(context) is called with the default theme.
	 */
	public Close_DelDialog(@NonNull Context context, int theme) {
		super(context);
		initView(context);

	}

	public void setOnDeleteLisnter(OnDeleteLisnter mOnDeleteLisnter) {
		this.mOnDeleteLisnter = mOnDeleteLisnter;
	}

	private void initView(Context context) {
		// The context is cast to Activity, so constructing this with a non-Activity context throws
		// ClassCastException.
		View view = ((Activity) context).getLayoutInflater()
				.inflate(R.layout.close_program, new FrameLayout(context),
						false);
		setCanceledOnTouchOutside(true);
		// A fully transparent window background lets only the inflated layout's own drawing show.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		getWindow().setBackgroundDrawable(dw);
		// Android requires requestFeature before content is added, so this must stay ahead of
		// setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		findViews();
	}

	private void findViews() {
		tv_prompt = (TextView) findViewById(R.id.tv_prompt);
		tv_tile = (TextView) findViewById(R.id.tv_tile);
		tv_ok=(LinearLayout)findViewById(R.id.tv_ok);
		tv_cancel=(LinearLayout)findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog closes before the callback runs. With no listener set, OK behaves
				// like cancel.
				dismiss();
				if (mOnDeleteLisnter!=null){
					mOnDeleteLisnter.onClick();
				}
			}
		});
	}

	@Override
	public void show() {
		super.show();
	}

	public interface OnDeleteLisnter {
		void onClick();
	}
}
