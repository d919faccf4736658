/*
 * Builds the screen for creating an organisation meeting room and sends the create request or
 * passes the room on to contact selection. The layout, saved user id and nickname, and any
 * incoming contact ids or earlier room info are read first. Then defaults are filled in and click
 * handlers are wired. Room limits for the chosen meeting length are fetched from the server.
 * createRoom collects the form into roomInfo and validates it against those limits. It then either
 * sends the room with the chosen contacts to the server or opens OrgContactActivity to choose
 * them.
 */
package com.gallelor.android.ActiveMeeting7;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.evnolia.android.ActiveMeeting7.R;

import cn.com.lanrator.calendar.CalendarActivity;
import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.parser.RoomLimitParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.DateUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StringUtils;
import cn.com.lanrator.view.SpinnerView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.CreateRoomInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.RoomLimit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class CreateOrgRoomActivity extends BaseActivity{

	public static final String TAG = "CreateOrgRoomActivity";
	public static final String CALENDAR_SELECT_LESS_BOOL = "imm.date.select.less";
	public static final String CREATE_ROOM_STARTDATE = "imm.create.room.startdate";
	public static final String CREATE_ROOM_STARTTIME = "imm.create.room.starttime";
	public static final String CREATE_ROOM_ENDDATE = "imm.create.room.enddate";
	public static final String CREATE_ROOM_ENDTIME = "imm.create.room.endtime";
	public static final String CREATE_ROOM_INFO_KEY = "imm.create.org_room.info";
	public static final String GOTO_CREATE_ROOM_KEY = "imm.goto.create.org.room";
	public static final String INVITED_USER_KEY = "imm.invited.user.mphone";
	public static final String IS_FROM_ORG_CONTACT = "imm.is.from.org.contact";
	public static final String CONTINUE_SELECT_ORG_CONTACT = "imm.continue.select.org.contact";
	private Context mContext;
	private LinearLayout title_come_back;
	private EditText create_room_name;
	private EditText create_room_startDate;
	private EditText create_room_startTime;
	private EditText create_room_message;
	private ArrayAdapter<CharSequence> adapter;
	private Button create_room_btn;
	private SharedPreferences sp;
	/**
	 * Read from shared preferences under "userId", with 0 when no value is saved; sent with both
	 * the limit and create requests.
	 */
	private int userId = 0;
	/**
	 * Shared by setTime and its dialog: holds the hour and minute that the time picker opens on.
	 */
	private int hourOfDay;
	private int minute;
	private String nickname;
	private Date create_room_endDate;
    private ArrayList<String> invitedList = new ArrayList<String>();
    private RoomLimit roomLimit = null;
    /** the meeting hours roomLimit was fetched for, 0 until one has arrived */
    private int limitHour = 0;
	/**
	 * Rebuilt by every createRoom call, so goToCreate, the cancel path and createRoomToServer see
	 * the latest form values.
	 */
	private CreateRoomInfo roomInfo;
	/**
	 * Room info passed back in the starting intent under "CreateRoomInfo2"; when present,
	 * processLogic and setRoomTime fill the form from it in place of the defaults.
	 */
	private CreateRoomInfo returnedRoomInfo;
	private SpinnerView roomTypespinner;
	private SpinnerView roomUsercountspinner;
	private SpinnerView roomTimelong;
	private TitleBarView mTitleBarView;
    private LinearLayout create_org_ll_one;
    private LinearLayout create_org_ll_two;
	private Button org_create_room_cancel;
	private Button org_create_room_enter;
	/**
	 * createRoom type values: createType validates and goes on to create, while comeBackType only
	 * rebuilds roomInfo.
	 */
	private int comeBackType = 2;
	private int createType = 1;
    /**
     * Sent as fixed values by createRoomToServer, whatever roomInfo holds.
     */
    private int roomStd = 384;
	private int roomType = 2;
	private boolean isFromOrgContact = false;
	/**
	 * Contact ids chosen earlier, filled from GOTO_CREATE_ROOM_KEY; their count is checked against
	 * the user count, and they are joined into the invite list.
	 */
	private ArrayList<Integer> checkOrgContactList = new ArrayList<Integer>();
	
	
	public void setRoomLimit(RoomLimit roomLimit) {
		this.roomLimit = roomLimit;
	}

	
	/**
	 * Handles every registered click; which of the two layouts' buttons are registered depends on
	 * isFromOrgContact.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_come_back:
			Intent intent = new Intent(mContext, JoinRoomActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.create_room_btn:
			createRoom(createType);
			break;
		case R.id.create_room_startDate:
			String startdate = create_room_startDate.getText().toString().trim();
			Intent intentSDate = new Intent(mContext, CalendarActivity.class);
			intentSDate.putExtra(CREATE_ROOM_STARTDATE, startdate);
			intentSDate.putExtra(CALENDAR_SELECT_LESS_BOOL, true);
			startActivityForResult(intentSDate, 1);
			break;
		case R.id.create_room_startTime:
			String start = create_room_startTime.getText().toString().trim();
			setTime(start, create_room_startTime);
			break;
		case R.id.org_create_room_cancel:
			Intent intent1 = new Intent(mContext, JoinRoomActivity.class);
			intent1.putExtra("TAG", "CreateRoomComeBack");
			// The chosen contact ids go back so contact selection can continue from them.
			intent1.putIntegerArrayListExtra(CONTINUE_SELECT_ORG_CONTACT, checkOrgContactList);
			intent1.putExtra("isFromCreateOrgRoomComeBack", true);
			// Must run before roomInfo is added to the intent, since it builds a fresh roomInfo
			// from the current form.
			createRoom(comeBackType);
			intent1.putExtra("CreateRoomInfo", roomInfo);
			startActivity(intent1);
			break;
		case R.id.org_create_room_enter:
			createRoom(createType);
			break;
		}
	}


	/**
	 * Opens a 24-hour time picker seeded from the field. "9:05" parses to hour 9 and minute 5; an
	 * empty field uses the current time. The text must contain a colon with integers on both
	 * sides.
	 */
	private void setTime(String time, final EditText target) {
		if(time!=null && !"".equals(time)) {
			String[] timeArr = time.split(":");
			hourOfDay = Integer.parseInt(timeArr[0]);
			minute = Integer.parseInt(timeArr[1]);
		} else {
			Calendar calendar = Calendar.getInstance();
			hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);
		}
		TimePickerDialog timePickerDialog = new TimePickerDialog(mContext,
				R.style.dialog_time, new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						String text = hourOfDay+":"+minute;
						// Only the minute is zero-padded: hour 9, minute 5 gives "9:05", while
						// hour 14, minute 30 gives "14:30".
						if(minute<10) {
							text = hourOfDay + ":0" + minute;
						}
						target.setText(text);
						
					}
				}, hourOfDay, minute, true);
		timePickerDialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 100 from the calendar is handled, and only request code 1 updates the
		// start date; other results leave the form unchanged.
		switch(resultCode) {
		case 100:
			String sdate = data.getStringExtra("imm.date.rt");
			if(requestCode == 1){
				create_room_startDate.setText(sdate);
			} 
			break;
		}
	}
	
	@Override
	protected void findViewById() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		roomTypespinner = (SpinnerView) findViewById(R.id.create_room_type);
		roomTypespinner.setItemAdapter(R.array.roomtype, 0);
		roomUsercountspinner = (SpinnerView) findViewById(R.id.create_room_usercount);
		roomTimelong = (SpinnerView) findViewById(R.id.create_room_time_long);
		roomUsercountspinner.setItemAdapter(R.array.create_room_usercount, 0);
		roomTimelong.setItemAdapter(R.array.create_room_time_long,0);
		title_come_back = (LinearLayout) findViewById(R.id.title_come_back);
		create_room_name = (EditText) findViewById(R.id.create_room_name);
		create_room_btn = (Button) findViewById(R.id.create_room_btn);
		create_room_startDate = (EditText) findViewById(R.id.create_room_startDate);
		create_room_startTime = (EditText) findViewById(R.id.create_room_startTime);
		create_room_message = (EditText) findViewById(R.id.create_room_message);
		create_org_ll_one = (LinearLayout) findViewById(R.id.ll_create_to_org_contact);
		create_org_ll_two = (LinearLayout) findViewById(R.id.ll_from_org_contact);
		org_create_room_cancel = (Button) findViewById(R.id.org_create_room_cancel);
		org_create_room_enter = (Button) findViewById(R.id.org_create_room_enter);
		
		
		roomTypespinner.setExpandImgBtnShow(true);
		roomUsercountspinner.setExpandImgBtnShow(true);
		roomTimelong.setExpandImgBtnShow(true);
		sp = SpUtil.getSharePerference(mContext);
		userId = sp.getInt("userId", 0);
		nickname = sp.getString("nickname", "");
		
		// An empty saved nickname becomes "guest", which feeds the default room name.
		if(nickname == null || "".equals(nickname)) {
			nickname = "guest";
		}
		initTitle();
		// Limits are first fetched for a one-hour meeting, with no create waiting (type 0), so
		// roomLimit can be set before any create attempt. createRoom fetches them again for
		// another selected duration.
		getRoomLimitData(1, 0);
		getFromOrgContactData();
	}

	
	/**
	 * Picks the layout from IS_FROM_ORG_CONTACT: the contact-flow layout with cancel and enter
	 * buttons, or the plain create layout. It then reloads the chosen contact ids and any returned
	 * room info. The list is cleared first, so ids never pile up across calls.
	 */
	public void getFromOrgContactData() {
		Intent intent = getIntent();
        checkOrgContactList.clear();
		isFromOrgContact = intent.getBooleanExtra(IS_FROM_ORG_CONTACT, false);
        if(isFromOrgContact) {
            create_org_ll_one.setVisibility(View.GONE);
            create_org_ll_two.setVisibility(View.VISIBLE);
        } else {
            create_org_ll_one.setVisibility(View.VISIBLE);
            create_org_ll_two.setVisibility(View.GONE);
        }
        ArrayList<Integer> list = intent.getIntegerArrayListExtra(GOTO_CREATE_ROOM_KEY);
        if(list != null) {
        	checkOrgContactList.addAll(list);
        }
        returnedRoomInfo = (CreateRoomInfo) intent.getSerializableExtra("CreateRoomInfo2");
	}
	
	@Override
	protected void loadViewLayout() {
		mContext = this;
		setContentView(R.layout.create_org_room);
	}

	@Override
	protected void processLogic() {
		String roomName = nickname + getString(R.string.create_room_default_name_suffix);
		create_room_name.setText(roomName);
		if(returnedRoomInfo!=null){
			create_room_name.setText(returnedRoomInfo.getRoomName());
			create_room_message.setText(returnedRoomInfo.getMessage());
			String[] roomType = getResources().getStringArray(R.array.roomtype);
			for (int i = 0; i < roomType.length; i++) {
				if(returnedRoomInfo.getRoomType().equals(roomType[i])){
					roomTypespinner.cleanSpinnerData();
					roomTypespinner.setItemAdapter(R.array.roomtype, i);
				}
			}
			String[] roomUserCount = getResources().getStringArray(R.array.create_room_usercount);
			for (int i = 0; i < roomUserCount.length; i++) {
				if(returnedRoomInfo.getUserCount().equals(roomUserCount[i])){
					roomUsercountspinner.cleanSpinnerData();
					roomUsercountspinner.setItemAdapter(R.array.create_room_usercount, i);
				}
			}
			String[] roomTimeLong = getResources().getStringArray(R.array.create_room_time_long);
			for (int i = 0; i < roomTimeLong.length; i++) {
				if(returnedRoomInfo.getRoomTime().equals(roomTimeLong[i])){
					roomTimelong.cleanSpinnerData();
					roomTimelong.setItemAdapter(R.array.create_room_time_long, i);
				}
			}
		}
		// Runs after the spinners are restored; it sets only the start date and time fields.
		setRoomTime();

	}

	/**
	 * 设置房间默认开始时间，默认为当前时间；若有传入的房间信息则使用其开始时间
	 */
	private void setRoomTime() {
		long startL = new Date().getTime();
		long endL = DateUtils.getEndValidDate4Day(startL, 1);
		String startDate = DateUtils.long2DateString(startL);
		@SuppressWarnings("unused")
		String endDate = DateUtils.long2DateString(endL);
		String startTime = DateUtils.long2DateTimeString(startL);
		@SuppressWarnings("unused")
		String endTime = DateUtils.long2DateTimeString(endL);
		create_room_startDate.setText(startDate);
		create_room_startTime.setText(startTime);
		if(returnedRoomInfo!=null){
			String start = returnedRoomInfo.getStartTime();
			// The returned start time must be "date time", split at the first space: the left part
			// goes to the date field, the rest to the time field.
			String sDate = start.substring(0,start.indexOf(" "));
			String sTime = start.substring(start.indexOf(" ")+1, start.length());
			create_room_startTime.setText(sTime);
			create_room_startDate.setText(sDate);
		}
		
	}

	@Override
	protected void setListener() {
		title_come_back.setOnClickListener(this);
		create_room_startDate.setOnClickListener(this);
		create_room_startTime.setOnClickListener(this);
        if(isFromOrgContact) {
            org_create_room_cancel.setOnClickListener(this);
            org_create_room_enter.setOnClickListener(this);
        } else {
            create_room_btn.setOnClickListener(this);
        }
		
	}

	/**
	 * Shows the common title bar with the create-room title and the back control.
	 */
	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.create_room_title);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
    		Intent intent = new Intent(mContext, JoinRoomActivity.class);
    		startActivity(intent);
    		finish();
        }
        // Back key events are consumed, other keys go on to the system. Only a first,
        // non-repeated back press navigates to JoinRoomActivity.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
	
	/**
	 * 创建房间
	 */
	private void createRoom(int type) {
		// Each call fetches limits again if the selected duration differs from limitHour. With
		// createType, the reply calls back into this method, and the second pass validates because
		// limitHour now matches.
		String roomName = create_room_name.getText().toString().trim();
		String startDate = create_room_startDate.getText().toString().trim();
		String startTime = create_room_startTime.getText().toString().trim();
		String roomType = roomTypespinner.getText();
		String roomUsercount = roomUsercountspinner.getText();
		String message = create_room_message.getText().toString().trim();
		// The duration label must end in a two-character unit after a whole number of hours; that
		// number is used as the hour count here and in the checks below.
		String meetingTimeLongs = roomTimelong.getText().substring(0,roomTimelong.getText().length()-2);
		if (limitHour != Integer.valueOf(meetingTimeLongs)) {
			getRoomLimitData(Integer.valueOf(meetingTimeLongs), type);
		}
		String start = startDate+" "+startTime;
		// The start is parsed from "date time" with no seconds, and the end time below is that
		// start moved forward by the selected hours.
		long lStartTime = DateUtils.dateTimeNotSString2Long(start);
		roomInfo = new CreateRoomInfo();
		roomInfo.setRoomTime(roomTimelong.getText());
		roomInfo.setRoomName(roomName);
		roomInfo.setRoomType(roomType);
		// roomLimit is null until a getRoomLimitData response has arrived.
		if (roomLimit != null) {
			roomInfo.setRoomStd(roomLimit.getMaxBandwidth());
		}
		roomInfo.setUserCount(roomUsercount);
		roomInfo.setStartTime(start);
		// The end time is always written with seconds as "yyyy-MM-dd HH:mm:ss". For example, a
		// start of 9:00 with a 2-hour meeting ends at 11:00:00 the same day.
		roomInfo.setEndTime(DateUtils.long2TimeString(DateUtils.getMoveHourDate(lStartTime, Integer.valueOf(meetingTimeLongs)), "yyyy-MM-dd HH:mm:ss"));
		roomInfo.setMessage(message);
        // Only createType validates and continues to goToCreate, with the limits of the selected
        // duration: until they arrive, their reply calls createRoom again. Any other type just
        // builds roomInfo.
        if(type == createType && limitHour == Integer.valueOf(meetingTimeLongs)) {
        	// Checks run in order, and only the first failure shows a toast. The user count must
        	// not exceed the server's maxUser, the name must not be blank, and both date and time
        	// must be filled in.
        	if (roomLimit.getMaxUser() < Integer.valueOf(roomUsercount)){
				CommonUtil.showToast(mContext, getString(R.string.create_room_usercount_select), Toast.LENGTH_LONG);
			} else if(StringUtils.isBlank(roomName)) {
				CommonUtil.showToast(mContext, getString(R.string.create_room_roomname_isnotnull), Toast.LENGTH_LONG);
			} else if(StringUtils.isBlank(startDate) || StringUtils.isBlank(startTime)) {
				CommonUtil.showToast(mContext, getString(R.string.create_room_startTime_isnotnull), Toast.LENGTH_LONG);
			} else {
				// Contacts picked before this point may not outnumber the selected user count. For
				// example, 6 chosen ids with a count of 5 is rejected.
				if(checkOrgContactList.size() > Integer.parseInt(roomUsercount)) {
					CommonUtil.showToast(mContext, getString(R.string.create_room_user_too_more), Toast.LENGTH_LONG);
				} else {
					goToCreate();
				}
			}
        }
	}

	/**
	 * Contacts already chosen means the invite list is attached and the room is sent at once.
	 * Otherwise roomInfo goes to OrgContactActivity, where contacts are picked first.
	 */
	public void goToCreate() {
		if(isFromOrgContact) {
			String userInfo = getOrgContactUserId();
			roomInfo.setInviteds(userInfo);
			createRoomToServer();
		} else {
			Intent intent = new Intent(mContext, OrgContactActivity.class);
			intent.putExtra(CREATE_ROOM_INFO_KEY, roomInfo);
			startActivity(intent);
		}
	}
	
	/**
	 * Each id is followed by a comma, so [3, 7] gives "3,7," and an empty list gives "".
	 */
	private String getOrgContactUserId() {
		StringBuilder userInfo = new StringBuilder();
		for (Integer contactId : checkOrgContactList) {
			userInfo.append(contactId+",");
		}
		return userInfo.toString();
	}

	/**
	 * Requests limits for the given hour count. Only the most recent successful reply sets
	 * limitHour and roomLimit. The type is carried through, so that a createType request can
	 * resume createRoom once the data is in.
	 */
	private void getRoomLimitData(final int meetingHour, final int type) {
		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.api_method_room_get_limits;
		request.jsonParser = new RoomLimitParser();
		
		TreeMap<String, String> params = new TreeMap<String, String>();
		request.requestDataMap = params;
		params.put("userId", userId+"");
		params.put("meetingHour", meetingHour+"");
		getDataFromServer(request, new DataCallback<RoomLimit>() {
			
			@Override
			public void processData(RoomLimit limit, boolean isSuccess) {
				// A failed reply changes nothing, so limitHour keeps its old value, and a pending
				// create does not resume.
				if (isSuccess) {
					limitHour = meetingHour;
					setRoomLimit(limit);
					setRoomLimitView();
					if (type == createType) {
						createRoom(type);
					}
				}
			}

		});
	}

	/**
	 * Collects the user-count options that are not above the fetched maxUser; options are compared
	 * as integers.
	 */
	private void setRoomLimitView() {
		int maxUser = roomLimit.getMaxUser();
		List<String> userNumberList = new ArrayList<String>();
		String[] roomUser = getResources().getStringArray(R.array.create_room_usercount);
		for(String num : roomUser) {
			if(Integer.valueOf(num) <= maxUser) {
				userNumberList.add(num);
			}
		}
	}
	
	/**
	 * Sends the room, with the invite list from getOrgContactUserId, to the create endpoint. The
	 * reply is parsed as an integer status.
	 */
	public void createRoomToServer() {
		Request request = new Request();
		request.context = mContext;
		TreeMap<String, String> treeMap = new TreeMap<String, String>();
		request.requestDataMap = treeMap;
		request.jsonParser = new IntegerParser();
		request.requestUrl = R.string.api_method_room_create;
		treeMap.put("userId", userId + "");
		treeMap.put("roomName", roomInfo.getRoomName() );
		treeMap.put("startTime", roomInfo.getStartTime());
		treeMap.put("endTime", roomInfo.getEndTime());
		// roomType and roomStd are sent from the fields (2 and 384), not from the spinner text or
		// roomInfo's room std.
		treeMap.put("roomType", roomType+"");
		treeMap.put("roomStd", roomStd+"");
		treeMap.put("roomUCount", roomInfo.getUserCount());
		treeMap.put("roomSubject", roomInfo.getMessage());
		treeMap.put("roomInvites",roomInfo.getInviteds());
		// 发送创建房间请求
		getDataFromServer(request, new DataCallback<Integer>() {

			@Override
			public void processData(Integer status, boolean isSuccess) {
				// Only a status of exactly 200 counts as success, and it opens JoinRoomActivity. A
				// null status or any other value shows the failure dialog.
				if (status == null || 200 != status) {
					CommonUtil.showInfoDialog(mContext, getString(R.string.create_room_fail));
				} else {
					Intent intent = new Intent(mContext, JoinRoomActivity.class);
					intent.putExtra("TAG", "CreateOrgRoomActivity");
					startActivity(intent);
				}
			}
		});
	}
	
}
