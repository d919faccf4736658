/*
 * Shows the user's contact groups and lets them add new ones. processLogic loads the groups for
 * the stored userId and either fills the list or shows the empty label. The add button opens a
 * dialog whose confirm calls editGroup with gid 0. A successful reply appends the new group to the
 * adapter, creating the adapter first if the initial load found none. dismisDialog flips the
 * dialog's internal mShowing flag by reflection, so an empty name keeps the dialog open.
 */
package com.gallelor.android.ActiveMeeting7;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.adapter.ContactGroupAdapter;
import cn.com.lanrator.parser.ContactGroupParser;
import cn.com.lanrator.parser.IntegerRtParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.ContactGroupVo;
import cn.com.lanrator.vo.IntegerRtVo;
import cn.com.lanrator.vo.Request;

import com.evnolia.android.ActiveMeeting7.R;

import java.lang.reflect.Field;
import java.util.List;
import java.util.TreeMap;

public class ContactGroupActivity  extends BaseActivity{

	private Context mContext;
	private TitleBarView mTitleBarView;
	private SharedPreferences sp;
	
	private ListView contact_group_list;
	
	private TextView group_none;
	
	private ImageButton add_contact_group;
	private EditText group_name;
	
	
	private int userId;
	
	/**
	 * Null until the first load returns groups or the first add succeeds; editGroup checks it to
	 * decide between creating the adapter and updating it.
	 */
	ContactGroupAdapter adapter;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_contact_group:
			
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		    LayoutInflater factory = LayoutInflater.from(this);
		    final View textEntryView = factory.inflate(R.layout.activity_contact_group_add, null);
		    builder.setView(textEntryView);
		    
		    builder.setPositiveButton(getString(R.string.contact_group_add_cfm), new DialogInterface.OnClickListener(){
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	// Looked up in the inflated dialog view at click time, not in the activity
		        	// layout.
		        	group_name = (EditText)textEntryView.findViewById(R.id.group_name);
		        	String groupName = group_name.getText().toString().trim();
		        	// trim turns a whitespace-only entry such as "  " into "", so it is rejected
		        	// like an empty one.
		        	if(groupName == null || "".equals(groupName)){
		        		CommonUtil.showToast(mContext, getString(R.string.contact_group_add_name), Toast.LENGTH_LONG);
		        		// false marks the dialog as not showing, so the dismiss that follows a
		        		// button click leaves it on screen for another try.
		        		dismisDialog(dialog, false);
		        		return ;
		        	}
		        	// A new group is sent with gid 0; on success the reply's rtId becomes its id
		        	// in the list.
		        	editGroup(0,groupName);
		        	dismisDialog(dialog, true);
		        	
		        }
		    });
		 
		    //退出按钮的设置。
		    builder.setNegativeButton(getString(R.string.contact_group_add_cance), new DialogInterface.OnClickListener(){
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	// true resets the flag in case an earlier empty submit set it to false, so
		        	// Cancel closes the dialog.
		        	dismisDialog(dialog, true);
		        }
		    });
		    builder.create().show();
			
			break;

		default:
			break;
		}
		
	}

	@Override
	protected void findViewById() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);

		contact_group_list = (ListView) findViewById(R.id.contact_group_list);
		
		group_none = (TextView) findViewById(R.id.group_none);
		
		add_contact_group = (ImageButton) findViewById(R.id.add_contact_group);
		
		initTitle();
	}

	@Override
	protected void loadViewLayout() {
		mContext = this;
		// Sets mContext and the layout; the view lookups in findViewById depend on this layout
		// being in place.
		setContentView(R.layout.activity_contact_group);
	}

	@Override
	protected void processLogic() {
		
		sp = SpUtil.getSharePerference(mContext);
		// 0 when no userId is stored; editGroup later sends this same value.
		userId = sp.getInt("userId", 0);
		
		Request request = new Request();
		request.jsonParser = new ContactGroupParser();
		
		TreeMap<String,String> treeRequest = new TreeMap<String,String>();
		request.requestDataMap = treeRequest;
		request.context = mContext;
		treeRequest.put("userId", userId+"");
		request.requestUrl = R.string.api_method_contact_group_get;
		
		getDataFromServer(request, new DataCallback<List<ContactGroupVo>>(){
			@Override
			public void processData(List<ContactGroupVo> groups,boolean received) {
				// For null or empty results only the label changes, and adapter stays null.
				if(groups != null && groups.size() > 0){
					group_none.setVisibility(View.GONE);
					adapter = new ContactGroupAdapter(mContext,groups);
					contact_group_list.setAdapter(adapter);
				}else{
					group_none.setVisibility(View.VISIBLE);
				}
			}});
	}

	@Override
	protected void setListener() {
		add_contact_group.setOnClickListener(this);
	}



	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.contact_group_title);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
		mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Sends userId, gid and name. Only a non-null result with status 200 changes the list; other
	 * replies are dropped without a message.
	 */
	private void editGroup(int gid,final String name){

		
		
		Request request = new Request();
		request.jsonParser = new IntegerRtParser();
		
		TreeMap<String,String> treeRequest = new TreeMap<String,String>();
		request.requestDataMap = treeRequest;
		request.context = mContext;
		treeRequest.put("userId", userId+"");
		treeRequest.put("gid", gid+"");
		treeRequest.put("name", name);
		request.requestUrl = R.string.api_method_contact_group_edit;
		
		getDataFromServer(request, new DataCallback<IntegerRtVo>(){

			@Override
			public void processData(
					IntegerRtVo result,
					boolean received) {
				if(result != null){
					if(200 == result.status){
						
						ContactGroupVo vo = new ContactGroupVo();
						// The group is shown with grade 0 and the server-assigned rtId, without
						// reloading the list from the server.
						vo.ggrade = 0;
						vo.gid = result.rtId;
						vo.gname = name;
						// For the first group added to an empty screen, the adapter is built here,
						// the empty label is hidden and the adapter is attached.
						if(adapter == null){
							adapter = new ContactGroupAdapter(mContext);
							adapter.setLists(vo);
							group_none.setVisibility(View.GONE);
							contact_group_list.setAdapter(adapter);
						}else{
							adapter.setLists(vo);
							adapter.notifyDataSetChanged();
						}
						
						
					}
				}
				
			}});
	
		
	}
	
	/**
	 * Sets the mShowing field declared on the direct superclass of the dialog's class. Any
	 * failure, such as the field not existing there, is only printed, and the dialog's behavior
	 * stays unchanged.
	 */
	private void dismisDialog(DialogInterface dialog,boolean dismis){
		try {
	            Field field = dialog.getClass().getSuperclass().getDeclaredField(
	                    "mShowing");
	            field.setAccessible(true);
	            field.set(dialog, dismis);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	}
	
	

}
