/*
 * Shows a dialog with a message and a button that closes it. The constructor takes the message
 * text. onCreate inflates the layout, shows the message and makes the button dismiss the dialog.
 * The setters update the views only after onCreate has created them.
 */
package com.alvorio.dailyhoroscope.components;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import av.app.timetravel.lite.R;

/**
 * Dialog showing a congratulations message
 */

public class CongratulationsDialog extends AppCompatDialog implements
		View.OnClickListener {

	String titleText;
	String messageText;
	TextView titleView;
	TextView messageView;
	Button readButton;
	Activity activity;
	ViewPager viewPager;

	/**
	 * The message is only stored here; it reaches the screen in onCreate, because the views do not
	 * exist until the layout is inflated.
	 */
	public CongratulationsDialog(Activity activity,String messageText,ViewPager viewPager) {
		super(activity);
		this.activity = activity;
		this.messageText = messageText;
		this.viewPager = viewPager;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content, so
		// this call must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.congratulations_dialog);

		titleView = findViewById(R.id.title);
		messageView = findViewById(R.id.message);
		readButton = findViewById(R.id.read_btn);
		messageView.setText(messageText);

		// Setting a different listener through setReadButtonListener after onCreate replaces this
		// one, so that listener must dismiss the dialog itself if it should close.
		readButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(CongratulationsDialog.this.isShowing()) {
					CongratulationsDialog.this.dismiss();
				}
			}
		});
	}



	/**
	 * Before onCreate, titleView is null and only the field changes.
	 */
	public void setTitleText(String titleText){
		 this.titleText = titleText;
		 if(this.titleView != null){
			 this.titleView.setText(this.titleText);
		 }
	}

	/**
	 * Before onCreate, readButton is null, so the listener is dropped rather than kept for later.
	 */
	public void setReadButtonListener(View.OnClickListener listener){
		if(readButton != null) {
			readButton.setOnClickListener(listener);
		}
	}

	public void setMessageText(String messageText){
		this.messageText = messageText;
		if(this.messageView != null) {
			this.messageView.setText(this.messageText);
		}
	}

	/**
	 * The text is not stored, so calling this before onCreate has no effect.
	 */
	public void setReadButtonText(String readButtonText){
		if(this.readButton != null) {
			this.readButton.setText(readButtonText);
		}
	}

	public TextView getTitleView(){
		return titleView;
	}


	@Override
	public void onClick(View v) {
		// Only clicks on the read button's id dismiss the dialog; any other view falls through to
		// the empty default.
		switch (v.getId()) {
		case R.id.read_btn:
			dismiss();
			break;
		default:
			break;
		}
	}


}
