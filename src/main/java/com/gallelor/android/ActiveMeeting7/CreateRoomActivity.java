/*
 * Collects the settings for a new room (name, type, standard, user count, start and end date and
 * time, message and invitees), validates them and passes them as a CreateRoomInfo to
 * CreateRoomInfoActivity. Date fields open CalendarActivity with request code 1 for the start and
 * 2 for the end. Time fields open a 24-hour TimePickerDialog. The contact button opens
 * ConstactActivity with request code 0, carrying the current invitees and checked contact lists.
 * onActivityResult then writes the returned invitees or date back into the form. The title back
 * arrow and the back key both return to JoinRoomActivity.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.evnolia.android.ActiveMeeting7.R;

import cn.com.lanrator.calendar.CalendarActivity;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.DateUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StringUtils;
import cn.com.lanrator.view.SpinnerView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.Contact;
import cn.com.lanrator.vo.CreateRoomInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * 创建房间
 */
public class CreateRoomActivity extends BaseActivity {

    /**
     * Intent key under which createRoom passes the CreateRoomInfo to CreateRoomInfoActivity.
     */
    public static final String CREATE_ROOM_INFO_KEY = "imm.create.room.info";
    /**
     * Key for the whitespace-split invitee list sent to ConstactActivity.
     */
    public static final String INVITED_USER_KEY = "imm.invited.user.mphone";
    private TitleBarView mTitleBarView;
    private SpinnerView roomTypespinner, roomStandardspinner,
            roomUsercountspinner;
    private EditText create_room_name;
    private Button create_room_btn;
    private Context mContext;
    private ArrayAdapter<CharSequence> adapter;
    private EditText create_room_startDate, create_room_startTime,
            create_room_endDate, create_room_endTime, create_room_message,
            create_room_invited;
    private ImageButton buttom_contact;
    /**
     * Scratch values that setTime fills to seed the picker; the listener's own parameters of the
     * same names shadow them.
     */
    private int hourOfDay;
    private int minute;
    private LinearLayout title_come_back;
    private SharedPreferences sp;
    private int userId = 0;
    private String nickname;

    public static final String CREATE_ROOM_STARTDATE = "imm.create.room.startdate";
    public static final String CREATE_ROOM_STARTTIME = "imm.create.room.starttime";
    public static final String CREATE_ROOM_ENDDATE = "imm.create.room.enddate";
    public static final String CREATE_ROOM_ENDTIME = "imm.create.room.endtime";

    public static final String CALENDAR_SELECT_LESS_BOOL = "imm.date.select.less";

    private ArrayList<String> invitedList = new ArrayList<String>();
    /**
     * Checked contact lists round-tripped with ConstactActivity. processLogic and onActivityResult
     * replace them with lists read from intents, which are null when the extra is absent.
     */
    private ArrayList<Contact> checkedContactList = new ArrayList<Contact>();
    private ArrayList<Contact> localCheckedContactList = new ArrayList<Contact>();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_come_back:
                Intent intent = new Intent(mContext, JoinRoomActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.create_room_btn:
                createRoom();
                break;
            case R.id.create_room_startDate:
                //获取开始日期
                String startdate = create_room_startDate.getText().toString().trim();

                Intent intentSDate = new Intent(mContext, CalendarActivity.class);
                // The current field text goes under CREATE_ROOM_STARTDATE, and the end date field
                // below uses the same key, so CalendarActivity receives the date in one place for
                // both.
                intentSDate.putExtra(CREATE_ROOM_STARTDATE, startdate);
                intentSDate.putExtra(CALENDAR_SELECT_LESS_BOOL, true);
                startActivityForResult(intentSDate, 1);
                break;
            case R.id.create_room_startTime:
                String start = create_room_startTime.getText().toString().trim();
                setTime(start, create_room_startTime);
                break;
            case R.id.create_room_endDate:
                //获取结束日期
                String enddate = create_room_endDate.getText().toString().trim();

                Intent intentEDate = new Intent(mContext, CalendarActivity.class);
                intentEDate.putExtra(CREATE_ROOM_STARTDATE, enddate);
                intentEDate.putExtra(CALENDAR_SELECT_LESS_BOOL, true);
                startActivityForResult(intentEDate, 2);
                break;
            case R.id.create_room_endTime:
                String end = create_room_endTime.getText().toString().trim();
                setTime(end, create_room_endTime);
                break;
            case R.id.buttom_contact:
                getInvited();
                Intent intentContact = new Intent(mContext, ConstactActivity.class);
                // getInvited first rebuilds invitedList from the text field. The user-count
                // spinner text must parse as an int, or parseInt throws NumberFormatException.
                int roomUserCount = Integer.parseInt(roomUsercountspinner.getText());
                intentContact.putExtra("roomUserCount", roomUserCount);
                intentContact.putStringArrayListExtra(INVITED_USER_KEY, invitedList);
                intentContact.putParcelableArrayListExtra("fragment.check.contact", checkedContactList);
                intentContact.putParcelableArrayListExtra("fragment.local.check.contact", localCheckedContactList);
                startActivityForResult(intentContact, 0);
                break;
        }
    }

    /**
     * 显示选择时间
     *
     * @param time   时间字符
     * @param target 目标
     */
    private void setTime(String time, final EditText target) {
        // An empty field seeds the picker with the current time; otherwise the text must be
        // hour:minute, the form the listener below writes.
        if (time == null || "".equals(time)) {
            Calendar calendar = Calendar.getInstance();
            hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        } else {
            String[] timeArr = time.split(":");
            hourOfDay = Integer.parseInt(timeArr[0]);
            minute = Integer.parseInt(timeArr[1]);
        }

        //true is 24, false is 12
        TimePickerDialog timePickerDialog = new TimePickerDialog(mContext, R.style.dialog_time, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String text;
                // Only the minute is zero-padded: 9 and 5 give 9:05, and 14 and 30 give 14:30.
                text = hourOfDay + ":" + minute;
                if (minute < 10) {
                    text = hourOfDay + ":0" + minute;
                }
                target.setText(text);
            }
        }, hourOfDay, minute, true);
        timePickerDialog.show();
    }

    /**
     * 得到邀请的用户列表
     */
    private void getInvited() {
        // Rebuilt on each call. StringTokenizer splits on any run of spaces, tabs or line breaks,
        // so a, b and c separated by two spaces and a newline give three entries, and an empty
        // field gives none.
        invitedList.clear();
        String invited = create_room_invited.getText().toString().trim();
        if (invited != null) {
            StringTokenizer tokenizer = new StringTokenizer(invited);
            while (tokenizer.hasMoreElements()) {
                Object token = tokenizer.nextElement();
                if (token != null) {
                    invitedList.add(token.toString());
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on resultCode: 1 comes from the contact picker, and 100 from the calendar,
        // where requestCode 1 or 2 picks the start or end date field. Any other result, including
        // RESULT_CANCELED, which is 0, changes nothing.
        switch (resultCode) {
            case 1:
                String inviteds = data.getStringExtra("contacts.imm");
                // Old lists are emptied before being replaced by the returned ones, which may be
                // null.
                if (checkedContactList != null) {
                    checkedContactList.clear();
                }

                if (localCheckedContactList != null) {
                    localCheckedContactList.clear();
                }

                checkedContactList = data.getParcelableArrayListExtra("fragment.check.contact");
                localCheckedContactList = data.getParcelableArrayListExtra("fragment.local.check.contact");
                create_room_invited.setText(inviteds);
                break;
            case 100:
                String sdate = data.getStringExtra("imm.date.rt");
                if (requestCode == 1) {
                    create_room_startDate.setText(sdate);
                }

                if (requestCode == 2) {
                    create_room_endDate.setText(sdate);
                }
                break;
        }
    }

    @Override
    protected void findViewById() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        //房间类型
        roomTypespinner = (SpinnerView) findViewById(R.id.create_room_type);
        // Each spinner starts on item 0 of its array resource.
        roomTypespinner.setItemAdapter(R.array.roomtype, 0);
        //房间标清
        roomStandardspinner = (SpinnerView) findViewById(R.id.create_room_standard);
        roomStandardspinner.setItemAdapter(R.array.roomstandard, 0);
        //房间人数
        roomUsercountspinner = (SpinnerView) findViewById(R.id.create_room_usercount);
        roomUsercountspinner.setItemAdapter(R.array.create_room_usercount, 0);

        title_come_back = (LinearLayout) findViewById(R.id.title_come_back);
        create_room_name = (EditText) findViewById(R.id.create_room_name);
        create_room_btn = (Button) findViewById(R.id.create_room_btn);

        create_room_startDate = (EditText) findViewById(R.id.create_room_startDate);
        create_room_startTime = (EditText) findViewById(R.id.create_room_startTime);
        create_room_endDate = (EditText) findViewById(R.id.create_room_endDate);
        create_room_endTime = (EditText) findViewById(R.id.create_room_endTime);
        create_room_message = (EditText) findViewById(R.id.create_room_message);
        create_room_invited = (EditText) findViewById(R.id.create_room_invited);
        buttom_contact = (ImageButton) findViewById(R.id.buttom_contact);

        roomTypespinner.setExpandImgBtnShow(true);
        roomStandardspinner.setExpandImgBtnShow(true);
        roomUsercountspinner.setExpandImgBtnShow(true);

        sp = SpUtil.getSharePerference(mContext);
        userId = sp.getInt("userId", 0);
        nickname = sp.getString("nickname", "");
        // A blank stored nickname falls back to guest, which processLogic then uses as the prefix
        // of the default room name.
        if (nickname == null || "".equals(nickname)) {
            nickname = "guest";
        }

        initTitle();
    }

    @Override
    protected void loadViewLayout() {
        mContext = this;
        setContentView(R.layout.create_room);
    }

    @Override
    protected void processLogic() {
        // The default room name is the nickname plus a suffix string, for example guest followed
        // by that suffix.
        String roomName = this.nickname + getString(R.string.create_room_default_name_suffix);
        create_room_name.setText(roomName);

        String contacts = getIntent().getStringExtra("contacts.imm");
        create_room_invited.setText(contacts);

        // The prefilled invitees and checked lists come from the launching intent, so returning
        // here from the contact flow keeps earlier picks.
        checkedContactList.clear();
        localCheckedContactList.clear();
        checkedContactList = getIntent().getParcelableArrayListExtra("fragment.check.contact");
        localCheckedContactList = getIntent().getParcelableArrayListExtra("fragment.local.check.contact");

        setRoomTime();
    }

    private void setRoomTime() {
        // The start fields show the current moment. The end comes from
        // DateUtils.getEndValidDate4Day with an offset of 1, and both moments are split into
        // separate date and time strings.
        long startL = new Date().getTime();
        long endL = DateUtils.getEndValidDate4Day(startL, 1);

        String startDate = DateUtils.long2DateString(startL);
        String endDate = DateUtils.long2DateString(endL);

        String startTime = DateUtils.long2DateTimeString(startL);
        String endTime = DateUtils.long2DateTimeString(endL);

        create_room_startDate.setText(startDate);
        create_room_startTime.setText(startTime);
        create_room_endDate.setText(endDate);
        create_room_endTime.setText(endTime);
    }

    @Override
    protected void setListener() {
        title_come_back.setOnClickListener(this);
        create_room_btn.setOnClickListener(this);
        buttom_contact.setOnClickListener(this);
        create_room_startDate.setOnClickListener(this);
        create_room_startTime.setOnClickListener(this);
        create_room_endDate.setOnClickListener(this);
        create_room_endTime.setOnClickListener(this);
    }

    private void initTitle() {
        mTitleBarView.setCommonTitle(View.VISIBLE);
        mTitleBarView.setTitleText(R.string.create_room_title);
        mTitleBarView.setTitleComeBack(View.VISIBLE);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press returns to JoinRoomActivity. Every back event, repeats included, is
        // reported as handled, so the default back action never runs; other keys go to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Intent intent = new Intent(mContext, JoinRoomActivity.class);
            startActivity(intent);
            finish();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    private void createRoom() {

        final String roomName = create_room_name.getText().toString().trim();
        final String startDate = create_room_startDate.getText().toString().trim();
        final String startTime = create_room_startTime.getText().toString().trim();
        final String endDate = create_room_endDate.getText().toString().trim();
        final String endTime = create_room_endTime.getText().toString().trim();
        final String roomType = roomTypespinner.getText();
        final String roomStardand = roomStandardspinner.getText();
        final String roomUsercount = roomUsercountspinner.getText();
        final String message = create_room_message.getText().toString().trim();
        final String invited = create_room_invited.getText().toString().trim();

        // Checks run in order and stop at the first failure with a long toast. Each
        // space-separated invitee must be an email or a phone number. Then the name must be
        // non-empty, then both start parts, then both end parts.
        if (invited != null && !invited.equals("")) {
            String[] inviteds = invited.split(" ");
            for (String invite : inviteds) {
                if (!StringUtils.isEmail(invite) && !StringUtils.isPhone(invite)) {
                    CommonUtil.showToast(mContext, getString(R.string.create_room_right_user_or_eamil), Toast.LENGTH_LONG);
                    return;
                }
            }
        }

        if (roomName == null || "".equals(roomName)) {
            CommonUtil.showToast(mContext, getString(R.string.create_room_roomname_isnotnull), Toast.LENGTH_LONG);
            return;
        }

        if (startDate == null || "".equals(startDate) || startTime == null || "".equals(startTime)) {
            CommonUtil.showToast(mContext, getString(R.string.create_room_startTime_isnotnull), Toast.LENGTH_LONG);
            return;
        }
        if (endDate == null || "".equals(endDate) || endTime == null || "".equals(endTime)) {
            CommonUtil.showToast(mContext, getString(R.string.create_room_endTime_isnotnull), Toast.LENGTH_LONG);
            return;
        }

        // Date and time are joined with one space before parsing, so the field formats must
        // together match what DateUtils.dateTimeNotSString2Long expects.
        final String start = startDate + " " + startTime;
        final String end = endDate + " " + endTime;

        long lStartTime = DateUtils.dateTimeNotSString2Long(start);
        long lEndTime = DateUtils.dateTimeNotSString2Long(end);

        // 86400000 ms is 24 hours. A range from 9:00 to 9:00 the next day is exactly 86,400,000
        // and passes; 9:00 to 9:01 the next day fails. The next check then requires the end to be
        // strictly after the start.
        if (lEndTime - lStartTime > 86400000) {
            CommonUtil.showToast(mContext, getString(R.string.create_room_timme_toolong), Toast.LENGTH_LONG);
            return;
        }

        if (lEndTime <= lStartTime) {
            CommonUtil.showToast(mContext, getString(R.string.time_end_et_start), Toast.LENGTH_LONG);
            return;
        }

        // The info receives the joined start and end strings and the raw spinner texts. This
        // activity is not finished after launching the next one.
        CreateRoomInfo roomInfo = new CreateRoomInfo();
        roomInfo.setRoomName(roomName);
        roomInfo.setRoomType(roomType);
        roomInfo.setRoomStardand(roomStardand);
        roomInfo.setUserCount(roomUsercount);
        roomInfo.setStartTime(start);
        roomInfo.setEndTime(end);
        roomInfo.setMessage(message);
        roomInfo.setInviteds(invited);

        Intent intent = new Intent(mContext, CreateRoomInfoActivity.class);
        intent.putExtra(CREATE_ROOM_INFO_KEY, roomInfo);
        startActivity(intent);
    }
}
