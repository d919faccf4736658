/*
 * Runs the home screen, where four bottom-bar buttons each replace the fragment in fl_content with
 * a variant chosen by the stored userId and userType. setButton tracks the current tab by
 * disabling its button and re-enabling the previous one. Intents arriving in onCreate or
 * onNewIntent carry a "TAG" extra that picks a tab through performClick, plus create-org-room
 * state that the contacts tab forwards once to OrgContactFatherFragment. Fragments call back
 * through IRoomFragmentListener to move the tab highlight or to switch the settings/login icon.
 */
package com.gallelor.android.ActiveMeeting7;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.com.lanrator.fragment.AmwayCreateRoomListFragment;
import cn.com.lanrator.fragment.AmwayJoinRoomListFragment;
import cn.com.lanrator.fragment.ConstactFatherFragment;
import cn.com.lanrator.fragment.CreateOrgRoomListFragment;
import cn.com.lanrator.fragment.CreateRoomListFragment;
import cn.com.lanrator.fragment.IRoomFragmentListener;
import cn.com.lanrator.fragment.JoinRoomListFragment;
import cn.com.lanrator.fragment.JoinRoomOthersFragment;
import cn.com.lanrator.fragment.LoginFragment;
import cn.com.lanrator.fragment.OrgContactFatherFragment;
import cn.com.lanrator.fragment.UserSettingFragment;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StringUtils;
import cn.com.lanrator.vo.CreateRoomInfo;

import com.evnolia.android.ActiveMeeting7.R;

import java.util.ArrayList;

public class JoinRoomActivity extends FragmentActivity implements
		IRoomFragmentListener {
	protected static final String TAG = "JoinRoomActivity";
	private Context mContext;
	private ImageButton buttom_invoice;
	private ImageButton buttom_join_room;
	private ImageButton buttom_create_room;
	private ImageButton buttom_user_setting;
	private View currentButton;
	private SharedPreferences sp;
	/**
	 * Starts at 0, so the first Back press always shows the exit toast, because the elapsed time
	 * exceeds 2000 ms.
	 */
	private long mExitTime;

	// 是否从创建群组联系人选择
	private boolean isFromCreateOrgRoomComeBack = false;
	private CreateRoomInfo roomInfo;
	/**
	 * Contact ids passed back from the create-org-room flow; they are forwarded only while
	 * isFromCreateOrgRoomComeBack is set.
	 */
	private ArrayList<Integer> continueCheckList;

	AmwayJoinRoomListFragment amwayJoinRoomListFragment;
	JoinRoomOthersFragment joinRoomOthersFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 选择 列表View
		setContentView(R.layout.activity_join);
		mContext = this;
		findView();
		setListener();
		// The intent is read after setListener because its performClick calls need the listeners
		// already registered.
		getSelectOrgContactIntent(getIntent());
	}

	// onSaveInstanceState
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	private void findView() {
		buttom_join_room = (ImageButton) findViewById(R.id.buttom_join_room);
		buttom_create_room = (ImageButton) findViewById(R.id.buttom_create_room);
		buttom_user_setting = (ImageButton) findViewById(R.id.buttom_user_setting);
		buttom_invoice = (ImageButton) findViewById(R.id.buttom_invoice);
		sp = SpUtil.getSharePerference(mContext);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent's extras replace the stored ones and can switch the tab.
		getSelectOrgContactIntent(intent);
	}

	public void getSelectOrgContactIntent(Intent intent) {
		if (intent != null) {
			// Each call overwrites all three fields, so missing extras reset them to false or
			// null.
			isFromCreateOrgRoomComeBack = intent
					.getBooleanExtra("isFromCreateOrgRoomComeBack", false);
			roomInfo = (CreateRoomInfo) intent
					.getSerializableExtra("CreateRoomInfo");
			continueCheckList = intent
					.getIntegerArrayListExtra("imm.continue.select.org.contact");
			String tag = intent.getStringExtra("TAG");
			// A blank or missing tag leaves the current tab as it is; the two contact-selection
			// tags both go to the join tab.
			if (!StringUtils.isBlank(tag)) {
				if (tag.equals("CreateOrgRoomActivity")) {
					buttom_join_room.performClick();
				} else if (tag.equals("OrgContactActivity")) {
					buttom_join_room.performClick();
				} else if (tag.equals("CreateRoomComeBack")) {
					buttom_invoice.performClick();
				} else if (tag.equals("CreateOrgRoomInfoActivityComeBack")) {
					buttom_create_room.performClick();
				} else if (tag.equals("isFromEditContactComeBack")) {// 如果从编辑联系人返回的，则回到 buttom_invoice.performClick();
					buttom_invoice.performClick();
				}
			}
		}
	}

	@SuppressLint("NewApi")
	private void rpLoginOrSetting() {
		int userId = sp.getInt("userId", 0);
		if (userId > 0) {
			buttom_user_setting.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.bar_user_setting));
		} else {
			buttom_user_setting.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.bar_user_login));
		}
	}

	/**
	 * 设置监听事件
	 */
	private void setListener() {
		buttom_join_room.setOnClickListener(joinRoomListener);
		// Clicking the join tab right away makes it the first fragment shown at startup.
		buttom_join_room.performClick();
		buttom_create_room.setOnClickListener(createRoomListener);
		buttom_invoice.setOnClickListener(contactListener);
		buttom_user_setting.setOnClickListener(userSettingListener);
	}

	private View.OnClickListener joinRoomListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			amwayJoinRoomListFragment = new AmwayJoinRoomListFragment();
			// Logged-in users (userId > 0) get JoinRoomListFragment and guests the amway list,
			// though the amway instance is created and stored either way.
			ft.replace(R.id.fl_content, sp.getInt("userId", 0) > 0 ? new JoinRoomListFragment()
					: amwayJoinRoomListFragment, "JoinRoomListFragment");
			// Each tab switch pushes a back-stack entry, so stepping back returns to the previous
			// tab's fragment.
			ft.addToBackStack("tag");
			ft.commit();
			setButton(v);
		}
	};
	private View.OnClickListener contactListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setButton(v);
			int userId = sp.getInt("userId", 0);
			if (userId <= 0) {
				// Guests are sent to login with type 2 instead of a contacts fragment.
				gotoLogin(2);
			} else {
				int userType = sp.getInt("userType", 0);
				// userType 0 opens the personal contacts fragment; any other type opens the
				// organization contacts fragment.
				if (userType == 0) {
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ConstactFatherFragment constactFatherFragment = new ConstactFatherFragment();
					ft.replace(R.id.fl_content, constactFatherFragment,
							ConstactFatherFragment.class.getSimpleName());
					ft.addToBackStack(null);
					ft.commit();
				} else {
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					OrgContactFatherFragment orgContactFatherFragment = new OrgContactFatherFragment();
					// Saved create-room state is passed on only when the return flag is set and
					// the list has at least one id.
					if (isFromCreateOrgRoomComeBack
							&& continueCheckList != null
							&& continueCheckList.size() > 0) {
						orgContactFatherFragment
								.setComeFromCreateOrgRoomComeBack(isFromCreateOrgRoomComeBack);
						orgContactFatherFragment
								.setIsFromCreateRoomCheckList(continueCheckList);
						orgContactFatherFragment.setCreateRoomInfo(roomInfo);
					}
					ft.replace(R.id.fl_content, orgContactFatherFragment,
							OrgContactFatherFragment.class.getSimpleName());
					ft.addToBackStack(null);
					ft.commit();
					// The flag is cleared after the switch, so a later tap on the contacts tab
					// opens without the saved state.
					isFromCreateOrgRoomComeBack = false;
				}
			}
		}
	};
	private View.OnClickListener createRoomListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setButton(v);
			gotoCreateRoomFramment();// 进入创建房间布局
		}
	};

	private int footer = 0;
	private View.OnClickListener userSettingListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setButton(v);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			UserSettingFragment userSettingFragment = new UserSettingFragment();
			ft.replace(R.id.fl_content, userSettingFragment,
					UserSettingFragment.class.getSimpleName());
			ft.addToBackStack(null);
			ft.commit();
		}
	};

	private void setButton(View v) {
		// Re-selecting the same button leaves it disabled, and a disabled button ignores taps, so
		// the current tab can't be reopened by touch.
		if (currentButton != null && currentButton.getId() != v.getId()) {
			currentButton.setEnabled(true);
		}
		if (v.getId() == buttom_create_room.getId()) {
			footer = 1;
		} else {
			footer = 0;
		}
		v.setEnabled(false);
		currentButton = v;
	}

	private void gotoLogin(int type) {// 在首页加果点击导航栏的联系人，转到登录页面；type:1表示其它返回(默认)；2表示首页点击联系人返回
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		LoginFragment loginFragment = new LoginFragment();
		// The type goes in both through the setter and in the arguments bundle; no back-stack
		// entry is added for login.
		loginFragment.setType(type);
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		loginFragment.setArguments(bundle);
		ft.replace(R.id.fl_content, loginFragment,
				LoginFragment.class.getSimpleName());
		ft.commit();
	}

	private void gotoMain() {
		Intent i = new Intent(mContext, MainActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// For a press at t the toast is shown and t is recorded. Another press at t+1500 calls
			// finish and exits the process, while one at t+2500 shows the toast again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, R.string.exist_app_ts, Toast.LENGTH_SHORT)
						.show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		// Other keys, such as the volume keys, get the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The toast is shown after the default back handling has run.
		CommonUtil.showToast(mContext, "come back", Toast.LENGTH_LONG);
	}

	@Override
	public void setBarButtonView(int viewTag) {
		// This only moves the highlight and does not swap fragments: 1 is create, 2 contacts, 3
		// settings, and any other value is join.
		switch (viewTag) {
		case 1:
			setButton(buttom_create_room);
			break;
		case 2:
			setButton(buttom_invoice);
			break;
		case 3:
			setButton(buttom_user_setting);
			break;
		default:
			setButton(buttom_join_room);
			break;
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void setRpLoginOrSetting(int isSetting) {
		// Any positive value shows the settings icon; zero or below shows the login icon.
		if (isSetting > 0) {
			buttom_user_setting.setBackground(getResources().getDrawable(
					R.drawable.bar_user_setting));
		} else {
			buttom_user_setting.setBackground(getResources().getDrawable(
					R.drawable.bar_user_login));
		}
	}

	public void gotoCreateRoomFramment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		AmwayCreateRoomListFragment createRoomListFragment = new AmwayCreateRoomListFragment();
		// Guests get the amway fragment, logged-in users of type 0 get CreateRoomListFragment, and
		// other types get CreateOrgRoomListFragment, all under the same tag.
		ft.replace(R.id.fl_content, sp.getInt("userId", 0) <= 0 ? createRoomListFragment
				: sp.getInt("userType", 0) == 0 ? new CreateRoomListFragment() : new CreateOrgRoomListFragment(),
				"CreateRoomListFragment");
		ft.addToBackStack(null);
		ft.commit();
	}
}
