/*
 * Hosts a PhoneConstactFragment in the rl_content container and, on back, opens JoinRoomActivity
 * before the default back handling runs.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.evnolia.android.ActiveMeeting7.R;

import cn.com.lanrator.fragment.PhoneConstactFragment;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.view.TitleBarView;

/**
 * 本地通讯录
 */
public class LocalConstactActivity extends FragmentActivity {

	
	private TitleBarView mTitleBarView;
	private Context mContext;
	private SharedPreferences sp;


	private int userId;

	// 加载等待
	private LoadingView mLoadingView;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_constact);
		mContext = this;
		
		findView();
	}

	private void findView() {
	
		// A new fragment is created in each onCreate and placed with replace, so anything already
		// in rl_content is removed first; the transaction is not added to the back stack.
		FragmentManager fm=getSupportFragmentManager();
		FragmentTransaction ft=fm.beginTransaction();
		PhoneConstactFragment phoneConstactFragment=new PhoneConstactFragment();
		ft.replace(R.id.rl_content, phoneConstactFragment);
		ft.setCustomAnimations(R.anim.activity_up, R.anim.activity_down);
		ft.commit();
		
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		
		// Only the first press starts JoinRoomActivity, and held-key repeats skip it. The call to
		// super still runs for every key, and for back it normally finishes this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			
			Intent intent = new Intent(mContext, JoinRoomActivity.class);
			startActivity(intent);
			}
		return super.onKeyDown(keyCode, event);
	}


}
