/*
 * Lists the phone's contacts that have a phone number as a letter-indexed, searchable list with
 * check marks, and exports the checked ones to the server as JSON. onCreateView finds the views,
 * looks up the parent fragment, sets the title and listeners, then starts an async query of the
 * contacts provider. onQueryComplete turns the rows into callRecords, one per contact, and sorts
 * and binds them. Typing fills filterDateList; selection methods work on filterDateList when it is
 * non-empty and smaller than callRecords, otherwise on callRecords. setShowTitle must be called
 * before the view is created, and setExistCheckList before the query returns.
 */
package cn.com.lanrator.fragment;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.adapter.PhoneContactAdapter;
import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.sort.CharacterParser;
import cn.com.lanrator.sort.ClearEditText;
import cn.com.lanrator.sort.PinyinComparator;
import cn.com.lanrator.sort.SideBar;
import cn.com.lanrator.sort.SortModel;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.ConstactUtil;
import cn.com.lanrator.utils.HanziToPinyin;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.Contact;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;

import com.evnolia.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 手机联系人
 */
public class PhoneConstactFragment extends Fragment{
	private final String TAG = "PhoneConstactFragment";
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private PhoneContactAdapter adapter;
	private ClearEditText mClearEditText;
	private LoadingView mLoadingView;
	private TitleBarView mTitleBarView;
	private Button selectall;
	private Button export_contact_btn;
	private SharedPreferences sp;
	/**
	 * Logged-in user id from preferences, 0 when the key is absent; sent as the "userId" parameter
	 * of the sync request.
	 */
	private int userId;
	private LinearLayout ll_local_contact;
	private FrameLayout fl_contact;
	
	/**
	 * 联系电话列表 
	 */
	private List<Contact> callRecords = new ArrayList<Contact>();
	
	/**
	 * 用于存储删选后的通话记录列表
	 */
	List<Contact> filterDateList = new ArrayList<Contact>();
	
	private AsyncQueryHandler asyncQueryHandler; // 异步查询数据库类对象  

	private CharacterParser characterParser;
	/**
	 * Comma-joined JSON objects for the checked contacts; set by the export click and read by
	 * syncContactsToServer.
	 */
	private String allContact = "";
	private PinyinComparator pinyinComparator;
	
	private Context mContext;
	private View mBaseView;
	private boolean isShowTitle = true;
	private HanziToPinyin hanziToPinyin;
	/**
	 * Rebuilt by getCheckedContact on each call and handed to the parent fragment by
	 * setCreateBottom.
	 */
	private ArrayList<Contact>  localCheckedContactList = new ArrayList<Contact>();
	private ConstactFatherFragment constactFatherFragment;
	private boolean isfromFatherContact = false;
	/**
	 * Phone numbers already chosen elsewhere; compared with each contact's normalized 11-digit
	 * number when query rows are read.
	 */
	private ArrayList<String> existCheckList;//已选择的
	/**
	 * Maps contact_id to the first accepted row of that contact so later rows of the same contact
	 * are dropped; recreated on each query result.
	 */
	private Map<Integer,Contact> contactIdMap = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_phone_constact, null);
		
		findView();
		// Must run before initTilte, whose no-title branch calls into constactFatherFragment.
		getFatherFragment();
		initTilte();
		init();
		
        // 初始化异步查询类MyAsyncQueryHandler  
        asyncQueryHandler = new MyAsyncQueryHandler(mContext.getContentResolver());  
        // The handler must exist first; rows arrive later in MyAsyncQueryHandler.onQueryComplete
        // on the thread that created it.
        initQueryContacts();
		return mBaseView;
	}
	
	private void findView(){
		mLoadingView = (LoadingView) mBaseView.findViewById(R.id.loading);
		sideBar = (SideBar) mBaseView.findViewById(R.id.sidrbar);
		dialog = (TextView) mBaseView.findViewById(R.id.dialog);
		sortListView = (ListView)mBaseView.findViewById(R.id.country_lvcountry);
		mTitleBarView = (TitleBarView) mBaseView.findViewById(R.id.title_bar);
		selectall = (Button) mBaseView.findViewById(R.id.selectall);
		export_contact_btn=(Button) mBaseView.findViewById(R.id.export_contact_btn);
		ll_local_contact = (LinearLayout)mBaseView.findViewById(R.id.ll_local_contact);
		fl_contact = (FrameLayout)mBaseView.findViewById(R.id.fl_contact);
		
		WindowManager wm = this.getActivity().getWindowManager();
	    int width = wm.getDefaultDisplay().getWidth();
	    // The side index sizes its letters from the screen width in pixels.
	    sideBar.setTextSize(width);
	    sp = SpUtil.getSharePerference(mContext);
	    userId = sp.getInt("userId", 0);
	}
	
	/**
	 * 初始化标题
	 */
	private void initTilte(){
		if (isShowTitle) {
			mTitleBarView.setVisibility(View.VISIBLE);
			mTitleBarView.setCommonTitle(View.VISIBLE);
			mTitleBarView.setTitleText(R.string.local_constact_title);
			ll_local_contact.setVisibility(View.VISIBLE);
		}else {
			// Without a title the padding is removed and the parent fragment is told to hide its
			// own title menu, so constactFatherFragment must be non-null here.
			fl_contact.setPadding(0, 0, 0, 0);
			mTitleBarView.setVisibility(View.GONE);
			constactFatherFragment.setFatherTitleMemu(View.GONE);
		}
	}
	
	/**
	 * 初始化常用信息
	 */
	private void init(){
		hanziToPinyin = HanziToPinyin.getInstance();
		pinyinComparator = new PinyinComparator();
		
		sideBar.setTextView(dialog);
		//设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			@SuppressLint("NewApi") 
			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				if(adapter != null){
					// The adapter returns the first row whose section matches the touched letter's
					// char, or -1 when no contact falls under it, in which case the list is not
					// moved.
					int position = adapter.getPositionForSection(s.charAt(0));
					if(position != -1){
						sortListView.setSelection(position);
					}
				}
				
			}
		});
		
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//通过getCheckItem(position)获取当前position所对应的联系人
				if(adapter != null){
					Contact contact = getCheckItem(position);
					// The upper limit is checked only when a contact is being checked; unchecking
					// is always allowed.
					boolean flag = !contact.isCheck;
					if (flag) {//如果选择，判断是否超过上限
						boolean isAllow = getIsAllowSelect();
						if (!isAllow) {
							CommonUtil.showToast(mContext, getString(R.string.contact_count_too_more), Toast.LENGTH_LONG);
							return;
						}
					}
					contact.isCheck = flag;
					adapter.notifyDataSetChanged();
					//更改全选按钮状态
					boolean allhasChecked = hasCheckedContact();
					// The button shows "cancel" if this contact is now checked or any contact in
					// the active list is checked; unchecking the last checked contact gives false
					// || false, so it shows "select all" again.
					setSingleCheckButton(contact.isCheck || allhasChecked);	
					
					setCreateBottom();		
				}    
			}
		});
		
		//全选还是取消全选
		selectall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the whole active list: if any entry is checked, all are unchecked,
				// otherwise all are checked.
				boolean hasChecked = hasCheckedContact();
				if (hasChecked) {
					setCheckBox(false);
					selectall.setText(R.string.selectall);
				}else {
					setCheckBox(true);
					selectall.setText(R.string.cancel);
				}
				if(adapter!=null)
					adapter.notifyDataSetChanged();
				
			}
		});
		
		export_contact_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				allContact = getSyncContacts();
				// An empty string means no checked contact had a number of at least 11 characters,
				// so a toast is shown and nothing is sent.
				if(allContact!=null&&allContact.length()>0){
					new SyncAsyncTask(mLoadingView).execute(0);
				}else{
					CommonUtil.showToast(mContext, getString(R.string.select_user_export_profile), Toast.LENGTH_LONG);
				}
			}
			
		});
	}
	
	/**
	 * 获取已选通讯录
	 */
	public void getCheckedContact() {
		this.localCheckedContactList.clear();
		// With 50 contacts, a search matching 3 scans only those 3; an empty search copies all 50,
		// sizes match, and callRecords is scanned.
		if (filterDateList.size() > 0 && filterDateList.size() != callRecords.size()) {
			for (Contact contact: filterDateList) {
				if (contact.isCheck) {
					this.localCheckedContactList.add(contact);	
				}
			}
		}else {
			for (Contact contact: callRecords) {
				if (contact.isCheck) {
					this.localCheckedContactList.add(contact);	
				}
			}
		}
		
	}
	
	/**
	 * 获取选择的数据
	 */
	private Contact getCheckItem(int position){
		Contact contact = null;
		// Positions index into filterDateList while a narrower filter is active, matching what the
		// adapter shows.
		if (filterDateList.size() > 0 && filterDateList.size() != callRecords.size()) {
			if (position < filterDateList.size()){
				contact = filterDateList.get(position);
			}else {
				contact = callRecords.get(position);
			}
		}else{
			contact = callRecords.get(position);
		}
		
		return contact;
	}
	
	/**
	 * 异步查询手机联系人
	 */
	private void initQueryContacts(){
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;     // 联系人Uri；  
        // 查询的字段  
        String[] projection = { "_id", "display_name", "data1", "sort_key", "contact_id", "photo_id", "lookup"};  
        // 按照sort_key升序查詢  
        asyncQueryHandler.startQuery(0, null, uri, projection, null, null,"sort_key COLLATE LOCALIZED asc"); 
	}
	
	
	/**获取通讯录并转换成json数据
	 * @return
	 */
	private String getSyncContacts(){
		// Two checked contacts give "{...},{...}"; contacts whose getSyncJson is empty are
		// skipped, so the result may be "" even with checks.
		StringBuilder syncs = new StringBuilder();
			//遍历已选的值
			getCheckedContact();
			for (Contact contact: localCheckedContactList) {
				if (contact.isCheck) {
					String cont = getSyncJson(contact);
					if (cont != null && !"".equals(cont)) {
						syncs.append(cont).append(",");
					}
				}
			}
			//去除最后一个逗号
			String allContact = "";
			// Drops the trailing comma added after the last object.
			if (syncs.length()>1) {
				allContact = syncs.substring(0, syncs.length()-1);
			}
		
		return allContact;
	}
	
	/**同步到企业通讯录
	 * @param response
	 */
	private void syncContactsToServer(final Response response){
		// Wraps the saved objects as {"contacts":[...]} and sends it with the user id; the TreeMap
		// keeps parameter keys sorted.
		String contacts = "{\"contacts\":" 
				+ "[" + allContact +"]"
				+ "}";
		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.api_method_contacts_sync;
		request.jsonParser  = new IntegerParser();

		TreeMap<String, String> params = new TreeMap<String, String>();
		request.requestDataMap = params;
		params.put("userId",userId+"");
		params.put("contacts", contacts);
		
		SOAServiceUtils soa = new SOAServiceUtils();
		// The callback copies code, message and result into the caller's Response, which
		// SyncAsyncTask reads right after this returns.
		soa.getDataFromServer(request, new SOAServiceUtils.DataCallback<Integer>() {
			@Override
			public void processData(Integer result, int code, String msg) {
				response.status = code;
				response.info = msg;
				response.result = result;
			}
		});
	}
	
	/**获取通讯录json数据
	 * @param contact
	 * @return
	 */
	private String getSyncJson(Contact contact){
		// Returns "" when the number is null or shorter than 11 characters; otherwise keeps its
		// last 11 characters.
		String json = "";
		String mobile = contact.contactNumber;
		
		if (mobile !=null && mobile.length()>=11) {
			mobile = mobile.substring(mobile.length()-11);
			// 转义名称中的反斜杠和引号，保证json格式正确
			String name = "\"" + String.valueOf(contact.contactName).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
			String phone = "\"" + mobile + "\"";
			json = "{\"name\":" + name + ",\"mphone\":" + phone + ",\"group\":\"\",\"memo\":\"\"}";
		}
		
		return json;
	}
	
	/**
	 * 设置选择状态
	 * @param flag
	 */
	private void setCheckBox(boolean flag){
		// Sets every entry of the active list, chosen by the same filter-size rule as the other
		// selection methods.
		if (filterDateList.size() > 0 && filterDateList.size() != callRecords.size()) {
			for (Contact contact: filterDateList) {
				contact.isCheck = flag;
			}
		}else {
			for (Contact contact: callRecords) {
				contact.isCheck = flag;
			}
		}
	}
	
	/**
	 * 设置全选按钮状态
	 * @param flag
	 */
	private void setSingleCheckButton(boolean flag){
		if (flag) {
			selectall.setText(R.string.cancel);
		}else {
			selectall.setText(R.string.selectall);
		}
	}
	
	/**
	 * 判断是否有已选择的联系人
	 * @return
	 */
	private boolean hasCheckedContact(){
		// Stops at the first checked entry of the active list; an empty list gives false.
		boolean hasChecked = false;
		if (filterDateList.size() > 0 && filterDateList.size() != callRecords.size()) {
			for (Contact contact: filterDateList) {
				if (contact.isCheck) {
					hasChecked = true;
					break;
				}
			}
		}else {
			for (Contact contact: callRecords) {
				if (contact.isCheck) {
					hasChecked = true;
					break;
				}
			}
		}
		
		return hasChecked;
	}
	
	/**
	 * 加载手机联系人
	 */
	private class AsyncTaskConstact extends AsyncTaskBase{

		public AsyncTaskConstact(LoadingView mLoadingView) {
			super(mLoadingView);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// Loads the list through ConstactUtil in the background; sorting and binding wait for
			// onPostExecute on the UI thread.
			callRecords = ConstactUtil.getAllCallRecordList(mContext,characterParser);
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == 1) {
				Collections.sort(callRecords, pinyinComparator);
				adapter = new PhoneContactAdapter(mContext, callRecords);
				sortListView.setAdapter(adapter);

				mClearEditText = (ClearEditText) mBaseView.findViewById(R.id.filter_edit);
				// 根据输入框输入值的改变来过滤搜索
				mClearEditText.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
						filterData(s.toString());
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}
					@Override
					public void afterTextChanged(Editable s) {
					}
				});
			}
		}
	}
	
	
	private class SyncAsyncTask extends AsyncTaskBase{

		public SyncAsyncTask(LoadingView mLoadingView) {
			super(mLoadingView);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// Runs the server call off the UI thread; the Response filled by the callback is
			// turned into an Integer, and 200 shows the success toast.
			Response response = new Response();
			
			
				syncContactsToServer(response);
				return response.resultToInteger();	
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (200 == result) {
				CommonUtil.showToast(mContext, getString(R.string.export_contact_ok), Toast.LENGTH_LONG);
				// Replaces the query handler; no new query is started here.
				asyncQueryHandler = new MyAsyncQueryHandler(mContext.getContentResolver());
			}
		}
	}

	/**
	 * 填充数据
	 * @param date
	 * @return
	 */
	private List<SortModel> filledData(String [] date){
		// Builds one sort model per name, indexed by the uppercase first letter of its pinyin: a
		// name whose pinyin starts with "z" goes under "Z", while "123" goes under "#".
		List<SortModel> mSortList = new ArrayList<SortModel>();
		
		for(int i=0; i<date.length; i++){
			SortModel sortModel = new SortModel();
			sortModel.setName(date[i]);
			//汉字转换成拼音
			String pinyin = characterParser.getSelling(date[i]);
			String sortString = pinyin.substring(0, 1).toUpperCase();
			
			// 正则表达式，判断首字母是否是英文字母
			if(sortString.matches("[A-Z]")){
				sortModel.setSortLetters(sortString.toUpperCase());
			}else{
				sortModel.setSortLetters("#");
			}
			
			mSortList.add(sortModel);
		}
		return mSortList;
		
	}
	
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * @param filterStr
	 */
	private void filterData(String filterStr){
		// An empty search copies every record; otherwise a contact is kept if its name contains
		// the text or its pinyin from hanziToPinyin starts with it, both case-sensitive. The
		// result is sorted by letter before the adapter is updated.
		filterDateList.clear();
		if(TextUtils.isEmpty(filterStr)){
			filterDateList.addAll(callRecords);
		}else{
			for(Contact contact : callRecords){
				String name = contact.contactName;
				if(name.indexOf(filterStr) != -1 || hanziToPinyin.getPinYin(name).startsWith(filterStr)){
					filterDateList.add(contact);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();	
	}
	
	public void setShowTitle(boolean flag){
		this.isShowTitle = flag;
	}
	
	/**
	 * 获取父fragment
	 */
	private void getFatherFragment(){
		// Found by tag in the activity's fragment manager; null when no such fragment exists,
		// which getIsAllowSelect allows for but setCreateBottom and the no-title branch do not.
		constactFatherFragment = (ConstactFatherFragment)getActivity().getSupportFragmentManager().findFragmentByTag("ConstactFatherFragment");
	}
	
	/**
	 * 设置选择的创建包厢按钮
	 */
	private void setCreateBottom(){
		// Only when opened from the parent screen: pushes the current checked list to the parent
		// and lets it refresh its button.
		if (isfromFatherContact) {
			getCheckedContact();
			constactFatherFragment.setLocalCheckContactList(localCheckedContactList);
			constactFatherFragment.setButton();
		}
	}
	
	/**
	 * 设置现有选择
	 * @param list
	 */
	public void setExistCheckList(ArrayList<String> list) {
		// Read only when query rows are turned into contacts, so it has no effect on a list
		// already loaded.
		this.existCheckList = list;
	}
	
	/**
	 * 设置选择操作
	 */
	public void setSelectBtn(){
		// Same toggle as the select-all button, called by the parent; it also reports the new
		// selection upward but leaves the button text unchanged.
		boolean hasChecked = hasCheckedContact();
		if (hasChecked) {
			setCheckBox(false);
		}else {
			setCheckBox(true);
		}
		if (adapter!=null) 
			adapter.notifyDataSetChanged();
		
		setCreateBottom();
	}
	
	/**
	 * 设置是否是从父界面跳转
	 * @param flag
	 */
	public void setFromFatherContact(boolean flag){
		this.isfromFatherContact = flag;
	}
	
	
	private class MyAsyncQueryHandler extends AsyncQueryHandler {

        public MyAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }
 
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // A null cursor or zero rows leaves callRecords unchanged and binds no adapter.
            if (cursor != null && cursor.getCount() > 0) {
            	contactIdMap = new HashMap<Integer,Contact>();
            	cursor.moveToFirst(); // 游标移动到第一项  
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String name = cursor.getString(1); 
                    String number = cursor.getString(2);
                    String sortKey = cursor.getString(3); 
                    int contactId = cursor.getInt(4);
                    Long photoId = cursor.getLong(5);  
                    String lookUpKey = cursor.getString(6); 
                    
                    if (!contactIdMap.containsKey(contactId)) {
                    	// Empty or null numbers are kept as they are. Others keep their digits
                    	// only, as "+86 138-0000-0016" gives "8613800000016". A row with fewer
                    	// than 11 digits is skipped without recording its contact_id, so a later
                    	// row of the same contact can still be used.
                    	if (number != null && !"".equals(number)) {
                    		number = number.replaceAll("[^0-9]", "");
                    		if (number.length()<11) {
								continue;
							}else {
								// Keeps the last 11 digits, so "8613800000016" becomes
								// "13800000016".
								number = number.substring(number.length()-11);
							}
						}
                    	
                    	Contact contact = new Contact();
                        contact.contactName = name;
                        contact.contactNumber = number;
                        // The index letter comes from the provider's sort key, not from the
                        // display name.
                        contact.sortLetters = pinyinComparator.getAlpha(sortKey);
                        //是否已经选择
                        if (existCheckList!=null && existCheckList.contains(number)) {
                        	contact.isCheck = true;
						}
                        callRecords.add(contact);
                        contactIdMap.put(contactId,contact);
                    }
                }  
                
                if (callRecords.size()>0) {
                	setAdapter();
				}
            }  
            // The cursor is closed here after its rows have been copied into Contact objects.
            if (cursor != null) {
            	cursor.close();
            }
            super.onQueryComplete(token, cookie, cursor);
        }
    }  
	
	/**
	 * Sorts, binds an adapter with editing turned off, attaches the search watcher and then
	 * reports the initial checks, such as those from existCheckList, to the parent.
	 */
	private void setAdapter(){
		Collections.sort(callRecords, pinyinComparator);
		adapter = new PhoneContactAdapter(mContext, callRecords);
		adapter.isNeedEdit(false);
		sortListView.setAdapter(adapter);
		
		mClearEditText = (ClearEditText) mBaseView.findViewById(R.id.filter_edit);
		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		setCreateBottom();
	}
	
	/**
	 * 设置是否能选择
	 * @return
	 */
	private boolean getIsAllowSelect(){
		boolean allowed = true;
		// With no parent fragment there is no selection limit.
		if (constactFatherFragment != null) {
			allowed = constactFatherFragment.isAllowSelect();
		}
		
		return allowed;
	}
}
