/*
 * Menu screen over the contact list that acts on the contacts passed in as checked. Export, add
 * and group each open another screen and close the menu. Edit needs exactly one checked contact
 * and forwards its id, name and number to EditContactActivity. Delete asks for confirmation, sends
 * the checked ids to the remove API, and on status 200 opens JoinRoomActivity. A touch that no
 * view consumes closes the menu.
 */
package com.gallelor.android.ActiveMeeting7;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.vo.Contact;
import cn.com.lanrator.vo.Request;

import com.evnolia.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.TreeMap;

public class ContactRrightMemu extends BaseActivity{
	
	private Context mContext;
	private LinearLayout layout;
	private LinearLayout memu_export;
	private LinearLayout memu_contact_group;
	private LinearLayout memu_add;
	private LinearLayout memu_edit;
	private LinearLayout memu_delete;
	
	/**
	 * Set from the Intent in processLogic; it is null when the caller passes no checked contacts,
	 * which the edit and delete handlers check for.
	 */
	private ArrayList<Contact> contactList;
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void findViewById() {
		layout = (LinearLayout) findViewById(R.id.main_dialog_layout);
		memu_export = (LinearLayout) findViewById(R.id.memu_export);
		
		memu_add = (LinearLayout) findViewById(R.id.memu_add);
		memu_edit = (LinearLayout) findViewById(R.id.memu_edit);
		memu_delete = (LinearLayout) findViewById(R.id.memu_delete);
		
		memu_contact_group = (LinearLayout) findViewById(R.id.memu_contact_group);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.contact_right_memu);
		mContext = this;
	}

	@Override
	protected void processLogic() {
		//获取得到当前checkItem
		contactList = getIntent().getParcelableArrayListExtra("contacts.checked.ids");
	}

	@Override
	protected void setListener() {
		// The empty listener makes the layout consume taps, so taps inside the menu do not reach
		// onTouchEvent and close it.
		layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			}});
		
		memu_export.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
	                    LocalConstactActivity.class);
				startActivity(intent);
				ContactRrightMemu.this.finish();
				
			}});
		
		memu_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(mContext,
	                    EditContactActivity.class);
				startActivity(intent);
				ContactRrightMemu.this.finish();
			}
		});
		
		memu_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Zero checked contacts or more than one shows a toast; only a single contact goes
				// on to the editor.
				if(contactList == null || contactList.size() == 0){
					CommonUtil.showToast(mContext, getString(R.string.contact_edit_notchecked), Toast.LENGTH_LONG);
					return ;
				}
				if(contactList.size() > 1){
					CommonUtil.showToast(mContext, getString(R.string.contact_edit_not_one), Toast.LENGTH_LONG);
					return ;
				}else{
					String name = "";
					String mphone = "";
					int contactId = 0;
					Contact contact = contactList.get(0);
					// A null entry still opens the editor, with id 0 and an empty name and number.
					if(contact!=null){
						contactId = contact.contactId;
						name = contact.contactName;
						mphone = contact.contactNumber;
					}
					Intent intent = new Intent(mContext,
		                    EditContactActivity.class);
					intent.putExtra("contactId",contactId);
					intent.putExtra("contactName",name);
					intent.putExtra("contactMphone",mphone);
					startActivity(intent);
					ContactRrightMemu.this.finish();
				}
				
			}
		});
		
		memu_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike edit, delete accepts any number of checked contacts.
				if(contactList == null || contactList.size() == 0){
					CommonUtil.showToast(mContext, getString(R.string.contact_delete_notchecked), Toast.LENGTH_LONG);
					return ;
				}
				new AlertDialog.Builder(mContext)
				.setTitle(R.string.contact_delete_cfm_title)
				.setMessage(getString(R.string.contact_delete_cfm))
				.setCancelable(false)
				.setPositiveButton(
			        R.string.contact_btn,
			        new DialogInterface.OnClickListener() {
			          @Override
					public void onClick(DialogInterface dialog, int which) {
			        	  removeContact();
			          }
			        })
				.setNegativeButton(R.string.contact_btn_cance, null)
				.create().show();
				
			}
		});
		
		memu_contact_group.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(mContext,
	                    ContactGroupActivity.class);
				startActivity(intent);
				ContactRrightMemu.this.finish();
				
			}});
		
		
	}
	
	private void gotoConstact(){
		 Intent intent = new Intent(mContext,
                 JoinRoomActivity.class);
		 intent.putExtra("TAG", "isFromEditContactComeBack");
		 startActivity(intent);
		 ContactRrightMemu.this.finish();
	}
	
	//关于webservice需要做的工作
	private void removeContact(){
		// Joins the ids with commas: contacts 3 and 7 give "3,7," and then "3,7". A non-empty list
		// always ends in a comma, so the length check passes; an empty one leaves "".
		String ids = "";
		for (Contact contact : contactList) {
			ids += contact.contactId+",";
		}
		if(ids.length()>1){
			ids = ids.substring(0, ids.length() - 1);
		}
		
		Request request = new Request();
		
		request.context = mContext;
		
		TreeMap<String,String> treeRequest = new TreeMap<String,String>();
		treeRequest.put("ids", ids);
		
		request.requestDataMap = treeRequest;

		// The reply is parsed into a single Integer status code.
		request.jsonParser = new IntegerParser();
		
		request.requestUrl = R.string.api_method_contact_remove;
		
		getDataFromServer(request, new DataCallback<Integer>(){

			@Override
			public void processData(Integer result,
					boolean received) {
				// 200 means the server removed the contacts; any other code only shows an error
				// toast and keeps the menu open.
				if(200 == result){
					CommonUtil.showToast(mContext, getString(R.string.add_contact_ok), Toast.LENGTH_LONG);
					
					// On success the user is taken to JoinRoomActivity rather than back to the
					// screen that opened this menu.
					gotoConstact();
					
					ContactRrightMemu.this.finish();
				}else{
					CommonUtil.showToast(mContext, getString(R.string.add_contact_error), Toast.LENGTH_LONG);
				}
				
			}});
		
	}
	
	/**
	 * Touches that reach the activity because no view consumed them finish it; returning true
	 * marks them as handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	

}
