/*
 * Shows an organisation's contact directory one department level at a time and lets the user tick
 * people, keeping those ticks while moving between levels. Start-up runs two background tasks: one
 * asks the server whether this user may start meetings, which gates ticking, and one loads the top
 * level (department id -1). Clicking a department row pushes a ContactBackRecord onto cbrList and
 * loads that level, and the title-bar back button pops it and reloads the parent. Ticked contact
 * ids live in checkRecordsMap and are copied into hascheckMap by getCheckedContact. That map is
 * handed to the OrgContactFatherFragment found by tag so it can update its buttons.
 */
package cn.com.lanrator.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.lanrator.adapter.OrgContactGroupAdapter;
import cn.com.lanrator.parser.DepartParse;
import cn.com.lanrator.parser.OrgUserCancmtParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.ContactBackRecord;
import cn.com.lanrator.vo.OrgContact;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;

import com.evnolia.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OrgConstactFragment extends Fragment {
	protected static final String TAG = "OrgConstactFragment";
	
	private SharedPreferences sp;
	private Context mContext;
	private int userId;
	
	private View mBaseView;
	private ListView ctsListView;
	private TitleBarView mTitleBarView;
	private LoadingView mLoadingView;
	private LinearLayout ll_org_contact;
	private Button org_selectCancel;
	private Button org_select_contact_btn;
	private OrgContactGroupAdapter orgAdapter;

	/**
	 * Rows of the level on screen. The adapter is built once over this same list object, so it is
	 * cleared and refilled in place rather than replaced.
	 */
	List<OrgContact> ctsList = new ArrayList<OrgContact>();
	private boolean isFromCreateContact = false;//是否为创建会议界面加载通讯录
	private List<OrgContact> callRecords = new ArrayList<OrgContact>();//会议成员
	private List<ContactBackRecord> cbrList = new ArrayList<ContactBackRecord>();
	/**
	 * Ticked contacts keyed by contact id. Entries added by setExistCheckList carry a null value,
	 * so only the keys are relied on when restoring ticks or building hascheckMap.
	 */
	private Map<Integer,OrgContact> checkRecordsMap = new HashMap<Integer,OrgContact>();
	/**
	 * Ids handed to the parent fragment. After setExistCheckMap is called with a non-null map,
	 * this field is the caller's map, so later clears also empty it.
	 */
	private Map<Integer, String> hascheckMap = new HashMap<Integer, String>();
	private boolean isFromCreateOrgRoomComeBack = false;//是否从创建会议界面返回
	private OrgContactFatherFragment orgContactFatherFragment;
	
	private ConstactFatherFragment constactFatherFragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_org_contact, null);
		findView();
		initTitle();
		initData();
		
		if(isFromCreateOrgRoomComeBack){
			setCreateBottom();
		}
		return mBaseView;
	}
	
	public void findView(){
		sp = SpUtil.getSharePerference(mContext);
		userId = sp.getInt("userId", 0);
		ctsListView = (ListView) mBaseView.findViewById(R.id.constact_list);
		mLoadingView = (LoadingView) mBaseView.findViewById(R.id.loading);
		mTitleBarView = (TitleBarView) mBaseView.findViewById(R.id.title_bar);
		ll_org_contact = (LinearLayout) mBaseView.findViewById(R.id.ll_org_contact);
		org_selectCancel = (Button) mBaseView.findViewById(R.id.org_selectcancel);
		org_select_contact_btn = (Button) mBaseView.findViewById(R.id.org_select_contact_btn);
		getOrgFatherFragment();
		
		ctsListView.setOnItemClickListener(departItemListener);
	}
	
	/**
	 * Both tasks start together. Until the permission task reaches onPostExecute, isStartAuth
	 * stays false and ticking a person shows the not-allowed toast.
	 */
	private void initData(){
		new UserCreateAsyncTask().execute(0);
		new ConstactAsyncTask(mLoadingView, 0, -1).execute(1);
	}
	
	/**
	 * The clear runs on the map held before the swap. Passing null leaves an empty map in place.
	 */
	public void setExistCheckMap(Map<Integer, String> hasCheckMap){
		this.hascheckMap.clear();
		if(hasCheckMap!=null){
			this.hascheckMap = hasCheckMap;
		}
	}
	/**
	 * Unticks every loaded row and empties all three selection collections, then tells the parent
	 * fragment the selection is gone so it can redraw its buttons.
	 */
	public void clearCheckData(){
		for(OrgContact oc:ctsList){
			if(oc.isChecked){
				oc.isChecked = false;
			}
		}
		callRecords.clear();
		checkRecordsMap.clear();
		hascheckMap.clear();
		orgContactFatherFragment.setHasCheckContactMap(null);
		orgContactFatherFragment.setButton();
		if(orgAdapter!=null){
			orgAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * With no parent fragment found there is no limit to check, so selection is allowed.
	 */
	private boolean getIsAllowSelect(){
		boolean allowed = true;
		if(orgContactFatherFragment!=null){
			allowed = orgContactFatherFragment.isAllowSelect();
		}
		
		return allowed;
	}
	public void setComeFromCreateOrgRoomComeBack(boolean comeBack){
		this.isFromCreateOrgRoomComeBack = comeBack;
	}
	//设置当前界面为创建会议中的通讯录
	public void setComeFromCreateOrgRoom(boolean isFromCreateContact){
		this.isFromCreateContact = isFromCreateContact;
	}
	//设置记录新建会议成员时调用
	public void setExistCheckList(ArrayList<Integer> list){
		// Takes effect only when setComeFromCreateOrgRoomComeBack(true) was called first. The ids
		// are stored with null values and become ticks when a level containing them loads in
		// onPostExecute.
		if(isFromCreateOrgRoomComeBack && list.size()>0){
			for(Integer contactId : list){
				checkRecordsMap.put(contactId, null);
			}
		}
	}
	
	/**
	 * The parent is looked up by tag, so this is null unless that fragment was added under the tag
	 * "OrgContactFatherFragment"; setCreateBottom checks for that.
	 */
	private void getOrgFatherFragment(){
		orgContactFatherFragment = (OrgContactFatherFragment) getActivity().getSupportFragmentManager()
				.findFragmentByTag("OrgContactFatherFragment");
		
	}
	private void setCreateBottom(){
		if (orgContactFatherFragment != null) {
			getCheckedContact();
			orgContactFatherFragment.setHasCheckContactMap(hascheckMap);
			orgContactFatherFragment.setButton();
		}
	}
	/**
	 * Rebuilds hascheckMap from the keys of checkRecordsMap only. callRecords is never null here,
	 * so the size of checkRecordsMap alone decides whether anything is copied.
	 */
	public void getCheckedContact(){
		hascheckMap.clear();
		if(callRecords!=null && checkRecordsMap.size() >0 ){
			Iterator<Map.Entry<Integer, OrgContact>> iter = checkRecordsMap.entrySet().iterator();
			while (iter.hasNext()) {
			    Map.Entry<Integer, OrgContact> entry = iter.next();
			    Integer contactUserId =  entry.getKey();
			    hascheckMap.put(contactUserId, null);
			}
		} 
	}
	

	/**
	 * Empties the target list first, so a call that returns no data leaves it empty. The request
	 * sends userId and deptId, and the callback stores status and info in response for the caller.
	 */
	private void getConstactFromServer(int deptId,final List<OrgContact> recentConstactList, final Response response){
		recentConstactList.clear();
		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.api_method_contacts_depart_get;
		request.jsonParser = new DepartParse();

		TreeMap<String,String> params = new TreeMap<String, String>();
		request.requestDataMap = params;
		params.put("userId", userId+"");
		params.put("deptId", deptId+"");
		//请求服务器
		SOAServiceUtils soa = new SOAServiceUtils();
		soa.getDataFromServer(request, new SOAServiceUtils.DataCallback<List<OrgContact>>(){
			@Override
			public synchronized void processData(List<OrgContact> data, int status, String info) {
				response.info = info;
				response.status = status;
				if(data != null){
					recentConstactList.addAll(data);
				}
			}
		});
	}

	/* 初始化标题栏 */
	private void initTitle(){
		mTitleBarView.setCommonTitle(View.VISIBLE);
		
		mTitleBarView.setTitleText(R.string.constact_org_title);
		mTitleBarView.setComeBackOnclickListener(comeBackClickListener);
		mTitleBarView.setTitleComeBack(View.GONE);
	}
	/**
	 * Works as a lock while a level loads: the back button and the list stay disabled until
	 * ConstactAsyncTask.onPostExecute enables them again.
	 */
	private void setBackAndListEnabled(boolean enabled){
		mTitleBarView.setComeBackOnclickEnable(enabled);
		ctsListView.setClickable(enabled);
		ctsListView.setEnabled(enabled);
	}

		/*全局控制变量*/
		private int index;
		/**
		 * Both stamps start at creation time, so the first back press is accepted once more than
		 * 300 ms have passed since the fragment was built.
		 */
		private long mLastTime = new Date().getTime();
		private long mCurTime  = new Date().getTime();
		private AdapterView.OnItemClickListener departItemListener = new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(orgAdapter != null){
					OrgContact orgContact = ctsList.get(position);
					
					ContactBackRecord cbr = new ContactBackRecord();
					cbr.oId= orgContact.orgId;
					cbr.pid= orgContact.pid;
					cbr.dId= orgContact.id;
					cbr.deptName = orgContact.name;
					
					// Type 0 rows are departments: the row's own id becomes the deptId to load,
					// and its record is pushed for the back button. Other rows are people that can
					// be ticked.
					if(orgContact.type == 0){
						//加载部门时，禁用返回按钮
						setBackAndListEnabled(false);
						
						cbrList.add(cbr);
						new ConstactAsyncTask(mLoadingView, orgContact.orgId, orgContact.id).execute(1);
						mTitleBarView.setTitleText(cbr.deptName);
						
						// index counts pushed levels. For example, after opening A and then B,
						// cbrList is [A, B] and index is 2.
						index = cbrList.size();
					}else{
						// isStartAuth comes from UserCreateAsyncTask and is true only when the
						// server answered 200 and reported the value 1.
						if(!isStartAuth){
							CommonUtil.showToast(mContext, getString(R.string.org_not_start_room), Toast.LENGTH_LONG);
						}else{
							int contactUserId = orgContact.id;
							boolean value = !orgContact.isChecked;
							if(value){
								/*选中前判断是否还允许选择*/
								boolean isAllow = getIsAllowSelect();
								if(!isAllow){
									CommonUtil.showToast(mContext, getString(R.string.contact_count_too_more),Toast.LENGTH_LONG);
									return;
								}
							}
							orgContact.isChecked = value;
							orgAdapter.notifyDataSetChanged();
							// Unticking removes only the map entry; callRecords keeps the contact
							// until clearCheckData runs.
							if(orgContact.isChecked){
								callRecords.add(orgContact);
								checkRecordsMap.put(contactUserId, orgContact);
							}else{
								 checkRecordsMap.remove(contactUserId);
							}
							
							setCreateBottom();
						}
					}
				}
			}
		};
		private View.OnClickListener comeBackClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mLastTime = mCurTime;
				mCurTime  = System.currentTimeMillis();
				// mLastTime is updated on every press, so a press arriving less than 300 ms after
				// the previous one is ignored. For example, with presses at 1000 and 1200 ms, the
				// second is dropped.
				if(mCurTime - mLastTime  > 300){
					--index;
					if(index >= 0){
						ContactBackRecord cbrCur = cbrList.get(index);
						int oId= cbrCur.oId;
						int pid= cbrCur.pid;
						int dId= cbrCur.dId;
						
						// Trace with cbrList [A, B]: one press makes index 1, reloads deptId B.pid
						// and shows A's name as the title. A second press makes index 0 and
						// reloads A.oId with deptId -1 under the top-level title.
						if(index == 0){
							pid = -1;
							mTitleBarView.setTitleComeBack(View.GONE);
							mTitleBarView.setTitleText(R.string.constact_org_title);
						}else{
							mTitleBarView.setTitleComeBack(View.VISIBLE);
							mTitleBarView.setTitleText(cbrList.get(index - 1).deptName);
						}
						
						// Removing the popped record keeps cbrList.size() equal to index, matching
						// what the next department click assigns.
						cbrList.remove(index);
						ctsList.clear();
						new ConstactAsyncTask(mLoadingView, oId, pid).execute(1);
					}
				}
			}
		};
		
		
		
		/**
		 * 取得org org 联系人 id后，加载org 联系人
		 */
		class ConstactAsyncTask extends AsyncTaskBase {
			int orgId;
			int deptId;
			List<OrgContact> dept = new ArrayList<OrgContact>();
			public ConstactAsyncTask(LoadingView loadingView) {
				super(loadingView);
			}
			public ConstactAsyncTask(LoadingView loadingView, int orgId, int deptId) {
				super(loadingView);
				this.orgId = orgId;
				this.deptId = deptId;
				//在加载组织联系人数据时，禁用返回键;
				setBackAndListEnabled(false);
				// deptId -1 marks the top level, where the back button is hidden.
				if(deptId == -1){
					mTitleBarView.setTitleComeBack(View.GONE);
				}else{
					mTitleBarView.setTitleComeBack(View.VISIBLE);
				}
			}
			@Override
			protected Integer doInBackground(Integer... params) {
				Response response = new Response();
				// The rows load into dept, and ctsList, which the adapter shows, changes only on the
				// UI thread. The status returned is whatever the callback has written by the time
				// getConstactFromServer returns.
				getConstactFromServer(deptId,dept,response);
				return response.status;
			}
			@Override
			protected void onPostExecute(Integer result) {
					// Runs on the UI thread, so ctsList changes only there while the adapter
					// observes it. Ids already in checkRecordsMap are ticked again, which keeps
					// selections made at other levels.
					ctsList.clear();
					ctsList.addAll(dept);
					for(OrgContact oc:ctsList){
						if(checkRecordsMap.containsKey(oc.id)){
							oc.isChecked = true;
						}
					}
					// The first load creates the adapter over ctsList. Later loads only notify it,
					// because the list object stays the same.
					if(orgAdapter == null){
						orgAdapter = new OrgContactGroupAdapter(mContext, ctsList);
						ctsListView.setAdapter(orgAdapter);
					}else{
						orgAdapter.notifyDataSetChanged();
					}
				super.onPostExecute(result);
				//请求结束，恢复返回键
				setBackAndListEnabled(true);
			}
		}
		//用来判断当前人员是否有创建会议权限，有创建权限的人才可以在组织通讯录下创建多人会议
		class UserCreateAsyncTask extends AsyncTask<Integer, Integer, Integer> {
			@Override
			protected Integer doInBackground(Integer... params) {
				Response response = new Response();
				getUserCreateRoomLimit(response);
				return (Integer)response.result;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// result is the status stored by getUserCreateRoomLimit. Any value other than 200
				// shows the error dialog and leaves isStartAuth unchanged.
				if(200 == result ){
					if(userCanMt != 1){
						isStartAuth = false;
					}else {
						isStartAuth = true;
					}
				}else{
					CommonUtil.showInfoDialog(mContext, getString(R.string.get_data_from_fail));
				}
			}
		}
		
		
		  private int userCanMt = -1;
		  private boolean isStartAuth = false;
		  /**
		   * Reports the status the callback wrote through response.result once getDataFromServer
		   * returns. userCanMt changes only when data equals 1, so it otherwise stays -1 and
		   * ticking stays disabled.
		   */
		  private synchronized void getUserCreateRoomLimit(final Response response){
			  Request request = new Request();
			  request.context = mContext;
			  request.requestUrl = R.string.api_method_org_user_cancmt;
			  request.jsonParser = new OrgUserCancmtParser();
	
			  TreeMap<String,String> params = new TreeMap<String, String>();
			  request.requestDataMap = params;
			  params.put("userId", userId + "");
			  SOAServiceUtils soa = new SOAServiceUtils();
			  soa.getDataFromServer(request, new SOAServiceUtils.DataCallback<Integer>(){
				  @Override
				  public void processData(Integer data, int status, String info) {
					  response.result = status;
					  if(data != null && data == 1 ){
						  userCanMt = data;
					  }
				  }
			  });
			}

}
