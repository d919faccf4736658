/*
 * Shows a screen whose body animates in, with two choices: cancel returns to JoinRoomActivity and
 * export opens LocalConstactActivity. Both choices finish this activity, so it does not remain
 * behind the next screen.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TableLayout;

import cn.com.lanrator.view.TitleBarView;

import com.evnolia.android.ActiveMeeting7.R;

/**
 * export constact activity
 *
 */
public class ExportConstactActivity extends FragmentActivity {
	private TitleBarView mTitleBarView;
	private Button btn_cancel;
	private Button btn_export_constact;
	private Context mContext;
	private TableLayout export_constact_body;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before the view lookups, and mContext must be set before
		// findViewById uses it to load the animation.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_export_constact);
		mContext = this;
		findViewById();
		initTitle();
		setListener();
		processLogic();
	}
	
	private void findViewById() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_export_constact = (Button) findViewById(R.id.btn_export_constact);
		export_constact_body = (TableLayout) findViewById(R.id.export_constact_body);
		
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.login_anim);
		// Fill-after keeps the body in the animation's end state instead of snapping back.
		animation.setFillAfter(true);
		export_constact_body.startAnimation(animation);
	}
	
	/**
	 * Nothing runs here, so the screen has no data of its own to load.
	 */
	private void processLogic() {
	}

	private void setListener() {
		btn_cancel.setOnClickListener(cancelClickListener);
		btn_export_constact.setOnClickListener(exportClickListener);
	}
	
	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, JoinRoomActivity.class);
			startActivity(intent);
			finish();
		}
	};
	
	private View.OnClickListener exportClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, LocalConstactActivity.class);
			startActivity(intent);
			finish();
		}
	};
	
	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.export_constact_title);
	}
}
