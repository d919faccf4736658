/*
 * Lets the user pick meeting invitees from their server-side phone groups. onCreate calls findView
 * before processLogic because findView loads userId from shared preferences and the fetch sends
 * it. processLogic copies the invite state from the Intent and starts ConstactAsyncTask. Its
 * background step fills groupList through getConstactFromServer's callback. onPostExecute then
 * either sends the user to ExportConstactActivity when there are no usable contacts, or shows a
 * ConstactFatherFragment primed with the limit, checked lists and invited numbers.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import cn.com.lanrator.fragment.AsyncTaskBase;
import cn.com.lanrator.fragment.ConstactFatherFragment;
import cn.com.lanrator.parser.PhoneGroupParser;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.Contact;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.lanrator.vo.TelPhoneGroup;
import cn.com.lanrator.vo.TelPhoneInfo;

import com.evnolia.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ConstactActivity extends FragmentActivity {

    private LoadingView mLoadingView;
    private Context mContext;
    private TitleBarView mTitleBarView;
    private SharedPreferences sp;
    private int userId;
    /**
     * Both checked lists are replaced by Intent extras in processLogic, so they become null when
     * the caller omits those extras and the initial empty lists are discarded.
     */
    private ArrayList<Contact> checkedContactList = new ArrayList<Contact>();
    private ArrayList<Contact> localCheckedContactList = new ArrayList<Contact>();
    private ArrayList<String> invitedList;//被邀请人list
    /**
     * Becomes the fragment's selection limit; it is -1 when the starting Intent carries no
     * roomUserCount extra.
     */
    private int roomUserCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_constact);
        mContext = this;
        findView();
        initTilte();
        setListener();
        processLogic();
    }
    private void findView() {
        mLoadingView = (LoadingView) findViewById(R.id.loading);
        sp = SpUtil.getSharePerference(mContext);
        userId = sp.getInt("userId", 0);//userID放在手机里面
    }
    private void initTilte() {
    }

    private void setListener() {

    }
    //关键逻辑
    private void processLogic() {
        invitedList=getIntent().getStringArrayListExtra("imm.invited.user.mphone");
        roomUserCount=getIntent().getIntExtra("roomUserCount", -1);
        checkedContactList=getIntent().getParcelableArrayListExtra("fragment.check.contact");
        localCheckedContactList=getIntent().getParcelableArrayListExtra("fragment.local.check.contact");
        // The argument 0 is passed to doInBackground, which never reads it.
        new ConstactAsyncTask(mLoadingView).execute(0);

    }

    private class ConstactAsyncTask extends AsyncTaskBase {
        /**
         * Filled by the request callback during the background step and read in onPostExecute on
         * the UI thread.
         */
        List<TelPhoneGroup> groupList = new ArrayList<TelPhoneGroup>();
        public ConstactAsyncTask(LoadingView loadingView) {
            super(loadingView);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        //子线程执行
        @Override
        protected Integer doInBackground(Integer... params) {
            Response response = new Response();
            getConstactFromServer(groupList,response);
            // Returns whatever status the callback wrote into response before
            // getConstactFromServer returned; if the callback never set it, the value from new
            // Response() is returned.
            return response.status;
        }
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // An empty list, for example after the callback received null groups, means there is
            // nothing to pick from, so the export screen opens and this activity closes.
            if (groupList == null || groupList.size() == 0) {
                Intent intent = new Intent(mContext,
                        ExportConstactActivity.class);
                startActivity(intent);
                ConstactActivity.this.finish();
            } else {
                int size = groupList.size();
                // Exactly two groups where the second holds no phones also counts as no contacts:
                // for [A, B] with B.m_ArrayTelPhone empty the export screen opens, while one or
                // three groups skip this check.
                if (size == 2) {
                    TelPhoneGroup group = groupList.get(size - 1);
                    if (group != null) {
                        List<TelPhoneInfo> phoneList = group.m_ArrayTelPhone;
                        if (phoneList == null || phoneList.size() == 0) {
                            Intent intent = new Intent(mContext,
                                    ExportConstactActivity.class);
                            startActivity(intent);
                            ConstactActivity.this.finish();
                            // Returning here keeps a fragment from being added to an activity that
                            // is already finishing.
                            return;
                        }
                    }
                }
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ConstactFatherFragment constactFatherFragment = new ConstactFatherFragment();
                constactFatherFragment.setContact(groupList);
                constactFatherFragment.setComeFromSelect(true);
                // May be -1 here when the roomUserCount extra was missing.
                constactFatherFragment.setLimitSelectCount(roomUserCount);
                constactFatherFragment.setCheckContactList(checkedContactList);
                constactFatherFragment.setLocalCheckContactList(localCheckedContactList);
                constactFatherFragment.setInvitedList(invitedList);
                ft.replace(R.id.rl_content_contact, constactFatherFragment,
                        "ConstactFatherFragment");
                // The transaction goes on the back stack, and the commit below allows state loss
                // because onPostExecute can run after the activity saved its state, where a plain
                // commit would throw an IllegalStateException.
                ft.addToBackStack(null);
                //真正把fragment放到FragmentActivity中去
                //经过上面的语句这个fragement就加入了这个容器（FragmentActivity)
                ft.commitAllowingStateLoss();

            }
        }
    }
    //获得联系人Array<Group>
    //webservice请求方法
    private void getConstactFromServer(final List<TelPhoneGroup> recentConstactList,final Response response){
        Request request = new Request();
        request.context = mContext;
        // requestUrl holds a string resource id naming the contacts API method, not a literal URL.
        request.requestUrl = R.string.api_method_contacts_get;
        //解析数据
        request.jsonParser = new PhoneGroupParser();
        request.requestDataMap = new TreeMap<String, String>();
        // userId is sent as a decimal string and is 0 when none was stored.
        request.requestDataMap.put("userId",userId+"");
        SOAServiceUtils soaUtil = new SOAServiceUtils();
        //请求webService
        soaUtil.getDataFromServer(request, new SOAServiceUtils.DataCallback<List<TelPhoneGroup>>(){
            //获得http返回数据，
            @Override
            public void processData(List<TelPhoneGroup>  groups,
                                    int status, String info) {
                response.info = info;
                response.status = status;
                // Null groups leave the list empty, which onPostExecute treats as having no
                // contacts.
                if(groups != null){
                    recentConstactList.addAll(groups);
                }
            }});


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press finishes the activity, yet the key still goes on to
        // super.onKeyDown, so default handling runs as well; repeats and other keys only reach
        // super.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
