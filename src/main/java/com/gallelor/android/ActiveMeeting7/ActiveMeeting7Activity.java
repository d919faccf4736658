package com.gallelor.android.ActiveMeeting7;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallelor.android.domain.ConfigEntity;
import com.gallelor.android.domain.UpdataInfo;
import com.gallelor.android.ewb.SurfaceEwb;
import com.gallelor.android.util.AlwaysMarqueeTextView;
import com.gallelor.android.util.LayoutParamSet;
import com.gallelor.android.util.MySurfaceCLS;
import com.gallelor.android.util.MyTimer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Timer;

/**
 * The activity itself is the touch and click listener. Every view registered with it shares one
 * onTouch and one onClick, and the handlers must tell views apart, for instance by the ID_ fields.
 */
public class ActiveMeeting7Activity extends Activity implements View.OnTouchListener,View.OnClickListener {
	SettingDialog m_settingDialog;
	public ActiveMeeting7Activity m_ActiveMeeting7Activity=null;
    public  boolean  isReleased; 
    public  boolean  isMoved;    
    public int mRawX;
    public int mRawY;
    
    LayoutInflater  inflater  =  null ;
    FrameLayout      mFrameMain = null;
    FrameLayout      mLayoutMain = null;
    FrameLayout      mLayoutTop = null;
    LinearLayout layout_bottom =null;
    public FrameLayout      mFrameTop = null;
    private  Button           mBtnNormal = null;
    public LayoutParamSet mParamSet = null;
	/**
	 * The screen limits and the decode limits both keep a 16:9 ratio: 1920/1080 and 1280/720 are
	 * each about 1.78.
	 */
	public static final int   MAX_SCREEN_WIDTH = 1920;
	public static final int   MAX_SCREEN_HEIGHT = 1080;
	public static final int TOUCH_SLOP = 20;
	
	/*通讯所需广播消息常量*/
	public final static int NOTIFY_SHOWROOMLIST = 101;//显示会议室列表  
	public final static int NOTIFY_LoginFailed = 102;//显示传送未验证 

	public final static int NOTIFY_LoginSuccess = 103;//显示登录成功广播 
	public final static int NOTIFY_LoginOutClear = 110;
    public static final int MODE_P2P = 1;
    public static final int MODE_MEETING = 2;
	public static final int RESULT_LoginSuccess = 21;     
	public final static int  IACTIVESIPPHONE = 23;
	private final static int REQ_LOGIN = 10;
	private final static int REQ_SNAPSHOT = 11;
	private final static int REQ_SETTING = 12;
	private final static int REQ_INVITE = 13;
	private final static int REQ_CALLPHONE = 14;
	/**
	 * Menu IDs 11 to 14 reuse the numbers of the REQ_ request codes, and MENU_EXIT equals ALBUM_OK
	 * (15). Compare each only within its own set.
	 */
	private final static int MENU_LAYOUT = 11;
	private final static int MENU_LAYOUT_NORMAL = 1;
	private final static int MENU_LAYOUT_MYVIDFULL = 2;
	private final static int MENU_LAYOUT_EWBFULL = 3;
	private final static int MENU_LAYOUT_VIDDECFULL = 4;
	private final static int MENU_LAYOUT_VIDDECFULL2 = 5;
	private final static int MENU_OPENCAMERA = 12;
	private final static int MENU_CHAT_TEXT= 13;
	private final static int MENU_NOTEPAD = 14;
	private final static int MENU_EXIT = 15;
	
    public static final int MAX_VID_DECODE_WIDTH = 1280;
    public static final int MAX_VID_DECODE_HEIGHT = 720;
	
	/**
	 * This is computed once, when the class loads. The trailing slash lets a file name be appended
	 * directly, e.g. "note.txt" gives ".../ActiveMeeting7/note.txt".
	 */
	public static String mLocalFilePath = Environment.getExternalStorageDirectory()+"/ActiveMeeting7/";
    
	private final static float TARGET_HEAP_UTILIZATION = 0.75f;

	/**
	 * SCRS_ is a blank final, like the LS_ and ID_ fields below. Every constructor must assign
	 * each of them exactly once, or the class does not compile. They are not compile-time
	 * constants, so none can be a switch case label.
	 */
	private final int SCRS_NORMAL;
	private final int SCRS_MYVIDEO;
	private final int SCRS_DECVIDEO;
	private final int SCRS_DECVIDEO2;
	private int mScreenState;
	
	public final int LS_NORMAL;
	public final int LS_EWBFULL;
	public final int LS_MYVIDFULL;
	public final int LS_DECVIDFULL;
	public final int LS_DECVIDFULL2;
	public final int LS_TWOSCREENS;
	public final int LS_THREESCREENS;
	public final int LS_FOURSCREENS;
	public final int LS_SCREENINSCREEN;
	public int mLayoutState;
	public String imageFilePath;
	protected String mUserName;

	/**
	 * Static state like this lives as long as the process, not the activity. Values from an
	 * earlier session stay until they are reset.
	 */
	public static String m_roomid = "";
	public static boolean isAnonymous = false;
	public static boolean isLogined = false;

	public static int mode=MODE_MEETING;

	public static LocalHelper localHelper = null;	
	/**
	 * These are boxed Booleans. If null is ever assigned to one, any later test of it throws on
	 * unboxing.
	 */
	public static Boolean mFlagAboveGingerbread = false;
	public static Boolean mFlagAboveGingerbread2 = false;
	public static Boolean mFlagAboveGingerbread3 = false;
	
	public static VidEncWindow vidEncWnd = null;
    public static SurfaceEwb   surfaceEwb = null;
	static VidDecWindow1 screenDecWnd = null;

	
    /**
     * This is a static nested class, so it can be created without an activity instance. All four
     * values stay 0 until set.
     */
    public static class StreamIDCls
    {
       public int m_StreamID = 0;
       public int m_StreamWidth = 0;
       public int m_StreamHeight = 0;
       public int m_StreamnBandwidth = 0; 
    }
    
    /**
     * These static lists start null and must be created before the first add or read. Being
     * static, they are shared by every instance in the process and keep their contents after an
     * activity is destroyed.
     */
    public static ArrayList<StreamIDCls> m_StreamIDclsList;  
    public static ArrayList<MySurfaceCLS> m_MySurfaceList;
    
    /**
     * This is an inner class, not a static one. Every instance keeps a reference to its enclosing
     * activity and can only be created through one.
     */
    public class PixelVideoCls
    {
    	ByteBuffer bmpBufferVideo = null;
    	byte[] PixelVideo = null;    	
    }
    public static ArrayList<PixelVideoCls> mPixelVideoList;
    
    /**
     * The static handler can be reached without an activity reference. The instance field below is
     * a separate field, and the two need not hold the same object.
     */
    public static MainHandler mHandler = null;
    MainHandler mMainHandler = null;    
    
    static int  nErrorCode = 0;
	
    static AudioRecPlay  audio = null;
    
    /**
     * This is a fixed literal, not built from mLocalFilePath. Changing that directory leaves this
     * file where it is.
     */
    static String  mNotefilePath = "/mnt/sdcard/note.txt";
    
    public static Bitmap m_encodeViewBitmap = null;
    static  ByteBuffer   bmpBufferScreen = null;  //Android 屏幕
	static byte[] mPixelScreen = null;
    
    /**
     * The screen starts in web mode. These mode values are not final, so comparisons against them
     * only hold while nothing reassigns them.
     */
    static int   SCR_MODE_WEB = 0;
    static int   SCR_MODE_SCR = 1;
    static int   mCurScreenMode = SCR_MODE_WEB;

    public static UserStatus mUserStatus = null;
	public static ClassList mClassList = null;
	public static UserList mUserList = null;
	public static boolean mbServerUtf8 = false;
	public static boolean m_firstIsAdmin = false;
	public static int m_fontsize=0;
	public static boolean m_ShowLay_EwbScr = false;
	public static boolean m_ShowMyVideoCloseBtn = true;
	public static boolean m_ShowVideoInfo = false;
	public static int m_MaxRate = 64;
	
	public static int m_roomtype = 0;
	public static int m_ShowIndex0 = 0; //如果为1，表示第一个视频（当前引擎视频）在大窗口
	public static int m_nShowMyVideoImg = -1; //显示本地视频，-1表示没有，0表示全屏，1，2，3,4表示视频的几个小窗口       
	/**
	 * Nine, matching the nine decode view IDs from ID_DECODE to ID_DECODE9.
	 */
	public static int m_RcvVideoMaxCount = 9;
	public static String m_StrIP = "";
	public static String strVersion="";
	
	public static boolean isCanAvcEncoder = false;
	
	protected static final String TAG = "ActiveMeeting";
	private static boolean m_isStopVideoDoubleStream = false;
	private static boolean m_isStopVideoStream = false;
	public static  int nMouldWidth = 0; 	
	public static  int nMouldHeight = 0; 
	public static  int m_cx = 0; 	
	public static  int m_cy = 0; 	
	public static  int m_cw = 0; 	
	public static  int m_ch = 0; 	
	public static  int  max_video_id = 0;
	public static  int m_nCurStreamID = -1;
	public static  boolean m_isExit = true;
	
	private static Boolean mbExpand = false;		// 是否展开全屏
	
	public static boolean m_speak_btn_down=false;
	public static int  m_GetLOSTPACK = 0;
	public static boolean m_sticCanSpeak = true;//强制静音
	public static ImageView m_imageViewattendees = null;
	public static boolean is_speak_open = false;
	public static int m_ShowVideoIndex = 0 ;
	public static int g_fenping = 0;
	private static String rcvText = null;
	private static String mStrRcvText;
	public static String mRoomName = null;
	/**
	 * The rates start at -1, so a first reported value of 0 differs from the initial state. The
	 * sums start at 0 because they accumulate.
	 */
	private static int nUpLostRate = -1;
	private static int nUpRealLostRate = -1;
	private static int nUpRestoreLostRate = -1;
	private static int nDownLostRate = -1;
	private static int nDownRealLostRate = -1;
	private static int nDownRestoreLostRate = -1;
	private static int nUpLostRateSum = 0;
	private static int nDownLostRateSum = 0;

	private static String versionName;
	private static int sendFileSize = 0;
	private static int sendFileSrcID = 0;
	private static String sendFileName = null;
	private static int fileType;
	public static boolean isInput = false;
	public static boolean m_isonPauseLogin = false;
	
	public int m_sticImageBorder = 0;
    
	private RelativeLayout mRLaySelectLayout;
	private CheckBox mCheckBox_leftTop;
	private CheckBox mCheckBox_leftCenter;
	private CheckBox mCheckBox_leftBottom;
	private CheckBox mCheckBox_right;
	private int mSelectCount = 0;
	private PopupWindow mPopToolbar;
	private LinearLayout mLayToolbar;
	private FrameLayout mFlayToolBar;
	private ImageView mImageTool;
	/**
	 * These boxed Booleans start as null. Reading one in a condition before it is assigned throws
	 * NullPointerException on unboxing.
	 */
	private Boolean isFloatTool;
	private Boolean isShowToolBar;
	
	RelativeLayout laySnapshot;
	ImageView imageSnapshot;
	
	private View.OnClickListener snapshotListener;
    
    public boolean isDown;  
    public int mCounter;  
    public FrameLayout.LayoutParams params_floating;
   
    private CompoundButton.OnCheckedChangeListener stateChangedListener;

	private boolean bViewFloating = false;

    public boolean bFloating = false; 
    public View  viewPress;
    
    private View viewDes;
    private View mViewFloating;
    private FrameLayout frameSrc;
    private FrameLayout frameDes;
    
    boolean  m_isShowSpeak = false;
    
	 Handler timerHandler;
	        
	  /**
	   * Each java.util.Timer runs its tasks on its own background thread, so a task must not
	   * change views directly. A cancelled Timer cannot schedule again and must be replaced.
	   */
	  Timer timer1;  
	  Timer timer2;  
	  Timer timer3;  		
	  private long firClick;  
      private long secClick;  
      private long distanceTime;
      /**
       * This is a blank final like the ID_ fields, so it is fixed per instance once the
       * constructor sets it.
       */
      private final int    DOUBLE_CLICK_TIME; //双击判定时间
      private int          pressViewId; //记录触摸过的视图  

      public View _destSurfaceView;
      public View _curSurfaceView;

      public Runnable mLongPressRunnable;
	
     /*界面里有用到的视图的ID*/
	public final int ID_BUTTON_SEETING_MENU;
	public final int ID_BUTTON_QUIT_MENU;
	public final int ID_BUTTON_ADMIN_MODE;
	public final int ID_BUTTON_ORIENTATION;
	public final int ID_BUTTON_NORMAL;
	public final int ID_SCREEN;
	public final int ID_EWB;
	public final int ID_ENCODE;
	public final int ID_DECODE;
	public final int ID_DECODE2;
	public final int ID_DECODE3;
	public final int ID_DECODE4;
	public final int ID_DECODE5;
	public final int ID_DECODE6;
	public final int ID_DECODE7;
	public final int ID_DECODE8;
	public final int ID_DECODE9;
	public final int ID_EWBLAYOUT;
	public final int ID_DEFAULTLAYOUT;
	
	public final int ID_CLOSEVIDEO0;
	public final int ID_CLOSEVIDEO1;
	public final int ID_CLOSEVIDEO2;
	public final int ID_CLOSEVIDEO3;
	public final int ID_CLOSEVIDEO4;
	public final int ID_CLOSEVIDEO5;
	public final int ID_CLOSEVIDEO6;
	public final int ID_CLOSEVIDEO7;
	public final int ID_CLOSEVIDEO8;
	public final int ID_CLOSEVIDEO9;
	public final int ID_CLOSEVIDEO10;
	public final int ID_CLOSEVIDEO11;
	
	
	private SurfaceView screenView = null ;
	private EditText editFile;
	
	private View.OnClickListener expandListener;
	private View.OnClickListener sendTextListener;
	private View.OnClickListener saveNoteListener;
	private View.OnClickListener closeNoteListener;
	private TextView admin_textview;
	
	private Intent mIntent;
	LinearLayout m_settingLayout;
	private LinearLayout lay_EwbScr;
	private LinearLayout lay_DefaultScr;
	
	private int m_index = 0;
	private int m_indexup = 0;
	
	private ImageView mButton_cancelScreen;
	private ImageView mButton_disScreen;
	private ImageView mButton_inScreen;
	
	private int mLastMotionX;
	
	private int mLastMotionY;
	
	private LinearLayout lay_chatText;
	
	private WebView web_chat;
	
	private  TextView m_lost_pack_1 =null; // 丢包率
	private  TextView m_lost_pack_2 =null; // 丢包率
	
	private EditText mChatInput;
	private Button mBtnSendText;
	private  LinearLayout lay_Notepad;
	private Button mBtnLoad;
	private Button mBtnSave;
	private Button mBtnClose;
	private EditText mEditNote;
	private Boolean mbNoting;
	private PendingIntent mPendingIntent;
	private Notification mNotification;
	private NotificationManager mNotificationManager; 
    public LinearLayout lay_Menu_Btn;
    private CheckBox check_userlist_bottom; 
    public CheckBox check_video_bottom;
    
    private ImageView mBtnUserList;
    private ImageView mBtnSound;
    private ImageView mBtnHandup;
    private ImageView mBtnLayout;
    private ImageView mBtnSetting;
    private ImageView mBtnChatText;
    private ImageView mBtnNotepad;
    private ImageView mBtnSnapshot;
	private  ImageView mBtnExit;
        
    private MyTimer mDcTime;
    private TextView mTvMeetingName;
    private TextView mTvlost_pack;
    AlwaysMarqueeTextView m_AlwaysMarqueeTextView;
    
    private LinearLayout mBottomLayChat;
    private LinearLayout menulayoutidLayout;
    private TextView mTvChat;
    private ProgressBar mPbVolumeIn;
    private ProgressBar mPbVolumeOut;
    public TextView mCountOnline;
    public TextView.OnEditorActionListener editorActionListener;
    public boolean m_isDecoder = false;
	public ImageView m_imageViewspeak = null;
	public ImageView m_imageViewchat = null;
	public ImageView m_imageViewwb = null;
	public LinearLayout m_imageViewwb_layout = null;
	
	public ImageView m_imageViewfenping = null;
	public ImageView m_imageViewsetting = null;
	public ImageView m_hangup = null;
	public ImageView m_camara_change = null;
	public ImageView imm_all_menu_video_controll = null;
	public ImageView imm_all_menu_video_model = null;
	
    public LinearLayout  imm_all_menu_voicetospeak_layout ;
    public LinearLayout  imm_all_menu_hangup_layout ;
    public LinearLayout  imm_all_menu_camara_change_layout ;
    public LinearLayout  imm_all_menu_video_controll_layout ;
    TextView   imm_all_menu_video_controll_text ;
    public LinearLayout  imm_all_menu_video_model_layout ;
    TextView   imm_all_menu_video_model_text ;
    public LinearLayout  imm_all_menu_attendees_layout ;
    public LinearLayout  imm_all_menu_setting_layout ;
    public LinearLayout  imm_all_menu_fenping_layout ;
    TextView imm_all_menu_voicetospeak_text;
    TextView m_imageViewattendees_text;
    public ConfigEntity configEntity;
    UDPServer udpServer;
    public boolean all_menu_voicetospeak = false;
    public boolean all_menu_electronic_hands  = false;
    public boolean video_open_status = false;
    
    Dialog fenpingdlg;
    Meeting_GridView_Dlg m_Meeting_GridView_Dlg;
    
    private ProgressDialog pd;
    private AudioManager am;
    Timer timer5;
    
    Timer timerbtn; //按钮延时显示线程
    final int timerbtn_click_down;//按一次显示麦克风的时间
    boolean m_firstSpeakOpen;
    private HeadsetPlugReceiver headsetPlugReceiver;
	
	public boolean isShowEwbScr = false;
	
	public static final int ALBUM_OK = 15;
     /**
      * The CNTS_ codes are static but not final. Any code can reassign them, and they cannot be
      * case labels in a switch. Each value must stay distinct within the set so one code names one
      * event.
      */
     public static int CNTS_LoginFailed   =  1; 
	 public static int CNTS_LoginInit =  2;
	 public static int CNTS_UserLogin =  3; 
	 public static int CNTS_UserLogout        = 4;
	 public static int CNTS_UserStatus        = 5;  
	 public static int CNTS_StartVoice        = 6;
	 public static int CNTS_StopVoice         = 7;
	 public static int CNTS_EWBPage           = 8;
	 public static int CNTS_EWBFileDown       = 9;
	 public static int CNTS_ClassStatus       = 10;
	 public static int CNTS_HtmlText          = 11;
	 public static int CNTS_RoomList          = 12;
	 public static int CNTS_VideoCast         = 13;
	 public static int CNTS_USERLIST          = 14;
	 public static int CNTS_USER_OTHER_STATUS = 15;
	 public static int CNTS_RoomName          = 16;
	 public static int CNTS_ScreenCast        = 17;
	 public static int CNTS_KICKOUT           = 18;
     public static int CNTS_CALLPHONE                   = 19;  // 电话会议视频播放事件
     public static int CNTS_CALLPHONETIMEOUT            = 20;  // 电话会议连接超时
     public static int CNTS_CALLPHONEDOWNGKFAILURE      = 21;
     public static int CNT_SEND_FILE                    = 22;
     public static int CNTS_CALLPHONEGETGKFAILURE       = 23;
     public static int CNTS_CALLLOSTPACK                = 24;
     public static int CNTS_CALLLOSTPACK_INDEX          = 25;  
     public static int CNTS_CALLMYVIDEOLENGTH                     = 26;  
     public static int CNTS_CALLCALCVOLUME            = 27;  
     public static int CNTS_CNT_PopWinShow            = 28;  
     public static int CNTS_BandwidthChanged          = 35;
	 public static int CNTS_CombineStreamInfo         = 36;

Timer timer13;
Timer timer14; //按钮延时显示线程
public long  time1=0;
public long  time2=0;
int nSum_voice = 0;
int nRecorderSum = 0;
int nRecordernvoice = 0;
long time3=0,time4=0;

	public  Handler updateHandler;
	UpdataInfo info;
	String versionname;
	long lastInstallTime;
	int m_curStreamIDIndex = 0;//用于界面点击事件接收取得的按住的大艺视频的streamid
	boolean is_video_hd;
	
}
