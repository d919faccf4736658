package com.gallelor.android.ActiveMeeting7;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallelor.android.domain.ConfigEntity;
import com.gallelor.android.ewb.SurfaceEwb;
import com.gallelor.android.util.LayoutParamSet;
import com.gallelor.android.util.MySurfaceCLS;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class ActiveMeeting7Activity extends Activity implements View.OnTouchListener, View.OnClickListener {

    TextView m_imageViewattendees_text;

    FrameLayout mFrameMain = null;
    FrameLayout mLayoutMain = null;
    FrameLayout mLayoutTop = null;
    LinearLayout layout_bottom = null;

    public FrameLayout mFrameTop = null;

    public LayoutParamSet mParamSet = null;

    private LinearLayout mBottomLayChat;
    private LinearLayout menulayoutidLayout;

    public static SurfaceEwb surfaceEwb = null;
    /**
     * Receive slots excluding slot 0, so the surface list is sized m_RcvVideoMaxCount + 1.
     */
    public static int m_RcvVideoMaxCount = 9;// 视频数目
    private LinearLayout lay_EwbScr;// EWB布局

    private LinearLayout lay_DefaultScr;// 默认布局

    private LinearLayout lay_chatText;// 文字聊天布局

    private TextView m_lost_pack_1;
    private TextView m_lost_pack_2;

    private LinearLayout lay_Notepad;//记事本布局
    private Boolean mbNoting;//记事本是否打开
    public LinearLayout lay_Menu_Btn;//按钮布局

    private SurfaceView screenView;

    /**初始化界面布局*/
    public void initLayout() {

        // Clearing these containers first is what makes the unconditional addView calls below into
        // mFrameMain and mLayoutMain legal, since their children lose their parent here.
        mFrameMain.removeAllViews();// 全部移除
        mFrameTop.removeAllViews();
        mLayoutMain.removeAllViews();

        {// EWB界面
            mParamSet.fpm_match_parent();
            FrameLayout.LayoutParams ewb_layparas = mParamSet
                    .fpm_match_parent();

            // 不为空，且不是当前窗口的子窗口
            if (screenView.getParent() != null
                    && !screenView.getParent().equals(lay_EwbScr)) {
                ((ViewGroup) screenView.getParent()).removeView(screenView);
            }
            // 添加窗口
            if (screenView.getParent() == null) {
                lay_EwbScr.addView(screenView, ewb_layparas);
            }

            // EWB不为空，且不是当前窗口的子窗口
            if (surfaceEwb.getParent() != null
                    && !surfaceEwb.getParent().equals(lay_EwbScr)) {
                ((ViewGroup) surfaceEwb.getParent()).removeView(surfaceEwb);
            }
            // 添加EWB窗口
            if (surfaceEwb.getParent() == null) {
                lay_EwbScr.addView(surfaceEwb, ewb_layparas);
            }

            // Detaching the EWB panel from any other parent lets the later getParent() == null
            // checks add it to mLayoutTop without an IllegalStateException.
            if (lay_EwbScr.getParent() != null
                    && !lay_EwbScr.getParent().equals(mLayoutTop)) {
                ((ViewGroup) lay_EwbScr.getParent())
                        .removeView(lay_EwbScr);
            }
        }

        {// 视频界面
            mParamSet.fpm_moving_video();
            // Slots run from 0 to m_RcvVideoMaxCount inclusive, so m_MySurfaceList must hold at
            // least m_RcvVideoMaxCount + 1 entries (10 with the default of 9). Surfaces already in
            // mLayoutTop stay there and are not re-added below.
            for (int cunt = 0; cunt < m_RcvVideoMaxCount + 1; cunt++) {
                if (m_MySurfaceList.get(cunt).getM_mySurface().getParent() != null) {
                    if (!m_MySurfaceList.get(cunt).getM_mySurface().getParent()
                            .equals(mLayoutTop))
                        ((ViewGroup) m_MySurfaceList.get(cunt).getM_mySurface()
                                .getParent()).removeView(m_MySurfaceList.get(cunt)
                                .getM_mySurface());
                }
            }
            FrameLayout.LayoutParams video_new_lp = null;
            // Children added later to a FrameLayout draw above earlier ones, so the two branches
            // stack the EWB panel and video surfaces in opposite orders: on newer APIs the EWB
            // goes in first, on older ones last.
            if (Build.VERSION.SDK_INT > 18) {
                video_new_lp = mParamSet.fpm_minEncVideo();// EWB窗口
                if (lay_EwbScr.getParent() == null) {
                    mLayoutTop.addView(lay_EwbScr, video_new_lp);
                }

                if (m_MySurfaceList.get(0).getM_mySurface().getParent() == null) {
                    mLayoutTop.addView(m_MySurfaceList.get(0).getM_mySurface(),
                            video_new_lp);
                }
                // Adds slots in reverse, so slot 1 ends up above higher-numbered slots.
                for (int i=m_RcvVideoMaxCount; i>0; i--) {
                    if (m_MySurfaceList.get(i).getM_mySurface().getParent() == null) {
                        mLayoutTop.addView(m_MySurfaceList.get(i).getM_mySurface(),
                                video_new_lp);
                    }
                }
            } else {
                mParamSet.fpm_right_botton_center();
                video_new_lp = mParamSet.fpm_minEncVideo();
                for (int cunt = 1; cunt < m_RcvVideoMaxCount + 1; cunt++) {
                    if (m_MySurfaceList.get(cunt).getM_mySurface().getParent() == null) {
                        mLayoutTop.addView(m_MySurfaceList.get(cunt).getM_mySurface(),
                                video_new_lp);
                    }
                }
                if (m_MySurfaceList.get(0).getM_mySurface().getParent() == null) {
                    mLayoutTop.addView(m_MySurfaceList.get(0).getM_mySurface(),
                            video_new_lp);
                }
                m_MySurfaceList.get(1).getM_mySurface().setZOrderOnTop(false);

                video_new_lp = mParamSet.fpm_minEncVideo();
                if (lay_EwbScr.getParent() == null) {
                    mLayoutTop.addView(lay_EwbScr, video_new_lp);
                }
            }

            video_new_lp = mParamSet.fpm_minEncVideo();
            mLayoutTop.addView(lay_DefaultScr, video_new_lp);

            mParamSet.fpm_left_botton_left_video();
            mParamSet.fpm_left_botton_center();
            mParamSet.fpm_left_botton_right();
        }

        // EWB窗口
        LinearLayout.LayoutParams ewb_lp = mParamSet.lpm_match_parent();
        // Both EWB views share one LayoutParams instance.
        screenView.setLayoutParams(ewb_lp);
        surfaceEwb.setLayoutParams(ewb_lp);

        // 记事本
        if (lay_Notepad.getParent() != null
                && !lay_Notepad.getParent().equals(mLayoutTop)) {
            ((ViewGroup) lay_Notepad.getParent()).removeView(lay_Notepad);
        }
        if (lay_Notepad.getParent() == null) {
            mLayoutTop.addView(lay_Notepad, mParamSet.fpm_lay_chatText());
        }

        // 文字聊天
        if (lay_chatText.getParent() != null
                && !lay_chatText.getParent().equals(mLayoutTop)) {
            ((ViewGroup) lay_chatText.getParent()).removeView(lay_chatText);
        }
        if (lay_chatText.getParent() == null) {
            mLayoutTop.addView(lay_chatText, mParamSet.fpm_lay_chatText());
        }

        // 丢包信息
        mLayoutTop.addView(m_lost_pack_1, mParamSet.fpm_lay_lock_pack());
        mLayoutTop.addView(m_lost_pack_2, mParamSet.fpm_lay_lock_pack1());

        m_lost_pack_1.setTextColor(getResources().getColor(R.color.imm_white));
        m_lost_pack_1.setBackgroundColor(getResources()
                .getColor(R.color.imm_time_color));
        // Must follow setBackgroundColor, which replaces the background drawable. 150 of 255
        // leaves the background about 59% opaque.
        m_lost_pack_1.getBackground().setAlpha(150);
        m_lost_pack_2.setTextColor(getResources().getColor(R.color.imm_white));
        m_lost_pack_2.setBackgroundColor(getResources()
                .getColor(R.color.imm_time_color));
        m_lost_pack_2.getBackground().setAlpha(150);

        if (mBottomLayChat.getParent() != null
                && !mBottomLayChat.getParent().equals(mLayoutTop)) {
            ((ViewGroup) mBottomLayChat.getParent()).removeView(mBottomLayChat);
        }
        if (mBottomLayChat.getParent() == null) {
            mLayoutTop.addView(mBottomLayChat, mParamSet.fpm_minEncVideo());
        }

        FrameLayout.LayoutParams main_layparas = mParamSet.fpm_top();
        mLayoutMain.addView(mLayoutTop, main_layparas);

        mParamSet.fpm_callquit();
        mParamSet.fpm_OrientationBtn();
        mParamSet.fpm_adminmode();

        // 菜单栏
        main_layparas = mParamSet.fpm_menu_layout();
        mLayoutMain.addView(layout_bottom, main_layparas);

        // 视频信息
        for (int cunt = 0; cunt < m_RcvVideoMaxCount + 1; cunt++) {
            mLayoutMain.addView(m_MySurfaceList.get(cunt).m_ShowVideoInfo,
                    mParamSet.fpm_minEncVideo());
            // With video info turned off, every slot's info view and both packet-loss labels are
            // hidden.
            if (!configEntity.isShowVideoInfo) {
                m_MySurfaceList.get(cunt).m_ShowVideoInfo.setVisibility(View.GONE);
                m_lost_pack_1.setVisibility(View.GONE);
                m_lost_pack_2.setVisibility(View.GONE);
            }
        }

        // Detaches the menu buttons even from menulayoutidLayout, so they are always re-added with
        // fresh fpm_menuhengping params.
        if (lay_Menu_Btn.getParent() != null) {
            ((ViewGroup) lay_Menu_Btn.getParent()).removeView(lay_Menu_Btn);
        }
        if (lay_Menu_Btn.getParent() == null) {
            menulayoutidLayout.addView(lay_Menu_Btn, mParamSet.fpm_menuhengping());
        }

        main_layparas = mParamSet.fpm_match_parent();
        mFrameMain.addView(mLayoutMain, main_layparas);
        // Index 1 puts mFrameTop after mLayoutMain, and bringToFront keeps it last, so it draws
        // above the main layout.
        mFrameMain.addView(mFrameTop, 1, main_layparas);
        mFrameTop.bringToFront();
    }

    private ImageView mBtnUserList;
    private ImageView mBtnHandup;
    private ImageView mBtnLayout;
    private ImageView mBtnChatText;
    private ImageView mBtnNotepad;
    private ImageView mBtnSnapshot;

    private Button mBtnNormal = null;

    /**设置参加者按钮文字*/
    public void SetattendeesImage() {
        // Admins get the room-control label, everyone else the attendees label.
        if (UserStatus.isAdminControl()) {
            m_imageViewattendees_text
                    .setText(m_ActiveMeeting7Activity
                            .getString(R.string.imm_all_menu_room_control_text));
        }
        else {
            m_imageViewattendees_text
                    .setText(m_ActiveMeeting7Activity
                            .getString(R.string.imm_all_menu_attendees_text));
        }
    }

    public static int mode = 2;
    public static ArrayList<MySurfaceCLS> m_MySurfaceList;
    public ActiveMeeting7Activity m_ActiveMeeting7Activity = null;
    /**
     * Static, so the full-screen chat state carries over to a new activity instance.
     */
    private static Boolean mbExpand = false;	        //聊天界面是否全屏
    public ConfigEntity configEntity;

    //获取网络位图
    public Bitmap getHttpBitmap(String url){
        URL myFileUrl = null;
        Bitmap bitmap = null;
        // Decoded up front so a malformed URL or an IOException returns this default image.
        bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.imm_ewb_back1);

        try {
            myFileUrl = new URL(url);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // 地址无效时返回默认图片
        if (myFileUrl == null) {
            return bitmap;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection();
            // A timeout of 0 waits indefinitely to connect, and any network call here throws on
            // the main thread.
            conn.setConnectTimeout(0);
            conn.setDoInput(true);

            //connect有异常捕获
            conn.connect();

            InputStream is = conn.getInputStream();
            // A response that BitmapFactory cannot decode yields null, replacing the default.
            bitmap = BitmapFactory.decodeStream(is);

            is.close();

        } catch (IOException e) {
            e.printStackTrace();

        }
        return bitmap;

    }

    /**开始视频界面*/
    private void startWorkView() {

        // Mode 1 hides every toolbar button, including the normal-mode button.
        if (mode == 1) {
            mBtnUserList.setVisibility(View.GONE);
            mBtnHandup.setVisibility(View.GONE);
            mBtnLayout.setVisibility(View.GONE);
            mBtnChatText.setVisibility(View.GONE);
            mBtnNotepad.setVisibility(View.GONE);
            mBtnSnapshot.setVisibility(View.GONE);
            mBtnNormal.setVisibility(View.GONE);
        }

        // The content view must be set before refreshUI and the chat and notepad toggles act on
        // it.
        setContentView(mFrameMain);

        refreshUI();	// 刷新UI
        expandChatView(mbExpand);	//聊天界面是否全屏
        showNotepad(mbNoting);	//记事本是否打开
    }

}
