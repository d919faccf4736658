package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;

import com.evnolia.android.ActiveMeeting7.R;

public class MainActivity extends BaseActivity {

	public static final String GOTOREG_EXRTA = "go_to_reg";
	public static final String GOTOLOGIN_EXRTA = "go_to_login";
	
	private Context mContext;
	// 主界面的三个按钮（加入会议、登陆、注册）
	private Button btn_join_meet;
	private Button btn_reg;
	private Button btn_login;
	
	private RelativeLayout main_memu;
	private SharedPreferences sp;
	private int userId;

	@Override
	protected void findViewById() {
		// 主菜单
		main_memu = (RelativeLayout) findViewById(R.id.main_memu);

		btn_join_meet = (Button) findViewById(R.id.btn_join_meet);
		btn_reg = (Button) findViewById(R.id.btn_reg);
		btn_login = (Button) findViewById(R.id.btn_login);
		
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_main);
		mContext = this;
	}

	@Override
	protected void processLogic() {
		sp = SpUtil.getSharePerference(mContext);
		// Defaults to 0 when no login has been saved, which keeps the user on this menu.
		userId = sp.getInt("userId", 0);
		//如果用户为登录状态，则跳转至列表页面
		  if(userId>0){
			  gotoJoinList();
		  }
		  this.initCopyright();
	}
	  private void gotoJoinList() {
		  Intent intent = new Intent(mContext, JoinRoomActivity.class);
		  startActivity(intent);
		  // Finishing removes this menu from the back stack, so back from the join list doesn't
		  // return here.
		  finish();
	  }
	@Override
	protected void setListener() {

		btn_join_meet.setOnClickListener(this);
		btn_reg.setOnClickListener(this);
		btn_login.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.btn_join_meet://加入会议
			
			Intent intent = new Intent(mContext, JoinRoomActivity.class);
			startActivity(intent);
			// Joining finishes this screen, but register and login don't, so back from those
			// returns to the menu.
			finish();
			break;
		case R.id.btn_reg://注册
			
			Intent intentReg = new Intent(mContext, RegisterActivity.class);
			startActivity(intentReg);
			break;
		case R.id.btn_login://登录
			
			Intent intentLogin = new Intent(mContext, LoginActivity.class);
			startActivity(intentLogin);
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {//监听返回键，两秒内点击两次后退出应用程序
		 if (keyCode == KeyEvent.KEYCODE_BACK) {  
			 // mExitTime starts at 0, so the first press is always far more than 2000 ms later: it
			 // shows the toast and records the time. A second press 1500 ms later finishes and
			 // exits. Returning true consumes the key either way.
			 if ((System.currentTimeMillis() - mExitTime) > 2000) {  
					 Toast.makeText(this, R.string.exist_app_ts, Toast.LENGTH_SHORT).show();                            
					 mExitTime = System.currentTimeMillis();   
				} else {  
					finish();
					System.exit(0);
				}  
				return true;
			}
			return super.onKeyDown(keyCode, event);
	}
	private long mExitTime;
    
	/**
	 * 初始化版权
	 */
	private void initCopyright() {
		TextView copyright = (TextView) findViewById(R.id.copyright);
		//获得应用版本
		String versionName = CommonUtil.getAppVersionName(this.context);
		copyright.setText(this.getString(R.string.copyright)
				+ versionName);
	}
}
