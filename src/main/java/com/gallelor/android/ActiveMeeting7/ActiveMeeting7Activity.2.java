package com.gallelor.android.ActiveMeeting7;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.gallelor.android.domain.ConfigService;
import com.gallelor.android.ewb.SurfaceEwb;
import com.gallelor.android.util.LayoutParamSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

public class ActiveMeeting7Activity extends Activity implements OnTouchListener, OnClickListener {
    public static VidEncWindow vidEncWnd = null;
    public static SurfaceEwb surfaceEwb = null;
    public static UserStatus mUserStatus = null;
    private static Boolean mbExpand = false;

    // 按钮列表栏
    LinearLayout layout_bottom = null;
    // 功能按钮栏
    public FrameLayout mFrameTop = null;
    private Button mBtnNormal = null;

    /**
     * Layout states kept in mLayoutState. Each value must stay distinct.
     */
    final public int LS_NORMAL = 0; // 正常布局
    final public int LS_EWBFULL = 1; // 电子画板全屏
    final public int LS_MYVIDFULL = 2; // 本地视频全屏
    final public int LS_DECVIDFULL = 3; // 解码视频1全屏
    final public int LS_DECVIDFULL2 = 4; // 解码视频2全屏
    final public int LS_TWOSCREENS = 5; // 双画面布局
    final public int LS_THREESCREENS = 6; // 三画面布局
    final public int LS_FOURSCREENS = 7; // 四画面布局
    final public int LS_SCREENINSCREEN = 8; // 画中画布局

    public int mLayoutState = LS_NORMAL; // 布局状态默认为正常布局

    /**
     * Which video, if any, fills the screen. This is kept separately from the layout state.
     */
    private final int SCRS_NORMAL = 0;
    private final int SCRS_MYVIDEO = 1;
    private final int SCRS_DECVIDEO = 2;
    private final int SCRS_DECVIDEO2 = 3;
    private int mScreenState = SCRS_NORMAL;

    public String imageFilePath = null;

    protected String mUserName = null;

    public int m_sticImageBorder = 0;

    private RelativeLayout mRLaySelectLayout = null;
    private CheckBox mCheckBox_leftTop = null;
    private CheckBox mCheckBox_leftCenter = null;
    private CheckBox mCheckBox_leftBottom = null;
    private CheckBox mCheckBox_right = null;
    private int mSelectCount = 0;

    // 工具栏
    private PopupWindow mPopToolbar = null;
    private LinearLayout mLayToolbar = null;
    private FrameLayout mFlayToolBar = null;
    private ImageView mImageTool = null;
    private Boolean isFloatTool = true; // 是否悬浮
    private Boolean isShowToolBar = false; // 是否显示

    // 截图贴入电子白板
    RelativeLayout laySnapshot = null;
    ImageView imageSnapshot = null;

    private OnClickListener snapshotListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The snapshot overlay is removed for any button in it. Only the whiteboard button
            // goes on to paste.
            mFrameTop.removeView(laySnapshot);
            int id = v.getId();
            if (id == R.id.imm_button_snapshot_ewb) {
                int dw = surfaceEwb.mBkgSizeX;
                int dh = surfaceEwb.mBkgSizeY;

                Bitmap bmp = null;

                // The first decode only reads the image size into outWidth and outHeight and
                // returns no bitmap. This gives the scale before any pixels are loaded.
                BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                bmpFactoryOptions.inJustDecodeBounds = true;
                bmp = BitmapFactory.decodeFile(imageFilePath, bmpFactoryOptions);

                float heightRatio = (float) dh / (float) bmpFactoryOptions.outHeight;
                float widthRatio = (float) dw / (float) bmpFactoryOptions.outWidth;
                // The smaller ratio is used so the whole image fits inside the whiteboard
                // background. For example, an 800x600 background and a 1600x900 image give ratios
                // 0.5 and 0.667, so the scale is 0.5 and the result is 800x450. A small image
                // gives a scale above 1 and is enlarged.
                float scale = heightRatio < widthRatio ? heightRatio : widthRatio;

                bmpFactoryOptions.inJustDecodeBounds = false;
                // RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888 and has no alpha.
                // Transparent areas of the snapshot become opaque.
                bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                bmp = BitmapFactory.decodeFile(imageFilePath, bmpFactoryOptions);
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                // The full-size bitmap is decoded first, then copied once with the scale applied,
                // so both are in memory for a moment.
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);

                surfaceEwb.pasteBmp(bmp);
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener stateChangedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton v, boolean isChecked) {
            int id = v.getId();
            if (id == R.id.imm_checkUserList) {

            } else if (id == R.id.imm_checkHand) {
                // Hand-up state is sent as 1 for raised and 0 for lowered. Nothing is sent while
                // mUserStatus is null.
                if (isChecked) {

                    if (mUserStatus != null) {
                        mUserStatus.SetHandup(1);
                    }
                } else {
                    if (mUserStatus != null) {
                        mUserStatus.SetHandup(0);
                    }
                }
            } else if (id == R.id.imm_checkSpeak) {

            } else if (id == R.id.imm_checkVideo) {

            }
        }
    };

    // 是否按住
    public boolean isDown = false;
    // 第一次按下连续点击生效的计数器
    public int mCounter = 0;
    public FrameLayout.LayoutParams params_floating = null;
    private boolean bViewFloating = false;
    public boolean bFloating = false;
    public View viewPress = null;
    private View viewDes = null;
    private View mViewFloating = null;
    private FrameLayout frameSrc = null;
    private FrameLayout frameDes = null;

    boolean m_isShowSpeak = false;

    /**
     * This handler is created during construction on the main thread and runs there, so the timers
     * can post to it and it can touch views. Each case hides its element once, then cancels and
     * clears its timer so it does not fire again.
     */
    Handler timerHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // 摄像头转换图标消隐
                    if (vidEncWnd.btnChangeCamara.getVisibility() == View.VISIBLE) {
                        vidEncWnd.btnChangeCamara.setVisibility(View.GONE);
                        if (timer1 != null) {
                            timer1.cancel();
                            timer1 = null;
                        }
                    }
                    break;
                case 2: // 正常显示按钮消除
                    if (mBtnNormal.getVisibility() == View.VISIBLE) {
                        mBtnNormal.setVisibility(View.GONE);
                        if (timer2 != null) {
                            timer2.cancel();
                            timer2 = null;
                        }
                    }
                    break;
                case 3: // 底部功能栏消除
                    if (layout_bottom.getVisibility() == View.VISIBLE) {
                        layout_bottom.setVisibility(View.GONE);
                        // The surface order is reapplied right after the bottom bar disappears.
                        SetSurfaceIndex();
                        if (timer5 != null) {
                            timer5.cancel();
                            timer5 = null;
                        }
                    }
                    break;
                // Case 19 only stops both button timers; it hides nothing.
                case 19:
                    if (timerbtn != null) {
                        timerbtn.cancel();
                        timerbtn = null;
                    }
                    if (timer5 != null) {
                        timer5.cancel();
                        timer5 = null;
                    }
                    break;
                case 13: // 统计数字录音音量时间
                    // Stops voice sending and resets the volume counters and timestamps before the
                    // timer ends, so the next count starts from zero.
                    nativeIsSendVoice(false);
                    time1 = 0;
                    time2 = 0;
                    nSum_voice = 0;
                    if (timer13 != null) {
                        timer13.cancel();
                        timer13 = null;
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    Timer timer1 = null;
    Timer timer2 = null;
    Timer timer3 = null;

    private long firClick = 0; // 第一次单击时间
    private long secClick = 0; // 第二次单击时间
    private long distanceTime = 0; // 两次单击的时间间隔
    /**
     * A second tap counts as a double click only within this interval of the first tap.
     */
    private final int DOUBLE_CLICK_TIME = 500; // 双击间隔
    private int pressViewId = 0;

    public View _destSurfaceView = null;
    public View _curSurfaceView = null;
    // 聊天编辑栏
    private OnClickListener expandListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each click switches the chat view to the opposite of its current expanded state.
            expandChatView(!mbExpand);
        }
    };

    private OnClickListener sendTextListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            sendText();
        }
    };

    private EditText editFile = null;

    private OnClickListener saveNoteListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any button other than the load button saves.
            if (v.getId() == mBtnLoad.getId()) {
                loadNote(); // 加载
            } else {
                saveNote(); // 保存
            }
        }
    };

    private OnClickListener closeNoteListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mbNoting = false;
            showNotepad(mbNoting);
        }
    };

    private TextView admin_textview = null;

    // 功能按钮选取菜单栏
    public final int ID_BUTTON_SEETING_MENU = 1260;// 所有选择栏ID
    public final int ID_BUTTON_QUIT_MENU = 1261; // 退出按钮
    public final int ID_BUTTON_ADMIN_MODE = 1263; // 管理模式
    public final int ID_BUTTON_ORIENTATION = 1262; // 屏幕横竖屏切换

    // 主窗口布局元素ID
    public final int ID_BUTTON_NORMAL = 1201;

    public final int ID_SCREEN = 1001;
    public final int ID_EWB = 1002;
    public final int ID_ENCODE = 1003;
    public final int ID_DECODE = 1004;
    public final int ID_DECODE2 = 1005;
    public final int ID_DECODE3 = 1006;
    public final int ID_DECODE4 = 1007;
    public final int ID_DECODE5 = 1008;
    public final int ID_DECODE6 = 1009;
    public final int ID_DECODE7 = 1010;
    public final int ID_DECODE8 = 1011;
    public final int ID_DECODE9 = 1012;
    public final int ID_EWBLAYOUT = 1013; // 电子白板布局切换
    public final int ID_DEFAULTLAYOUT = 1014; // 原始布局

    // 主窗口布局元素ID
    public final int ID_CLOSEVIDEO0 = 1020;
    public final int ID_CLOSEVIDEO1 = 1021;
    public final int ID_CLOSEVIDEO2 = 1022;
    public final int ID_CLOSEVIDEO3 = 1023;
    public final int ID_CLOSEVIDEO4 = 1024;
    public final int ID_CLOSEVIDEO5 = 1025;
    public final int ID_CLOSEVIDEO6 = 1026;
    public final int ID_CLOSEVIDEO7 = 1027;
    public final int ID_CLOSEVIDEO8 = 1028;
    public final int ID_CLOSEVIDEO9 = 1029;
    public final int ID_CLOSEVIDEO10 = 1030;
    public final int ID_CLOSEVIDEO11 = 1031;

    private SurfaceView screenView = null;
    private int m_index = -1;
    private int m_indexup = -1;
    private LinearLayout lay_EwbScr = null;
    private LinearLayout lay_DefaultScr = null;

    private LinearLayout lay_chatText = null;
    private WebView web_chat = null;
    private TextView m_lost_pack_1 = null;
    private TextView m_lost_pack_2 = null;

    private EditText mChatInput = null;
    private Button mBtnSendText = null;

    private LinearLayout lay_Notepad = null;
    private Button mBtnLoad = null;
    private Button mBtnSave = null;
    private Button mBtnClose = null;
    private EditText mEditNote = null;
    private Boolean mbNoting = false;

    // 底部功能栏
    public LinearLayout lay_Menu_Btn = null;
    private CheckBox check_userlist_bottom = null;
    public CheckBox check_video_bottom = null;
    private ImageView mBtnUserList = null;
    private ImageView mBtnSound = null;
    private ImageView mBtnHandup = null;
    private ImageView mBtnLayout = null;
    private ImageView mBtnSetting = null;
    private ImageView mBtnChatText = null;
    private ImageView mBtnNotepad = null;

    /**
     * The constructor only sets starting values. Anything that needs the context waits for
     * onCreate.
     */
    public ActiveMeeting7Activity() {
        // 顶部功能栏
        mBtnSnapshot = null; // 截屏按键
        mBtnExit = null; // 退出按键
        mDcTime = null; // 登录时间显示
        mTvMeetingName = null; // 会议名称
        mTvlost_pack = null; // 丢包率
        mBottomLayChat = null;
        menulayoutidLayout = null;
        mTvChat = null; // 聊天对象显示
        mPbVolumeIn = null; // 音量输入
        mPbVolumeOut = null; // 音量输出
        mCountOnline = null; // 在线人数

        // Every editor action returns true and is consumed, so the default IME handling never
        // runs. Only DONE hides the keyboard.
        editorActionListener = new TextView.OnEditorActionListener() // 监听编辑完成并隐藏键盘
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // getSystemService is called when the action arrives, not in the constructor,
                // because the activity has no context until it is attached.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        System.out.println("action done for number_content: " + v.getText());
                        break;

                    default:
                        break;
                }

                return true;
            }
        };

        m_isDecoder = true;
        m_imageViewspeak = null; // 发言
        m_imageViewchat = null; // 聊天
        m_imageViewwb = null; // 打开电子白板
        m_imageViewwb_layout = null; // 布局切换
        m_imageViewfenping = null; // 分屏
        m_imageViewsetting = null; // 设置
        m_hangup = null; // 挂断
        m_camara_change = null; // 切换摄像头
        imm_all_menu_video_controll = null; // 摄像头选择栏
        imm_all_menu_video_model = null;
        imm_all_menu_voicetospeak_text = null;
        m_imageViewattendees_text = null; // 文字参会
        all_menu_voicetospeak = true; // 是否语音转文字标志
        all_menu_electronic_hands = true; // 是否电子举手标志
        video_open_status = true; // 视频开启状态
        fenpingdlg = null;
        m_Meeting_GridView_Dlg = null;
        timer5 = null;
        timerbtn = null;
        timerbtn_click_down = 19;
        m_firstSpeakOpen = true;
        isShowEwbScr = false;
        timer13 = null;
        timer14 = null;
        time1 = 0L;
        time2 = 0L;
        nSum_voice = 0;
        nRecorderSum = 0;
        nRecordernvoice = 0;
        time3 = 0L;
        time4 = 0L;

        // 版本升级检查结果处理
        updateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    if (isNeedUpdate(getVersionCode())) {
                        showUpdataDialog();
                    }
                } else if (msg.what == 2) {
                    Log.i("ActiveMeeting", "弹出来升级对话框");
                    showUpdataDialog();
                } else if (msg.what == 3) {
                    Toast.makeText(getApplicationContext(), "当前为最新版本", Toast.LENGTH_SHORT).show();
                }
            }
        };

        info = null;
        versionname = null;
        lastInstallTime = 0L;
        m_curStreamIDIndex = 0;
        is_video_hd = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("ActiveMeeting", "onCreate");

        super.onCreate(savedInstanceState);
        m_isStopVideoStream = false;
        // The waiting layout stays on screen until the login screen closes and the meeting
        // continues.
        setContentView(R.layout.imm_waiting);

        m_nCurStreamID = -1;
        m_isExit = true;
        // These admin flags are static and outlive the activity, so they are reset on every
        // create. mbExpand is reset further down for the same reason.
        UserStatus.bIsAdmin = false;
        UserStatus.bIsAssistant = false;
        m_MySurfaceList = new ArrayList();
        m_StreamIDclsList = new ArrayList();
        m_ActiveMeeting7Activity = this;
        mbExpand = false;
        mStrRcvText = new String();
        versionName = "";
        rcvText = null;
        mRoomName = null;

        sendFileSrcID = 0;
        sendFileName = "";
        sendFileSize = 0;
        fileType = 0;

        mbServerUtf8 = false;

        // 加载配置信息
        configEntity = ConfigService.LoadConfig(this);
        // A configured maximum of 4 receive videos is lowered to 3. Any other value is used as it
        // is, and one pixel buffer is made for each.
        if (configEntity.max_rcvvideo == 4)
            m_RcvVideoMaxCount = 3;
        else
            m_RcvVideoMaxCount = configEntity.max_rcvvideo;

        mPixelVideoList = new ArrayList();
        for (int i = 0; i < m_RcvVideoMaxCount; i++) {

            PixelVideoCls pixelVideoCls = new PixelVideoCls();
            pixelVideoCls.bmpBufferVideo = null;
            // Each slot starts with a 2-byte array and no bitmap.
            pixelVideoCls.PixelVideo = new byte[2];
            mPixelVideoList.add(pixelVideoCls);
        }
        // isCanAvcEncoder is only set to true from API 16, the level that added MediaCodec. Below
        // that it keeps its earlier value.
        if (Build.VERSION.SDK_INT >= 16) {
            isCanAvcEncoder =true;
        }

        // 系统版本
        m_ActiveMeeting7Activity = this;
        mFlagAboveGingerbread2 = false;
        mFlagAboveGingerbread = false;

        m_StrIP = getLocalIpAddress();

        // 应用程序版本名
        strVersion = getVersionName();
        // The native library must be loaded before any native method is called, starting with
        // nativeSetDrawMode just below.
        System.loadLibrary("amProtocolJni_2.2");
        nativeSetDrawMode(1);
        if (Build.VERSION.SDK_INT >= 21) {
            nativeAndroidSDKINT(true);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 屏幕不锁屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 布局加载器
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 获得屏幕尺寸
        WindowManager windowManager = this.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // The screen size is read once here, so mParamSet is built for the orientation in effect
        // at creation.
        int displayWidth = display.getWidth();
        int displayHeight = display.getHeight();
        mParamSet = new LayoutParamSet(displayWidth, displayHeight, this);

        localHelper = new LocalHelper(this);
        // 设置存储目录

        mLocalFilePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "ActiveMeeting7/";
        versionName = getVersionName();
        Log.i("ActiveMeeting", mLocalFilePath);

        // Volume keys control the voice-call stream. That stream plays from the earpiece, so the
        // speaker is turned on unless a wired headset is plugged in.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL); // 默认输出声音类型
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (!am.isWiredHeadsetOn()) {
            // 播放器设置开启扬声器
            am.setSpeakerphoneOn(true);
        }

        // The headset receiver is registered before init() and the login screen, so plug changes
        // are seen from the start.
        registerHeadsetPlugReceiver();
        init();
        // 登录界面关闭后继续
        goLoginActivity();
    }
}
