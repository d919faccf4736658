/*
 * Hosts OrgContactFatherFragment in selection mode and passes it the room details that arrived
 * with the launching intent. A back press leaves for CreateOrgRoomActivity and finishes this
 * screen.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import cn.com.lanrator.fragment.OrgContactFatherFragment;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.CreateRoomInfo;

public class OrgContactActivity extends FragmentActivity
{
	public static final String TAG = OrgContactActivity.class.getSimpleName();
	private Context mContext;
	private CreateRoomInfo roomInfo;
	private SharedPreferences sp;
	/**
	 * userId is loaded from shared preferences in onCreate, with 0 when the key is missing.
	 */
	private int userId, roomStd = 384, roomType = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Layout and view IDs come from the com.evnolia R class, not this package's.
		setContentView(com.evnolia.android.ActiveMeeting7.R.layout.activity_org_contact);
		mContext = this;
		sp = SpUtil.getSharePerference (mContext);
		userId = sp.getInt("userId", 0);
		// getSerializableExtra gives null when the launching intent lacks this extra, and the
		// fragment then receives null.
		roomInfo = (CreateRoomInfo) getIntent().getSerializableExtra("imm.create.org_room.info");
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		OrgContactFatherFragment orgContactFatherFragment = new OrgContactFatherFragment();
		orgContactFatherFragment.setComeFromSelect(true);
		orgContactFatherFragment.setCreateRoomInfo(roomInfo);
		ft.replace(com.evnolia.android.ActiveMeeting7.R.id.fl_content, orgContactFatherFragment, "OrgContactFatherFragment");
		// The fragment replaces whatever is in fl_content under the tag OrgContactFatherFragment.
		ft.commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first back press goes to CreateOrgRoomActivity. Repeated back presses are
		// consumed too; other keys go on to the system.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			// A new CreateOrgRoomActivity is started before finish(), so the user lands on that
			// screen.
			Intent intent = new Intent(mContext, CreateOrgRoomActivity.class);
			startActivity(intent);
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
}
