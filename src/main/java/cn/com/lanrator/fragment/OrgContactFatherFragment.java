/*
 * Hosts a contact-picking child fragment above a two-button bar, and turns the picked contacts
 * into either a create-room request or a hand-off to the room creation screen. onCreateView reads
 * the stored user id, wires the buttons, places the child fragment and sets the bar from the
 * picked map. Picked contacts live in hasCheckMap, keyed by user id. setHasCheckContactMap
 * replaces it, isAllowSelect checks it against the room's user cap, and setExistCheckUserInfo
 * flattens it into goToCreateRoomList and a comma-joined string. The room info and source-flag
 * setters have to run before onCreateView, because getFragment and setButton read those values
 * there.
 */
package cn.com.lanrator.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.vo.CreateRoomInfo;
import cn.com.lanrator.vo.OrgContact;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;

import com.gallelor.android.ActiveMeeting7.CreateOrgRoomActivity;
import com.gallelor.android.ActiveMeeting7.JoinRoomActivity;
import com.evnolia.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OrgContactFatherFragment extends Fragment {

	private Context mContext;
	private View mBaseView;
	private OrgConstactFragment orgConstactFragment;
	private FrameLayout fl_org_contact;
	private LinearLayout ll_org_contact;
	private Button org_selectCancel,org_select_contact_btn;
	/**
	 * Bottom padding, in pixels, given to the content frame whenever the button bar is shown.
	 * Padding goes back to zero when the bar is hidden.
	 */
	final int bottomHeight = 90;
	/**我添加的人员列表*/
	private List<OrgContact> hasCheckList = new ArrayList<OrgContact>();
	/**
	 * Its size drives both the count in the confirm label and the cap check in isAllowSelect.
	 * setHasCheckContactMap replaces its whole content.
	 */
	private Map<Integer, String> hasCheckMap = new HashMap<Integer, String>();
	/**来自创建会议的人员选择*/
	private boolean isFromCreatContact = false;
	private CreateRoomInfo roomInfo;
	private  LoadingView mLoadingView;
	/**来自于OrgContact创建会议*/
	private boolean isFromCreateOrgRoomComeBack = false;
	/**来自OrgContactActivity界面选择的人员列表*/
	private ArrayList<Integer> goToCreateRoomList = new ArrayList<Integer>();
	/**会议人数上限，0 表示不限制*/
	private int roomUserCount ;
	private SharedPreferences sp;
	private int userId = 0;
	/**
	 * Sent unchanged as the roomStd and roomType parameters in createRoomToServer.
	 */
	private int roomStd = 384;
	private int roomType = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_org_contact_father, null);

		// findView must run first, because getFragment and setButton use the user id, views and
		// buttons it looks up.
		findView();

		getFragment();

		setButton();

		return mBaseView;
	}
	/**
	 * 获取OrgConstactFragment的实例
	 */
	private void getFragment(){
		if(isFromCreatContact){
			// In the create flow, roomInfo must already be set and its user count must be numeric.
			// Otherwise this line throws.
			roomUserCount = Integer.parseInt(roomInfo.getUserCount());
		}
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		orgConstactFragment = new OrgConstactFragment();
		if(isFromCreateOrgRoomComeBack){
			// Passes the ids picked earlier to the child so it can show them as already checked.
			orgConstactFragment.setComeFromCreateOrgRoomComeBack(isFromCreateOrgRoomComeBack);
			orgConstactFragment.setExistCheckList(goToCreateRoomList);
		}
		ft.replace(R.id.fl_org_content, orgConstactFragment,"OrgConstactFragment");
		// The host screens handle Back in their onKeyDown, so nothing pops this entry.
		ft.addToBackStack("OrgFatherContact");
		ft.commit();

	}

	private void findView(){
		sp = SpUtil.getSharePerference(mContext);
		// Falls back to 0 when no id is stored. The value is later sent as the userId request
		// parameter.
		userId = sp.getInt("userId", 0);
		mLoadingView = (LoadingView) mBaseView.findViewById(R.id.loading);
		fl_org_contact = (FrameLayout) mBaseView.findViewById(R.id.fl_org_content);
		ll_org_contact = (LinearLayout) mBaseView.findViewById(R.id.ll_org_contact);
		org_selectCancel = (Button) mBaseView.findViewById(R.id.org_selectcancel);
		org_select_contact_btn = (Button) mBaseView.findViewById(R.id.org_select_contact_btn);

		org_selectCancel.setOnClickListener(orgSelectCancelListener);
		org_select_contact_btn.setOnClickListener(orgSelectBtnListener);
	}
	/**
	 * 取消选择按钮监听
	 * setTag() == 1 返回 <br>
	 * setTag() == 2 取消 <br>
	 */
	private View.OnClickListener orgSelectCancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is set by setButton. Tag 1 appears in the create flow with nothing picked
			// and returns to the creation screen with roomInfo. Tag 2 appears once picks exist and
			// clears them.
			switch((Integer) v.getTag()){
			case 1:
			{
				Intent intent = new Intent(mContext,CreateOrgRoomActivity.class);
				intent.putExtra("CreateRoomInfo2", roomInfo);
				startActivity(intent);
			}
			break;
			case 2:
				orgConstactFragment.clearCheckData();
				isFromCreateOrgRoomComeBack = false;
				hasCheckMap.clear();
				break;
			}
		}




	};
	/**
	 * 确认按钮监听：创建会议或进入创建界面
	 */
	private View.OnClickListener orgSelectBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(isFromCreatContact){
				// Builds ids with a trailing comma. For example, picks 5 and 9 give "5,9," in
				// HashMap order. An empty map gives "" and leads to the hint toast.
				String userInfo = setExistCheckUserInfo().toString().trim();
				if(userInfo.length() >0){
					roomInfo.setInviteds(userInfo);
					// doInBackground does not read the integer argument.
					new CreateRoomTask(mLoadingView).execute(1);
				}else{
					CommonUtil.showToast(mContext, getString(R.string.create_org_room_select_user_hint),Toast.LENGTH_SHORT);
				}
			}else{
				goToCreateRoomActivity();
			}

		}
	};
	/**
	 * 进入创建界面
	 */
	public void goToCreateRoomActivity(){
		Intent intent = new Intent(mContext,CreateOrgRoomActivity.class);
		// Called for its side effect of refilling goToCreateRoomList from hasCheckMap before the
		// list goes into the intent. The returned string is discarded.
		setExistCheckUserInfo();
		intent.putIntegerArrayListExtra("imm.goto.create.org.room", goToCreateRoomList);
		intent.putExtra("imm.is.from.org.contact", true);
		if(roomInfo != null){
			intent.putExtra("CreateRoomInfo2", roomInfo);
		}
		startActivity(intent);
	}
	/** 判断是否可添加人员 */
	public boolean isAllowSelect() {
		boolean allowed = true;
		// A cap of 0 means no limit. For example, with a cap of 5, five picks give false and four
		// give true.
		if (roomUserCount > 0 && hasCheckMap.size() >= roomUserCount) {
			allowed = false;
		}
		return allowed;
	}
	/**
	 * 获得已选择列表
	 * @param hasCheckMap
	 * @return
	 */
	public Map<Integer, String> getCheckContactMap(Map<Integer, String> hasCheckMap) {
		// Copies the map passed in, not the field. A null argument yields an empty map.
		Map<Integer, String> map = new HashMap<Integer, String>();
		if(hasCheckMap != null){
			map.putAll(hasCheckMap);
		}
		return map;
	}
	/**
	 * 设置获得的已选择列表
	 * @param map
	 */
	public void setHasCheckContactMap(Map<Integer, String> map) {
		hasCheckMap.clear();
		if(map != null){
			hasCheckMap.putAll(map);
		}
	}
	public void setComeFromCreateOrgRoomComeBack(boolean isFromCreateOrgRoomComeBack){
		this.isFromCreateOrgRoomComeBack = isFromCreateOrgRoomComeBack;
	}
	public void setComeFromSelect(boolean isFromCreatContact) {
		this.isFromCreatContact = isFromCreatContact;
	}
	/**
	 * 获得创建会议的信息
	 * @param roomInfo
	 */
	public void setCreateRoomInfo(CreateRoomInfo roomInfo) {
		if(roomInfo != null){
			this.roomInfo = roomInfo;
			// Keeps the cap in step with the new room info. A non-numeric user count throws here.
			roomUserCount = Integer.parseInt(this.roomInfo.getUserCount());
		}
	}
	public void setIsFromCreateRoomCheckList(ArrayList<Integer> list){
		// An empty list is ignored. Otherwise the old list is emptied and the field then refers to
		// the caller's list itself, so later calls to setExistCheckUserInfo clear and refill that
		// same object.
		if(list.size() >0){
			goToCreateRoomList.clear();
			goToCreateRoomList = list;
		}
	}
	/**
	 * 拼接组织结构已选择人员Map到ArrayList<Integer>
	 * @return 拼接结果
	 */
	public StringBuilder setExistCheckUserInfo() {
		// Rebuilt from scratch on each call so repeated calls never append duplicate ids.
		goToCreateRoomList.clear();
		StringBuilder userInfo = new StringBuilder();
		Iterator<Map.Entry<Integer, String>> iter = hasCheckMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, String> e = iter.next();
			Integer contactUserId = e.getKey();
			goToCreateRoomList.add(contactUserId);
			userInfo.append(contactUserId + ",");
		}
		return userInfo;
	}
	public void setButton(){
		int size = hasCheckMap.size();
		if(isFromCreatContact){
			if(size >= 0){
				ll_org_contact.setVisibility(View.VISIBLE);
				fl_org_contact.setPadding(0, 0, 0, bottomHeight);
				// With nothing picked, the cancel button becomes a back button (tag 1). For
				// example, with 3 picked the confirm text reads create label plus "（3）" plus the
				// person unit, and cancel gets tag 2.
				if(size == 0){
					org_select_contact_btn.setText(getString(R.string.org_contact_goto_create));
					org_selectCancel.setText(getString(R.string.org_create_room_comeback));
					org_selectCancel.setTag(1);
				}else{
					String text = getString(R.string.org_contact_goto_create)+"（"+size+"）"+getString(R.string.person);
					org_select_contact_btn.setText(text);
					org_selectCancel.setText(getString(R.string.cancel));
					org_selectCancel.setTag(2);
				}
			}
		}else{
			// Outside the create flow, the bar is shown only when at least one contact is picked.
			if(size >0){
				ll_org_contact.setVisibility(View.VISIBLE);
				fl_org_contact.setPadding(0, 0, 0, bottomHeight);
				String text = getString(R.string.btn_confirm)+"（"+size+"）"+getString(R.string.person);
				org_select_contact_btn.setText(text);
				org_selectCancel.setText(getString(R.string.cancel));
				org_selectCancel.setTag(2);
			}else{
				ll_org_contact.setVisibility(View.GONE);
				fl_org_contact.setPadding(0, 0, 0, 0);
			}
		}

	}
	/**
	 * 向服务器提交创建会议请求
	 * @param response
	 */
	public void createRoomToServer(final Response response) {
		final Request request = new Request();
		request.context = mContext;
		request.jsonParser = new IntegerParser();
		request.requestUrl = R.string.api_method_room_create;

		// TreeMap keeps the parameters ordered by key name. roomUCount and roomInvites come
		// straight from roomInfo, so setInviteds must have run first.
		TreeMap<String, String> treeMap = new TreeMap<String, String>();
		treeMap.put("userId", userId + "");
		treeMap.put("roomName", roomInfo.getRoomName());
		treeMap.put("startTime", roomInfo.getStartTime());
		treeMap.put("endTime", roomInfo.getEndTime());
		treeMap.put("roomType", roomType + "");
		treeMap.put("roomStd", roomStd + "");
		treeMap.put("roomUCount", roomInfo.getUserCount());
		treeMap.put("roomSubject", roomInfo.getMessage());
		treeMap.put("roomInvites", roomInfo.getInviteds());
		request.requestDataMap = treeMap;

		SOAServiceUtils soa = new SOAServiceUtils();
		soa.getDataFromServer(request, new SOAServiceUtils.DataCallback<Integer>() {

			@Override
			public void processData(Integer result, int state, String info) {
				// Only a parsed result of 200 copies state and info into the shared response. Any
				// other or null result leaves response untouched and shows the failure dialog.
				if (result != null && 200 == result) {
					response.status = state;
					response.info = info;
				} else {
					// Posted through runOnUiThread so the dialog appears on the UI thread
					// whichever thread delivers the callback.
					getActivity().runOnUiThread(new Runnable() { public void run() {
					CommonUtil.showInfoDialog(mContext, getString(R.string.create_room_fail)); } });
				}
			}

		});
	}
	private class CreateRoomTask extends AsyncTaskBase{
		public CreateRoomTask(LoadingView loadingView) {
			super(loadingView);

		}
		@Override
		protected Integer doInBackground(Integer... params) {
			// The response is filled only by the success callback. doInBackground returns
			// response.status as it stands when createRoomToServer returns.
			Response response = new Response();
			createRoomToServer(response);
			return response.status;
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// JoinRoomActivity is opened only when the room was created; a failure keeps its dialog here.
			if (result == 200) {
				// The TAG extra names this flow as the source screen for JoinRoomActivity.
				Intent intent=new Intent(mContext, JoinRoomActivity.class);
				intent.putExtra("TAG", "OrgContactActivity");
				startActivity(intent);
			}

		}
	}
}
