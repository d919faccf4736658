/*
 * Shows the logged-in user's nickname and login name from shared preferences, with the app
 * version, and offers log-out and a system settings screen. Views and preferences are loaded in
 * onCreateView; onResume reads the names again so edits made in the settings screen show on
 * return. Log-out asks for confirmation, deletes the stored login keys, opens the login activity
 * and finishes the host activity. onAttach keeps the host as an IRoomFragmentListener when it
 * implements one.
 */
package cn.com.lanrator.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;

import com.gallelor.android.ActiveMeeting7.AmwayLoginUser;
import com.gallelor.android.ActiveMeeting7.AmwaySettingActivity;
import com.evnolia.android.ActiveMeeting7.R;

/**
 * 系统配置fragment
 */
public class UserSettingFragment extends Fragment{
	private TextView nickname_tv,username_tv;
	private RelativeLayout exit_rl,setting_system;
	private View mBaseView;
	private Context mContext;
	/**
	 * Stays null when the host activity does not implement the interface, since onAttach swallows
	 * the cast failure.
	 */
	private IRoomFragmentListener mIRoomFragmentListener;
	private TextView tv_login_version;
	private SharedPreferences sp;
	private String loginInfo_nickname="";//用户昵称
	/**
	 * Read again on each resume but not shown in any view.
	 */
	private String loginInfo_userPass = "";//用户密码
	private String loginInfo_username="";//登陆名


	private View lineView1,lineView2,lineView3;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext=getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_setting, null);
		findViewById();
		setListener();
		return mBaseView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// sp is set in findViewById during onCreateView, which runs before onResume.
		loginInfo_nickname = sp.getString("loginInfo_nickname", "");
		loginInfo_userPass = sp.getString("loginInfo_userPass", "");
		loginInfo_username = sp.getString("loginInfo_username", "");

		nickname_tv.setText(loginInfo_nickname);
		username_tv.setText(loginInfo_username);
	}
	
	private void findViewById() {
		nickname_tv=(TextView) mBaseView.findViewById(R.id.nickname);
		username_tv=(TextView) mBaseView.findViewById(R.id.username);
		
		exit_rl=(RelativeLayout) mBaseView.findViewById(R.id.exit_rl);
		tv_login_version=(TextView) mBaseView.findViewById(R.id.tv_login_version);
		setting_system=(RelativeLayout) mBaseView.findViewById(R.id.setting_system);
		lineView1=mBaseView.findViewById(R.id.line);
		lineView2=mBaseView.findViewById(R.id.line_bottom);
		lineView3=mBaseView.findViewById(R.id.user_info_line);
		sp = SpUtil.getSharePerference(mContext);
		loginInfo_username = sp.getString("loginInfo_username", "");
		loginInfo_nickname = sp.getString("loginInfo_nickname", "");
		
		nickname_tv.setText(loginInfo_nickname);
		username_tv.setText(loginInfo_username);

		// A userType above 0 hides the login name row and its three divider lines; a missing key
		// counts as 0 and leaves them shown.
		int userType = sp.getInt("userType", 0);
		if (userType > 0) {
			username_tv.setVisibility(View.GONE);
			lineView1.setVisibility(View.GONE);
			lineView2.setVisibility(View.GONE);
			lineView3.setVisibility(View.GONE);
		}

		tv_login_version.setText(mContext.getString(R.string.setting_version)+ CommonUtil.getAppVersionName(mContext));
	}
	
	
	private void setListener() {
		exit_rl.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog cannot be dismissed by back or an outside tap; the negative button
				// has no listener and only closes it.
				new AlertDialog.Builder(mContext)  
			    .setTitle(R.string.setting_exit)  
			    .setMessage(getString(R.string.setting_exit_cfg))  
			    .setCancelable(false)
			    .setPositiveButton(R.string.setting_exit_btn,  
			        new DialogInterface.OnClickListener() {  
			            public void onClick(DialogInterface dialog, int which)  
			            {  
			            	// Stored credentials are cleared before the login screen starts, so it
			            	// opens without them.
			            	removeLoginInfo();
			            	gotoLogout();
			            }
			        })  
			    .setNegativeButton(R.string.contact_btn_cance,  
			        null)  
			    .create()  
			    .show();
			}
		});
		
		setting_system.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, AmwaySettingActivity.class);
				startActivity(intent);
			}
		});

	}
	
	//移除密码和登录状态
	private void removeLoginInfo(){  
		// Removes the login name, mobile, password, nickname and stored room info; other
		// preference keys such as userType stay.
		SpUtil.removeSharedPerference(sp, "loginInfo_username");
        SpUtil.removeSharedPerference(sp, "loginInfo_mphone");
        SpUtil.removeSharedPerference(sp, "loginInfo_userPass");
        SpUtil.removeSharedPerference(sp, "loginInfo_nickname");
        SpUtil.removeSharedPerference(sp, "loged.room.infos.storage");
    }
	
    //去登陆
	private void gotoLogout(){
		Intent intent = new Intent();
		intent.setClass(mContext,  AmwayLoginUser.class);
		startActivity(intent);
		// Finishing the host activity keeps Back from returning to the logged-in screens.
		getActivity().finish();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Any failure, including a ClassCastException, is ignored and leaves the listener null.
		try {
			mIRoomFragmentListener=((IRoomFragmentListener) activity);
		} catch (Exception e) {
			
		}
	}
	
	
}
