/*
 * Login page fragment: it checks the typed user name and password, sends them to the server in
 * LoginTask, and on a 200 reply stores the returned profile in shared preferences before sending
 * the host activity back to a tab. It reaches the host in two ways: through IRoomFragmentListener
 * when the activity implements it, and by clicking a bottom-bar view that it finds by id in the
 * activity. type chooses which tab that is; it can come from setType or from the "type" argument,
 * and the argument wins in onCreateView. Any other reply only shows a toast and leaves the user on
 * this page.
 */
package cn.com.lanrator.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.lanrator.parser.LoginParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.LoginInfo;
import cn.com.lanrator.vo.Request;

import com.evnolia.android.ActiveMeeting7.R;
import com.gallelor.android.ActiveMeeting7.LoginDynamicActivity;
import com.gallelor.android.ActiveMeeting7.RegisterActivity;

import java.util.TreeMap;

/**
 * 未登录时的登录页（联系人页签等）；登录成功后回到来源页签
 * type：1 其它返回(默认)；2 首页点击联系人返回
 */
public class LoginFragment extends Fragment implements View.OnClickListener {
	/**
	 * 2 returns to the contacts tab after login; every other value, including the default 1,
	 * returns to the join-room tab.
	 */
	private int type = 1;
	private View mBaseView;
	private Context mContext;
	private IRoomFragmentListener mIRoomFragmentListener;
	private EditText et_username, et_password;
	private SharedPreferences sp;

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Left null when the host does not implement the interface; gotoBack then skips the icon
		// update but still clicks the tab.
		if (activity instanceof IRoomFragmentListener) {
			mIRoomFragmentListener = (IRoomFragmentListener) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		// A missing "type" argument keeps the value already set by setType, or the default 1.
		if (getArguments() != null) {
			type = getArguments().getInt("type", type);
		}
		sp = SpUtil.getSharePerference(mContext);
		// Inflated without a parent, so the layout params of the layout's root element are not
		// applied.
		mBaseView = inflater.inflate(R.layout.activity_login, null);
		et_username = (EditText) mBaseView.findViewById(R.id.username);
		et_password = (EditText) mBaseView.findViewById(R.id.password);
		TitleBarView titleBar = (TitleBarView) mBaseView.findViewById(R.id.title_bar);
		titleBar.setCommonTitle(View.VISIBLE);
		titleBar.setTitleText(R.string.login_btn);
		((Button) mBaseView.findViewById(R.id.login)).setOnClickListener(this);
		mBaseView.findViewById(R.id.forget_pass_ll).setOnClickListener(this);
		mBaseView.findViewById(R.id.reg_ll).setOnClickListener(this);
		return mBaseView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			String username = et_username.getText().toString().trim();
			String password = et_password.getText().toString().trim();
			// Input is trimmed first, so a field holding only spaces counts as empty; the user
			// name is checked first, so when both fields are empty only its message shows.
			if ("".equals(username)) {
				CommonUtil.showToast(mContext, getString(R.string.login_username_isnull), Toast.LENGTH_LONG);
			} else if ("".equals(password)) {
				CommonUtil.showToast(mContext, getString(R.string.login_pass_isnull), Toast.LENGTH_LONG);
			} else {
				new LoginTask().execute(username, password);
			}
			break;
		case R.id.forget_pass_ll:
			startActivity(new Intent(mContext, LoginDynamicActivity.class));
			break;
		case R.id.reg_ll:
			startActivity(new Intent(mContext, RegisterActivity.class));
			break;
		default:
			break;
		}
	}

	private class LoginTask extends AsyncTask<String, Integer, LoginInfo> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before the request starts; onPostExecute dismisses it
			// whatever the result.
			progressDialog = ProgressDialog.show(mContext, null, getString(R.string.tv_loading));
		}

		@Override
		protected LoginInfo doInBackground(String... params) {
			Request request = new Request();
			request.context = mContext;
			TreeMap<String, String> map = new TreeMap<String, String>();
			map.put("username", params[0]);
			map.put("password", params[1]);
			request.requestDataMap = map;
			request.jsonParser = new LoginParser();
			request.requestUrl = R.string.api_method_login;
			// The one-slot array lets the anonymous callback pass its parsed result out. The
			// method returns whatever the callback stored by the time getDataFromServer returns,
			// and null if nothing was stored.
			final LoginInfo[] rt = new LoginInfo[1];
			new SOAServiceUtils().getDataFromServer(request, new SOAServiceUtils.DataCallback<LoginInfo>() {
				public void processData(LoginInfo paramObject, int status, String info) {
					rt[0] = paramObject;
				}
			});
			return rt[0];
		}

		@Override
		protected void onPostExecute(LoginInfo info) {
			progressDialog.dismiss();
			// A null result, from an unparseable reply or a callback that never ran, becomes code
			// 0 and falls through to the generic failure toast.
			int code = info == null ? 0 : info.requestCode;
			if (code == 200) {
				SharedPreferences.Editor ed = sp.edit();
				ed.putInt("userId", info.userId);
				ed.putString("loginname", info.loginname);
				ed.putString("username", info.username);
				ed.putString("password", info.password);
				ed.putString("nickname", info.nickname);
				ed.putString("email", info.mailaddr);
				ed.putString("mphone", info.mphone);
				ed.putInt("userType", info.userType);
				ed.putString("enterprisename", info.enterprisename);
				ed.putString("orgloginname", info.orgloginname);
				// commit writes synchronously, so the profile is saved before gotoBack switches
				// tabs.
				ed.commit();
				gotoBack();
			} else if (code == 405) {
				CommonUtil.showToast(mContext, getString(R.string.login_password_error), Toast.LENGTH_LONG);
			} else if (code == 400) {
				CommonUtil.showToast(mContext, getString(R.string.login_user_notexist), Toast.LENGTH_LONG);
			} else if (code == 406 || code == 407) {
				CommonUtil.showToast(mContext, getString(R.string.login_user_isnotvalid), Toast.LENGTH_LONG);
			} else {
				CommonUtil.showToast(mContext, getString(R.string.get_data_from_fail), Toast.LENGTH_LONG);
			}
		}
	}

	/** 回到来源页签：2 联系人，其它为加入房间 */
	private void gotoBack() {
		// Passing 1, which is greater than 0, makes the host show the settings icon instead of the
		// login icon.
		if (mIRoomFragmentListener != null) {
			mIRoomFragmentListener.setRpLoginOrSetting(1);
		}
		// performClick runs the tab's click listener as if the user tapped it; for example, type 2
		// clicks buttom_invoice.
		View tab = getActivity().findViewById(type == 2 ? R.id.buttom_invoice : R.id.buttom_join_room);
		tab.performClick();
	}
}
