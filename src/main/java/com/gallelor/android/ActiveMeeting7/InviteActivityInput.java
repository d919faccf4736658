/*
 * Shows a right-anchored invite panel for the current room and sends the chosen phone numbers to
 * the server in one invite request. processLogic loads the user's contact groups from the server
 * into the expandable list. Tapping a contact toggles it in m_AddPhoneMap, and the add button puts
 * a typed number into both m_AddPhone and m_AddPhoneMap. OK joins the numbers in m_AddPhoneMap
 * with commas and sends them, and the activity finishes when the reply dialog is dismissed.
 * getContactsByGroupId separately fills a TelPhoneGroup from the device contacts database, using
 * one membership query and then a name query and a phone query per member.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;

import cn.com.lanrator.adapter.AddPhone_ListAdapter;
import cn.com.lanrator.adapter.GroupListAdapter;
import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.parser.Phone_Group_Parser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.TelPhoneGroup;
import cn.com.lanrator.vo.TelPhoneInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class InviteActivityInput extends BaseActivity implements
		android.view.View.OnClickListener {

	/**
	 * Static handle to the most recent instance, assigned in findViewById.
	 */
	public static InviteActivityInput m_InviteActivityInput = null;
	public Button m_OK;
	public Button m_cancel;
	public EditText m_phoneEmailEdit;
	public Context m_context;
	public String m_strEditText = "";
	public ExpandableListView m_ExpandableListView;
	public List<TelPhoneGroup> m_ArrayListTelPhoneGroup;
	private SharedPreferences sp;
	public Button m_add_phone_id;

	public AddPhone_ListAdapter m_AddPhone_ListAdapter;

	/**
	 * Typed numbers in the order they were entered; it backs AddPhone_ListAdapter and is the only
	 * list the duplicate check scans.
	 */
	ArrayList<String> m_AddPhone = new ArrayList<String>();
	/**
	 * Holds the selection to send, keyed by number with the number as its value, so a number both
	 * typed and ticked in the contacts list is sent once.
	 */
	HashMap<String, String> m_AddPhoneMap = new HashMap<String, String>();

	@Override
	protected void findViewById() {
		// These lookups rely on loadViewLayout having set the content view; without that layout
		// every findViewById returns null.
		m_InviteActivityInput = this;
		m_context = this;
		m_ArrayListTelPhoneGroup = new ArrayList<TelPhoneGroup>();
		m_OK = (Button) findViewById(R.id.imm_but_join_join_input);
		m_cancel = (Button) findViewById(R.id.imm_but_join_cancel_input);
		m_phoneEmailEdit = (EditText) findViewById(R.id.imm_login_et_username_input);
		m_ExpandableListView = (ExpandableListView) findViewById(R.id.imm_lv_myroom_myroom);
		m_add_phone_id = (Button) findViewById(R.id.imm_add_phone_id);
		// The adapter is given m_AddPhone here, and the add button hands the list over again
		// through SetaddPhone after each change.
		m_AddPhone_ListAdapter = new AddPhone_ListAdapter(this, m_AddPhone);
		// 打开时始终隐藏软键盘
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// onTouchEvent only receives touches that no child view consumed, so tapping empty panel
		// space dismisses the keyboard.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(m_phoneEmailEdit.getWindowToken(), 0);
		return super.onTouchEvent(event);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.imm_activity_phone_list);
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.alpha = 1.0f;
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		// The panel is a third of the display width and full height, anchored
		// right. For example, a 1080-pixel-wide display gives a 360-pixel panel.
		lp.width = (width / 3);
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.RIGHT;
		this.getWindow().setAttributes(lp);
		this.getWindow().setWindowAnimations(R.style.imm_mSlide_meet_dlg);
		setFinishOnTouchOutside(true);
	}

	@Override
	protected void processLogic() {
		Request request = new Request();

		request.context = context;
		request.requestUrl = R.string.imm_api_method_contacts_get;
		sp = SpUtil.getSharePerference(m_context);
		// Missing login data gives userId 0, which is still sent as the string "0".
		int userId = sp.getInt("userId", 0);
		TreeMap<String, String> data = new TreeMap<String, String>();
		data.put("userId", "" + userId);
		request.requestDataMap = data;
		request.jsonParser = new Phone_Group_Parser();
		getDataFromServer(request,
				new DataCallback<List<TelPhoneGroup>>() {
					@Override
					public void processData(List<TelPhoneGroup> groups,
							boolean received) {
						// A null result hides the contacts list, but typing numbers and sending
						// them still works.
						if (groups != null) {
							// The child-click listener below indexes this field by group and child
							// position, so it must hold the same groups the adapter shows.
							m_ArrayListTelPhoneGroup = groups;
							GroupListAdapter contactListAdapter = new GroupListAdapter(
									m_context);
							contactListAdapter.addList(groups);
							m_ExpandableListView.setAdapter(contactListAdapter);
							m_ExpandableListView.setCacheColorHint(Color.TRANSPARENT);
							m_ExpandableListView.setGroupIndicator(null);
							m_ExpandableListView
									.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

										@Override
										public boolean onChildClick(
												ExpandableListView parent,
												View v, int groupPosition,
												int childPosition, long id) {
											String strPhone = "";
											TelPhoneInfo telPhoneInfo = null;
											try {
												telPhoneInfo = m_ArrayListTelPhoneGroup
														.get(groupPosition).m_ArrayTelPhone
														.get(childPosition);
												if (null != telPhoneInfo) {
													strPhone = telPhoneInfo.cls_phone;
												}
											} catch (Exception e) {
											}
											// The isSelect flag on each entry mirrors whether its
											// number is in m_AddPhoneMap. Selected entries are
											// removed and others are added, then the flag flips
											// and the adapter redraws to show the new state.
											if (telPhoneInfo.isSelect) {
												m_AddPhoneMap.remove(strPhone);
											} else {
												m_AddPhoneMap
														.put(strPhone, strPhone);
											}
											telPhoneInfo.isSelect = !telPhoneInfo.isSelect;
											contactListAdapter
													.notifyDataSetChanged();
											// Returning true marks the click as handled.
											return true;
										}
									});
							// Every group is expanded so that all contacts are visible without
							// tapping group headers.
							for (int i = 0; i < m_ArrayListTelPhoneGroup.size(); i++) {
								m_ExpandableListView.expandGroup(i);
							}
						} else {
							m_ExpandableListView.setVisibility(View.GONE);
						}
					}
				});
	}

	@Override
	protected void setListener() {
		// All three buttons share onClick, which dispatches on the view id.
		m_OK.setOnClickListener(this);
		m_cancel.setOnClickListener(this);
		m_add_phone_id.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.imm_but_join_join_input) {
			if (m_AddPhoneMap.size() != 0) {
				String invites = "";
				// With "111" and "222" selected this builds "111,222,", keeping the trailing
				// comma; the order follows HashMap iteration, not selection order.
				for (String key : m_AddPhoneMap.keySet()) {
					invites += m_AddPhoneMap.get(key) + ",";
				}
				Request request = new Request();

				request.jsonParser = new IntegerParser();
				request.context = this;
				request.requestUrl = R.string.imm_api_method_invite;
				TreeMap<String, String> map = new TreeMap<String, String>();
				request.requestDataMap = map;
				map.put("attendees", invites);
				// The room comes from ActiveMeeting7Activity's static room id and the user from
				// UserStatus; type is always "0" here.
				map.put("roomId", ActiveMeeting7Activity.m_roomid);
				map.put("userId", UserStatus.mMyUserID + "");
				map.put("type", "0");
				getDataFromServer(request,
						new DataCallback<Integer>() {

							@Override
							public void processData(Integer result,
									boolean received) {
								// Result codes are 200 for success, 400 for a missing room, and
								// anything else, or no reply, is a generic failure. The activity
								// finishes when the dialog is dismissed.
								int message = R.string.imm_opt_no1;
								// The null checks come before each comparison because unboxing a
								// missing result would throw.
								if (result != null && result == 200) {
									message = R.string.imm_opt_ok1;
								}
								if (result != null && result == 400) {
									message = R.string.imm_room_notexist;
								}
								CommonUtil
										.showInfoDialog(
												InviteActivityInput.this,
												InviteActivityInput.this
														.getString(message),
												R.string.imm_comm_dialog_title,
												R.string.imm_comm_dialog_positive,
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														InviteActivityInput.this.finish();
													}
												}, false);
							}
						});
			} else {
				// Nothing is selected, so a dialog with no listener is shown and the panel stays
				// open.
				CommonUtil.showInfoDialog(this, this.getString(R.string.imm_opt_no2),
						R.string.imm_comm_dialog_title,
						R.string.imm_comm_dialog_positive, null, false);
			}
		} else if (id == R.id.imm_but_join_cancel_input) {
			this.finish();
		} else if (id == R.id.imm_add_phone_id) {
			String strtelphone = m_phoneEmailEdit.getText().toString();
			// Only the length is checked, not the characters: "12345" is rejected, and any entry
			// of 11 or more characters is accepted.
			if (strtelphone.length() >= 11) {
				// The duplicate scan covers typed numbers only; a match shows a dialog and returns
				// before anything is added.
				for (int i = 0; i < m_AddPhone.size(); i++) {
					if (strtelphone.equals(m_AddPhone.get(i))) {
						CommonUtil
								.showInfoDialog(
										this,
										"\ufffd\ufffd\ufffd\u047e\ufffd\ufffd\ufffd\u04f4\u02fa\ufffd\ufffd\ufffd",
										R.string.imm_comm_dialog_title,
										R.string.imm_comm_dialog_positive,
										null, false);
						return;
					}
				}
				// Typed numbers go to m_AddPhone and to m_AddPhoneMap, so OK sends them with the
				// numbers chosen from the contact list.
				m_AddPhone.add(strtelphone);
				m_AddPhoneMap.put(strtelphone, strtelphone);
				m_AddPhone_ListAdapter.SetaddPhone(m_AddPhone);

				// Both notifications are sent after the list is handed to the adapter, so the
				// added row shows immediately.
				m_AddPhone_ListAdapter.notifyDataSetInvalidated();
				m_AddPhone_ListAdapter.notifyDataSetChanged();

			} else {
				CommonUtil
						.showInfoDialog(
								this,
								"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0237\ufffd\ufffd\ufffd\u05bb\ufffd\ufffd\ufffd\ufffd",
								R.string.imm_comm_dialog_title,
								R.string.imm_comm_dialog_positive,
								null, false);
			}
		}
	}

	// 根据联系人组ID取出组内成员的名字和手机号，存入 telPhoneGroup
	public void getContactsByGroupId(int groupId, TelPhoneGroup telPhoneGroup) {
		// First query: the raw contact ids of the GroupMembership rows for groupId.
		String[] RAW_PROJECTION = { ContactsContract.Data.RAW_CONTACT_ID, };

		// The MIME type clause is needed because GROUP_ROW_ID is the shared DATA1 column, and
		// without it rows of other data kinds whose DATA1 equals the id would also match.
		String RAW_CONTACTS_WHERE = ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID
				+ "=? and "
				+ Data.MIMETYPE
				+ "='"
				+ ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE
				+ "'";
		Cursor cursor = getContentResolver().query(
				ContactsContract.Data.CONTENT_URI, RAW_PROJECTION,
				RAW_CONTACTS_WHERE, new String[] { "" + groupId },
				Data.DATA1 + " asc");
		// Any list the group already held is replaced, not extended.
		telPhoneGroup.m_ArrayTelPhone = new ArrayList<TelPhoneInfo>();
		while (cursor.moveToNext()) {
			int contactId = cursor.getInt(cursor
					.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
			// 下面就是取联系人的名字，根据raw_contact_id
			String[] RAW_PROJECTION02 = { Data.DATA1, };
			String RAW_CONTACTS_WHERE02 = ContactsContract.Data.RAW_CONTACT_ID
					+ "=? and " + Data.MIMETYPE + "='"
					+ StructuredName.CONTENT_ITEM_TYPE + "'";
			Cursor nameCursor = getContentResolver().query(
					ContactsContract.Data.CONTENT_URI, RAW_PROJECTION02,
					RAW_CONTACTS_WHERE02, new String[] { "" + contactId },
					Data.DATA1 + " asc");
			// If a contact has several name rows, the loop keeps the last one in ascending order;
			// with none the name stays null.
			String contacts_name = null;
			TelPhoneInfo info = new TelPhoneInfo();
			while (nameCursor.moveToNext()) { // 遍历取出的名字
				contacts_name = nameCursor.getString(nameCursor
						.getColumnIndex(Data.DATA1));
			}
			nameCursor.close();
			info.cls_phone_name = contacts_name;

			// 下面就是取联系人的电话号码，根据raw_contact_id
			String[] RAW_PROJECTION03 = { Data.DATA1, };
			String RAW_CONTACTS_WHERE03 = ContactsContract.Data.RAW_CONTACT_ID
					+ "=? and " + Data.MIMETYPE + "='"
					+ Phone.CONTENT_ITEM_TYPE + "'";
			Cursor phoneCursor = getContentResolver().query(
					ContactsContract.Data.CONTENT_URI, RAW_PROJECTION03,
					RAW_CONTACTS_WHERE03, new String[] { "" + contactId },
					Data.DATA1 + " asc");
			// Only one number is kept per contact: with "138…" and "139…" stored, the ascending
			// sort leaves "139…", and a contact without a phone row gets null.
			String phonenum = null;
			while (phoneCursor.moveToNext()) { // 遍历取出的电话号码
				phonenum = phoneCursor.getString(phoneCursor.getColumnIndex(Data.DATA1));
			}
			phoneCursor.close();
			info.cls_phone = phonenum;

			// Each group member produces exactly one entry, even when its name or phone is null.
			telPhoneGroup.m_ArrayTelPhone.add(info);

		}
		cursor.close();
	}

}
