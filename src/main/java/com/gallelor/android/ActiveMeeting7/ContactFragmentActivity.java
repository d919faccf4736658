/*
 * Opens the contact picker for a multi-room meeting. processLogic reads the room and the selection
 * limit from the Intent. It builds a MeetingInfo from that room plus the login details kept in
 * shared preferences. It then puts a ConstactFatherFragment holding both into the content
 * container. findView must run first, because getMeetingInfo reads the preferences that findView
 * loads.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import cn.com.lanrator.fragment.ConstactFatherFragment;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Room;

import com.evnolia.android.ActiveMeeting7.R;

/**
 * 通讯录多房间选人页面
 */

public class ContactFragmentActivity extends FragmentActivity{

    private LoadingView mLoadingView;
    private Context mContext;
    private TitleBarView mTitleBarView;
    private SharedPreferences sp;
    private int userId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_constact);
        mContext = this;
        findView();
        initTilte();
        processLogic();
    }

    private void findView() {
        mLoadingView = (LoadingView) findViewById(R.id.loading);
        sp = SpUtil.getSharePerference(mContext);
        userId = sp.getInt("userId", 0);
    }

    private void initTilte() {
    }

    private void processLogic() {
        //获得进入会议的相关参数
        Room curRooms = getIntent().getParcelableExtra("imm.contact.start.room");
        // 0 when the caller passes no limit.
        int limtCount = getIntent().getIntExtra("imm.contact.start.room.limit", 0);
        FragmentManager fm = getSupportFragmentManager();
        //开始替换fragment设定开始事务
        FragmentTransaction ft = fm.beginTransaction();
        //得到一个父fragement,是一个容器
        ConstactFatherFragment constactFatherFragment = new ConstactFatherFragment();
        constactFatherFragment.setLimitSelectCount(limtCount);
        // The caller must put a Room under imm.contact.start.room, since getMeetingInfo reads its
        // fields without a null check.
        MeetingInfo meetingInfo = getMeetingInfo(curRooms);
        //多房间会议
        constactFatherFragment.setMeetingInfo(meetingInfo);
        //ft是一个事务，涉及到fragment对象，放到容器（ft）里面
        ft.replace(R.id.rl_content_contact,constactFatherFragment, "ConstactFatherFragment");
        ft.addToBackStack(null);
        //真正把fragment放到FragmentActivity中去
        //经过上面的语句这个fragement就加入了这个容器（FragmentActivity)
        //经过上面的处理这个fragment就对象就相当于放到FragmentActivity容器中去了
        ft.commit();

    }

    /**
     * Combines the room's id and password with the stored username, password and nickname;
     * preference keys that are missing come back as empty strings.
     */
    private MeetingInfo getMeetingInfo(Room curRooms) {
        MeetingInfo meetingInfo = new MeetingInfo();
        meetingInfo.roomId = curRooms.roomId;
        meetingInfo.roompass = curRooms.roomPass;
        String nickname = sp.getString("nickname", "");
        String username = sp.getString("username", "");
        String userpass = sp.getString("password", "");
        int isAnonymous = 0;
        // A missing or empty nickname becomes "guest" followed by CommonUtil.getRandomCode(4), so
        // the nickname sent always starts with at least "guest" rather than being empty.
        if(nickname == null || "".equals(nickname)){
            nickname = "guest" + CommonUtil.getRandomCode(4);
        }
        // isAnonymous stays 0 and userType is fixed at 1, even when a guest nickname was
        // generated.
        meetingInfo.isAnonymous = isAnonymous;
        meetingInfo.nickname = nickname;
        meetingInfo.username = username;
        meetingInfo.userpass = userpass;
        meetingInfo.userType = 1;
        return meetingInfo;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press finishes the activity. Other keys go on to the system.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            finish();
        }
        // Back keys, repeats included, are kept from default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
