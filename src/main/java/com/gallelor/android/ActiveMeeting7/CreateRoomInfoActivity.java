/*
 * Shows the room settings chosen on the previous screen, asks the server what the room will cost,
 * and then creates the room when the user confirms. The room data arrives as a CreateRoomInfo
 * intent extra. processLogic displays it, turns the type and standard labels into numeric codes,
 * and sends the fee request. The codes are kept in fields so the later create request in
 * createRoomToServer sends the same values. Back and Cancel both return to CreateRoomActivity, and
 * a successful create opens JoinRoomActivity.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.com.lanrator.parser.FeeParser;
import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.CreateRoomInfo;
import cn.com.lanrator.vo.FeeInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.RoomDict;

import com.evnolia.android.ActiveMeeting7.R;

import java.util.TreeMap;

public class CreateRoomInfoActivity extends BaseActivity{
	private TitleBarView mTitleBarView;
	private LinearLayout title_come_back;
	private SharedPreferences sp;
	private Context mContext;
	private TextView create_room_name;
	private TextView create_room_type;
	private TextView create_room_standard;
	private TextView create_room_usercount;
	private TextView create_room_startTime;
	private TextView create_room_endTime;
	private Button btn_cancel;
	private Button btn_confirm;
	private TextView create_room_info_feecount;
	private TextView create_room_info_account_blc;
	private TextView create_room_no_blance;
	private int userId;
	/**
	 * Defaults that processLogic overwrites from RoomDict. createRoomToServer sends whatever these
	 * fields hold when the confirm button is clicked.
	 */
	private int roomType = 2;
	private int roomStd = 384;
	private CreateRoomInfo roomInfo;
	private TableLayout create_room_info_body;
	private TableRow create_room_btn_row;

	@Override
	public void onClick(View v) {
		// Back and Cancel lead to the same screen. Only the confirm button talks to the server.
		switch (v.getId()) {
		case R.id.title_come_back:
			gotoCreateRoom();
			break;
		case R.id.btn_cancel:
			gotoCreateRoom();
			break;
		case R.id.btn_confirm:
			createRoomToServer();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 点击返回键和Cancel返回到创建会议页面
	 */
	private void gotoCreateRoom(){
		// A new CreateRoomActivity is started instead of going back through the stack. finish()
		// then removes this screen, so it is not left under the new one.
		Intent intent = new Intent(mContext, CreateRoomActivity.class);
		startActivity(intent);
		finish();
	}


	@Override
	protected void findViewById() {
		create_room_info_body = (TableLayout) findViewById(R.id.create_room_info_body);
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		title_come_back = (LinearLayout) findViewById(R.id.title_come_back);
		create_room_name = (TextView) findViewById(R.id.create_room_name);
		create_room_type = (TextView) findViewById(R.id.create_room_type);
		create_room_standard = (TextView) findViewById(R.id.create_room_standard);
		create_room_usercount = (TextView) findViewById(R.id.create_room_usercount);
		create_room_startTime = (TextView) findViewById(R.id.create_room_startTime);
		create_room_endTime = (TextView) findViewById(R.id.create_room_endTime);
		create_room_info_feecount = (TextView) findViewById(R.id.create_room_info_feecount);
		create_room_info_account_blc = (TextView) findViewById(R.id.create_room_info_account_blc);
		create_room_no_blance = (TextView) findViewById(R.id.create_room_no_blance);
		create_room_btn_row = (TableRow) findViewById(R.id.create_room_btn_row);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		// 从偏好获得用户Id
		sp = SpUtil.getSharePerference(mContext);
		// With no stored id, userId is 0, and both requests send "0" as the userId parameter.
		userId = sp.getInt("userId", 0);
		
		initTitle();
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.create_room_info);
		// findViewById passes mContext to SpUtil, so this must run before findViewById or the
		// preferences lookup would get null.
		mContext = this;
	}

	@Override
	protected void processLogic() {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.login_anim);
		// Keeps the body at the animation's last frame instead of snapping back when the animation
		// ends.
		anim.setFillAfter(true);
		create_room_info_body.startAnimation(anim);
		
		// The extra is read with no null check, so a missing extra stops the screen at the first
		// getter call.
		roomInfo = (CreateRoomInfo) getIntent().getSerializableExtra("imm.create.room.info");
		create_room_name.setText(roomInfo.getRoomName());
		create_room_type.setText(roomInfo.getRoomType());
		create_room_standard.setText(roomInfo.getRoomStardand());
		create_room_usercount.setText(roomInfo.getUserCount());
		create_room_startTime.setText(roomInfo.getStartTime());
		create_room_endTime.setText(roomInfo.getEndTime());
		
		//定义异步请求、请求包含的内容
		Request request = new Request();
		request.context = mContext;
		// TreeMap keeps the parameters ordered by key, whatever order they are put in.
		final TreeMap<String,String> params = new TreeMap<String, String>();
		request.requestDataMap = params;
		request.jsonParser = new FeeParser();
		request.requestUrl = R.string.api_method_room_create_fee;
		params.put("userId", userId + "");
		// RoomDict turns the displayed type and standard labels into the numeric codes that both
		// requests send.
		roomType = RoomDict.getValue(roomInfo.getRoomType());
		roomStd = RoomDict.getValue(roomInfo.getRoomStardand());
		params.put("roomType", roomType + "");
		params.put("roomStd",  roomStd + "");
		params.put("roomUCount", roomInfo.getUserCount());
		getDataFromServer(request, new DataCallback<FeeInfo>() {
			@Override
			public void processData(FeeInfo feeInfo, boolean isSuccess) {
				// Success means a non-null result with returnCode 200. The isSuccess flag is not
				// consulted.
				if (feeInfo != null && feeInfo.returnCode == 200) {
					create_room_info_account_blc.setText(feeInfo.userBalance + "");
					create_room_info_feecount.setText(feeInfo.currentFee + "");
					// A negative balance after the fee shows the warning and hides the button row,
					// so Confirm cannot be pressed. For example, -5 hides the buttons, while 0 or
					// more shows them.
					if (feeInfo.afterFeeBalance < 0) {
						create_room_no_blance.setVisibility(View.VISIBLE);
						create_room_btn_row.setVisibility(View.GONE);
					}else {
						create_room_no_blance.setVisibility(View.GONE);
						create_room_btn_row.setVisibility(View.VISIBLE);
					}
				} else {
					// On failure the button row keeps whatever visibility the layout gave it.
					CommonUtil.showInfoDialog(mContext, getString(R.string.get_data_from_fail));
				}
			}
		});
	}
	
	@Override
	protected void setListener() {
		btn_cancel.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		title_come_back.setOnClickListener(this);
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitle(){
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.create_room_info);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
	}
	
	/**
	 * Sends the full room definition to the create endpoint. IntegerParser reduces the reply to a
	 * single status code.
	 */
	private void createRoomToServer() {
			// 定义异步请求、请求包含的内容
		Request request = new Request();
		request.context = mContext;
		final TreeMap<String, String> params = new TreeMap<String, String>();
		request.requestDataMap = params;
		request.jsonParser = new IntegerParser();
		request.requestUrl = R.string.api_method_room_create;
		// 请求服务器数据
		params.put("userId", userId + "");
		params.put("roomName", roomInfo.getRoomName());
		params.put("startTime", roomInfo.getStartTime());
		params.put("endTime", roomInfo.getEndTime());
		params.put("roomType",roomType + "");
		params.put("roomStd", roomStd + "");
		params.put("roomUCount", roomInfo.getUserCount());
		// The subject comes from getMessage and the invite list from getInviteds, both passed on
		// as-is.
		params.put("roomSubject", roomInfo.getMessage());
		params.put("roomInvites", roomInfo.getInviteds());
		getDataFromServer(request, new DataCallback<Integer>() {
			@Override
			public void processData(Integer status, boolean isSuccess) {
				// On success this screen is finished, so going back from JoinRoomActivity cannot
				// confirm the same room again.
				if (status != null && 200 == status) {
					Intent intent = new Intent(mContext, JoinRoomActivity.class);
					intent.putExtra("TAG", "CreateOrgRoomInfoActivityComeBack");
					startActivity(intent);
					finish();
				} else {
					CommonUtil.showInfoDialog(mContext, getString(R.string.create_room_fail));
				}
			}
		});
	}
}
