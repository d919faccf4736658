/*
 * Lets the user add a new contact or edit an existing one, and picks the mode from the contactId
 * intent extra, where a positive id means edit. When editing, processLogic asks the server for the
 * contact's groups and fills both the group field and gids from the reply. Tapping the group field
 * fetches the user's groups and opens a multi-choice dialog. On confirm, that dialog rewrites the
 * field text and gids. The save button checks name and phone, then sends them with either the
 * contact id or the user id, plus gids. gids is the state these paths share: a comma-separated id
 * list that is sent only when it is non-empty.
 */
package com.gallelor.android.ActiveMeeting7;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.lanrator.parser.ContactGroupParser;
import cn.com.lanrator.parser.IntegerRtParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.ContactGroupVo;
import cn.com.lanrator.vo.IntegerRtVo;
import cn.com.lanrator.vo.Request;

import com.evnolia.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class EditContactActivity extends BaseActivity {
	private TitleBarView mTitleBarView;
	private EditText contact_group;
	private EditText contact_mphone;
	private EditText contact_name;
	private Button edit_contact_btn;
	private Context mContext;
	private SharedPreferences sp;
	private int userId;
	/**
	 * Zero, the intent default, means adding a new contact; a positive value means editing that
	 * contact.
	 */
	private int contactId;
	private String contactName;
	private String contactMphone;
	/**
	 * Comma-separated group ids, e.g. "3,7"; empty means the save request carries no groups.
	 */
	private String gids = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_contact_btn:
			String name = contact_name.getText().toString().trim();
			String mphone = contact_mphone.getText().toString().trim();
			// The checks run in order (name, phone, phone format), so only the first failure is
			// shown, and any failure returns before anything is sent.
			if (name == null || "".equals(name)) {
				CommonUtil.showToast(mContext,
						getString(R.string.contact_name_isnull),
						Toast.LENGTH_LONG);
				return;
			}
			if (mphone == null || "".equals(mphone)) {
				CommonUtil.showToast(mContext,
						getString(R.string.contact_mphone_isnull),
						Toast.LENGTH_LONG);
				return;
			}
			if (!CommonUtil.isValidMobiNumber(mphone)) {
				CommonUtil.showToast(mContext,
						getString(R.string.contact_mphone_format_error),
						Toast.LENGTH_LONG);
				return;
			}
			editContactToServer(name, mphone);
			break;
		// The group field acts as a button that opens the chooser.
		case R.id.contact_group:
			groupSelectList();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void findViewById() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		contact_name = (EditText) findViewById(R.id.contact_name);
		contact_mphone = (EditText) findViewById(R.id.contact_mphone);
		contact_group = (EditText) findViewById(R.id.contact_group);
		edit_contact_btn = (Button) findViewById(R.id.edit_contact_btn);
	}
	
	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		// The title depends on contactId, so this must run after processLogic has read the extra.
		int titleId = R.string.add_contact_title;
		if (contactId > 0) {
			titleId = R.string.edit_contact_title;
		}
		mTitleBarView.setTitleText(titleId);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
		mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				comeBackFun();
			}
		});
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_edit_contact);
		mContext = this;
	}

	@Override
	protected void processLogic() {
		// This writes to the views and uses mContext, so findViewById and loadViewLayout must have
		// run first; a missing userId preference becomes 0.
		sp = SpUtil.getSharePerference(mContext);
		userId = sp.getInt("userId", 0);
		contactId = getIntent().getIntExtra("contactId", 0);
		contactName = getIntent().getStringExtra("contactName");
		contactMphone = getIntent().getStringExtra("contactMphone");
		contact_name.setText(contactName);
		contact_mphone.setText(contactMphone);
		
		// Only an existing contact has groups to load; e.g. groups (3,"Work") and (7,"Family")
		// give the field "Work,Family" and gids "3,7".
		if (contactId > 0) {
			Request request = new Request();
			request.jsonParser = new ContactGroupParser();
			TreeMap<String, String> requestDataMap = new TreeMap<String, String>();
			request.requestDataMap = requestDataMap;
			request.context = mContext;
			requestDataMap.put("contactId", contactId + "");
			request.requestUrl = R.string.api_method_contact_groups;
			getDataFromServer(request, new DataCallback<List<ContactGroupVo>>() {
				@Override
				public void processData(List<ContactGroupVo> groups,
						boolean received) {
					if (groups != null && groups.size() > 0) {
						int size = groups.size();
						String selectGs = "";
						for (int i = 0; i < size; i++) {
							ContactGroupVo vo = groups.get(i);
							selectGs += vo.gname;
							gids += vo.gid;
							if (i != size - 1) {
								selectGs += ",";
								gids += ",";
							}
						}
						contact_group.setText(selectGs);
					}
				}
			});
		}
		initTitle();
	}

	@Override
	protected void setListener() {
		edit_contact_btn.setOnClickListener(this);
		contact_group.setOnClickListener(this);
	}

	// add contact(edit) to server
	private void editContactToServer(String name, String mphone) {
		Request request = new Request();
		request.context = mContext;
		TreeMap<String, String> requestDataMap = new TreeMap<String, String>();
		requestDataMap.put("name", name);
		requestDataMap.put("mphone", mphone);
		// When editing, the contact's id is sent; when adding, the owner's userId is sent instead.
		if (contactId > 0) {
			requestDataMap.put("id", contactId + "");
		} else {
			requestDataMap.put("userId", userId + "");
		}
		// With no groups chosen the key is left out entirely rather than sent empty.
		if (gids != null && !"".equals(gids)) {
			requestDataMap.put("groups", gids);
		}
		
		request.requestDataMap = requestDataMap;
		request.jsonParser = new IntegerRtParser();
		request.requestUrl = R.string.api_method_contact_edit;
		getDataFromServer(request, new DataCallback<IntegerRtVo>() {
			@Override
			public void processData(IntegerRtVo result, boolean received) {
				if (result != null) {
					// On status 200 an add shows its own message and clears the form for the next
					// entry, while an edit returns to JoinRoomActivity; any other status shows the
					// generic error.
					if (200 == result.status) {
						int msgId = R.string.add_contact_ok;
						if (contactId == 0)
							msgId = R.string.add_contact_ok1;
						
						CommonUtil.showToast(mContext,
								getString(msgId),
								Toast.LENGTH_LONG);
						if (contactId > 0) {
							comeBackFun();
						} else {
							clearEditText();
						}
					} else {
						CommonUtil.showToast(mContext,
								getString(R.string.add_contact_error),
								Toast.LENGTH_LONG);
					}
				} else {
					// A null result means no usable reply was parsed.
					CommonUtil.showToast(mContext,
							getString(R.string.get_data_from_fail),
							Toast.LENGTH_LONG);
				}
			}
		});
	}

	// clear eidtText content
	private void clearEditText() {
		contact_name.setText("");
		contact_mphone.setText("");
		contact_group.setText(R.string.contact_group_none);
		// Resetting gids keeps the next added contact from inheriting the previous one's groups.
		gids = "";
	}

	/**
	 * when you click the button, it will back to last activity(JoinRoomActivity)
	 */
	private void comeBackFun() {
		// The TAG extra marks this return for JoinRoomActivity, and finish() removes this screen
		// from the back stack.
		Intent intent = new Intent(mContext, JoinRoomActivity.class);
		intent.putExtra("TAG", "isFromEditContactComeBack");
		startActivity(intent);
		finish();
	}

	/**
	 * when you click phone_back, it will back to last activity(JoinRoomActivity)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back keys are consumed, other keys go on to the system. Only the first back event goes
		// back, so holding the key does not start JoinRoomActivity repeatedly.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount()==0) {
			comeBackFun();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	private void groupSelectList() {
		// The field text is captured at tap time and later used to preselect matching groups in
		// the dialog.
		final String selected = contact_group.getText().toString().trim();
		Request request = new Request();
		request.jsonParser = new ContactGroupParser();
		TreeMap<String, String> requestDataMap = new TreeMap<String, String>();
		request.requestDataMap = requestDataMap;
		request.context = mContext;
		requestDataMap.put("userId", userId + "");
		request.requestUrl = R.string.api_method_contact_group_get;
		getDataFromServer(request, new DataCallback<List<ContactGroupVo>>() {
			@Override
			public void processData(List<ContactGroupVo> data, boolean received) {
				// A null or empty group list shows no dialog at all.
				if (data != null && data.size() > 0) {
					initSelectDialog(selected, data);
				}
			}
		});
	}
	
	private void initSelectDialog(String selected, List<ContactGroupVo> groupList) {
		final List<ContactGroupVo> multiChoice = new ArrayList<ContactGroupVo>();
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.contact_group_selectitem_dialog);
		//init
		multiChoice.clear();
		// These parallel arrays share one index per group: label, checked state and id.
		final String[] items = new String[groupList.size()];
		final boolean[] itemstatus = new boolean[groupList.size()];
		final int[] itemIds = new int[groupList.size()];
		for (int i = 0; i < groupList.size(); i++) {
			ContactGroupVo gp = groupList.get(i);
			items[i] = gp.gname;
			itemIds[i] = gp.gid;
			itemstatus[i] = false;
			// Preselection matches group names against the comma-split field text, e.g.
			// "Work,Family" checks those two entries and seeds multiChoice with copies of them.
			if (selected != null && !"".equals(selected)) {
				String[] selectArr = selected.split(",");
				if (selectArr != null) {
					for (String str : selectArr) {
						if (gp.gname.equals(str)) {
							itemstatus[i] = true;
							ContactGroupVo vo = new ContactGroupVo();
							vo.gid = gp.gid;
							vo.gname = gp.gname;
							multiChoice.add(vo);
							break;
						}
					}			
				}
			}
		}
		builder.setTitle(R.string.contact_user_group_list_title);
		builder.setMultiChoiceItems(items, itemstatus,
			new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(
				DialogInterface dialog, int whichButton, boolean isChecked) {
				ContactGroupVo vo = new ContactGroupVo();
				vo.gid = itemIds[whichButton];
				vo.gname = items[whichButton];
				// Unchecking removes the first entry with the same gid, and checking appends one,
				// so multiChoice follows click order and the confirmed text lists groups in that
				// order.
				if (!isChecked) {
					for (ContactGroupVo svo : multiChoice) {
						if (svo.gid == vo.gid) {
							multiChoice.remove(svo);
							break;
						}
					}
				} else {
					multiChoice.add(vo);
				}
			}
		});
		builder.setPositiveButton(R.string.contact_group_add_cfm,
			new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Both strings are rebuilt from multiChoice; an empty selection shows the none
				// placeholder and clears gids.
				gids = "";
				String selectIds = "";
				String selectGs = "";
				int size = multiChoice.size();
				for (int i = 0; i < size; i++) {
					ContactGroupVo vo = multiChoice.get(i);
					selectIds += vo.gid;
					selectGs += vo.gname;
					if (i != size - 1) {
						selectIds += ",";
						selectGs += ",";
					}
				}
				if (selectGs == null || "".equals(selectGs)) {
					contact_group.setText(R.string.contact_group_none);	
					gids = "";
				} else {
					contact_group.setText(selectGs);
					gids = selectIds;
				}
			}
		});
		// Cancel leaves the field text and gids as they were.
		builder.setNegativeButton(R.string.contact_group_add_cance,
			new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.create().show();
	}
	
}
