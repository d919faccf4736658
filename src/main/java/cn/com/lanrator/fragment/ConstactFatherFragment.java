/*
 * Lets the user pick contacts from two sources. One is a list of rows built from the server's
 * contact groups. The other is a PhoneConstactFragment, added into rl_content for the phone's own
 * contacts, and the two title buttons switch between them. The setters choose the mode and must
 * run before onCreateView, which reads them. Checked state lives on the Contact rows in
 * contactRows and in localCheckContactList. The count, the invitee string and the button labels
 * are all derived from those two.
 */
package cn.com.lanrator.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.adapter.PhoneContactAdapter;
import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.parser.PhoneGroupParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.vo.Contact;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.TelPhoneGroup;
import cn.com.lanrator.vo.TelPhoneInfo;

import com.evnolia.android.ActiveMeeting7.R;
import com.gallelor.android.ActiveMeeting7.ContactRrightMemu;
import com.gallelor.android.ActiveMeeting7.CreateRoomActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 联系人（个人用户）：左边是服务器上的联系人（按分组），右边是手机联系人（PhoneConstactFragment，
 * 放在 rl_content 里，用 tag "PhoneConstactFragment"）。三种用法：
 * 1. 联系人标签页（JoinRoomActivity）：自己取 contacts_get；菜单 ContactRrightMemu 作用于勾选的联系人；
 *    底部按钮带着勾选的号码去 CreateRoomActivity。
 * 2. 选人（ConstactActivity，setContact + setComeFromSelect(true)）：确定后 setResult(1) 返回
 *    "contacts.imm"（空格分隔的号码）和两个勾选列表。
 * 3. 多房间会议（ContactFragmentActivity，setMeetingInfo）：确定后邀请勾选的号码，再进入会议。
 * 选择上限 limitSelectCount ≤ 0 表示不限。
 */
public class ConstactFatherFragment extends Fragment {

	private Context mContext;
	private View mBaseView;
	private ListView constact_list;
	private TextView contact_none;
	private Button title_left_btn;
	private Button title_right_btn;
	private View title_memu;
	private LinearLayout ll_create_room_contact;
	private Button create_room_contact_btn;
	private LinearLayout ll_contact;
	private Button selectall1;
	private Button select_contact_btn;

	private SharedPreferences sp;
	private int userId;

	/** 服务器联系人分组；为 null 时自己去取 */
	private List<TelPhoneGroup> groupList;
	/** 每个分组里的人一行，sortLetters 为分组名 */
	private List<Contact> contactRows = new ArrayList<Contact>();
	private PhoneContactAdapter adapter;

	private boolean isComeFromSelect = false;
	private int limitSelectCount = -1;
	private ArrayList<Contact> checkContactList;
	/**
	 * Phone contacts checked earlier. They count toward the limit, and their numbers join
	 * getInviteds even though no row here shows them.
	 */
	private ArrayList<Contact> localCheckContactList = new ArrayList<Contact>();
	/**
	 * Addresses the caller already filled in. They pre-check matching rows, and entries that match
	 * no server contact are kept in the result.
	 */
	private ArrayList<String> invitedList;
	private MeetingInfo meetingInfo;
	private PhoneConstactFragment phoneConstactFragment;
	private boolean isPhoneShowing = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mBaseView = inflater.inflate(R.layout.activity_constact_father, null);
		findView();
		setListener();
		// If groupList was set through setContact or cached by an earlier fetch, no network call
		// is made when the view is recreated.
		if (groupList == null) {
			new ContactAsyncTask().execute(0);
		} else {
			showContacts(groupList);
		}
		return mBaseView;
	}

	private void findView() {
		constact_list = (ListView) mBaseView.findViewById(R.id.constact_list);
		contact_none = (TextView) mBaseView.findViewById(R.id.contact_none);
		title_left_btn = (Button) mBaseView.findViewById(R.id.title_left_btn);
		title_right_btn = (Button) mBaseView.findViewById(R.id.title_right_btn);
		title_memu = mBaseView.findViewById(R.id.title_memu);
		ll_create_room_contact = (LinearLayout) mBaseView.findViewById(R.id.ll_create_room_contact);
		create_room_contact_btn = (Button) mBaseView.findViewById(R.id.create_room_contact_btn);
		ll_contact = (LinearLayout) mBaseView.findViewById(R.id.ll_contact);
		selectall1 = (Button) mBaseView.findViewById(R.id.selectall1);
		select_contact_btn = (Button) mBaseView.findViewById(R.id.select_contact_btn);
		sp = SpUtil.getSharePerference(mContext);
		userId = sp.getInt("userId", 0);

		// 标签页：菜单和“创建房间”；选人或会议：全选和确定
		boolean isTab = !isComeFromSelect && meetingInfo == null;
		// Reads isComeFromSelect and meetingInfo, so calling setComeFromSelect or setMeetingInfo
		// after onCreateView leaves the bars unchanged.
		title_memu.setVisibility(isTab ? View.VISIBLE : View.GONE);
		ll_create_room_contact.setVisibility(isTab ? View.VISIBLE : View.GONE);
		ll_contact.setVisibility(isTab ? View.GONE : View.VISIBLE);
		// The server list shows first, so the button that returns to it starts disabled.
		// showPhoneContacts then toggles both buttons.
		title_left_btn.setEnabled(false);
		setButton();
	}

	private void setListener() {
		constact_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemAtPosition returns the adapter's own Contact object, so flipping isCheck
				// changes contactRows directly.
				Contact contact = (Contact) parent.getItemAtPosition(position);
				// 勾选受上限限制，取消勾选不受
				if (!contact.isCheck && !isAllowSelect()) {
					// Example with a limit of 3: once three contacts are checked, tapping a fourth
					// is refused with this toast, while tapping a checked row always unchecks it.
					CommonUtil.showToast(mContext, getString(R.string.contact_count_too_more), Toast.LENGTH_LONG);
					return;
				}
				contact.isCheck = !contact.isCheck;
				adapter.notifyDataSetChanged();
				setButton();
			}
		});

		title_left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPhoneContacts(false);
			}
		});

		title_right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPhoneContacts(true);
			}
		});

		title_memu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ContactRrightMemu.class);
				// Only the deduplicated checked server contacts go to the menu; phone selections
				// are not passed.
				intent.putParcelableArrayListExtra("contacts.checked.ids", getCheckedContacts());
				startActivity(intent);
			}
		});

		create_room_contact_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CreateRoomActivity.class);
				intent.putExtra("contacts.imm", getInviteds());
				intent.putParcelableArrayListExtra("fragment.check.contact", getCheckedContacts());
				intent.putParcelableArrayListExtra("fragment.local.check.contact", new ArrayList<Contact>(localCheckContactList));
				startActivity(intent);
			}
		});

		selectall1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPhoneShowing) {
					// While the phone list is in front, select-all belongs to that fragment, and
					// this list is left alone.
					phoneConstactFragment.setSelectBtn();
					return;
				}
				// 有勾选则全部取消，否则全部勾选
				boolean hasChecked = getCheckedContacts().size() > 0;
				// If any row is checked, every row is cleared and the label returns to selectall.
				// If none is checked, every row is checked and the label becomes cancel.
				for (Contact contact : contactRows) {
					contact.isCheck = !hasChecked;
				}
				selectall1.setText(hasChecked ? R.string.selectall : R.string.cancel);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				setButton();
			}
		});

		select_contact_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In meeting mode the checked numbers are invited and the room is entered.
				// Otherwise the choice goes back to the calling activity with result code 1, and
				// the activity closes.
				if (meetingInfo != null) {
					new InviteAsyncTask().execute(0);
				} else {
					Intent data = new Intent();
					data.putExtra("contacts.imm", getInviteds());
					data.putParcelableArrayListExtra("fragment.check.contact", getCheckedContacts());
					data.putParcelableArrayListExtra("fragment.local.check.contact", new ArrayList<Contact>(localCheckContactList));
					getActivity().setResult(1, data);
					getActivity().finish();
				}
			}
		});
	}

	/**
	 * 手机联系人放在本页的 rl_content 里，本页的视图销毁时一起移除
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (phoneConstactFragment != null) {
			// The phone fragment was added through the activity's FragmentManager, so it outlives
			// this view unless it is removed here. commitAllowingStateLoss avoids the exception
			// that commit throws once the activity has saved its state.
			getActivity().getSupportFragmentManager().beginTransaction()
					.remove(phoneConstactFragment).commitAllowingStateLoss();
			phoneConstactFragment = null;
			// Reset, so the next view starts on the server list and builds a new phone fragment
			// when asked.
			isPhoneShowing = false;
		}
	}

	/**
	 * 切换服务器联系人 / 手机联系人。手机联系人只建一次，之后隐藏或显示，勾选保留
	 */
	private void showPhoneContacts(boolean show) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		if (show) {
			if (phoneConstactFragment == null) {
				phoneConstactFragment = new PhoneConstactFragment();
				phoneConstactFragment.setShowTitle(false);
				phoneConstactFragment.setFromFatherContact(true);
				// The numbers to pre-check are taken only when the fragment is first built, so
				// later changes to invitedList do not reach it.
				phoneConstactFragment.setExistCheckList(getExistCheckNumbers());
				fm.beginTransaction().add(R.id.rl_content, phoneConstactFragment,
						"PhoneConstactFragment").commit();
			} else {
				fm.beginTransaction().show(phoneConstactFragment).commit();
				setFatherTitleMemu(View.GONE);
			}
			constact_list.setVisibility(View.GONE);
			contact_none.setVisibility(View.GONE);
		} else {
			if (phoneConstactFragment != null) {
				fm.beginTransaction().hide(phoneConstactFragment).commit();
			}
			constact_list.setVisibility(View.VISIBLE);
			contact_none.setVisibility(contactRows.size() == 0 ? View.VISIBLE : View.GONE);
			setFatherTitleMemu(!isComeFromSelect && meetingInfo == null ? View.VISIBLE : View.GONE);
		}
		isPhoneShowing = show;
		title_left_btn.setEnabled(show);
		title_right_btn.setEnabled(!show);
	}

	/**
	 * 手机联系人里要预先勾选的号码：调用方已填的被邀请人和上次勾选的手机联系人
	 */
	private ArrayList<String> getExistCheckNumbers() {
		ArrayList<String> numbers = new ArrayList<String>();
		if (invitedList != null) {
			numbers.addAll(invitedList);
		}
		for (Contact contact : localCheckContactList) {
			numbers.add(contact.contactNumber);
		}
		return numbers;
	}

	/**
	 * 分组展开成行；已选过的（checkContactList 里的 id，或已填的被邀请号码）预先勾选
	 */
	private void showContacts(List<TelPhoneGroup> groups) {
		contactRows.clear();
		for (TelPhoneGroup group : groups) {
			// Null groups and groups without a phone list are skipped rather than failing.
			if (group == null || group.m_ArrayTelPhone == null) {
				continue;
			}
			for (TelPhoneInfo info : group.m_ArrayTelPhone) {
				Contact contact = new Contact();
				contact.contactId = info.cls_id;
				contact.contactName = info.cls_phone_name;
				contact.contactNumber = info.cls_phone;
				// The group name goes into sortLetters, so PhoneContactAdapter puts a header above
				// the first row of each group. A person in two groups gets two separate rows.
				contact.sortLetters = group.m_GroupName;
				contact.isCheck = isPreChecked(contact);
				contactRows.add(contact);
			}
		}
		// A new adapter is made on every call, bound to contactRows itself, so later isCheck
		// changes show after notifyDataSetChanged.
		adapter = new PhoneContactAdapter(mContext, contactRows);
		adapter.isNeedEdit(false);
		constact_list.setAdapter(adapter);
		contact_none.setVisibility(contactRows.size() == 0 && !isPhoneShowing ? View.VISIBLE : View.GONE);
		setButton();
	}

	/**
	 * A row is pre-checked if its contactId matches an entry in checkContactList or its number
	 * appears in invitedList. Null entries in checkContactList are skipped.
	 */
	private boolean isPreChecked(Contact contact) {
		if (checkContactList != null) {
			for (Contact c : checkContactList) {
				if (c != null && c.contactId == contact.contactId) {
					return true;
				}
			}
		}
		return invitedList != null && invitedList.contains(contact.contactNumber);
	}

	/**
	 * 勾选的服务器联系人，同一个人（同一 contactId）只算一次
	 */
	private ArrayList<Contact> getCheckedContacts() {
		ArrayList<Contact> checked = new ArrayList<Contact>();
		List<Integer> ids = new ArrayList<Integer>();
		for (Contact contact : contactRows) {
			// Example: a person checked in both the "Family" and "Work" rows is returned once,
			// from the first row. ids is a List, so each check is a linear search.
			if (contact.isCheck && !ids.contains(contact.contactId)) {
				ids.add(contact.contactId);
				checked.add(contact);
			}
		}
		return checked;
	}

	/**
	 * 所有勾选的号码（服务器和手机），加上调用方已填、但不属于服务器联系人的被邀请人（如邮箱），空格分隔
	 */
	private String getInviteds() {
		List<String> numbers = new ArrayList<String>();
		// known holds every server number, checked or not. An invited number that matches a server
		// row is kept only through that row's check, so unchecking the row drops it.
		List<String> known = new ArrayList<String>();
		for (Contact contact : contactRows) {
			known.add(contact.contactNumber);
		}
		if (invitedList != null) {
			for (String invited : invitedList) {
				if (!known.contains(invited) && !numbers.contains(invited)) {
					numbers.add(invited);
				}
			}
		}
		for (Contact contact : getCheckedContacts()) {
			if (!numbers.contains(contact.contactNumber)) {
				numbers.add(contact.contactNumber);
			}
		}
		for (Contact contact : localCheckContactList) {
			if (!numbers.contains(contact.contactNumber)) {
				numbers.add(contact.contactNumber);
			}
		}
		// Example: invitedList [111, 222], server rows 111 (unchecked) and 333 (checked), and
		// phone selection 222 give "222 333". 111 is known but unchecked. 222 is added from
		// invitedList and not repeated.
		StringBuilder sb = new StringBuilder();
		for (String number : numbers) {
			if (sb.length() > 0) {
				sb.append(" ");
			}
			sb.append(number);
		}
		return sb.toString();
	}

	private int getCheckedCount() {
		return getCheckedContacts().size() + localCheckContactList.size();
	}

	/**
	 * 还能否再勾选一个
	 */
	public boolean isAllowSelect() {
		// Example: a limit of 5 with 4 checked allows one more, and with 5 checked it refuses. A
		// limit of 0 or below always allows.
		return limitSelectCount <= 0 || getCheckedCount() < limitSelectCount;
	}

	/**
	 * 底部按钮显示已选人数
	 */
	public void setButton() {
		// setButton may be called before onCreateView has found the views, and this check makes it
		// do nothing then.
		if (select_contact_btn == null) {
			return;
		}
		int count = getCheckedCount();
		create_room_contact_btn.setText(getString(R.string.create_room_btn) + "(" + count + ")");
		select_contact_btn.setText(getString(meetingInfo != null ? R.string.create_room_join
				: R.string.contact_confirm_btn) + "(" + count + ")");
	}

	public void setFatherTitleMemu(int visibility) {
		if (title_memu != null) {
			title_memu.setVisibility(visibility);
		}
	}

	public void setContact(List<TelPhoneGroup> groupList) {
		this.groupList = groupList;
	}

	public void setComeFromSelect(boolean isComeFromSelect) {
		this.isComeFromSelect = isComeFromSelect;
	}

	public void setLimitSelectCount(int limitSelectCount) {
		this.limitSelectCount = limitSelectCount;
	}

	public void setCheckContactList(ArrayList<Contact> checkContactList) {
		this.checkContactList = checkContactList;
	}

	public void setLocalCheckContactList(ArrayList<Contact> localCheckContactList) {
		// null becomes an empty list, so the loops over it need no checks. A non-null list is kept
		// by reference.
		this.localCheckContactList = localCheckContactList == null ? new ArrayList<Contact>()
				: localCheckContactList;
	}

	public void setInvitedList(ArrayList<String> invitedList) {
		this.invitedList = invitedList;
	}

	public void setMeetingInfo(MeetingInfo meetingInfo) {
		this.meetingInfo = meetingInfo;
	}

	/**
	 * 取服务器联系人（contacts_get）
	 */
	private class ContactAsyncTask extends AsyncTask<Integer, Integer, List<TelPhoneGroup>> {
		@Override
		protected List<TelPhoneGroup> doInBackground(Integer... params) {
			// groups is final so the callback can fill it. The task returns whatever the callback
			// added before getDataFromServer returned, or an empty list otherwise.
			final List<TelPhoneGroup> groups = new ArrayList<TelPhoneGroup>();
			Request request = new Request();
			request.context = mContext;
			request.requestUrl = R.string.api_method_contacts_get;
			request.jsonParser = new PhoneGroupParser();
			request.requestDataMap = new TreeMap<String, String>();
			request.requestDataMap.put("userId", userId + "");
			new SOAServiceUtils().getDataFromServer(request,
					new SOAServiceUtils.DataCallback<List<TelPhoneGroup>>() {
						@Override
						public void processData(List<TelPhoneGroup> paramObject,
								int status, String info) {
							if (paramObject != null) {
								groups.addAll(paramObject);
							}
						}
					});
			return groups;
		}

		@Override
		protected void onPostExecute(List<TelPhoneGroup> result) {
			// isAdded stops a finished task from touching a fragment that has been detached. The
			// result is cached in groupList, so a recreated view shows it without fetching again.
			if (isAdded()) {
				groupList = result;
				showContacts(result);
			}
		}
	}

	/**
	 * 多房间会议：邀请勾选的号码到房间（imm_api_method_invite），然后进入会议
	 */
	private class InviteAsyncTask extends AsyncTask<Integer, Integer, Integer> {
		private String attendees = "";

		@Override
		protected void onPreExecute() {
			// getInviteds runs on the UI thread before the background step. Example: "222 333"
			// becomes "222,333," with a trailing comma. An empty string splits into one empty
			// piece, which is skipped, so attendees stays empty.
			for (String number : getInviteds().split(" ")) {
				if (number.length() > 0) {
					attendees += number + ",";
				}
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// With nothing to invite, no request is sent, and 0 counts as success below.
			if (attendees.length() == 0) {
				return 0;
			}
			Request request = new Request();
			request.context = mContext;
			request.requestUrl = R.string.imm_api_method_invite;
			request.jsonParser = new IntegerParser();
			request.requestDataMap = new TreeMap<String, String>();
			request.requestDataMap.put("attendees", attendees);
			request.requestDataMap.put("roomId", meetingInfo.roomId + "");
			request.requestDataMap.put("userId", userId + "");
			request.requestDataMap.put("type", "0");
			// A one-element array lets the anonymous callback store a value the method can read.
			// If the callback has not run by the time the method returns, 0 is returned.
			final int[] code = { 0 };
			new SOAServiceUtils().getDataFromServer(request,
					new SOAServiceUtils.DataCallback<Integer>() {
						@Override
						public void processData(Integer paramObject, int status, String info) {
							// The parsed integer is used when present. Only when parsing yields
							// null does the request status take its place.
							code[0] = paramObject == null ? status : paramObject;
						}
					});
			return code[0];
		}

		@Override
		protected void onPostExecute(Integer result) {
			// 0 and 200 count as success. Any other code shows a toast, but the meeting starts
			// either way.
			if (result != 0 && result != 200) {
				CommonUtil.showToast(mContext, getString(R.string.opt_no1), Toast.LENGTH_LONG);
			}
			new StartMeeting().start(mContext, meetingInfo);
			getActivity().finish();
		}
	}
}
