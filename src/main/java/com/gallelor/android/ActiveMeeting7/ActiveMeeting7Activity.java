/*
 * Runs the meeting screen: onCreate loads the configuration and the native library, builds the
 * views and receive surfaces, starts UDP and audio, then waits for the result of Login1Activity.
 * Native callbacks parse little-endian payloads and post Bundles, named by a "CMD" string, to the
 * static mHandler. Its MainHandler handles frame and volume commands itself and passes the rest to
 * HandleStatusMessage on the UI thread. Every layout change ends in SetSurfaceIndex, which hides
 * all surfaces and then places the visible ones by mLayoutState, room type and open stream count.
 * Statics outlive the instance, so onDestroy runs exit once and then InitData to restore defaults.
 */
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
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebViewClient;
import android.widget.RemoteViews;
import android.widget.Toast;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.HttpUtil;
import com.gallelor.android.domain.ConfigService;
import com.gallelor.android.engine.DownLoadFileTask;
import com.gallelor.android.engine.UpdataInfoService;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;
import org.apache.http.conn.util.InetAddressUtils;

/**
 * The activity itself is the touch and click listener. Every view registered with it shares one
 * onTouch and one onClick, and the handlers must tell views apart, for instance by the ID_ fields.
 *
 * Meeting screen. It arranges the video surfaces, whiteboard and chat by mLayoutState and sends
 * commands to the static mHandler as Bundles with a "CMD" key.
 */
public class ActiveMeeting7Activity extends Activity implements View.OnTouchListener,View.OnClickListener {
	/**
	 * Created anew by each ShowSettingDialog call. The handler refreshes it with SetData1 or
	 * SetCurStream only while it is showing, and a freshly opened dialog runs SetData1 after show.
	 */
	SettingDialog m_settingDialog;
	/**
	 * Set to this in onCreate and cleared by InitData. Toasts in HandleStatusMessage,
	 * Setall_menu_fenping and IsHasNetwork use it as their Context, so it must be set before those
	 * run; it is null before onCreate and after InitData.
	 */
	public ActiveMeeting7Activity m_ActiveMeeting7Activity=null;
    /**
     * Read only by mLongPressRunnable. The press becomes a drag only if both isReleased and
     * isMoved are still false when the countdown ends.
     */
    public  boolean  isReleased; 
    public  boolean  isMoved;    
    /**
     * Raw touch coordinates; InitData resets both to -1, meaning no touch is recorded.
     */
    public int mRawX;
    public int mRawY;
    
    /**
     * Obtained in onCreate before init(). initUI, initToolbar, the snapshot overlay and the
     * dialogs all inflate through it, so it must be set before any of them run.
     */
    LayoutInflater  inflater  =  null ;
	// 主framelayout，包含Top层与下方的layoutMain层
    FrameLayout      mFrameMain = null;
	// 外层Layout
    FrameLayout      mLayoutMain = null;
	// Top层
    FrameLayout      mLayoutTop = null;
    // 按钮列表栏
	// 底部菜单栏
    LinearLayout layout_bottom =null;
    // 功能按钮栏
	// Top frameLayout
	// Top层大小可以改变，设此层
    public FrameLayout      mFrameTop = null;
	// 缩小按钮
    private  Button           mBtnNormal = null;
	// 屏幕尺寸设置
    public LayoutParamSet mParamSet = null;
	/**
	 * callbackScrData drops any screen-share frame wider than MAX_SCREEN_WIDTH or taller than
	 * MAX_SCREEN_HEIGHT. A 2560 by 1440 frame never reaches the handler; a 1920 by 1080 frame
	 * does.
	 */
	public static final int   MAX_SCREEN_WIDTH = 1920;
	public static final int   MAX_SCREEN_HEIGHT = 1080;
	public static final int TOUCH_SLOP = 20;
	
	/*通讯所需广播消息常量*/
	public final static int NOTIFY_SHOWROOMLIST = 101;//显示会议室列表  
	/**
	 * NOTIFY_ codes go as msg.what to Login1Activity.myHandler. 101 is sent on NotifyRoomList, 102
	 * on a failed login with the code under ERRORCODE, 103 on CNTS_LoginInit, and 110 from
	 * InitData during teardown.
	 */
	public final static int NOTIFY_LoginFailed = 102;//显示传送未验证 

	public final static int NOTIFY_LoginSuccess = 103;//显示登录成功广播 
	public final static int NOTIFY_LoginOutClear = 110;
    /**
     * In MODE_P2P backListener skips all panel unwinding and goes straight to the exit prompt, and
     * startWorkView hides the meeting-only toolbar buttons.
     */
    public static final int MODE_P2P = 1;
    public static final int MODE_MEETING = 2;
	public static final int RESULT_LoginSuccess = 21;     
	public final static int  IACTIVESIPPHONE = 23;
	/**
	 * Request codes for startActivityForResult; onActivityResult tells results apart by these,
	 * together with ALBUM_OK (15), which is declared further down.
	 */
	private final static int REQ_LOGIN = 10;
	private final static int REQ_SNAPSHOT = 11;
	private final static int REQ_SETTING = 12;
	private final static int REQ_INVITE = 13;
	private final static int REQ_CALLPHONE = 14;
	/**
	 * Menu item IDs handled in onMenuItemSelected. Some share values with the REQ_ codes, but each
	 * set is only compared within its own method.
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
	 * onCreate replaces this with a path joined by File.separator. Snapshots are written under it,
	 * the finished-download toast shows file names relative to it, and exit1 deletes the whole
	 * directory tree.
	 */
	public static String mLocalFilePath = Environment.getExternalStorageDirectory()+"/ActiveMeeting7/";
    
	private final static float TARGET_HEAP_UTILIZATION = 0.75f;
	/**
	 * Set when a snapshot is taken and read twice later: in onActivityResult to show a preview,
	 * and in snapshotListener to paste into the whiteboard. It must still hold the same path when
	 * the paste button is pressed.
	 */
	public String imageFilePath;
	protected String mUserName;

	public static String m_roomid = "";
	public static boolean isAnonymous = false;
	/**
	 * Set on the first LoginSuccess and cleared on ReLoginFailure, exit1 and InitData. The menu
	 * key, CMD_LAYOUT and headset receiver registration in onResume all require it.
	 */
	public static boolean isLogined = false;

	/**
	 * Read by backListener and startWorkView; nothing in this class assigns it after
	 * initialisation.
	 */
	public static int mode=MODE_MEETING;

	/**
	 * Created in onCreate. callbackStatus uses it to decode room names from server bytes, so it
	 * must exist before CNTS_RoomName is handled.
	 */
	public static LocalHelper localHelper = null;	
	/**
	 * These flags choose the renderer that initUI builds for receive slots. mFlagAboveGingerbread2
	 * gives a GLRenderer on a DrawGLSurfaceView, mFlagAboveGingerbread alone gives a VideoRender
	 * on a SurfaceView, and neither gives a VidDecWindow. onCreate clears both before init(), so
	 * that build takes the VidDecWindow branch.
	 */
	public static Boolean mFlagAboveGingerbread = false;
	public static Boolean mFlagAboveGingerbread2 = false;
	public static Boolean mFlagAboveGingerbread3 = false;
	
	// 本地图像采集
	/**
	 * video encode  
	 */
	public static VidEncWindow vidEncWnd = null;
    /**
     * The whiteboard view, which initUI creates inside lay_EwbScr. Native callbacks feed page data
     * and JPEG files into it directly. CNTS_EWBPage and CNTS_ScreenCast switch its visibility
     * against screenView.
     */
    public static SurfaceEwb   surfaceEwb = null;
	/**
	 * Draws screen-share frames into screenView. Its open state follows the CNTS_ScreenCast flag,
	 * and SetcallbackScrData copies each frame into its VideoBit bitmap.
	 */
	static VidDecWindow1 screenDecWnd = null;

	
    /**
     * This is a static nested class, so it can be created without an activity instance. All four
     * values stay 0 until set.
     */
	//合屏流信息
    public static class StreamIDCls
    {
       /**
        * Filled from each CNTS_CombineStreamInfo record: four little-endian ints in this order
        * (id, width, height, bandwidth), 16 bytes per record.
        */
       public int m_StreamID = 0;
       public int m_StreamWidth = 0;
       public int m_StreamHeight = 0;
       public int m_StreamnBandwidth = 0; 
    }
    
    /**
     * Cleared and refilled on every CNTS_CombineStreamInfo. ChangeVideoModel cycles
     * m_curStreamIDIndex through it, and OpenCloseAllVideo offers the model button only when it
     * holds more than one stream.
     */
    public static ArrayList<StreamIDCls> m_StreamIDclsList;  
	/**
	 * Entry 0 is the local video and entries 1..m_RcvVideoMaxCount are remote streams. The layout
	 * loops therefore need at least m_RcvVideoMaxCount + 1 entries (10 by default).
	 * Slot 0 takes the CNTS_CALLMYVIDEOLENGTH counts, and decoder index n uses slot n+1.
	 */
    public static ArrayList<MySurfaceCLS> m_MySurfaceList;
    
    /**
     * Per-decoder frame buffer. bmpBufferVideo wraps PixelVideo: native code fills the array
     * registered through nativeSetVideoBuffer, and SetcallbackVideoData copies it into the window
     * bitmap through the buffer. The two-byte starting array never matches sizeX * sizeY * 2 for a
     * frame larger than one pixel, so the first real frame always triggers allocation.
     */
    public class PixelVideoCls
    {
    	ByteBuffer bmpBufferVideo = null;
    	byte[] PixelVideo = null;    	
    }
    /**
     * Indexed by decoder index 0 .. m_RcvVideoMaxCount - 1, one below the matching m_MySurfaceList
     * slot. onCreate sizes it before any surface exists.
     */
    public static ArrayList<PixelVideoCls> mPixelVideoList;
    
    /**
     * The static handler can be reached without an activity reference. The instance field below is
     * a separate field, and the two need not hold the same object.
     * Must be assigned before status callbacks arrive, since most branches post to it directly.
     */
    public static MainHandler mHandler = null;
	//定时用
    MainHandler mMainHandler = null;    
    
    /**
     * Holds the first byte, sign-extended, of the last CNTS_LoginFailed payload received during a
     * meeting; it is only logged.
     */
    static int  nErrorCode = 0;
	
    /**
     * Built on a background thread started in init(), so it can still be null when the first
     * callbacks arrive. callbackVocData, speakStateChanged and exit1 check for null before using
     * it.
     */
    static AudioRecPlay  audio = null;
    
    /**
     * This is a fixed literal, not built from mLocalFilePath. Changing that directory leaves this
     * file where it is.
     * Default note path, replaced by whatever path is entered in the save dialog.
     */
    static String  mNotefilePath = "/mnt/sdcard/note.txt";
    
    public static Bitmap m_encodeViewBitmap = null;
    /**
     * bmpBufferScreen wraps mPixelScreen, so a copy through the buffer reads exactly the bytes
     * native code wrote into the array. Both are replaced together whenever the screen size
     * changes.
     */
    static  ByteBuffer   bmpBufferScreen = null;  //Android 屏幕
	static byte[] mPixelScreen = null;
    
    /**
     * mCurScreenMode records whether the whiteboard area shows the whiteboard (SCR_MODE_WEB) or a
     * screen share (SCR_MODE_SCR). The split layouts give that area a tile when m_ShowLay_EwbScr
     * is set and either whiteboard permission or screen mode holds.
     */
    static int   SCR_MODE_WEB = 0;
    static int   SCR_MODE_SCR = 1;
    static int   mCurScreenMode = SCR_MODE_WEB;

	//用户权限状态
    public static UserStatus mUserStatus = null;
	//房间权限状态
	public static ClassList mClassList = null;
	//用户列表
	public static UserList mUserList = null;
	public static boolean mbServerUtf8 = false;
	/**
	 * When true, SetVideoShow opens no remote video by itself.
	 */
	public static boolean m_firstIsAdmin = false;
	public static int m_fontsize=0;
	/**
	 * Toggled by the whiteboard menu button outside LS_EWBFULL. The three-, six- and nine-tile
	 * layouts give lay_EwbScr a tile only while it is true.
	 */
	public static boolean m_ShowLay_EwbScr = false;
	/**
	 * When false, the local video gets no tile in any layout. It is cleared after the user
	 * confirms closing their own video and set back to true by InitData.
	 */
	public static boolean m_ShowMyVideoCloseBtn = true;
	/**
	 * Copies configEntity.isShowVideoInfo after Notify_ChangeAudioAlgorithm and decides whether
	 * the per-slot info labels and the loss labels are visible.
	 */
	public static boolean m_ShowVideoInfo = false;
	/**
	 * Third int of the CNTS_LoginInit payload; InitData restores 64.
	 */
	public static int m_MaxRate = 64;
	
	/**
	 * 直播模式
	 */
	public static int m_roomtype = 0;
	public static int m_ShowIndex0 = 0; //如果为1，表示第一个视频（当前引擎视频）在大窗口
	public static int m_nShowMyVideoImg = -1; //显示本地视频，-1表示没有，0表示全屏，1，2，3,4表示视频的几个小窗口       
	/**
	 * Nine, matching the nine decode view IDs from ID_DECODE to ID_DECODE9.
	 * Sets how many receive slots initUI builds. Total surfaces are this plus one for the local
	 * camera.
	 * Receive slots excluding slot 0, so the surface list is sized m_RcvVideoMaxCount + 1.
	 */
	public static int m_RcvVideoMaxCount = 9;
	/**
	 * First non-loopback IPv4 address found at startup, or an empty string when there is none.
	 */
	public static String m_StrIP = "";
	public static String strVersion="";
	
	/**
	 * Set true on API 16 and above in onCreate; InitData does not reset it.
	 */
	public static boolean isCanAvcEncoder = false;
	
	protected static final String TAG = "ActiveMeeting";
	/**
	 * Follows bStart of the last isDshare channel event in SetCNTS_VideoCast2. While true,
	 * LS_EWBFULL shows that stream through Setlay_DShare instead of the whiteboard.
	 */
	private static boolean m_isStopVideoDoubleStream = false;
	/**
	 * Set when this user's own isDshare stream starts. The run-course, DisableSpeaker and
	 * admin-mode paths each call nativeStopContentStream and clear it, so the stop is sent at most
	 * once per start.
	 */
	private static boolean m_isStopVideoStream = false;
	/**
	 * Template size and local-video rectangle read from the own-video record of
	 * CNTS_CNT_PopWinShow. SetMyVideoLayout maps m_cx, m_cy, m_cw and m_ch into screen
	 * coordinates.
	 */
	public static  int nMouldWidth = 0; 	
	public static  int nMouldHeight = 0; 
	public static  int m_cx = 0; 	
	public static  int m_cy = 0; 	
	public static  int m_cw = 0; 	
	public static  int m_ch = 0; 	
	/**
	 * ID of the view last pressed in onTouch. SetSurfaceIndex sets it back to 0 when no surface
	 * carries that ID any more.
	 */
	public static  int  max_video_id = 0;
	/**
	 * -1 means no combined-stream info has arrived yet. SetVideoModel returns at once in that
	 * case, and ChangeVideoModel sends nothing.
	 */
	public static  int m_nCurStreamID = -1;
	//退出标志
	//是否退出整个应用程序，注意当切换前台后，这个属性需要及时更新。
	public static  boolean m_isExit = true;
	
	// 是否已展开聊天面板
	private static Boolean mbExpand = false;		// 是否展开全屏
	
	public static boolean m_speak_btn_down=false;
	/**
	 * Counts loss reports in the current window of SendCNTS_CALLLOSTPACK. Values 0 to 4
	 * accumulate; 5 triggers the average display and a reset.
	 */
	public static int  m_GetLOSTPACK = 0;
	public static boolean m_sticCanSpeak = true;//强制静音
	public static ImageView m_imageViewattendees = null;
	/**
	 * Tracks whether voice is on. SpeakOpen and SpeakClose post OpenCloseVoice only when the
	 * wanted state differs from it, so repeated calls do not toggle voice twice.
	 */
	public static boolean is_speak_open = false;
	public static int m_ShowVideoIndex = 0 ;
	////////---全屏长按手势  end------//////
	public static int g_fenping = 0;
	/**
	 * Latest chat message as received HTML. NotifyWebChat shows it in the preview line while the
	 * panel is collapsed, then clears it so the same message is not shown again.
	 */
	private static String rcvText = null;
	// 更新文本（聊天）消息
	private static String mStrRcvText;
	/**
	 * Room name from the login result or from CNTS_RoomName; NotifyRoomName copies it into the
	 * meeting name view.
	 */
	public static String mRoomName = null;
	/**
	 * Rates from the last CNTS_CALLLOSTPACK report, -1 until one arrives. Only the two Real values
	 * feed the displayed sums.
	 */
	private static int nUpLostRate = -1;
	private static int nUpRealLostRate = -1;
	private static int nUpRestoreLostRate = -1;
	private static int nDownLostRate = -1;
	private static int nDownRealLostRate = -1;
	private static int nDownRestoreLostRate = -1;
	/**
	 * Sums of five real loss rates; they are divided by 5 for display and reset after each
	 * display.
	 */
	private static int nUpLostRateSum = 0;
	private static int nDownLostRateSum = 0;

	private static String versionName;
	/**
	 * File offer fields from CNT_SEND_FILE: sender ID, name, size and type. showRcvFileDialog
	 * displays them, and its receive button passes sendFileName and fileType to
	 * nativeDownloadFile.
	 */
	private static int sendFileSize = 0;
	private static int sendFileSrcID = 0;
	private static String sendFileName = null;
	private static int fileType;
	/**
	 * Set true on CNTS_LoginInit. SetFixScreens declares a local variable with the same name,
	 * which hides this field inside that method.
	 */
	public static boolean isInput = false;
	/**
	 * True between onPause unregistering the headset receiver and the next onResume.
	 */
	public static boolean m_isonPauseLogin = false;
	
	/** 四边的边界值 */
	public int m_sticImageBorder = 0;
    
	/**
	 * Alternate layout chooser; backListener removes it when it is attached to mFrameTop.
	 */
	private RelativeLayout mRLaySelectLayout;
	private CheckBox mCheckBox_leftTop;
	private CheckBox mCheckBox_leftCenter;
	private CheckBox mCheckBox_leftBottom;
	private CheckBox mCheckBox_right;
	private int mSelectCount = 0;
    // 工具栏
	private PopupWindow mPopToolbar;
	/**
	 * Inflated in initToolbar. showToolbar adds it to mFrameTop, and a tap on its background
	 * removes it.
	 */
	private LinearLayout mLayToolbar;
	/*
	 * ToolBar
	 */
	private FrameLayout mFlayToolBar;
	private ImageView mImageTool;
	
    // 截图贴入电子白板
	RelativeLayout laySnapshot;
	/**
	 * The snapshot overlay and its preview are inflated once, on the first snapshot result, and
	 * then reused. snapshotListener removes the overlay whichever button is pressed.
	 */
	ImageView imageSnapshot;
    
    // 是否按住
    public boolean isDown;  
    // 第一次按下连续点击生效的计数器
	////////--全屏长按手势  start-----///////
    public int mCounter;  
    public FrameLayout.LayoutParams params_floating;

	private boolean bViewFloating = false;

    /**
     * Set by startDragView to true for any pressed surface except the local video.
     */
    public boolean bFloating = false; 
    /**
     * Surface under the current press. dropView compares it with the drop target and clears it on
     * every path; showCameraChange requires it to be non-null.
     */
    public View  viewPress;
    
    private View viewDes;
    private View mViewFloating;
    private FrameLayout frameSrc;
    private FrameLayout frameDes;
    
    boolean  m_isShowSpeak = false;
	        
	  /**
	   * timer1 hides the camera switch button 3 s after showCameraChange. InitData cancels all
	   * three timers.
	   */
	  Timer timer1;  
	  Timer timer2;  
	  Timer timer3;  		
	  private long firClick;  
      private long secClick;  
      private long distanceTime;
      private int          pressViewId; //记录触摸过的视图  

      public View _destSurfaceView;
      public View _curSurfaceView;

      /**
       * Decrements mCounter on each run, so code that posts it repeatedly must first set mCounter
       * to the number of runs wanted before a drag starts.
       */
      public Runnable mLongPressRunnable;
	
	
	/**
	 * Target surface of screenDecWnd; it is shown instead of surfaceEwb while a screen share is
	 * on.
	 */
	private SurfaceView screenView = null ;
	private EditText editFile;
	private TextView admin_textview;
	
	private Intent mIntent;
	LinearLayout m_settingLayout;
	// 右下角文本chat view
	//增加截屏显示
	private LinearLayout lay_EwbScr;
	/**
	 * Background shown only when all video is closed. layoutVideoCliseScreen gives it fpm_EwbScr,
	 * and SetSurfaceIndex shrinks it whenever video is on.
	 */
	private LinearLayout lay_DefaultScr;
	
	private ImageView mButton_cancelScreen;
	private ImageView mButton_disScreen;
	private ImageView mButton_inScreen;
	
	private int mLastMotionX;
	
	private int mLastMotionY;
	
	/**
	 * Chat panel holding the web history, the input box and the send button; expandChatView shows
	 * and hides it.
	 */
	private LinearLayout lay_chatText;
	
	// 聊天网页
	private WebView web_chat;
	
	// 丢包率 2行
	private  TextView m_lost_pack_1 =null; // 丢包率
	private  TextView m_lost_pack_2 =null; // 丢包率
	
	// 聊天输入框
	private EditText mChatInput;
	// 发送聊天消息按钮
	private Button mBtnSendText;
	// 显示note的view
	private  LinearLayout lay_Notepad;
	/**
	 * Notepad buttons. saveNoteListener sends the load button to loadNote and any other button it
	 * is set on to saveNote.
	 */
	private Button mBtnLoad;
	private Button mBtnSave;
	private Button mBtnClose;
	private EditText mEditNote;
	/**
	 * Notification parts built in initNotification; the pending intent reopens this activity.
	 */
	private PendingIntent mPendingIntent;
	private Notification mNotification;
	private NotificationManager mNotificationManager; 
    // 底部功能栏
	// 音频视频按钮
    public LinearLayout lay_Menu_Btn;
    private CheckBox check_userlist_bottom; 
    /**
     * Reflects whether the camera is on. The snapshot flow unchecks it and posts OPEN_CLOSE_VIDEO
     * before starting the camera app, then checks it and posts again when the result arrives.
     */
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
        
    /**
     * Online-time view inside the bottom bar; InitData stops it before dropping the reference.
     */
    private MyTimer mDcTime;
    private TextView mTvMeetingName;
	// 丢包率
    private TextView mTvlost_pack;
    /**
     * The same view as mTvMeetingName, looked up a second time from imm_meeting_name.
     */
    AlwaysMarqueeTextView m_AlwaysMarqueeTextView;
    
	// 聊天外层view
    private LinearLayout mBottomLayChat;
    /**
     * Bar container into which initLayout moves lay_Menu_Btn.
     */
    private LinearLayout menulayoutidLayout;
	// 聊天按钮
    private TextView mTvChat;
	// 音量显示
	/**
	 * 音频采集视频相框
	 */
    private ProgressBar mPbVolumeIn;
    /**
     * mPbVolumeIn shows PlayVolumeData and mPbVolumeOut shows RecorderVolumeData, both capped at
     * 100.
     */
    private ProgressBar mPbVolumeOut;
    public TextView mCountOnline;
    public TextView.OnEditorActionListener editorActionListener;
    /**
     * True until noDecoderCastVideoall first switches every decode window to software decoding,
     * which makes that switch happen only once.
     */
    public boolean m_isDecoder = false;
	public ImageView m_imageViewspeak = null;
	public ImageView m_imageViewchat = null;
	// 文字电子白板按钮
	public ImageView m_imageViewwb = null;
	/**
	 * SetSurfaceIndex hides it in rooms whose m_roomtype is not 0.
	 */
	public LinearLayout m_imageViewwb_layout = null;
	
	public ImageView m_imageViewfenping = null;
	public ImageView m_imageViewsetting = null;
	public ImageView m_hangup = null;
	public ImageView m_camara_change = null;
	/**
	 * Video control button; OpenCloseAllVideo swaps its icon and text on each toggle.
	 */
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
    /**
     * Loaded in onCreate and onResume, saved in onPause. max_rcvvideo sets m_RcvVideoMaxCount and
     * isShowVideoInfo sets label visibility; Notify_ChangeAudioAlgorithm replaces the whole
     * object.
     */
    public ConfigEntity configEntity;
    /**
     * Created and started once in init(); exit1 ends it and drops the reference.
     */
    UDPServer udpServer;
    /**
     * speakStateChanged reads this to choose a direction: true starts voice, false stops it. The
     * method flips it afterwards, but only when mUserStatus exists.
     */
    public boolean all_menu_voicetospeak = false;
	// 电子举手
    public boolean all_menu_electronic_hands  = false;
    /**
     * True while video is shown. When false, SetSurfaceIndex runs layoutVideoCliseScreen, which
     * closes every remote stream and the local camera.
     */
    public boolean video_open_status = false;
    
	/////分屏对话框
    Dialog fenpingdlg;
    /**
     * Attendee dialog from showPopUpList. updateUserList refreshes it only while it is showing,
     * and goInviteActivityInputActivity dismisses it.
     */
    Meeting_GridView_Dlg m_Meeting_GridView_Dlg;
    
    /**
     * Progress dialog for the update download. DownLoadFileThreadTask passes it to
     * DownLoadFileTask and dismisses it whether the download succeeds or fails.
     */
    private ProgressDialog pd;
    private AudioManager am;
    /**
     * Hides the bottom bar. Each showReturnMenuBtn call replaces it with a new 8 s timer, so the
     * bar stays up 8 s after the last interaction.
     */
    Timer timer5;
    
    Timer timerbtn; //按钮延时显示线程
    /**
     * Holds 19, the same value that ShowImageBtnClick sends as msg.what.
     */
    final int timerbtn_click_down;//按一次显示麦克风的时间
    boolean m_firstSpeakOpen;
    /**
     * Registered in onCreate, and in onResume when logged in; unregistered in onPause when logged
     * in, and in exit1. It is set to null after each unregister, so onPause skips a receiver that
     * is already gone.
     */
    private HeadsetPlugReceiver headsetPlugReceiver;
	
	public boolean isShowEwbScr = false;
	
	/**
	 * Request code for the album picker. Its result goes to the handler as handler_ALBUM_OK, with
	 * the Intent in msg.obj.
	 */
	public static final int ALBUM_OK = 15;
     /**
      * The CNTS_ codes are static but not final. Any code can reassign them, and they cannot be
      * case labels in a switch. Each value must stay distinct within the set so one code names one
      * event.
      * Status codes are matched against the status argument of callbackStatus. The values are not
      * contiguous, and 149 is matched as a literal.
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

/**
 * timer13 ends voice sending after the delay passed to SetTimer13; timer14 posts message 14, which
 * timerHandler has no case for.
 */
Timer timer13;
Timer timer14; //按钮延时显示线程
/**
 * Reset to zero, together with nSum_voice, by timer13's message.
 */
public long  time1=0;
public long  time2=0;
int nSum_voice = 0;
int nRecorderSum = 0;
int nRecordernvoice = 0;
long time3=0,time4=0;

	/**
	 * Created in the constructor, so it binds to the looper of the thread that constructs the
	 * activity. CheckRunnable posts 2 or 3 to it from its own thread once the update check is
	 * done.
	 */
	public  Handler updateHandler;
	/*
	 * 检车到服务器获取最新版本信息
	 */
	UpdataInfo info;
	String versionname;
	long lastInstallTime;
	/**
	 * Position of m_nCurStreamID in m_StreamIDclsList; ChangeVideoModel advances it modulo the
	 * list size.
	 */
	int m_curStreamIDIndex = 0;//用于界面点击事件接收取得的按住的大艺视频的streamid
	/**
	 * Starts true and flips on each ChangeVideoModel step; the button always shows the mode that
	 * the next press switches to.
	 */
	boolean is_video_hd;
	

    /**
     * Only LS_NORMAL, LS_EWBFULL and LS_TWOSCREENS are assigned in this class. For any other value
     * SetSurfaceIndex hides everything and places nothing, unless the slot count is 6 or 9.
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
     * mScreenState is only ever reset to SCRS_NORMAL, in InitData.
     */
    private final int SCRS_NORMAL = 0;
    private final int SCRS_MYVIDEO = 1;
    private final int SCRS_DECVIDEO = 2;
    private final int SCRS_DECVIDEO2 = 3;
    private int mScreenState = SCRS_NORMAL;
    private Boolean isFloatTool = true; // 是否悬浮
    private Boolean isShowToolBar = false; // 是否显示

    /**
     * Every snapshot button first removes the overlay. Only the whiteboard button goes on to load
     * imageFilePath and paste it into surfaceEwb, scaled to fit the whiteboard background.
     */
    private OnClickListener snapshotListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mFrameTop.removeView(laySnapshot);
            int id = v.getId();
            if (id == R.id.imm_button_snapshot_ewb) {
                int dw = surfaceEwb.mBkgSizeX;
                int dh = surfaceEwb.mBkgSizeY;

                Bitmap bmp = null;

                BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                // With inJustDecodeBounds set, this pass reads only the size into outWidth and
                // outHeight, and bmp stays null.
                bmpFactoryOptions.inJustDecodeBounds = true;
                bmp = BitmapFactory.decodeFile(imageFilePath, bmpFactoryOptions);

                // Taking the smaller ratio keeps the whole photo inside the whiteboard. For a 1024
                // by 768 background and a 3264 by 2448 photo both ratios are about 0.314, so the
                // photo comes out at about 1024 by 768.
                float heightRatio = (float) dh / (float) bmpFactoryOptions.outHeight;
                float widthRatio = (float) dw / (float) bmpFactoryOptions.outWidth;
                float scale = heightRatio < widthRatio ? heightRatio : widthRatio;

                bmpFactoryOptions.inJustDecodeBounds = false;
                // RGB_565 uses half the memory of ARGB_8888 for the full decode.
                bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                bmp = BitmapFactory.decodeFile(imageFilePath, bmpFactoryOptions);
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                // createBitmap applies the matrix, giving a new bitmap whose width and height are
                // multiplied by scale.
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);

                surfaceEwb.pasteBmp(bmp);
            }
        }
    };

    /**
     * Only the hand checkbox acts here: checked sends SetHandup(1) and unchecked sends
     * SetHandup(0). Neither is sent when mUserStatus is null.
     */
    private CompoundButton.OnCheckedChangeListener stateChangedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton v, boolean isChecked) {
            int id = v.getId();
            if (id == R.id.imm_checkUserList) {

            } else if (id == R.id.imm_checkHand) {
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

    /**
     * Timer tasks run on timer threads, so they post what codes here and the view changes happen
     * on this handler's thread. Each case also cancels and clears the timer that fired.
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
                        // SetSurfaceIndex runs again after the bar hides, placing the surfaces
                        // against the current screen size.
                        SetSurfaceIndex();
                        if (timer5 != null) {
                            timer5.cancel();
                            timer5 = null;
                        }
                    }
                    break;
                case 19:
                    // Case 19 arrives 100 ms after ShowImageBtnClick. It cancels both the button
                    // timer and the bottom bar timer, so the bar no longer hides by itself.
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
                    // Case 13 stops voice sending and clears the timing counters, so the next
                    // measurement starts from zero.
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
    private final int DOUBLE_CLICK_TIME = 500; // 双击间隔
    // 聊天编辑栏
    private OnClickListener expandListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            expandChatView(!mbExpand);
        }
    };

    /**
     * Send button handler; the IME send action set up in initUI calls the same sendText.
     */
    private OnClickListener sendTextListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            sendText();
        }
    };

    /**
     * Shared by the load and save buttons; any view whose id differs from mBtnLoad's is treated as
     * a save.
     */
    private OnClickListener saveNoteListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == mBtnLoad.getId()) {
                loadNote(); // 加载
            } else {
                saveNote(); // 保存
            }
        }
    };

    /**
     * Clears mbNoting before hiding, so the menu toggle and the back key both see the notepad as
     * closed.
     */
    private OnClickListener closeNoteListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mbNoting = false;
            showNotepad(mbNoting);
        }
    };

    // 功能按钮选取菜单栏
     /*界面里有用到的视图的ID*/
    public final int ID_BUTTON_SEETING_MENU = 1260;// 所有选择栏ID
    /**
     * IDs from 1260 to 1263 are given to views with setId. onClick matches ID_BUTTON_SEETING_MENU
     * and ID_BUTTON_ORIENTATION, so none of them may equal an R.id value.
     */
    public final int ID_BUTTON_QUIT_MENU = 1261; // 退出按钮
    public final int ID_BUTTON_ADMIN_MODE = 1263; // 管理模式
    public final int ID_BUTTON_ORIENTATION = 1262; // 屏幕横竖屏切换

    // 主窗口布局元素ID
    public final int ID_BUTTON_NORMAL = 1201;

    /**
     * IDs set on views with setId. Receive surfaces get ID_ENCODE plus their slot, so slot 0 is
     * 1003, slot 1 is 1004 (ID_DECODE) and slot 9 is 1012 (ID_DECODE9). onTouch and max_video_id
     * depend on that mapping.
     */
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
    /**
     * onClick handles ID_CLOSEVIDEO1 to 3, 10 and 11. IDs 1 to 3 toggle the stream in the slot of
     * the same number.
     */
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
    private int m_index = -1;
    private int m_indexup = -1;
    /**
     * True while the notepad is shown; the toolbar, the menu and the back key flip it before
     * calling showNotepad.
     */
    private Boolean mbNoting = false;

    /**
     * Runs before onCreate, so only plain fields are set here. The listener and the handler
     * created below use a Context only inside their callbacks.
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

        // Hides the soft keyboard on the done action. It returns true for every action, so an
        // editor using it never passes any action on.
        editorActionListener = new TextView.OnEditorActionListener() // 监听编辑完成并隐藏键盘
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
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
        all_menu_electronic_hands = false; // 是否电子举手标志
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
                // what 1 runs the version check on this handler's thread and shows the dialog if
                // it is needed. 2 shows the dialog at once, and 3 reports that the installed
                // version is the latest.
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

    /**
     * The order matters. Statics left over from an earlier instance are reset first. The
     * configuration sets m_RcvVideoMaxCount before buffers are sized, and the native library loads
     * before any native call. inflater and mParamSet exist before init() builds the views, and the
     * login activity starts last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("ActiveMeeting", "onCreate");

        super.onCreate(savedInstanceState);
        // These statics keep their values from any earlier instance in the same process, so they
        // are reset before init() reads them.
        m_isStopVideoStream = false;
        setContentView(R.layout.imm_waiting);

        m_nCurStreamID = -1;
        m_isExit = true;
        UserStatus.bIsAdmin = false;
        UserStatus.bIsAssistant = false;
        // Fresh lists on each create. initUI fills m_MySurfaceList with m_RcvVideoMaxCount + 1
        // entries, and callbackStatus refills m_StreamIDclsList.
        m_MySurfaceList = new ArrayList();
        m_StreamIDclsList = new ArrayList();
        m_ActiveMeeting7Activity = this;
        mbExpand = false;
        mStrRcvText = new String();
        versionName = "";
        rcvText = null;
        mRoomName = null;

        // File offer fields are cleared, so an offer from an earlier session cannot be accepted
        // again.
        sendFileSrcID = 0;
        sendFileName = "";
        sendFileSize = 0;
        fileType = 0;

        mbServerUtf8 = false;

        // 加载配置信息
        configEntity = ConfigService.LoadConfig(this);
        // A configured count of 4 gives 3 receive slots, and any other value is used as it is. A
        // count of 6 gives 6 remote slots plus the local slot, 7 surfaces in all.
        if (configEntity.max_rcvvideo == 4)
            m_RcvVideoMaxCount = 3;
        else
            m_RcvVideoMaxCount = configEntity.max_rcvvideo;

        // One buffer pair per remote slot, with a two-byte placeholder that the first real frame
        // replaces.
        mPixelVideoList = new ArrayList();
        for (int i = 0; i < m_RcvVideoMaxCount; i++) {

            PixelVideoCls pixelVideoCls = new PixelVideoCls();
            pixelVideoCls.bmpBufferVideo = null;
            pixelVideoCls.PixelVideo = new byte[2];
            mPixelVideoList.add(pixelVideoCls);
        }
        // isCanAvcEncoder is set only from API 16 upward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            isCanAvcEncoder =true;
        }

        // 系统版本
        m_ActiveMeeting7Activity = this;
        mFlagAboveGingerbread2 = false;
        mFlagAboveGingerbread = false;

        m_StrIP = getLocalIpAddress();

        // 应用程序版本名
        strVersion = getVersionName();
        // The library must load before nativeSetDrawMode and every later native call, otherwise
        // those calls throw UnsatisfiedLinkError.
        System.loadLibrary("amProtocolJni_2.2");
        nativeSetDrawMode(1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            nativeAndroidSDKINT(true);
        }
        // Full screen and keep-screen-on keep the meeting visible and stop the device from locking
        // during a call.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 屏幕不锁屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 布局加载器
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 获得屏幕尺寸
        WindowManager windowManager = this.getWindowManager();
        // mParamSet is built from the current display size; SetSurfaceIndex rebuilds it on every
        // call so that rotations are picked up.
        Display display = windowManager.getDefaultDisplay();
        int displayWidth = display.getWidth();
        int displayHeight = display.getHeight();
        mParamSet = new LayoutParamSet(displayWidth, displayHeight, this);

        localHelper = new LocalHelper(this);
        // 设置存储目录

        mLocalFilePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "ActiveMeeting7/";
        versionName = getVersionName();
        Log.i("ActiveMeeting", mLocalFilePath);

        // Volume keys control the voice-call stream. The speaker is turned on only when no wired
        // headset is plugged in at start.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL); // 默认输出声音类型
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (!am.isWiredHeadsetOn()) {
            // 播放器设置开启扬声器
            am.setSpeakerphoneOn(true);
        }

        registerHeadsetPlugReceiver();
        // init() must run before goLoginActivity, because the login result and the callbacks it
        // triggers use the handler and the views that init() creates.
        init();
        // 登录界面关闭后继续
        goLoginActivity();
    }
	
	/**
	 * Walks interfaces and their addresses in enumeration order. It returns the first address that
	 * is not loopback and whose text form is IPv4, so IPv6 addresses are passed over. It returns
	 * an empty string when none is found or the enumeration throws SocketException.
	 */
	public static String getLocalIpAddress() {
		try {
			List<NetworkInterface> nilist = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (int i=0; i<nilist.size();i++){
				NetworkInterface ni = nilist.get(i);
				List<InetAddress> ialist = Collections.list(ni.getInetAddresses());
				for (int j=0; j<ialist.size();j++){
					InetAddress address = ialist.get(j);
					if (!address.isLoopbackAddress()) {
						String ipv4 = address.getHostAddress();
						if (InetAddressUtils.isIPv4Address(ipv4)) {
							return ipv4;
						}
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("ActiveMeeting", "ip 获取有问题");
		}
		return "";
	}
	/**
	 * Builds one block of text from TelephonyManager values and the build model and logs it;
	 * nothing is returned or stored.
	 */
	private void loadPhoneStatus(){
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		String info ="";
		info+="DeviceId(IMEI) = " + tm.getDeviceId()+"\n"; 
		info+="DeviceSoftwareVersion = " + tm.getDeviceSoftwareVersion()+"\n"; 
		info+="Line1Number = " + tm.getLine1Number()+"\n"; 
		info+="NetworkCountryIso = " + tm.getNetworkCountryIso()+"\n"; 
		info+="NetworkOperator = " + tm.getNetworkOperator()+"\n";
		info+="NetworkOperatorName = " + tm.getNetworkOperatorName()+"\n"; 
		info+="NetworkType = " + tm.getNetworkType()+"\n"; 
		info+="honeType = " + tm.getPhoneType()+"\n"; 
		info+="SimCountryIso = " + tm.getSimCountryIso()+"\n"; 
		info+="SimOperator = " + tm.getSimOperator()+"\n"; 
		info+="SimOperatorName = " + tm.getSimOperatorName()+"\n"; 
		info+="SimSerialNumber = " + tm.getSimSerialNumber()+"\n"; 
		info+="SimState = " + tm.getSimState()+"\n"; 
		info+="SubscriberId(IMSI) = " + tm.getSubscriberId()+"\n"; 
		info+="VoiceMailNumber = " + tm.getVoiceMailNumber()+"\n";

		info+= "\nMODE:"+android.os.Build.MODEL+", SDK:"+android.os.Build.VERSION.SDK+", RELEASE:"+android.os.Build.VERSION.RELEASE;
		Log.d("ActiveMeeting", info);
	}
	/**
	 * The handler is created and published as the static mHandler first, because every later step
	 * and every native callback posts through it. initUI must run before initToolbar, which hides
	 * imm_all_menu_setting_layout, a view looked up in initUI. initLayout then attaches what
	 * initUI built.
	 */
	public void init(){
		mMainHandler = new MainHandler(this);
		ActiveMeeting7Activity.mHandler = mMainHandler;

		// AudioRecPlay is built off the UI thread, so audio stays null until this thread has run.
		new Thread(new Runnable() {
			@Override
			public void run() {
				audio = new AudioRecPlay(ActiveMeeting7Activity.this);
			}
		}).start();

		// The check keeps an already running server if init() runs a second time.
		if (udpServer == null){
			udpServer = new UDPServer(this);
			udpServer.create();
			udpServer.start();
		}

		// Status, room list and user list objects are created here with this activity and reached
		// through the static fields.
		ActiveMeeting7Activity.mUserStatus = new UserStatus(this);
		ActiveMeeting7Activity.mClassList = new ClassList(this);
		ActiveMeeting7Activity.mUserList = new UserList(this);

		initUI();
		initToolbar();	//初始化工具栏
		initLayout();
		initNotification();
		// Each run decrements mCounter. The drag starts only when the count reaches zero while the
		// press is still down and has not moved.
		mLongPressRunnable = new Runnable() {
			@Override
			public void run() {
				mCounter--;
				if (mCounter <= 0 && !isReleased && !isMoved) {
					startDragView();
				}
			}
		};

		m_sticImageBorder=(int) getResources().getDimension(R.dimen.imm_edit_padding);

		// Built here and shown by the update dialog while the APK downloads.
		pd=new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载,请稍等...");
	}
		/**
		 * Passes the launch intent's data URI on to Login1Activity when there is one, then starts
		 * it for REQ_LOGIN. Cancelling the login exits the meeting in onActivityResult.
		 */
		private void goLoginActivity() {
			Intent intent = new Intent(ActiveMeeting7Activity.this, Login1Activity.class);
			Intent launchIntent = getIntent();
			String params = launchIntent.getDataString();
			if (params != null){
				intent.setData(Uri.parse(params));
			}
			startActivityForResult(intent, REQ_LOGIN);
		}
	
	/**
	 * Back and menu act only on the first key event, not on repeats. The back key is always
	 * consumed by backListener. The menu key returns isLogined, so it is not consumed before
	 * login. The D-pad keys show the bottom bar and then fall through to default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)  {
			flag = backListener(0);
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0)  {
			flag = isLogined;
			if (isLogined == true)
				showToolbar(true);
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
			//左 21
			showReturnMenuBtn1(true);
			flag = super.onKeyDown(keyCode, event);
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
			//上 19
			showReturnMenuBtn1(true);
			flag = super.onKeyDown(keyCode, event);
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
			//右 22
			showReturnMenuBtn1(true);
			flag = super.onKeyDown(keyCode, event);
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
			//下 20
			showReturnMenuBtn1(true);
			flag = super.onKeyDown(keyCode, event);
		}else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Each back press closes one layer, in a fixed order: settings panel, split dialog, layout
	 * chooser, notepad, chat, non-normal layout, toolbar. Only when none is open does it ask
	 * whether to exit; in MODE_P2P it asks at once. It always returns true, so the back key alone
	 * never finishes the activity.
	 */
	private Boolean backListener(int nTmp){
		if(mode != MODE_P2P){
			if(vidEncWnd != null && vidEncWnd.laySetting != null && mFrameTop.equals(vidEncWnd.laySetting.getParent())){
				mFrameTop.removeView(vidEncWnd.laySetting);
				return true;
			}else if(fenpingdlg != null && fenpingdlg.isShowing()){
				fenpingdlg.dismiss();
				return true;
			}else if(mRLaySelectLayout != null && mFrameTop.equals(mRLaySelectLayout.getParent())){ //备用布局
				mFrameTop.removeView(mRLaySelectLayout);
				return true;
			}else if((mbNoting) && (lay_Notepad!=null)){
				mbNoting = false;
				showNotepad(mbNoting);
				return true;
			}else if((mbExpand) && (lay_chatText!=null)){
				mbExpand = false;
				expandChatView(mbExpand);
				return true;
			}else if(mLayoutState != LS_NORMAL) {
				// Leaving a special layout resets the split cycle and posts CMD_LAYOUT, which runs
				// refreshUI through the handler.
				g_fenping = 0;
				Message msg = new Message();
				Bundle bundle = new Bundle();
				mLayoutState = LS_NORMAL;
				bundle.putString("CMD", "CMD_LAYOUT");
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				return true;
			}else if(mLayToolbar != null && mFrameTop.equals(mLayToolbar.getParent())){
				mFrameTop.removeView(mLayToolbar); //收起工具栏
				// With nTmp 0 (the back key), closing the toolbar is the whole action. With nTmp 1
				// (the exit button), it falls through to the exit prompt.
				if (nTmp == 0){ 
					return true;
				}
			}
		}
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.imm_prompt)) 
			.setMessage(getString(R.string.imm_exit_not1))
			.setPositiveButton(getString(R.string.imm_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					exit();
				}
			})
			.setNegativeButton(getString(R.string.imm_cancel1), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).show();
		
		return true; //true  返回不退出
	}

	/**
	 * m_isExit is true while the meeting runs. Clearing it before exit1 means teardown runs only
	 * once, whether it is reached from hangup, the dialog, kick-out or onDestroy, and every
	 * callback and handler that checks it stops at once.
	 */
	public void exit(){
		if (ActiveMeeting7Activity.m_isExit == true){
			ActiveMeeting7Activity.m_isExit = false;
			exit1();
		}
	}
	/**
	 * Teardown order is UDP server, audio, encoder compression, camera preview, native logout,
	 * notification, headset receiver and cache directory, then finish. Each group has its own try
	 * so one failure does not skip the others; receiver removal and directory deletion share one
	 * try.
	 */
	public void exit1(){

		try {
			if (udpServer != null) {
				udpServer.end();
				udpServer.ClearUDPServerData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			try {
				if (audio != null) {
					audio.end();
					audio.ClearAudioData();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (vidEncWnd != null && vidEncWnd.mEncoder != null) {
					vidEncWnd.mEncoder.StopVideoCompress();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try{
				if (vidEncWnd != null)
					vidEncWnd.StopPreview();
			} catch (Exception e){
				e.printStackTrace();
			}

			nativeLogoutServer();
			Log.i("ActiveMeeting","Am_nativeLogoutServer end();");
			udpServer = null;
			SurfaceEwb.mbDraw = false;
			try {
				dismissNotification();
				Log.i("ActiveMeeting","Am_nativeLogoutServer dismissNotification();");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				unregisterReceiver(headsetPlugReceiver);
				headsetPlugReceiver = null;
				File file = new File(mLocalFilePath);
				deleteFile(file);
				configEntity.isDeleteCache = false;
				Log.i("ActiveMeeting","Am_nativeLogoutServer deleteFile();");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		isLogined = false;
		Log.i("ActiveMeeting","Am_nativeLogoutServer finish start();");

		finish();
		Log.i("ActiveMeeting","Am_nativeLogoutServer finish end();");

	}

	
	public void InitData()
	{
		Log.i("ActiveMeeting", "Am_nativeLogoutServer InitData();");	
		
		try
		{
			if(mFlagAboveGingerbread2 && m_MySurfaceList != null) {
				for(int i = 1;i<m_MySurfaceList.size();i++){
					m_MySurfaceList.get(i).m_GLRenderer.SetClearGLRendererData();
				}
			}
			else if(!mFlagAboveGingerbread && m_MySurfaceList != null) {
				for(int i = 1;i<m_MySurfaceList.size();i++){				
					m_MySurfaceList.get(i).m_VidDecWindow.SetClearDecWindowData();
				}
			}
		}
		catch (Exception e) {

		}


		try {
			if (vidEncWnd != null)
				vidEncWnd.ClearEncData();
		} catch (Exception e) {

		}

		try {
			if (udpServer != null)
				udpServer.ClearUDPServerData();

		} catch (Exception e) {

		}

		try {
			if (audio != null)
				audio.ClearAudioData();

		} catch (Exception e) {

		}

		if (surfaceEwb != null)
			surfaceEwb.ClearSurfaceEwb();
		
		if(timer1!=null){
			timer1.cancel();
			timer1 = null;
		}
		if(timer2!=null){
			timer2.cancel();
			timer2 = null;
		}
		if(timer3!=null){
			timer3.cancel();
			timer3 = null;
		}
		
		if(timer5 != null){
			timer5.cancel();
			timer5 = null;
		}
		
		if(timer13 != null){
			timer13.cancel();
			timer13 = null;
		}
		
		
		UserStatus.bHandup = false;
		UserStatus.bIsAssistant = false;
		
		timerHandler = null;
		
		mLayoutState = LS_NORMAL;
		mScreenState = SCRS_NORMAL;
		
		
		isLogined = false;

		m_ShowLay_EwbScr = false;
		m_ShowMyVideoCloseBtn = true;
		m_ShowVideoInfo = false;
		
		m_roomtype = 0;
		m_ShowIndex0 = 0;
		m_nShowMyVideoImg = -1;
		m_StrIP	="";
		strVersion	="";
		
		isShowToolBar = false;
		m_sticImageBorder = 0;
		
		mbExpand = false;
		mStrRcvText  = "";
		versionName  = "";
		
		
		m_speak_btn_down = false;
		m_GetLOSTPACK = 0;
		m_sticCanSpeak = true;		

		m_imageViewattendees = null;
		m_ShowVideoIndex = 0;
		g_fenping = 0;
		
		
		
		nUpLostRate = -1;
		nUpRealLostRate = -1;
		nUpRestoreLostRate = -1;
		nDownLostRate = -1;
		nDownRealLostRate = -1;
		nDownRestoreLostRate = -1;
		nUpLostRateSum = 0;
		
		mRawX = -1;
		mRawY = -1;
		mLastMotionX = -1;
		mLastMotionY = -1;
		
		try{
			if(Login1Activity.myHandler != null){
				Message tmsg = new Message();
				tmsg.what = NOTIFY_LoginOutClear;
				Login1Activity.myHandler.sendMessage(tmsg);
				
				Login1Activity.myHandler = null;
			}
		}
		catch(Exception e){
		}		

		
		m_isDecoder = true;
		 m_ActiveMeeting7Activity = null;
		 mMainHandler = null;
		 m_roomid = "";
		 isAnonymous = false;
		
		m_ActiveMeeting7Activity = null;

		mPixelVideoList = null;

		mPixelScreen = null;

		mHandler = null;

		bmpBufferScreen = null;

		isLogined = false;

		configEntity = null;

		inflater = null;

		mFrameMain = null;
		mLayoutMain = null;
		mLayoutTop = null;
		layout_bottom = null;
		mFrameTop = null;

		mBtnNormal = null;

		mParamSet = null;
		localHelper = null;

		mFlagAboveGingerbread = false;

		mFlagAboveGingerbread2 = false;

		mFlagAboveGingerbread3 = false;


		vidEncWnd = null;

		surfaceEwb = null;

		screenDecWnd = null;

		am = null;

		audio = null;

		imageFilePath = null;

		udpServer = null;

		mUserStatus = null;

		mClassList = null;

		mUserList = null;

		mbServerUtf8 = false;

		mUserName = null;

		m_firstIsAdmin = false;

		m_encodeViewBitmap = null;

		m_MySurfaceList = null;

		m_fontsize = 0;
		m_ShowLay_EwbScr = false;
		m_ShowMyVideoCloseBtn = true;
		m_ShowVideoInfo = false;
		m_MaxRate = 64;
		m_roomtype = 0;
		m_ShowIndex0 = 0;
		m_nShowMyVideoImg = -1;
		m_RcvVideoMaxCount = 9;
		m_StrIP = "";
		strVersion = "";
		m_isExit = true;
		m_sticImageBorder = 0;

		mRLaySelectLayout = null;
		mCheckBox_leftTop = null;
		mCheckBox_leftCenter = null;
		mCheckBox_leftBottom = null;
		mCheckBox_right = null;

		mButton_disScreen = null;
		mButton_inScreen = null;
		mButton_cancelScreen = null;
		mSelectCount = 0;

		mPopToolbar = null;
		mLayToolbar = null;
		mFlayToolBar = null;
		mImageTool = null;
		isFloatTool = true;
		isShowToolBar = false;
		m_settingDialog = null;
		m_settingLayout = null;
		laySnapshot = null;
		imageSnapshot = null;
		snapshotListener = null;
		stateChangedListener = null;

		mLongPressRunnable = null;

		params_floating = null;
		viewPress = null;
		viewDes = null;
		mViewFloating = null;
		frameSrc = null;
		frameDes = null;

		m_isShowSpeak = false;

		timerHandler = null;

		timer1 = null;
		timer2 = null;
		timer3 = null;

		_destSurfaceView = null;
		_curSurfaceView = null;

		sendTextListener = null;
		editFile = null;
		saveNoteListener = null;
		closeNoteListener = null;

		admin_textview = null;

		screenView = null;
		lay_EwbScr = null;
		lay_chatText = null;
		web_chat = null;

		m_lost_pack_1 = null;
		m_lost_pack_2 = null;
		
		mbExpand = false;
		
		
		mChatInput = null;
		mBtnSendText = null;
		mStrRcvText = null;
		versionName = null;
						
		lay_Notepad = null;
		mBtnLoad = null;
		mBtnSave = null;
		mBtnClose = null;
		mEditNote = null;
		mbNoting = false;
		
		lay_Menu_Btn = null;
		check_userlist_bottom = null;
		check_video_bottom = null;
		mBtnUserList = null;
		mBtnSound = null;
		mBtnHandup = null;
		mBtnLayout = null;
		mBtnSetting = null;
		mBtnChatText = null;
		mBtnNotepad = null;
		mBtnSnapshot = null;
		mBtnExit = null;
		mDcTime.stop();
		mDcTime = null;
		mTvMeetingName = null;
		mTvlost_pack = null;
		mBottomLayChat = null;
		menulayoutidLayout = null;
		
		mTvChat = null;
		mPbVolumeIn  = null;
		mPbVolumeOut  = null;
		mCountOnline=null;	
		m_AlwaysMarqueeTextView=null;
		m_speak_btn_down = false;
		
		editorActionListener=null;
		m_GetLOSTPACK = 0;
		m_sticCanSpeak = true;
		
		m_imageViewspeak=null;
		m_imageViewchat=null; 
		m_imageViewwb=null;
		m_imageViewwb_layout=null; 
		m_imageViewfenping=null;
		m_imageViewattendees=null;
		m_imageViewsetting=null;
		all_menu_electronic_hands = false;
		m_ShowVideoIndex = 0;
		g_fenping = 0;
		
		fenpingdlg = null;
		m_Meeting_GridView_Dlg = null;

		timer5 = null;
		timerbtn = null;
		m_firstSpeakOpen = true;
		
		isShowEwbScr = false;
		
		
		rcvText = null;
		mRoomName = null;
		
		timer13 = null;
		timer14 = null;		
	}
	
	public static boolean deleteFile(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			// listFiles() returns null when the directory cannot be read
			if (files != null) {
				for (File f : files) {
					deleteFile(f);
				}
			}
		}
		file.delete();
		return true;
	}

	/**
	 * 根据状态显示和隐藏属性窗口
	 * 
	 * @param isShow
	 */
	private synchronized void showToolbar(boolean isShow) {
		showReturnMenuBtn1(isShow);
		if (isShow && !mFrameTop.equals(mLayToolbar.getParent())) {
			mFrameTop.addView(mLayToolbar, mParamSet.fpm_menuhengping()); // 工具栏浮在顶部
		} else if (!isShow) {
			mFrameTop.removeView(mLayToolbar);
		}
	}

	/**
	 * 初始化属性图层功能窗
	 */
	private void initToolbar() {

		mLayToolbar = (LinearLayout) inflater.inflate(R.layout.imm_view_toolbar, null);
		mLayToolbar.bringToFront();

		check_userlist_bottom = (CheckBox) mLayToolbar.findViewById(R.id.imm_checkUserList);
		check_video_bottom = (CheckBox) mLayToolbar.findViewById(R.id.imm_checkVideo);
		mBtnUserList = (ImageView) mLayToolbar.findViewById(R.id.imm_button_userlist);
		mBtnSound = (ImageView) mLayToolbar.findViewById(R.id.imm_button_sound);
		mBtnHandup = (ImageView) mLayToolbar.findViewById(R.id.imm_button_handup);
		mBtnLayout = (ImageView) mLayToolbar.findViewById(R.id.imm_button_layout);
		mBtnSetting = (ImageView) mLayToolbar.findViewById(R.id.imm_button_setting);
		mBtnChatText = (ImageView) mLayToolbar.findViewById(R.id.imm_button_chat);
		mBtnNotepad = (ImageView) mLayToolbar.findViewById(R.id.imm_button_notepad);
		mBtnSnapshot = (ImageView) mLayToolbar.findViewById(R.id.imm_button_snapshot);
		mBtnExit = (ImageView) mLayToolbar.findViewById(R.id.imm_button_exit);

		check_userlist_bottom.setOnCheckedChangeListener(stateChangedListener);
		check_video_bottom.setOnCheckedChangeListener(stateChangedListener);
		
		check_userlist_bottom.setOnClickListener(this);
		check_video_bottom.setOnClickListener(this);
		mBtnUserList.setOnClickListener(this);
		mBtnSound.setOnClickListener(this);
		mBtnHandup.setOnClickListener(this);			
		mBtnLayout.setOnClickListener(this);		
		mBtnChatText.setOnClickListener(this);
		mBtnNotepad.setOnClickListener(this);
		mBtnSnapshot.setOnClickListener(this);
		mBtnSetting.setOnClickListener(this);	
		mBtnExit.setOnClickListener(this);
		
		mLayToolbar.setOnClickListener(new View.OnClickListener() {
			@Override
			public synchronized void onClick(View v) {
				showToolbar(false);
			}
		});

		int resID = CommonUtil.getResourceID(this, getString(R.string.imm_is_hide_setting), "string", 0);
		if(resID>0){
			imm_all_menu_setting_layout.setVisibility(View.GONE);
		}
	}
	
	
	
// 菜单部分
	
@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		return super.onCreateOptionsMenu(menu); 
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch(item.getItemId())
		{
		  case MENU_OPENCAMERA:
			  vidEncWnd.startOrStopCamera();
			  if (mUserStatus != null) {
				   if (vidEncWnd.mPreviewRunning) {
					    mUserStatus.SetHaveCamera(1);
				   } else {
					    mUserStatus.SetHaveCamera(0);
				   }
			   }
			  break;
		  case MENU_CHAT_TEXT:
			  if (lay_chatText != null) {

				    mbExpand = !mbExpand;

				   expandChatView(mbExpand);
			  }
			  break;
		  case MENU_NOTEPAD:
			  mbNoting = !mbNoting;
			  showNotepad(mbNoting); 
			  break;
		  case MENU_EXIT:
			  this.backListener(0);
			  break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	public synchronized void onClick(View v) {
		int id = v.getId();
		if (id == R.id.imm_button_userlist) {
			check_userlist_bottom.setChecked(!check_userlist_bottom.isChecked());
			showToolbar(false);
		} else if (id == R.id.imm_button_sound) {
			showToolbar(false);
		} else if (id == R.id.imm_button_handup) {
			showToolbar(false);
		} else if (id == R.id.imm_button_layout) {
			showToolbar(false);
		} else if (id == R.id.imm_button_setting
				|| id == ID_BUTTON_SEETING_MENU) {
			showToolbar(false);
			goSettingActivity();
		} else if (id == R.id.imm_button_chat) {
			if (lay_chatText != null) {
				expandChatView(!mbExpand);
				showToolbar(false);
			}
		} else if (id == R.id.imm_button_notepad) {
			mbNoting = !mbNoting;
			showNotepad(mbNoting);
			showToolbar(false);
		} else if (id == R.id.imm_button_snapshot) {
			showToolbar(false);
			if (check_video_bottom.isChecked()) {
				check_video_bottom.setChecked(false);
				Bundle bundle = new Bundle();
				Message msg = new Message();
				bundle.putString("CMD", "OPEN_CLOSE_VIDEO");
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
			// 快照
			imageFilePath = mLocalFilePath + File.separator + "snapshot"
					+ System.currentTimeMillis() + ".jpg";
			File imageFile = new File(imageFilePath);
			Uri imageFileUri = Uri.fromFile(imageFile);
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			i.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
			startActivityForResult(i, REQ_SNAPSHOT);
		} else if (id == R.id.imm_button_exit) {
			showToolbar(false);
			backListener(1);
		} else if (id == R.id.imm_tv_chat) {
			expandChatView(true);
		} else if (id == ID_BUTTON_NORMAL) {
			mLayoutState = LS_NORMAL;
			refreshUI();
		} else if (id == R.id.imm_checkVideo) {
			showToolbar(false);
			Bundle bundle = new Bundle();
			Message msg = new Message();
			bundle.putString("CMD", "OPEN_CLOSE_VIDEO");
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		} else if (id == R.id.imm_checkSpeak) {
		} else if (id == R.id.imm_checkUserList || id == R.id.imm_checkHand) {
			showToolbar(false);
		} else if (id == R.id.imm_all_menu_hangup) {
			exit();
		} else if (id == ID_BUTTON_ORIENTATION) {
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else if (id == ID_CLOSEVIDEO1) {
			nativeOpenCloseVideo(m_MySurfaceList.get(1).getM_nSrcID(),
					m_MySurfaceList.get(1).getnChannel());
		} else if (id == ID_CLOSEVIDEO2) {
			nativeOpenCloseVideo(m_MySurfaceList.get(2).getM_nSrcID(),
					m_MySurfaceList.get(2).getnChannel());
		} else if (id == ID_CLOSEVIDEO3) {
			nativeOpenCloseVideo(m_MySurfaceList.get(3).getM_nSrcID(),
					m_MySurfaceList.get(3).getnChannel());
		} else if (id == ID_CLOSEVIDEO11) {
			OpenCloseEwbScrBtn();
		} else if (id == ID_CLOSEVIDEO10) {
			// 设置我这边的视频关闭掉，对方无法看到我的画面
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.imm_prompt))
					.setMessage("视频关闭后，他人无法查看")
					.setPositiveButton(getString(R.string.imm_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// 将自己视频关闭掉
									updateViewPosition(
											m_MySurfaceList.get(0)
													.getM_mySurface(),
											mParamSet.fpm_minEncVideo());
									m_ShowMyVideoCloseBtn = false;
									vidEncWnd.startOrStopCamera();
									showReturnMenuBtn(false);
								}
							})
					.setNegativeButton(getString(R.string.imm_cancel1), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton) {
									
								}
							}).show();

		} else if (String.valueOf(id).startsWith("1003")) {
		}
	}

	public void OpenCloseEwbScrBtn() {

		new AlertDialog.Builder(this)
				.setTitle("请选择")
				.setPositiveButton("全屏白板",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Message msg = new Message();
								Bundle bundle = new Bundle();
								bundle.putString("CMD", "CMD_LAYMENU");
								msg.setData(bundle);
								mHandler.sendMessage(msg);
								dialog.dismiss();
							}
						})
				.setNegativeButton("关闭白板",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								updateViewPosition(lay_EwbScr,
										mParamSet.fpm_minEncVideo());
								m_ShowLay_EwbScr = false;
								dialog.dismiss();
							}
						}).show();

	}

	public void goInviteActivityInputActivity() {
		try {
			String pkgName = CommonUtil.getApkPackageName(this);
			String clsName = getResources().getString(
					R.string.imm_sdk_call_upper_interface_clsname);
			if (CommonUtil.isBlank(pkgName) || CommonUtil.isBlank(clsName)) {
				Intent intent = new Intent(this, InviteActivityInput.class);
				startActivityForResult(intent, REQ_INVITE);
			} else {
				ComponentName componentName = new ComponentName(pkgName, clsName);
				Intent intent = new Intent();
				intent.setComponent(componentName);
				startActivity(intent);
			}
		} catch (Exception e) {
			Log.e("call_upper",
					"sdk_call_upper_interface_error");
			Intent intent = new Intent(this, InviteActivityInput.class);
			startActivityForResult(intent, REQ_INVITE);
		}
		m_Meeting_GridView_Dlg.dismiss();
	}

	public void goCallPhoneActivity() {
		Intent intent = new Intent(this, CallPhoneActivity.class);
		startActivityForResult(intent, REQ_CALLPHONE);
	}

	private void goSettingActivity() {
		ShowSettingDialog();
	}

	/**
	 * show setting prefence
	 */
	private void ShowSettingDialog() {
		m_settingDialog = new SettingDialog(this,
				R.style.imm_FullHeightDialog1);
		m_settingDialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams lp = m_settingDialog.getWindow()
				.getAttributes();
		lp.alpha = 1.0f;
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		lp.width = (2 * width) / 5;
		lp.height = WindowManager.LayoutParams.FILL_PARENT;
		lp.gravity = Gravity.RIGHT;
		m_settingDialog.getWindow().setAttributes(lp);
		Window window = m_settingDialog.getWindow();
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setWindowAnimations(R.style.imm_mSlide_meet_dlg);
		m_settingDialog.show();
		m_settingDialog.SetData1();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_LOGIN) {
			if (resultCode == RESULT_OK) {
				mRoomName = data.getStringExtra("roomName");
				if (mTvMeetingName != null) {
					mTvMeetingName.setText(mRoomName);
				}
			} else if (resultCode == RESULT_CANCELED) {
				exit();
			}
		} else if (requestCode == REQ_SETTING) {
			vidEncWnd.setVideoParams();
			audio.setParams();
		} else if (resultCode == RESULT_OK && REQ_SNAPSHOT == requestCode) {
			// 显示快照
			check_video_bottom.setChecked(true);
			Bundle bundle = new Bundle();
			Message msg = new Message();
			bundle.putString("CMD", "OPEN_CLOSE_VIDEO");
			msg.setData(bundle);
			mHandler.sendMessage(msg);
			if (laySnapshot == null) {
				laySnapshot = (RelativeLayout) inflater.inflate(
						R.layout.imm_view_snapshot, null);
				imageSnapshot = (ImageView) laySnapshot
						.findViewById(R.id.imm_imageSnapshot);
				ImageView btnSend = (ImageView) laySnapshot
						.findViewById(R.id.imm_button_snapshot_send);
				ImageView btnEwb = (ImageView) laySnapshot
						.findViewById(R.id.imm_button_snapshot_ewb);
				ImageView btnCancel = (ImageView) laySnapshot
						.findViewById(R.id.imm_button_snapshot_cancel);
				btnSend.setOnClickListener(snapshotListener);
				btnEwb.setOnClickListener(snapshotListener);
				btnCancel.setOnClickListener(snapshotListener);
			}
			Display currentDisplay = getWindowManager()
					.getDefaultDisplay();
			int dw = currentDisplay.getWidth();
			int dh = currentDisplay.getHeight();
			BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
			bmpFactoryOptions.inJustDecodeBounds = true;
			Bitmap bmp = BitmapFactory.decodeFile(imageFilePath,
					bmpFactoryOptions);
			int heightRatio = (int) Math.ceil(bmpFactoryOptions.outHeight
					/ (float) dh);
			int widthRatio = (int) Math.ceil(bmpFactoryOptions.outWidth
					/ (float) dw);

			if (heightRatio > 1 && widthRatio > 1) {
				if (heightRatio > widthRatio) {
					bmpFactoryOptions.inSampleSize = heightRatio;
				} else {
					bmpFactoryOptions.inSampleSize = widthRatio;
				}
			}
			bmpFactoryOptions.inJustDecodeBounds = false;
			bmpFactoryOptions.inScaled = true;
			bmp = BitmapFactory.decodeFile(imageFilePath,
					bmpFactoryOptions);
			imageSnapshot.setImageBitmap(bmp);
			mFrameTop.addView(laySnapshot);
		} else if (ALBUM_OK == requestCode) {//相册
			Bundle bundle = new Bundle();
			Message msg = new Message();
			bundle.putString("CMD", "handler_ALBUM_OK");
			msg.setData(bundle);
			msg.obj = data;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 两种语种英文字母是1,中文是2
	 * 
	 * 获得字符串长度，一个中文字符的长度是2
	 * 
	 */
	public static int getStrlength(String str) {
		int len = 0;
		if (str == null) {
			return len;
		} else {
			char[] c = str.toCharArray();
			for (int i = 0; i < c.length; i++) {
				len++;
				if (!isLetter(c[i])) {
					len++;
				}
			}
		}
		return len;
	}

	/**
	 * 根据ASCII码判断两种语言：英语和汉语
	 */
	public static boolean isLetter(char c) {
		return c / 0x80 == 0;
	}

	public void SetBitmap() {
		try {
			 String  nickName = mUserName;
			 
			Log.i("ActiveMeeting", "[SetBitmap] mUserName="
					+ mUserName);

			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			paint.setAntiAlias(true);
			paint.setTextSize(getStrlength(nickName) > 20 ? 64 : 96);
			paint.setTypeface(Typeface.DEFAULT_BOLD);

			Matrix m = new Matrix();
			Rect bounds = new Rect();
			paint.getTextBounds(nickName, 0, nickName.length(), bounds);
			int strwid = (bounds.width() + bounds.left + 15) / 16 * 16;
			int strhei = (bounds.height() + bounds.bottom + 15) / 16 * 16;

			Bitmap bmp = Bitmap.createBitmap(strwid, strhei, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			canvas.setMatrix(m);
			canvas.drawText(nickName, 0, bounds.height(), paint);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();

			byte[] bData = Bitmap2Bytes(bmp, strwid, strhei);
			nativeSetNickNameBitmap(bData, strwid, strhei);
		} catch (Exception e) {
		}
	}

	public byte[] Bitmap2Bytes(Bitmap bm, int sizeX, int sizeY) {
		byte[] pixelBuffer;
		pixelBuffer = new byte[sizeX * sizeY * 4];
		ByteBuffer buffer = ByteBuffer.wrap(pixelBuffer);
		try {
			bm.copyPixelsToBuffer(buffer);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return buffer.array();
	}

	private void speakStateChanged(boolean isMine) {
		Bundle bundle = new Bundle();
		Message msg = new Message();
		if (all_menu_voicetospeak) {
			if (mUserStatus != null) {
				mUserStatus.SetStartVoice(1, isMine);
				if (audio != null) {
					audio.startVoice();
				}

				all_menu_voicetospeak = !all_menu_voicetospeak;
			}
		} else {
			if (mUserStatus != null) {
				if (audio != null) {
					audio.stopVoice();
				}
				mUserStatus.SetStartVoice(0, isMine);
				all_menu_voicetospeak = !all_menu_voicetospeak;
			}
		}

		bundle.putString("CMD", "RecorderVolumeData");
		bundle.putInt("VOLUME", 0);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	public synchronized void startDragView() {
		if (viewPress != null) {
			bFloating = true;
			if (viewPress == m_MySurfaceList.get(0).getM_mySurface()) {
				bFloating = false;
			}
		}

	}

	/**
	 * Renders the view into its drawing cache bitmap.
	 */
	public static Bitmap convertViewToBitmap(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		return view.getDrawingCache();
	}

	public synchronized void updateViewPosition(View view,
			FrameLayout.LayoutParams params) {
		if (view.getParent().getClass().getName()
				.equals("android.widget.FrameLayout")) {
			((FrameLayout) view.getParent()).updateViewLayout(view, params);
		}
	}

	public synchronized void dropView(View view, int nTargetIndex) {
		try {
			if (view != viewPress) {
				int i = 1;
				for (; i < 4; i++) {

					if (viewPress == m_MySurfaceList.get(i).getM_mySurface()) {

						break;
					}
				}

				if (i > 0 && i < 4 && nTargetIndex > 0 && nTargetIndex < 4) {

					int nSurfaceIndex1 = i - 1;
					int nSurfaceIndex2 = nTargetIndex - 1;
					Log.i("ActiveMeeting", "dropView  nSurfaceIndex1="+ nSurfaceIndex1+"  nSurfaceIndex2="+nSurfaceIndex2);
					if(nSurfaceIndex1>=0 && nSurfaceIndex1<3 
					&& nSurfaceIndex2>=0 && nSurfaceIndex2<3){
					nativeSetChangeSurfaceIndex(nSurfaceIndex1, nSurfaceIndex2);
					MySurfaceCLS swapCls = m_MySurfaceList.get(nSurfaceIndex2 + 1);
					MySurfaceCLS Src1Cls = m_MySurfaceList.get(nSurfaceIndex1 + 1);
					int nSrcIDTemp1 = Src1Cls.m_nSrcID;
					int nSrcIDTemp2 = swapCls.m_nSrcID;
					int nChannelTemp1 = Src1Cls.m_nChannel;
					int nChannelTemp2 = swapCls.m_nChannel;
					m_MySurfaceList.get(nSurfaceIndex2 + 1).setM_nSrcID(nSrcIDTemp1);
					m_MySurfaceList.get(nSurfaceIndex1 + 1).setM_nSrcID(nSrcIDTemp2);
					m_MySurfaceList.get(nSurfaceIndex2 + 1).setnChannel(nChannelTemp1);
					m_MySurfaceList.get(nSurfaceIndex1 + 1).setnChannel(nChannelTemp2);
					}
					

				}
				viewPress = null;
				return;
			}
			viewPress = null;
		} catch (Exception e) {
			viewPress = null;
		}
	}

	private void showCameraChange() {
		// 显示摄像头切换的按钮
		if (vidEncWnd.btnChangeCamara != null) {
			if (timer1 != null) { // 判断上次显示的任务有没有停止，如果没有就停止
				timer1.cancel();
			}
			timer1 = new Timer();
			TimerTask task = new TimerTask() {
				public void run() {
					Message message = new Message();
					message.what = 1;

					timerHandler.sendMessage(message);
				}
			};
			if (viewPress.equals(m_MySurfaceList.get(0).getM_mySurface())) {
				if (vidEncWnd.btnChangeCamara.getParent() != null)
					((FrameLayout) vidEncWnd.btnChangeCamara.getParent())
							.removeView(vidEncWnd.btnChangeCamara);

				((ViewGroup) viewPress.getParent()).addView(
						vidEncWnd.btnChangeCamara,
						mParamSet.fpm_sexiangtoubmp());
				vidEncWnd.btnChangeCamara.setVisibility(View.VISIBLE);
				vidEncWnd.btnChangeCamara.bringToFront();
			}
			timer1.schedule(task, 3000);
		}
	}

	public void showReturnNormal() {
	}

	@Override
	public synchronized boolean onTouch(View v, MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_CANCEL) {
			Log.d("onTouch", "ACTION_CANCEL");
		} else if ((e.getAction() & MotionEvent.ACTION_MASK)== MotionEvent.ACTION_DOWN) {
			Log.i("ActiveMeeting", v.getId()+"");
			if(v.getId()==ID_ENCODE||v.getId()==ID_EWBLAYOUT||v.getId()==ID_DEFAULTLAYOUT){
				if(layout_bottom.getVisibility()==View.GONE){
					showReturnMenuBtn(false);
				}else{
					layout_bottom.setVisibility(View.GONE);	
				}
				max_video_id=v.getId();
				SetSurfaceIndex();
			}	
		}
		return true;
	}

	public boolean GetPointIsRect(Point p, Rect r) {
		if (p.x > r.left && p.y > r.top && p.x < r.right && p.y < r.bottom) {
			return true;
		}
		return false;
	}

	public void ClearCamara(View viewPress) {

		if (viewPress.equals(m_MySurfaceList.get(0).getM_mySurface())) {
			if (vidEncWnd.btnChangeCamara.getParent() != null)
				((FrameLayout) vidEncWnd.btnChangeCamara.getParent())
						.removeView(vidEncWnd.btnChangeCamara);
			if (timer1 != null) {
				timer1.cancel();
				timer1 = null;
			}
		}
	}



	public class videoData {
		public int nIndex = 0, nWidth = 0, nHeight = 0, nGetDataLength = 0;
		public int m_frame_rate = 0;
	}

	private void expandChatView(Boolean bExpand) {

		if (bExpand) {


			mbExpand = true;
			lay_chatText.setVisibility(View.VISIBLE);
			lay_chatText.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.imm_push_down_in));
			if(mBottomLayChat.getVisibility()==View.VISIBLE)
			{
				mBottomLayChat.setVisibility(View.GONE);
			}
            m_imageViewchat.setImageResource(R.drawable.imm_btn_click_menu7);
		} else {


			mbExpand = false;
			lay_chatText.setVisibility(View.GONE);
			lay_chatText.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.imm_push_down_out));
			m_imageViewchat.setImageResource(R.drawable.imm_btn_click_menu2);
		}

	}

	/**
	 * 收起已展开的聊天面板
	 */
	public void initTopWindow() {
		if (mbExpand) {
			mbExpand = false;
			lay_chatText.setVisibility(View.GONE);
			lay_chatText.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.imm_push_down_out));
		}
	}

	/**
	 * 发送聊天文本，并通知刷新聊天网页
	 */
	private void sendText() {
		String text = mChatInput.getText().toString();
		if (!text.equals("") && !UserStatus.bBanText) {
			String textHtml = "<span style=\"font-size:10pt;line-height:18pt\"><Font face=\u5b8b\u4f53 color=228800><a href=\"iapp:userid="
					+ UserStatus.mMyUserID + "\">" + TextUtils.htmlEncode(String.valueOf(mUserName)) + ":</a>&nbsp;"
					+ TextUtils.htmlEncode(text) + "<br>  </Font></span>";
			mStrRcvText = mStrRcvText + textHtml;
			byte[] bytes = textHtml.getBytes();
			nativeChatText(bytes, bytes.length);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("CMD", "NotifyWebChat");
			msg.setData(bundle);
			mHandler.sendMessage(msg);
			mChatInput.setText("");
		} else {
			mChatInput.setText("");
		}
	}

	/**
	 * 弹出对话框输入路径，保存笔记
	 */
	private Boolean saveNote() {
		final String text = mEditNote.getText().toString();
		if (text.equals("")) {
			Toast.makeText(this, mNotefilePath + getString(R.string.imm_note_empty), Toast.LENGTH_SHORT).show();
			return false;
		}

		editFile = new EditText(this);
		if (!mNotefilePath.equals("")) {
			editFile.setText(mNotefilePath);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.imm_dlg_note_title));
		builder.setView(editFile);
		builder.setPositiveButton(getString(R.string.imm_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mNotefilePath = editFile.getText().toString();
				File file = new File(mNotefilePath);
				try {
					FileOutputStream fos = new FileOutputStream(file);
					if (file.exists()) {
						fos.write(text.getBytes());
						fos.flush();
						fos.close();
						Toast.makeText(ActiveMeeting7Activity.this,
								getString(R.string.imm_note_save_success), Toast.LENGTH_SHORT).show();
						SharedPreferences settings = getSharedPreferences("ACTIVEMEETING_PREF", MODE_PRIVATE);
						settings.edit().putString("NotePath", mNotefilePath).commit();
						configEntity.notePath = mNotefilePath; // onPause 保存配置时不覆盖
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButton(getString(R.string.imm_cancel1), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
		return true;
	}

	/**
	 * 从文件读取笔记
	 */
	private Boolean loadNote() {
		if (mNotefilePath.equals("")) {
			return false;
		}
		File file = new File(mNotefilePath);
		try {
			FileInputStream fis = new FileInputStream(file);
			if (file.exists()) {
				byte[] buffer = new byte[fis.available()];
				fis.read(buffer);
				String text = new String(buffer);
				mEditNote.setText(text);
				fis.close();
				return true;
			}
			Toast.makeText(this, getString(R.string.imm_note_not_fond), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Log.d("ActiveMeeting", "loadNote error!");
			e.printStackTrace();
		}
		return false;
	}

	private void showNotepad(Boolean show) {
		if (show) {
			lay_Notepad.setVisibility(View.VISIBLE);
			lay_Notepad.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.imm_push_down_in));
		} else {
			lay_Notepad.setVisibility(View.GONE);
			lay_Notepad.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.imm_push_down_out));
		}
	}

	/**
	 * 初始化主窗口
	 */
	private void initUI()
	{

		mLayoutMain = (FrameLayout) inflater.inflate(R.layout.imm_layout_main,
				null);
		mTvChat = (TextView) mLayoutMain.findViewById(R.id.imm_tv_chat);
		mBottomLayChat = (LinearLayout) mLayoutMain.findViewById(R.id.imm_layChat);
		// 半透明背景
		mBottomLayChat.getBackground().setAlpha(100);

		mLayoutTop = new FrameLayout(this);
		mLayoutTop.setLayoutParams(mParamSet.fpm_match_parent());

		mFrameMain = new FrameLayout(this);
		mFrameTop = new FrameLayout(this);

		mFrameTop.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public synchronized boolean onTouch(View v,
					android.view.MotionEvent event) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				switch (event.getAction() & MotionEvent.ACTION_MASK) {

				default:
					break;
				}
				return false;
			}
		});

		mFrameMain.addView(mLayoutMain, mParamSet.fpm_match_parent());

		mFrameMain.addView(mFrameTop, mParamSet.fpm_match_parent());

		// Setup buttons and click event handlers

		// 当全屏时，放大按钮
		mBtnNormal = new Button(this);
		mBtnNormal.setId(ID_BUTTON_NORMAL);
		mBtnNormal.setBackgroundResource(R.drawable.imm_button_return_layout_normal);
		mBtnNormal.setOnClickListener(this);

		layout_bottom = (LinearLayout) inflater.inflate(R.layout.imm_view_bottom, null);
		layout_bottom.bringToFront();
		layout_bottom.getBackground().setAlpha(235);
		mDcTime = (MyTimer) layout_bottom.findViewById(R.id.imm_online_time);
		admin_textview = (TextView) layout_bottom.findViewById(R.id.imm_admin_textview);
		m_AlwaysMarqueeTextView =  (AlwaysMarqueeTextView) layout_bottom.findViewById(R.id.imm_meeting_name);
		mTvMeetingName = (TextView) layout_bottom.findViewById(R.id.imm_meeting_name);
		mTvlost_pack = (TextView) layout_bottom.findViewById(R.id.imm_lostpack_id);
		menulayoutidLayout =(LinearLayout)layout_bottom.findViewById(R.id.imm_menulayoutid);
		mPbVolumeIn = (ProgressBar) layout_bottom
				.findViewById(R.id.imm_progressBar_volume_in);
		mPbVolumeOut = (ProgressBar) layout_bottom
				.findViewById(R.id.imm_progressBar_volume_out);

		mTvChat.setOnClickListener(this);
		// 当全屏时，设置显示拖动的Layout--SurfaceEwb

		lay_EwbScr = new LinearLayout(this);
		lay_EwbScr.setId(ID_EWBLAYOUT);
		lay_EwbScr.setOnTouchListener(this);
		// 播放Video的Layout--默认显示的背景
		lay_DefaultScr = new LinearLayout(this);
		lay_DefaultScr.setId(ID_DEFAULTLAYOUT);

		lay_DefaultScr.setOnTouchListener(this);

		try {

			lay_DefaultScr
					.setBackgroundResource(R.drawable.imm_all_video_close_bg);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("ActiveMeeting", "lay_DefaultScr null");
		}

		lay_chatText = (LinearLayout) inflater.inflate(
				R.layout.imm_view_chat_text, null);
		m_lost_pack_1 = (TextView) inflater.inflate(
				R.layout.imm_textview_info, null);
		m_lost_pack_2 = (TextView) inflater.inflate(
				R.layout.imm_textview_info, null);

		web_chat = (WebView) lay_chatText.findViewById(R.id.imm_web_chat);
		mChatInput = (EditText) lay_chatText.findViewById(R.id.imm_edit_input);
		mBtnSendText = (Button) lay_chatText.findViewById(R.id.imm_btn_send);

		mChatInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_NULL
								|| actionId == EditorInfo.IME_ACTION_SEND) {
							sendText();
							return true;
						} else if (actionId == EditorInfo.IME_ACTION_DONE) {
							try {
								InputMethodManager imm = (InputMethodManager) getSystemService(
										Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(v.getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
							} catch (Exception e) {
								e.printStackTrace();
							}
							return true;
						}
						return false;
					}
				});

		// 页面加载完成后延迟滚动到聊天内容底部
		web_chat.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				web_chat.postDelayed(new Runnable() {
					@Override
					public void run() {
						int off = (int) (web_chat.getContentHeight() * web_chat
								.getScale());
						int height = web_chat.getHeight();
						web_chat.scrollTo(0, (off > height) ? off - height : 0);
					}
				}, 80);
			}
		});
		mBtnSendText.setOnClickListener(sendTextListener);

		lay_Notepad = (LinearLayout) inflater
				.inflate(R.layout.imm_view_notepad, null);
		mEditNote = (EditText) lay_Notepad.findViewById(R.id.imm_edit_notepad);
		mBtnLoad = (Button) lay_Notepad.findViewById(R.id.imm_btn_load);
		mBtnSave = (Button) lay_Notepad.findViewById(R.id.imm_btn_save);
		mBtnClose = (Button) lay_Notepad.findViewById(R.id.imm_btn_close);

		mBtnLoad.setOnClickListener(saveNoteListener);
		mBtnSave.setOnClickListener(saveNoteListener);
		mBtnClose.setOnClickListener(closeNoteListener);

		lay_Menu_Btn =(LinearLayout) inflater.inflate(R.layout.imm_layout_all_mueu, null);
		m_imageViewspeak = (ImageView)lay_Menu_Btn.findViewById(R.id.imm_all_menu_voicetospeak);
		m_imageViewchat = (ImageView)lay_Menu_Btn.findViewById(R.id.imm_all_menu_written_communication);
		m_imageViewwb = (ImageView)lay_Menu_Btn.findViewById(R.id.imm_all_menu_electronic_whiteboard);
		m_imageViewwb_layout =(LinearLayout)lay_Menu_Btn.findViewById(R.id.imm_all_menu_electronic_whiteboard_layout);
		m_imageViewfenping=(ImageView)lay_Menu_Btn.findViewById(R.id.imm_all_menu_fenping);
		m_imageViewattendees = (ImageView)lay_Menu_Btn.findViewById(R.id.imm_all_menu_attendees);
		m_imageViewattendees_text=(TextView) lay_Menu_Btn.findViewById(R.id.imm_all_menu_attendees_text);
		m_imageViewsetting =(ImageView)lay_Menu_Btn.findViewById(R.id.imm_all_menu_setting);
		m_hangup =(ImageView)lay_Menu_Btn.findViewById(R.id.imm_all_menu_hangup);
		m_camara_change=(ImageView)lay_Menu_Btn.findViewById(R.id.imm_all_menu_camara_change);
		imm_all_menu_video_controll =(ImageView)lay_Menu_Btn.findViewById(R.id.imm_all_menu_video_controll);


		imm_all_menu_hangup_layout =(LinearLayout)lay_Menu_Btn.findViewById(R.id.imm_all_menu_hangup_layout);
		imm_all_menu_camara_change_layout=(LinearLayout)lay_Menu_Btn.findViewById(R.id.imm_all_menu_camara_change_layout);
		imm_all_menu_voicetospeak_layout =(LinearLayout)lay_Menu_Btn.findViewById(R.id.imm_all_menu_voicetospeak_layout);
		imm_all_menu_fenping_layout =(LinearLayout)lay_Menu_Btn.findViewById(R.id.imm_all_menu_fenping_layout);
		imm_all_menu_attendees_layout =(LinearLayout)lay_Menu_Btn.findViewById(R.id.imm_all_menu_attendees_layout);
		imm_all_menu_setting_layout =(LinearLayout)lay_Menu_Btn.findViewById(R.id.imm_all_menu_setting_layout);
		imm_all_menu_video_controll_layout =(LinearLayout)lay_Menu_Btn.findViewById(R.id.imm_all_menu_video_controll_layout);
		imm_all_menu_voicetospeak_text =(TextView)lay_Menu_Btn.findViewById(R.id.imm_all_menu_voicetospeak_text);
		imm_all_menu_video_controll_text=(TextView)lay_Menu_Btn.findViewById(R.id.imm_all_menu_video_controll_text);
		imm_all_menu_video_model_layout =(LinearLayout)lay_Menu_Btn.findViewById(R.id.imm_all_menu_video_model_layout);
		imm_all_menu_video_model=(ImageView)lay_Menu_Btn.findViewById(R.id.imm_all_menu_video_model);
		imm_all_menu_video_model_text=(TextView)lay_Menu_Btn.findViewById(R.id.imm_all_menu_video_model_text);

		MySurfaceCLS mySurfaceCLS;
		for(int ii=0;ii<m_RcvVideoMaxCount+1;ii++)
		{
			mySurfaceCLS = new MySurfaceCLS();
			if(ii==0)
			{
				mySurfaceCLS.m_mySurface = new SurfaceView(this);
			}
			else{
				if(mFlagAboveGingerbread2)
				{
					mySurfaceCLS.m_GLRenderer = new GLRenderer(this, ii-1, false);
					mySurfaceCLS.m_mySurface = new DrawGLSurfaceView(this, mySurfaceCLS.m_GLRenderer);
				}
				else{
					mySurfaceCLS.m_mySurface = new SurfaceView(this);
					if(mFlagAboveGingerbread)
					{
						mySurfaceCLS.m_videoRender = new VideoRender(this, ii-1, mySurfaceCLS.m_mySurface, false);
						mySurfaceCLS.m_videoRender.setBackgroundBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.imm_background_video_on));
					}
					else{
						mySurfaceCLS.m_VidDecWindow = new VidDecWindow(this);
					}
				}
			}
			mySurfaceCLS.m_mySurface.setId(ii+ID_ENCODE);

			mySurfaceCLS.m_videoData = new ActiveMeeting7Activity.videoData();

			mySurfaceCLS.m_ShowVideoInfo = (TextView)inflater.inflate(R.layout.imm_textview_info, null);

			mySurfaceCLS.m_ShowVideoInfo.setTextColor(getResources()
					.getColor(R.color.imm_white));

			mySurfaceCLS.m_ShowVideoInfo
			.setBackgroundColor(getResources()
					.getColor(R.color.imm_time_color));
			mySurfaceCLS.m_ShowVideoInfo.getBackground().setAlpha(150);

			if(ii==0)
				mySurfaceCLS.setM_mySurfaceRect(0);
			else mySurfaceCLS.setM_mySurfaceRect(-1);

			mySurfaceCLS.m_mySurface.setOnClickListener(this);
			mySurfaceCLS.m_mySurface.setOnTouchListener(this);
			m_MySurfaceList.add(mySurfaceCLS);
		}

		screenView = new SurfaceView(this);
		surfaceEwb = new SurfaceEwb(this);

		screenView.setId(ID_SCREEN);
		surfaceEwb.setId(ID_EWB);

		int nVideoAreaWidth = 0, nVideoAreaHeight = 0;

		vidEncWnd = new VidEncWindow(this);
		screenDecWnd = new VidDecWindow1(this);


		lay_EwbScr.addView(surfaceEwb, new WindowManager.LayoutParams(
				WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT));
		lay_EwbScr.addView(screenView, new WindowManager.LayoutParams(
				WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT));

		//大视频使用该宽高来显示
		nVideoAreaWidth = mParamSet.width;
		nVideoAreaHeight = mParamSet.height;
		vidEncWnd.createCv(m_MySurfaceList.get(0).getM_mySurface(),
				nVideoAreaWidth, nVideoAreaHeight, 0);

		screenDecWnd.createVv(screenView, mParamSet.width, mParamSet.height, 0);
		if(!mFlagAboveGingerbread2&&!mFlagAboveGingerbread)
		{
			for(int ii=1;ii<m_RcvVideoMaxCount+1;ii++)
			{
				m_MySurfaceList.get(ii).m_VidDecWindow.createVv(m_MySurfaceList.get(ii).getM_mySurface(), nVideoAreaWidth, nVideoAreaHeight, 0);
			}
		}
	}

    /**初始化界面布局*/
    public void initLayout() {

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

            if (lay_EwbScr.getParent() != null
                    && !lay_EwbScr.getParent().equals(mLayoutTop)) {
                ((ViewGroup) lay_EwbScr.getParent())
                        .removeView(lay_EwbScr);
            }
        }

        {// 视频界面
            mParamSet.fpm_moving_video();
            for (int i = 0; i < m_RcvVideoMaxCount + 1; i++) {
                if (m_MySurfaceList.get(i).getM_mySurface().getParent() != null) {
                    if (!m_MySurfaceList.get(i).getM_mySurface().getParent()
                            .equals(mLayoutTop))
                        ((ViewGroup) m_MySurfaceList.get(i).getM_mySurface()
                                .getParent()).removeView(m_MySurfaceList.get(i)
                                .getM_mySurface());
                }
            }
            FrameLayout.LayoutParams video_new_lp = null;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                video_new_lp = mParamSet.fpm_minEncVideo();// EWB窗口
                if (lay_EwbScr.getParent() == null) {
                    mLayoutTop.addView(lay_EwbScr, video_new_lp);
                }

                if (m_MySurfaceList.get(0).getM_mySurface().getParent() == null) {
                    mLayoutTop.addView(m_MySurfaceList.get(0).getM_mySurface(),
                            video_new_lp);
                }
                for (int i=m_RcvVideoMaxCount; i>0; i--) {
                    if (m_MySurfaceList.get(i).getM_mySurface().getParent() == null) {
                        mLayoutTop.addView(m_MySurfaceList.get(i).getM_mySurface(),
                                video_new_lp);
                    }
                }
            } else {
                mParamSet.fpm_right_botton_center();
                video_new_lp = mParamSet.fpm_minEncVideo();
                for (int i = 1; i < m_RcvVideoMaxCount + 1; i++) {
                    if (m_MySurfaceList.get(i).getM_mySurface().getParent() == null) {
                        mLayoutTop.addView(m_MySurfaceList.get(i).getM_mySurface(),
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
            if (lay_DefaultScr.getParent() == null) {
                mLayoutTop.addView(lay_DefaultScr, video_new_lp);
            }

            mParamSet.fpm_left_botton_left_video();
            mParamSet.fpm_left_botton_center();
            mParamSet.fpm_left_botton_right();
        }

        // EWB窗口
        LinearLayout.LayoutParams ewb_lp = mParamSet.lpm_match_parent();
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
        if (m_lost_pack_1.getParent() == null) {
            mLayoutTop.addView(m_lost_pack_1, mParamSet.fpm_lay_lock_pack());
            mLayoutTop.addView(m_lost_pack_2, mParamSet.fpm_lay_lock_pack1());
        }

        m_lost_pack_1.setTextColor(getResources().getColor(R.color.imm_white));
        m_lost_pack_1.setBackgroundColor(getResources()
                .getColor(R.color.imm_time_color));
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
        for (int i = 0; i < m_RcvVideoMaxCount + 1; i++) {
            mLayoutMain.addView(m_MySurfaceList.get(i).m_ShowVideoInfo,
                    mParamSet.fpm_minEncVideo());
            if (!configEntity.isShowVideoInfo) {
                m_MySurfaceList.get(i).m_ShowVideoInfo.setVisibility(View.GONE);
                m_lost_pack_1.setVisibility(View.GONE);
                m_lost_pack_2.setVisibility(View.GONE);
            }
        }

        if (lay_Menu_Btn.getParent() != null) {
            ((ViewGroup) lay_Menu_Btn.getParent()).removeView(lay_Menu_Btn);
        }
        if (lay_Menu_Btn.getParent() == null) {
            menulayoutidLayout.addView(lay_Menu_Btn, mParamSet.fpm_menuhengping());
        }

        main_layparas = mParamSet.fpm_match_parent();
        mFrameMain.addView(mLayoutMain, main_layparas);
        mFrameMain.addView(mFrameTop, 1, main_layparas);
        mFrameTop.bringToFront();
    }

    /**设置参加者按钮文字*/
    public void SetattendeesImage() {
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

    //获取网络位图
    public Bitmap getHttpBitmap(String url){
        URL myFileUrl = null;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.imm_ewb_back1);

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
            conn.setConnectTimeout(0);
            conn.setDoInput(true);

            //connect有异常捕获
            conn.connect();

            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);

            is.close();

        } catch (IOException e) {
            e.printStackTrace();

        }
        return bitmap;

    }

    /**开始视频界面*/
    private void startWorkView() {

        if (mode == MODE_P2P) {
            mBtnUserList.setVisibility(View.GONE);
            mBtnHandup.setVisibility(View.GONE);
            mBtnLayout.setVisibility(View.GONE);
            mBtnChatText.setVisibility(View.GONE);
            mBtnNotepad.setVisibility(View.GONE);
            mBtnSnapshot.setVisibility(View.GONE);
            mBtnNormal.setVisibility(View.GONE);
        }

        setContentView(mFrameMain);

        refreshUI();	// 刷新UI
        expandChatView(mbExpand);	//聊天界面是否全屏
        showNotepad(mbNoting);	//记事本是否打开
    }


	private void HandleStatusMessage(String tCmd, Message msg) {
		if(ActiveMeeting7Activity.m_isExit)
		{			
			try {				
				if (tCmd == "LoginSuccess") {
					Log.d("ActiveMeeting7", "LoginSuccess!");
					if (!isLogined) {
						isLogined = true;
						startWorkView();
						new Thread(new CheckRunnable()).start();
					}
					mUserName = ConfigService.LoadConfig(this).userName;
					SetBitmap();
				} else {
					if (tCmd == "ReLoginFailure") {
						isLogined = false;
						CommonUtil.showInfoDialog(this,"网络中断！请检查网络并重新登录", 
							R.string.imm_comm_dialog_title, R.string.imm_comm_dialog_positive, 
							null);
					} 
					else 
					{							
						if (tCmd == "NotifyKickout") {							
							new AlertDialog.Builder(this).setTitle("提示").setMessage("您被请出会议，退出！")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									exit();
								}
							}).setCancelable(false).show();
						} else {						
							if ("CMD_exit" == tCmd) {							
								exit();
							} 
							else 
							{								
								if ("CNTS_CALLPHONE_CANCEL" == tCmd ) {									
									Toast.makeText(m_ActiveMeeting7Activity, "拨号失败", Toast.LENGTH_SHORT).show();
								} else {
									if ("CNTS_CALLPHONE_OK" == tCmd  ) {
										Toast.makeText(m_ActiveMeeting7Activity, "拨号成功", Toast.LENGTH_SHORT).show();
									}else{
										if (tCmd == "StartVoice") {
											m_sticCanSpeak = true;
											all_menu_voicetospeak = true;
											speakStateChanged(false);
											is_speak_open = true;
											m_imageViewspeak.setImageResource(R.drawable.imm_btn_click_menu9);
											imm_all_menu_voicetospeak_text.setText(R.string.imm_all_menu_voicetospeak_close);
										} else {
											if (tCmd == "SendCNTS_CALLLOSTPACK") {											
												try {
													if(m_GetLOSTPACK<5)												
													{
														nUpLostRateSum+=nUpRealLostRate;
														nDownLostRateSum+=nDownRealLostRate;
													
														m_GetLOSTPACK++;												
														for(int i=0;i<m_RcvVideoMaxCount+1;i++)
														{
															if(m_MySurfaceList.get(i).m_videoData.nGetDataLength<1024&&
																	m_MySurfaceList.get(i).m_videoData.nGetDataLength>0)
																m_MySurfaceList.get(i).m_ShowVideoInfo.setText("带宽:1kbps "+"帧率:"+m_MySurfaceList.get(i).m_videoData.m_frame_rate+"fps "+"分辨率:"+m_MySurfaceList.get(i).m_videoData.nWidth+"*"+m_MySurfaceList.get(i).m_videoData.nHeight);
															else
															{
																m_MySurfaceList.get(i).m_ShowVideoInfo.setText("带宽:"+m_MySurfaceList.get(i).m_videoData.nGetDataLength/1024+"kbps "+"帧率:"+m_MySurfaceList.get(i).m_videoData.m_frame_rate+"fps "+"分辨率:"+m_MySurfaceList.get(i).m_videoData.nWidth+"*"+m_MySurfaceList.get(i).m_videoData.nHeight);
															}
														}
													}
													else										
													{
														m_GetLOSTPACK=0;
														int nWorseLostRateSum=nUpLostRateSum;
														//上行丢包
														m_lost_pack_1.setText("发送丢包:"+nUpLostRateSum/5+"%");
														m_lost_pack_2.setText("接收丢包:"+nDownLostRateSum/5+"%");
														if(nDownLostRateSum>nUpLostRateSum)
															nWorseLostRateSum=nDownLostRateSum;
														
														//网络
														if(nWorseLostRateSum==0)
															mTvlost_pack.setText("网络状态:很好");
														else if(nWorseLostRateSum<5)
															mTvlost_pack.setText("网络状态:较好");
														else if(nWorseLostRateSum<15)
															mTvlost_pack.setText("网络状态:一般");
														else if(nWorseLostRateSum<25)
															mTvlost_pack.setText("网络状态:较差");
														else if(nWorseLostRateSum>=25)
															mTvlost_pack.setText("网络状态:很差");
														nUpLostRateSum =0;
														nDownLostRateSum=0;
													}
												} catch (Exception e) {
												}
												for(int i=0;i<m_RcvVideoMaxCount+1;i++)
												{
													if(i==0)
														m_MySurfaceList.get(0).m_videoData.nGetDataLength=0;
													else
													{
														m_MySurfaceList.get(i).m_videoData.nGetDataLength=0;	
														m_MySurfaceList.get(i).m_videoData.m_frame_rate=0;	
													}
												}											
											} 
											else 
											{												
												if (tCmd == "OpenCloseVoice") {	
													speakStateChanged(true);
												} else {
													if (tCmd == "StopVoice") {	
														all_menu_voicetospeak = false;
														is_speak_open = false;
														speakStateChanged(false);															

														m_imageViewspeak.setImageResource(R.drawable.imm_btn_click_menu1);
														if(UserStatus.bAdminMode && !UserStatus.isAdminControl() && !UserStatus.bSpeaker)
														{
															m_sticCanSpeak=false;
															imm_all_menu_voicetospeak_text.setText(R.string.imm_tv_electronic_hands);
														}
														else
															imm_all_menu_voicetospeak_text.setText(R.string.imm_all_menu_voicetospeak_open);
													} else 
													if ("RecorderVolomeData" != tCmd) 
													{
														if (tCmd == "CNTS_EWBPage") {
															screenDecWnd.setOpen(false);
															screenView.setVisibility(View.GONE);
															surfaceEwb
																	.setVisibility(View.VISIBLE);
															mCurScreenMode = SCR_MODE_WEB;	
															byte[] data = (byte[]) msg.obj;																
															if (surfaceEwb != null) {
																try {
																	surfaceEwb.onRcvRawData(data,data.length);
																} catch (Exception e) {																		
																	e.printStackTrace();
																}
															} else {
																Log.d("debug","surfaceEwb = null");
															}    														
														} else {
															if (tCmd == "CNTS_ScreenCast") {
																int p = ((Integer) msg.obj).intValue();
																if (p == 1) {
																	screenDecWnd.setOpen(true);
																	screenView.setVisibility(View.VISIBLE);
																	surfaceEwb.setVisibility(View.GONE);
																	mCurScreenMode = SCR_MODE_SCR;
																} else {
																	screenDecWnd.setOpen(false);
																	screenView.setVisibility(View.GONE);
																	surfaceEwb.setVisibility(View.VISIBLE);
																	mCurScreenMode = SCR_MODE_WEB;
																}
															} else {
																if (tCmd == "NotifyWebChat") {

																	if(!mbExpand )
																	{
																		if(rcvText != null)
																		{
																			mBtnChatText.setBackgroundResource(R.drawable.imm_toolbar_chattext_on);
																			String username = new String();
																			String content  = new String();
																			try{
																				int pos = rcvText.indexOf("</a>");	

																				int pos1 = rcvText.substring(0, pos).lastIndexOf(">");

																				username = rcvText.substring(pos1 + 1, pos);
																				username = username.replace(":", "");

																				int pos2 = rcvText.indexOf("</Font>");

																				content = new String();
																				if ((pos != -1) && (pos2 != -1)) {
																					content = rcvText.substring(pos + 4, pos2);
																					content = content.replaceAll("&nbsp;", "");
																					content = content.replaceAll("<br>", "");
																					content = content.replace(":", "");
																				}																					
																			}catch(Exception e)																
																			{
																				e.printStackTrace();
																			}
																			
																			String text = username + ": " + content;
																				
																			mTvChat.setText(text);																						

																			rcvText = null;

																			mBottomLayChat.setVisibility(View.VISIBLE);
																		}
																	} 																	
																	try {
																		web_chat.loadDataWithBaseURL(null,mStrRcvText.replaceAll("\0", " "),"text/html","utf-8",null);
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
																	
																} else {																		
																	if (tCmd == "CMD_LAYOUT") {
																		if(!isLogined){
																			return;
																		}
																		refreshUI();
																	} else {
																		if (tCmd == "CMD_LAYMENU"){
																			Log.i("ActiveMeeting", "PlayVolumeData 22mLayoutState="+mLayoutState);
																			  	
																			SetSurfaceIndex();
																		}else {
																			if (tCmd == "CMD_DECODE12LAYOUT0") {
																				SetSurfaceIndex();
																			} else {
																				if (tCmd == "CMD_CHANGE"){
																					// no action for this command
																				}else{
																					if (tCmd == "EnableWbDraw") {
																						Log.d("ActiveMeeting7","EnableWbDraw");
																					}else{
																						if (tCmd == "DisableWbDraw") {
																							Log.d("ActiveMeeting7","DisableWbDraw");
																						}else{
																							if (tCmd == "EnableRec") {
																								Log.d("ActiveMeeting7","EnableRec");
																							}else{
																								if (tCmd == "DisableRec") {
																									Log.d("ActiveMeeting7","DisableRec");
																								}else{
																									if (tCmd == "DisableText") {
																										Log.d("ActiveMeeting7","DisableText");
																									}else{
																										if (tCmd == "EnableText") {
																											Log.d("ActiveMeeting7","EnableText");
																										}else{
																											if (tCmd == "noDecoderCastVideoall") {
																												if (m_isDecoder == true) {
																													m_isDecoder = false;
																													VidDecWindow wnd = null;
																													for(int i =1;i<m_RcvVideoMaxCount+1;i++)
																													{																												
																														wnd = m_MySurfaceList.get(i).getM_VidDecWindow();																													
																														if(wnd != null)
																														{
																															wnd.setSoftDecode();
																														}
																													}																														
																													
																													for(int i =1;i<m_RcvVideoMaxCount+1;i++)
																													{	
																														updateViewPosition(m_MySurfaceList.get(i).getM_mySurface(), mParamSet.fpm_minEncVideo());
																													}

																													Message msg1 = new Message();
																													Bundle bundle = new Bundle();
																													bundle.putString("CMD","CMD_DECODE12LAYOUT0");
																													msg1.setData(bundle);
																													mHandler.sendMessage(msg1);
																												}
																											}else{
																												if (tCmd == "noDecoderCastVideo") {
																													int nSrcID, channel;
																													VidDecWindow wnd = null;
																													for(int i =1;i<m_RcvVideoMaxCount+1;i++)
																													{	
																														nSrcID = m_MySurfaceList.get(i).getM_nSrcID();
																														channel = m_MySurfaceList.get(i).getnChannel();
																														if ((nSrcID == msg.arg1) && (channel == msg.arg2))
																														{	
																															wnd = m_MySurfaceList.get(i).getM_VidDecWindow();																													
																															break;
																														}
																													}

																													if(wnd != null)
																													{
																														wnd.setSoftDecode();
																													}																									

																													for(int i =1;i<m_RcvVideoMaxCount+1;i++)
																													{	
																														updateViewPosition(m_MySurfaceList.get(i).getM_mySurface(), mParamSet.fpm_minEncVideo());
																													}

																													Message msg1 = new Message();
																													Bundle bundle = new Bundle();
																													bundle.putString("CMD","CMD_DECODE12LAYOUT0");
																													msg1.setData(bundle);
																													mHandler.sendMessage(msg1);
																												}else{
																													if(tCmd=="changeEncodeSizeSmall")
																													{
																														if (vidEncWnd != null) {
																															vidEncWnd.encodeSizeSmall();
																														}
																													}else{
																														//动作请求通知	需要切换界面布局或焦点
																														if (tCmd == "mHandlerST_ASSIS_RUN_COURSE") {
																															if(m_isStopVideoStream)
																															{
																																m_isStopVideoStream = false;
																																nativeStopContentStream();	
																															}
																																													
																															SetSurfaceIndex();
																															updateUserList();
																														} else if (tCmd == "EnableCastVideo") {
																															if (vidEncWnd != null) {
																																if(vidEncWnd.mEncoder == null)
																																	vidEncWnd.StartPreview();
																																if(vidEncWnd.mEncoder != null)
																																	vidEncWnd.mEncoder.StartVideoCompress();
																															}
																														}else{
																															if (tCmd == "DisableCastVideo") {
																																if (vidEncWnd != null) {
																																	if(vidEncWnd.mEncoder != null)
																																		vidEncWnd.mEncoder.StopVideoCompress();
																																}
																															}else{
																																if (tCmd == "EnableSpeaker") {
																																	Log.d("ActiveMeeting7","EnableSpeaker");
																																}else{
																																	if (tCmd == "DisableSpeaker") {
																																		Log.d("ActiveMeeting7","DisableCastVideo");
																																		Log.d("ActiveMeeting7","DisableCastVideo");
																																		if(m_isStopVideoStream)
																																		{
																																			m_isStopVideoStream = false;
																																			nativeStopContentStream();	
																																		}
																																																	
																																		SetSurfaceIndex();
																																	}else{
																																		//权限变更通知
																																		if (tCmd == "EnableAdminMode") {
																																			OpenbAdminMode();
																																		}else{
																																			if (tCmd == "DisableAdminMode") {
																																				CloseAdminMode();
																																			}else{
																																				if (tCmd == "EnableSpeakFreeMode") {
																																					Log.d("ActiveMeeting7","EnableSpeakFreeMode");
																																					m_sticCanSpeak=true;       
																																					m_imageViewspeak.setEnabled(true);
																																						
																																					updateUserList();
																																				} else if (tCmd == "DisableSpeakFreeMode") {
																																					Log.d("ActiveMeeting7","DisableSpeakFreeMode");
																																					m_sticCanSpeak=false;
																																					SpeakClose();	
																																					updateUserList();
																																				}else{
																																					// 刷新房间列表
																																					if (tCmd == "NotifyRoomList")
																																					{									
																																						Message tmsg = new Message();
																																						tmsg.what = NOTIFY_SHOWROOMLIST;
																																						Login1Activity.myHandler.sendMessage(tmsg);
																																					}else{
																																						//刷新房间名称
																																						if(tCmd=="NotifyRoomName")
																																						{
																																							mTvMeetingName.setText(mRoomName);
																																						}
																																						else		
																																						if (tCmd == "NOTIFY_VIDEO_CAST")
																																						{
																																							int index = (Integer) msg.obj;
																																							notifyVideoCast(index);
																																							updateUserList();
																																						}else{
																																							if (tCmd == "NOTIFY_VIDEO_CAST_MCU_START")
																																							{
																																								int index = (Integer) msg.obj;
																																								m_ShowIndex0 = index;
																																								Log.i("ActiveMeeting", "m_ShowIndex0="+m_ShowIndex0);

																																								notifyVideoCast(index);
																																								updateUserList();
																																							}else{
																																								if (tCmd == "NOTIFY_VIDEO_CAST_MCU_STOP")
																																								{
																																									int index = (Integer) msg.obj;

																																									notifyVideoCast(index);
																																									updateUserList();
																																									layoutNormal(true);
																																								}else{
																																									if (tCmd == "NOTIFY_USER_STATUSCHAGNE")
																																									{
																																										Bundle bd = msg.getData();
																																										int userid = bd.getInt("UserID");
																																										int status = bd.getInt("Status");
																																										int bset = bd.getInt("bSet");
																																										mUserList.onSetStatus(userid, status, bset);
																																										updateUserList();
																																									}else{
																																										if (tCmd == "NOTIFY_USER_OTHER_STATUS")
																																										{
																																											UserList.UserOtherStatus uos = (UserList.UserOtherStatus) msg.obj;
																																											
																																											mUserList.setUserOtherStatus(uos);
																																											SetVideoIsShowing();
																																										}else{
																																											if (tCmd == "NOTIFY_USER_LIST")
																																											{
																																												List<UserList.UserInfo> userList = (List<UserList.UserInfo>) msg.obj;
																																												if (userList != null) {
																																													mUserList.addUserList(userList);
																																												}
																																												updateUserList();
																																											}else{
																																												if (tCmd == "NOTIFY_USER_LIST1")
																																												{
																																													List<UserList.UserInfo> userList = (List<UserList.UserInfo>) msg.obj;
																																													if (userList != null) {
																																														mUserList.addUserList(userList);
																																													}
																																													updateUserList();
																																												}else{
																																													if (tCmd == "NOTIFY_USER_LIST22")
																																													{
																																														SetVideoShow();
																																													}else{
																																														if (tCmd == "NOTIFY_USER_LOGIN")
																																														{
																																															UserList.UserInfo user = (UserList.UserInfo) msg.obj;
																																															Log.d("ActiveMeeting7", "NOTIFY_USER_LOGIN id=" + user.userID);
																																															
																																															if(mUserList.getUserById(user.userID) != null)
																																															{
																																																mUserList.removeUserById(user.userID);
																																																
																																																Log.d("ActiveMeeting7", "remove");
																																															}
																																															mUserList.addUser(user);
																																	
																																															updateUserList();
																																														}else{
																																															if (tCmd == "NOTIFY_USER_LOGOUT")
																																															{
																																																int id = (Integer) msg.obj;
																																																mUserList.removeUserById(id);
																																																updateUserList();
																																															}else{
																																																// 接收文件通知
																																																if (tCmd == "NOTIFY_SEND_FILE")
																																																{
																																																	showRcvFileDialog();
																																																}else{
																																																	if (tCmd == "NOTIFY_DownloadFile_Finish")
																																																	{
																																																		Toast.makeText(getApplicationContext(), getString(R.string.imm_filesavepath)+ mLocalFilePath + sendFileName, Toast.LENGTH_LONG).show();
																																																	}else{
																																																		//Open close Video
																																																		if(tCmd == "OPEN_CLOSE_VIDEO")
																																																		{
																																																			vidEncWnd.startOrStopCamera();
																																																			SetSurfaceIndex();
																																																		}else{	
																																																			//AudioParamsChanged
																																																			if (tCmd == "AudioParamsChanged")
																																																			{
																																																				if ( null != audio )
																																																				{
																																																					audio.setParams();
																																																				}
																																																			}else{
																																																				if (tCmd == "Notify_ChangeAudioAlgorithm") {
																																																					configEntity = (ConfigEntity) msg.obj;
																																																					if ( null != audio )
																																																						audio.setParams();
																																																					vidEncWnd.setVideoParams();
																																																					
																																																					nativeChangeProtocol(configEntity.protocol, configEntity.protocolsend);
																																																					
																																																					m_ShowVideoInfo=configEntity.isShowVideoInfo;
																																																					if(m_ShowVideoInfo)
																																																					{
																																																						for(int i=0;i<m_RcvVideoMaxCount+1;i++)
																																																							m_MySurfaceList.get(i).m_ShowVideoInfo.setVisibility(View.VISIBLE);
																																																						
																																																						m_lost_pack_1.setVisibility(View.VISIBLE);
																																																						m_lost_pack_2.setVisibility(View.VISIBLE);
																																																					}
																																																					else
																																																					{
																																																						for(int i=0;i<m_RcvVideoMaxCount+1;i++)
																																																							m_MySurfaceList.get(i).m_ShowVideoInfo.setVisibility(View.GONE);

																																																						m_lost_pack_1.setVisibility(View.GONE);
																																																						m_lost_pack_2.setVisibility(View.GONE);
																																																					}
																																																					SetSurfaceIndex();
																																																				}
																																																			}
																																																		}
																																																	}
																																																}
																																															}
																																														}
																																													}
																																												}
																																											}
																																										}
																																									}
																																								}
																																							}
																																						}
																																					}
																																				}
																																			}
																																		}
																																	}
																																}
																															}
																														}
																													}
																												}
																											}
																										}
																									}
																								}
																							}
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}catch (Exception e){
			}
		}
	}

	public void SetVideoIsShowing() {
		int srcID;
		try {
			for (int i = 1; i < m_MySurfaceList.size(); i++) {
				srcID = m_MySurfaceList.get(i).getM_nSrcID();
				UserList.UserInfo user = mUserList.getUserById(srcID);
				
				if (user != null && user.getCapArray() != null) {
					if (user.getCapArray().size() > 1) {
						for (int j = 1; j < user.getCapArray().size(); j++) {
							if (((UserList.VideoShowInfo) user.getCapArray().get(j)).getChannel() == m_MySurfaceList
									.get(i).getnChannel()) {
								((UserList.VideoShowInfo) user.getCapArray().get(j))
										.setShowing(m_MySurfaceList.get(i).isOpen());
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void CloseAdminMode() {
		Log.d("ActiveMeeting7", "DisableAdminMode");
		if (ActiveMeeting7Activity.m_roomtype == 0 && UserStatus.isAdminControl()) {
			nativeCastUserVideo(0, 0, false);
			nativeCastUserVoice(0, false);
			SpeakClose();
		}
		SetVideoShow();
		updateUserList();
	}
	
	public void OpenbAdminMode() {
		Log.d("ActiveMeeting7", "EnableAdminMode");
		
		List<UserList.UserInfo> ul = mUserList.getUserList();

		if (ul != null) {

			for (UserList.UserInfo user : ul) {
				if (user.userID != UserStatus.mMyUserID
						&& UserStatus.bAdminMode) {
					if ((user.status & UserStatus.ST_HAVE_CAMERA) != 0) {
						int channel = 0;
						
						if (user.getCapCount() >= 2) {
							channel = ((UserList.VideoShowInfo) user.getCapArray().get(1)).getChannel();
						}
						if (user.isShowing
								&& ActiveMeeting7Activity.m_roomtype == 0
								&& user.type != 1) {
							nativeOpenCloseVideo(user.userID,channel);
							Log.i("ActiveMeeting",
									"OpenbAdminMode open user1.userid="
											+ user.userID
											+ "  user1.nickname="
											+ user.nickName);
						}
					}
				}

			}
			if (m_isStopVideoStream) {
				m_isStopVideoStream = false;
				nativeStopContentStream();
			}
			updateUserList();
		}
	}
	
	public void SetVideoShow() {
		
		List<UserList.UserInfo> ul = mUserList.getUserList();

		if (ul != null) {

			for (UserList.UserInfo user : ul) {
				if (user.userID != UserStatus.mMyUserID
						&& !UserStatus.bAdminMode) {
					if ((user.status & UserStatus.ST_HAVE_CAMERA) != 0) {
						int channel = 0;
						if (user.type != 9) {
							if (user.getCapCount() >= 2) {
								channel = ((UserList.VideoShowInfo) user.getCapArray().get(1)).getChannel();
							}
							if (!user.isShowing1
									&& ActiveMeeting7Activity.m_roomtype == 0
									&& !ActiveMeeting7Activity.m_firstIsAdmin) {
								nativeOpenCloseVideo(user.userID, channel);
								user.isShowing1 = true;
								Log.i("ActiveMeeting", "22open user1.userid="
										+ user.userID + "  user1.nickname="
										+ user.nickName);
							}
						}
					}
				}

			}
		}
	}

	public void SpeakOpen() {
		m_imageViewspeak.setImageResource(R.drawable.imm_btn_click_menu9);
		if (!is_speak_open) {
			all_menu_voicetospeak = true;

			Bundle bundle = new Bundle();
			Message msg = new Message();
			bundle.putString("CMD", "OpenCloseVoice");
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
		is_speak_open = true;
	}

	public void SpeakClose() {
		m_imageViewspeak.setImageResource(R.drawable.imm_btn_click_menu1);
		if (is_speak_open) {
			all_menu_voicetospeak = false;

			Bundle bundle = new Bundle();
			Message msg = new Message();
			bundle.putString("CMD", "OpenCloseVoice");
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
		is_speak_open = false;
	}

	public void Setlay_EwbScr() {
		FrameLayout.LayoutParams params = mParamSet.fpm_minEncVideo();

		if (mLayoutState != LS_EWBFULL) {
			mLayoutState = LS_EWBFULL;

			for (int i = 0; i < m_RcvVideoMaxCount + 1; i++) {
				updateViewPosition(m_MySurfaceList.get(i).getM_mySurface(),
						params);
				updateViewPosition(m_MySurfaceList.get(i).m_ShowVideoInfo,
						params);
			}
			updateViewPosition(lay_EwbScr, mParamSet.fpm_myvideo());
			initTopWindow();

			updateViewPosition(lay_Notepad, params);
			updateViewPosition(lay_chatText, mParamSet.fpm_lay_chatText());

			updateViewPosition(mBottomLayChat,
					mParamSet.fpm_left_botton_left());

			mLayoutTop.setBackgroundColor(getResources().getColor(
					R.color.imm_black));
			showReturnMenuBtn(false);
		} else {
			for (int i = 0; i < m_RcvVideoMaxCount + 1; i++) {
				updateViewPosition(m_MySurfaceList.get(i).getM_mySurface(),
						params);
				updateViewPosition(m_MySurfaceList.get(i).m_ShowVideoInfo,
						params);

			}
			updateViewPosition(lay_EwbScr, mParamSet.fpm_myvideo());
		}
	}

	public void Setlay_DShare() {
		int n_shareIndex = -1;
		updateViewPosition(lay_EwbScr, mParamSet.fpm_minEncVideo());
		boolean isDataShare = false;
		for (int i = 1; i < m_MySurfaceList.size(); i++) {
			if (m_MySurfaceList.get(i).isOpen()
					&& isDshare(m_MySurfaceList.get(i).getnChannel())) {
				isDataShare = true;
				n_shareIndex = i;
				break;
			}
		}

		if (isDataShare) {
			for (int i = 0; i < 4; i++) {
				updateViewPosition(m_MySurfaceList.get(i).getM_mySurface(),
						mParamSet.fpm_minEncVideo());
				updateViewPosition(m_MySurfaceList.get(i).m_ShowVideoInfo,
						mParamSet.fpm_minEncVideo());
			}

			updateViewPosition(m_MySurfaceList.get(n_shareIndex).getM_mySurface(),
					mParamSet.fpm_myvideo());
			updateViewPosition(lay_Notepad, mParamSet.fpm_minEncVideo());
			updateViewPosition(lay_chatText, mParamSet.fpm_lay_chatText());
		}
	}

	public int GetIsShowIng() {
		int nsum = 0;

		List<UserList.UserInfo> ul = mUserList.getUserList();
		
		if (ul != null) {
			for (UserList.UserInfo user : ul) {

				if (user.userID != UserStatus.mMyUserID) {
					if (user.isShowing) {
						nsum += 1;
					}
				}

			}
		}else {
			return nsum;
		}
		return nsum;
	}

	/**
	 * Arranges the video surfaces according to the layout state, the room
	 * type and the number of open videos.
	 */
	public synchronized void SetSurfaceIndex() {
		if (!m_isExit) {
			return;
		}

		updateViewPosition(lay_EwbScr, mParamSet.fpm_minEncVideo());

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

		int nSum = getVideoCount();

		if (video_open_status) {
			updateViewPosition(lay_DefaultScr, mParamSet.fpm_minEncVideo());
			mParamSet = new LayoutParamSet(screenWidth, screenHeight, this);
			
			mParamSet.SetHeightTop();
			updateViewPosition(layout_bottom, mParamSet.fpm_menu_layout());
			
			// hide all surfaces and check whether the maximized video is still present
			boolean isChangeVideo = false;
			for (int i = 0; i < m_MySurfaceList.size(); i++) {
				updateViewPosition(m_MySurfaceList.get(i).getM_mySurface(),
						mParamSet.fpm_minEncVideo());
				updateViewPosition(m_MySurfaceList.get(i).getM_ShowVideoInfo(),
						mParamSet.fpm_minEncVideo());
				m_MySurfaceList.get(i).setM_mySurfaceRect(-1);
				if (m_MySurfaceList.get(i).m_mySurface.getId() == max_video_id) {
					isChangeVideo = true;
				}
			}

			if (!isChangeVideo) {
				max_video_id = 0;
			}

			updateViewPosition(lay_EwbScr, mParamSet.fpm_minEncVideo());

			if (mLayoutState == LS_EWBFULL) {
				if (m_isStopVideoDoubleStream) {
					Setlay_DShare();
				} else {
					Setlay_EwbScr();
				}
			} else if (mLayoutState == LS_TWOSCREENS || m_RcvVideoMaxCount == 6
					|| m_RcvVideoMaxCount == 9) {
				layoutFenpingScreens();
			} else if (mLayoutState == LS_NORMAL) {
				layoutNormal(false);

				boolean bFirstPlaced = false;
				boolean bSecondPlaced = false;
				boolean is_share_video = false;
				FrameLayout.LayoutParams[] layout = mParamSet.fpm_GetLayoutLeft();
				if (m_roomtype == 0) {
					FrameLayout.LayoutParams paramsVideo;
					if (nSum == 0) {
						if (m_ShowMyVideoCloseBtn) {
							
							paramsVideo = layout[0];
							updateViewPosition(
									m_MySurfaceList.get(0).getM_mySurface(), paramsVideo);
							m_MySurfaceList.get(0).setM_mySurfaceRect(0);

							updateViewPosition(
									m_MySurfaceList.get(0).m_ShowVideoInfo,
									mParamSet.fpm_VideoText1());

						} else {
							updateViewPosition(lay_EwbScr, layout[0]);
						}
						return;
					} else if (nSum == 1) {

						for (int i = 1; i < m_MySurfaceList.size(); i++) {
							if (m_MySurfaceList.get(i).isOpen()) {
								if (isDshare(m_MySurfaceList.get(i).getnChannel())) {
									is_share_video = true;
								}
								if (is_share_video) {
									SetOtherVideoFpmShare(i, 0, 0,layout);
								} else {
									SetOtherVideoFpm(i, 0, 0,layout);
								}
								break;
							}
						}

						if (m_ShowMyVideoCloseBtn) {
							Log.i("ActiveMeeting", "SetMyVideoRightBottom");
							SetMyVideoRightBottom();
						}
						return;
					} else if (nSum == 2) {
						if (m_ShowMyVideoCloseBtn) {
							SetMyVideoRightBottom();

							for (int i = 1; i < m_MySurfaceList.size(); i++) {
								if (m_MySurfaceList.get(i).isOpen()) {
									if (isDshare(m_MySurfaceList.get(i).getnChannel())) {
										is_share_video = true;
									}
									if (!is_share_video) {
										if (bFirstPlaced) {
											SetOtherVideoFpm(i, 2, 2,layout);
											return;
										}
										SetOtherVideoFpm(i, 0, 0,layout);
									} else {
										if (bFirstPlaced) {
											SetOtherVideoFpmShare(i, 2, 2,layout);
											return;
										}
										SetOtherVideoFpmShare(i, 0, 0,layout);
									}
									bFirstPlaced = true;
								}
							}

							return;
						} else {
							for (int i = 1; i < m_MySurfaceList.size(); i++) {
								if (m_MySurfaceList.get(i).isOpen()) {
									if (isDshare(m_MySurfaceList
											.get(i).getnChannel())) {
										is_share_video = true;
									}
									if (!is_share_video) {
										if (bFirstPlaced) {
											SetOtherVideoFpm(i, 1, 2,layout);
											return;
										}
										SetOtherVideoFpm(i, 0, 0,layout);
									} else {
										if (bFirstPlaced) {
											SetOtherVideoFpmShare(i, 1, 2,layout);
											return;
										}
										SetOtherVideoFpmShare(i, 0, 0,layout);
									}
									bFirstPlaced = true;
								}
							}

							return;
						}
					} else if (nSum == 3) {
						if (m_ShowMyVideoCloseBtn) {
							for (int i = 1; i < m_MySurfaceList.size(); i++) {
								if (m_MySurfaceList.get(i).isOpen()) {
									if (isDshare(m_MySurfaceList
											.get(i).getnChannel())) {
										is_share_video = true;
									}
									if (!is_share_video) {
										if (bSecondPlaced) {
											SetOtherVideoFpm(i, 3, 3,layout);
											break;
										}
										if (!bFirstPlaced) {
											SetOtherVideoFpm(i, 0, 0,layout);
											bFirstPlaced = true;
										} else {
											SetOtherVideoFpm(i, 2, 2,layout);
											bSecondPlaced = true;
										}
									} else {
										if (bSecondPlaced) {
											SetOtherVideoFpmShare(i, 3, 3,layout);
											break;
										}
										if (!bFirstPlaced) {
											SetOtherVideoFpmShare(i, 0, 0,layout);
											bFirstPlaced = true;
										} else {
											SetOtherVideoFpmShare(i, 2, 2,layout);
											bSecondPlaced = true;
										}
									}

								}
							}

							SetMyVideoRightBottom();

						} else {
							for (int i = 1; i < m_MySurfaceList.size(); i++) {
								if (m_MySurfaceList.get(i).isOpen()) {
									if(isDshare(m_MySurfaceList.get(i).getnChannel())) {
										is_share_video = true;
									}
									if (!is_share_video) {
										if (bSecondPlaced) {
											SetOtherVideoFpm(i, 2, 2,layout);
											return;
										}
										if (!bFirstPlaced) {
											SetOtherVideoFpm(i, 0, 0,layout);
											bFirstPlaced = true;
										} else {
											SetOtherVideoFpm(i, 1, 1,layout);
											bSecondPlaced = true;
										}
									} else {
										if (bSecondPlaced) {
											SetOtherVideoFpmShare(i, 2, 2,layout);
											return;
										}
										if (!bFirstPlaced) {
											SetOtherVideoFpmShare(i, 0, 0,layout);
											bFirstPlaced = true;
										} else {
											SetOtherVideoFpmShare(i, 1, 1,layout);
											bSecondPlaced = true;
										}
									}
								}
							}
						}

						return;

					}

				} else {
					m_imageViewwb_layout.setVisibility(View.GONE);

					if (!m_MySurfaceList.get(1).isOpen()) {
						m_MySurfaceList.get(2).isOpen();
					}

					if (nSum == 1) {
						m_MySurfaceList.get(0).setM_mySurfaceRect(0);
						for (int i = 1; i < m_MySurfaceList.size(); i++) {
							if (m_MySurfaceList.get(i).isOpen()) {
								m_MySurfaceList.get(i).setM_mySurfaceRect(0);
								SetOtherVideoFpm(i, 0, 0,layout);

								break;
								
							}
						}
						if (m_nShowMyVideoImg == 0) {
							SetMyVideoLayout(mParamSet.width, mParamSet.height, 0, 0);
							return;
							
						}
						return;
					} else {
						int num = 0;
						for (int i = 1; i < m_MySurfaceList.size(); i++) {
							if (m_MySurfaceList.get(i).isOpen()) {
							SetOtherVideoFpm(i, num, num,layout);
							
								if (num == 1) {
									break;
								}
								num += 1;
							}
						}

						return;
					}

				}

			}

		} else {
			layoutVideoCliseScreen();
		}

	}

	/**
	 * Places the local video at the position relative to the given sizes.
	 * 
	 * @param nwD
	 * @param nhD
	 * @param nLayw
	 * @param nLayh
	 */
	public void SetMyVideoLayout(int nwD, int nhD, int nLayw, int nLayh) {
		if (m_nShowMyVideoImg == 0) {
			updateViewPosition(
					m_MySurfaceList.get(0).getM_mySurface(),
					mParamSet.GetRelative_position2(m_cx, m_cy, m_cw, m_ch,
							nwD, nhD, nLayw, nLayh));
		}

	}

	/**
	 * Places the local video in the bottom corner.
	 */
	public void SetMyVideoRightBottom() {
		updateViewPosition(m_MySurfaceList.get(0).getM_mySurface(),
				mParamSet.fpm_left_botton_left_video());
		m_MySurfaceList.get(0).setM_mySurfaceRect(1);
		updateViewPosition(m_MySurfaceList.get(0).m_ShowVideoInfo,
				mParamSet.fpm_VideoText2());
	}

	public void SetOtherVideoFpm(int index, int fpm, int rect, FrameLayout.LayoutParams[] layout) {
		
		updateViewPosition(m_MySurfaceList.get(index).getM_mySurface(),
				layout[fpm]);
		
		m_MySurfaceList.get(index).setM_mySurfaceRect(rect);
		
		switch (rect) {
		case 0:
			updateViewPosition(m_MySurfaceList.get(index).m_ShowVideoInfo,
					mParamSet.fpm_VideoText1());
			break;

		case 1:
			updateViewPosition(m_MySurfaceList.get(index).m_ShowVideoInfo,
					mParamSet.fpm_VideoText2());
			
			break;
		case 2:
			updateViewPosition(m_MySurfaceList.get(index).m_ShowVideoInfo,
					mParamSet.fpm_VideoText3());
			
			break;
		case 3:
			updateViewPosition(m_MySurfaceList.get(index).m_ShowVideoInfo,
					mParamSet.fpm_VideoText4());
			
			break;

		default:
			break;
		}
		
		
	}

	public void SetOtherVideoFpmShare(int index, int fpm, int rect, FrameLayout.LayoutParams[] layout) {

		if (index >= 3) {
			return;
		}
		updateViewPosition(m_MySurfaceList.get(index + 1).getM_mySurface(),
				layout[fpm]);
		m_MySurfaceList.get(index).setM_mySurfaceRect(rect);
		switch (rect) {
		case 0:
			updateViewPosition(m_MySurfaceList.get(index).m_ShowVideoInfo,
					mParamSet.fpm_VideoText1());
			break;

		case 1:
			updateViewPosition(m_MySurfaceList.get(index).m_ShowVideoInfo,
					mParamSet.fpm_VideoText2());
			break;
		case 2:
			updateViewPosition(m_MySurfaceList.get(index).m_ShowVideoInfo,
					mParamSet.fpm_VideoText3());
			break;
		case 3:
			updateViewPosition(m_MySurfaceList.get(index).m_ShowVideoInfo,
					mParamSet.fpm_VideoText4());
			break;

		default:
			break;
		}

	}
	
	/**
	 * Refreshes the user list dialog if it is showing.
	 */
	private void updateUserList() {
		if (m_Meeting_GridView_Dlg!=null && m_Meeting_GridView_Dlg.isShowing()) {
			m_Meeting_GridView_Dlg.updateUserList();
		}
	}
	
	public void onAllMenuClick(View v) {
		int id = v.getId();
		if (id == R.id.imm_all_menu_attendees_layout) {
			showToolbar(false);
			// 参会人员显示
			showPopUpList();
		} else if (id == R.id.imm_all_menu_electronic_hands) {
			// 电子举手
			if(all_menu_electronic_hands){
				// The flag flips only when mUserStatus exists, so the button state stays in step
				// with what was sent. A true flag (hand raised) sends SetHandup(0).
				if(mUserStatus!=null){
					mUserStatus.SetHandup(0);
					all_menu_electronic_hands = !all_menu_electronic_hands;
				}
			}else{
				if(mUserStatus!=null){
					mUserStatus.SetHandup(1);
					all_menu_electronic_hands = !all_menu_electronic_hands;
				}
			}
		} else if (id == R.id.imm_all_menu_electronic_whiteboard) {
			// 截屏
			if(mLayoutState != LS_EWBFULL)
				m_ShowLay_EwbScr = !m_ShowLay_EwbScr;
			SetSurfaceIndex();
		} else if (id == R.id.imm_all_menu_voicetospeak_layout) {
			// 发言控制
			showToolbar(true);
			SetVoiceSpeak();
		} else if (id == R.id.imm_all_menu_written_communication) {
			// 文字交流
			if (lay_chatText != null) {
				expandChatView(!mbExpand);
			}
		} else if (id == R.id.imm_all_menu_setting_layout) {
			// 设置
			showToolbar(false);
			goSettingActivity();
		} else if (id == R.id.imm_all_menu_fenping_layout) {
			// 分屏控制
			showToolbar(true);
			Setall_menu_fenping();
		} else if (id == R.id.imm_all_menu_hangup_layout) {
			// 退出
			exit();
		} else if (id == R.id.imm_all_menu_camara_change_layout) {
			// 前后摄像头切换
			showToolbar(true);
			vidEncWnd.changeCamera();
		} else if (id == R.id.imm_all_menu_video_controll_layout) {
			// 视频控制
			showToolbar(true);
			OpenCloseAllVideo();
		} else if (id == R.id.imm_all_menu_video_model_layout) {
			// 视频模式切换
			ChangeVideoModel();
		}
	}
	
	public boolean SetVoiceSpeak(){
		if (UserStatus.bSpeakFreeMode
				|| UserStatus.isAdminControl()
				|| is_speak_open
				|| UserStatus.bSpeaker) {
			if (is_speak_open) {
				// 发言文本变化
				imm_all_menu_voicetospeak_text
						.setText(R.string.imm_all_menu_voicetospeak_open);
				// 发言关闭
				is_speak_open = false;
				m_imageViewspeak.setImageResource(R.drawable.imm_btn_click_menu1);
			} else {
				if (UserStatus.bAdminMode && (!UserStatus.bSpeakFreeMode)) {
					if (!UserStatus.isAdminControl()) {
						// 发言文本变化
						imm_all_menu_voicetospeak_text
								.setText(R.string.imm_tv_electronic_hands);
						m_imageViewspeak.setImageDrawable(getResources().getDrawable(R.drawable.imm_btn_click_menu11));
					} else {
						// 发言文本变化
						imm_all_menu_voicetospeak_text
								.setText(R.string.imm_all_menu_voicetospeak_open);
						m_imageViewspeak.setImageDrawable(getResources().getDrawable(R.drawable.imm_btn_click_menu1));
					}
				} else {
					imm_all_menu_voicetospeak_text
							.setText(R.string.imm_all_menu_voicetospeak_open);
					m_imageViewspeak.setImageDrawable(getResources().getDrawable(R.drawable.imm_btn_click_menu1));
				}
				// 发言文本变化
				imm_all_menu_voicetospeak_text
						.setText(R.string.imm_all_menu_voicetospeak_close);
				// 允许发言，发言打开
				is_speak_open = true;
				m_imageViewspeak.setImageResource(R.drawable.imm_btn_click_menu9);
				
			}
			Bundle tBundle = new Bundle();
			Message tMsg = new Message();
			tBundle.putString("CMD", "OpenCloseVoice");
			tMsg.setData(tBundle);
			mHandler.sendMessage(tMsg);
			
		} else {
			// 等待画面
			if (UserStatus.bHandup) { // 当前状态是发言申请打开状态
				m_imageViewspeak.setImageDrawable(getResources().getDrawable(R.drawable.imm_btn_click_menu1));
				// 发言文本变化
				imm_all_menu_voicetospeak_text
						.setText(R.string.imm_tv_electronic_hands);
				// 发言申请关闭
				all_menu_electronic_hands = false;
				is_speak_open = false;
				nativeUserStatus(UserStatus.mMyUserID, UserStatus.ST_HANDUP, false);
			} else { // 当前状态是发言申请关闭状态
				// 发言申请打开
				Toast.makeText(this,
						getString(R.string.imm_admin_allow_speak_wait),
						Toast.LENGTH_SHORT).show();
				// 发言文本变化
				imm_all_menu_voicetospeak_text
						.setText(R.string.imm_tv_electronic_hands_cancle);
				all_menu_electronic_hands = true;
				is_speak_open = false;
				m_imageViewspeak.setImageDrawable(getResources().getDrawable(R.drawable.imm_btn_click_menu11));
				// 向主持人发送
				nativeUserStatus(UserStatus.mMyUserID, UserStatus.ST_HANDUP, true);
			}
			return true;
			
		}

		return true;
		
	}
	
	public void Setall_menu_fenping(){//6分屏或9分屏时不能切换布局
		if((m_RcvVideoMaxCount==6) || (m_RcvVideoMaxCount==9)){
			Toast.makeText(m_ActiveMeeting7Activity, "当前模式，无法切换布局", Toast.LENGTH_SHORT).show();
			return;
		}
		
    	boolean havePicture_in_picture=false;
    	for(int i=1; i<m_MySurfaceList.size(); i++){
			MySurfaceCLS surface = m_MySurfaceList.get(i);
			if(surface.isOpen()){
				boolean bdShare = isDshare(surface.getnChannel());
				if(!bdShare){
					havePicture_in_picture = true;
					break;
				}
			}
		}
    	showToolbar(true);
    	if(m_roomtype == 0){//普通房间,有人发画中画时在三种布局间切换
    		if(havePicture_in_picture){
    			g_fenping++;
        		g_fenping %= 3;
        		switch(g_fenping){
    			case 0:
    				mLayoutState = LS_NORMAL;
    				SetSurfaceIndex();
    				break;
    			case 1:
        			mLayoutState = LS_TWOSCREENS;
        			SetSurfaceIndex();
        			break;
    			case 2:        			
        			mLayoutState = LS_EWBFULL;
        			SetSurfaceIndex();
        			break;
    			}
    		}else{
    			g_fenping++;
        		g_fenping %= 2;
        		switch(g_fenping){
    			case 0:
    				mLayoutState = LS_NORMAL;
    				SetSurfaceIndex();
    				break;
    			case 1:      				
        			mLayoutState = LS_EWBFULL;
        			SetSurfaceIndex();
        			break;
    			}
    		}   		
    	
    	}
		else{
			if(m_MySurfaceList.get(1).isOpen()&&m_MySurfaceList.get(2).isOpen()){//主席模式
			}
			g_fenping++;
    		g_fenping %= 2;
    		switch(g_fenping){
			case 0:
				mLayoutState = LS_NORMAL;
				SetSurfaceIndex();
				break;
			case 1:      				
    			mLayoutState = LS_EWBFULL;
    			SetSurfaceIndex();
    			break;
			}
	}
}
	 
 	 private void ShowFenpingDialog() {
		fenpingdlg = new Dialog(this, android.R.style.Theme_Dialog);// 创建Dialog并设置样式主题
		LinearLayout layout_fenping = (LinearLayout) inflater
				.inflate(R.layout.imm_fenpingdlg, null);
		fenpingdlg.setContentView(layout_fenping);

		fenpingdlg.setTitle("分屏选择");
		fenpingdlg.show();
		return;
 	 }
 	 
 	private void showPopUpList() {		
 		m_Meeting_GridView_Dlg = new Meeting_GridView_Dlg(this,R.style.imm_FullHeightDialogCenter);
 		m_Meeting_GridView_Dlg.setCanceledOnTouchOutside(true);//点击外边可取消
 		WindowManager.LayoutParams lp = m_Meeting_GridView_Dlg.getWindow().getAttributes();
 		lp.alpha = 1;//完全不透明
 		int width = getWindowManager().getDefaultDisplay().getWidth();
 		lp.width = width*2/5;//设置宽
 		lp.height = getWindowManager().getDefaultDisplay().getHeight();//设置高
 		lp.gravity = Gravity.RIGHT;//设置位置
 		m_Meeting_GridView_Dlg.getWindow().setAttributes(lp);  
 		Window window = m_Meeting_GridView_Dlg.getWindow();
 		window.setBackgroundDrawable(new BitmapDrawable());//设置背景色
 		window.setWindowAnimations(R.style.imm_mSlide_meet_dlg);//设置窗口弹出动画
 		m_Meeting_GridView_Dlg.show();

	}
 	
 	/**
	 * 画面刷新
	 */
	private void notifyVideoCast(int i) {
		if (!mFlagAboveGingerbread2) {
			if (mFlagAboveGingerbread) {
				m_MySurfaceList.get(i + 1).m_videoRender.refresh();
			} else {
				m_MySurfaceList.get(i + 1).m_VidDecWindow.refresh();
			}
		}
	}

	/**
	 * 重新刷新ui
	 */
	private void refreshUI() {
		SetattendeesImage();
		if(layout_bottom.getVisibility()==View.GONE)
			showReturnMenuBtn(false);
		else
			layout_bottom.setVisibility(View.GONE);
		switch (mLayoutState) {			
			case LS_NORMAL:
				SetSurfaceIndex();
				break;
			case LS_EWBFULL:
				SetSurfaceIndex();
				break;
		}
	}
	
	/**
	 * 最小化屏显示
	 * 
	 */
	public void layoutNormal(boolean is_show) {
		mLayoutState = LS_NORMAL;

		if (vidEncWnd != null && vidEncWnd.btnChangeCamara!=null&&vidEncWnd.btnChangeCamara.getParent()!=null) {
			((FrameLayout) vidEncWnd.btnChangeCamara.getParent()).removeView(vidEncWnd.btnChangeCamara);
		}

		FrameLayout.LayoutParams params = mParamSet.fpm_minEncVideo();
		updateViewPosition(lay_EwbScr, params);

		for (int i = 0; i < (m_RcvVideoMaxCount + 1); i++) {
			updateViewPosition(m_MySurfaceList.get(i).getM_mySurface(), params);
			updateViewPosition(m_MySurfaceList.get(i).m_ShowVideoInfo, params);
			m_MySurfaceList.get(i).setM_mySurfaceRect(-1);
		}

		// 聊天栏位置
		updateViewPosition(mBottomLayChat, mParamSet.fpm_left_botton_left());
		
		params = mParamSet.fpm_top();		
		updateViewPosition(mLayoutTop, params);
		params = mParamSet.fpm_menu_layout();
		updateViewPosition(layout_bottom, params);
		
		// 设置界面全屏显示
		params = mParamSet.fpm_match_parent();
		updateViewPosition(mLayoutMain, params);
		updateViewPosition(mFrameTop, params);
		
		//文字交流恢复
		updateViewPosition(lay_Notepad, mParamSet.fpm_lay_chatText());
		updateViewPosition(lay_chatText, mParamSet.fpm_lay_chatText());

		mParamSet.fpm_left_botton_left_video();
		mParamSet.fpm_left_botton_center();
		mParamSet.fpm_left_botton_left();
		mParamSet.fpm_left_botton_left();
		mParamSet.fpm_moving_video();
		
		if (is_show == true) {
			showReturnMenuBtn(false);
		}
		mLayoutTop.setBackgroundColor(getResources().getColor(
				R.color.imm_black));
	}
	
	public void showReturnMenuBtn(boolean is_gurationChanged) {
		IsHasNetwork();
		if (timer5 != null) {
			timer5.cancel();
		}
		timer5 = new Timer();
		TimerTask task5 = new TimerTask() {
			public void run() {
				Message message5 = new Message();
				message5.what = 3;
				timerHandler.sendMessage(message5);
			}
		};
		if (layout_bottom.getVisibility() == View.GONE) {
			layout_bottom.setVisibility(View.VISIBLE);
		}
		if ((mLayoutState != LS_TWOSCREENS) && (mLayoutState != LS_EWBFULL)) {
			SetSurfaceIndex();
		}
		timer5.schedule(task5, 8000);

	}
	
	public void ShowImageBtnClick() {
		if (timerbtn != null) {
			timerbtn.cancel();
		}
		timerbtn = new Timer();
		TimerTask taskbtn = new TimerTask() {
			public void run() {
				Message messagebtn = new Message();
				messagebtn.what = 19;
				timerHandler.sendMessage(messagebtn);
			}
		};

		timerbtn.schedule(taskbtn, 100);
	}

	public void showReturnMenuBtn1(boolean showMenu) {
		IsHasNetwork();
		if (timer5 != null) {
			timer5.cancel();
		}
		timer5 = new Timer();
		TimerTask task5 = new TimerTask() {
			public void run() {
				Message message5 = new Message();
				message5.what = 3;
				timerHandler.sendMessage(message5);
			}
		};
		if (layout_bottom.getVisibility() == View.GONE) {
			layout_bottom.setVisibility(View.VISIBLE);
			if ((mLayoutState != LS_TWOSCREENS) && (mLayoutState != LS_EWBFULL)) {
				SetSurfaceIndex();
			}
			m_imageViewspeak.setFocusable(true);
			m_imageViewspeak.setFocusableInTouchMode(true);
			m_imageViewspeak.requestFocus();
		} else {
			if (showMenu == false) {
				timer5.schedule(task5, 100);
				return;
			}

		}
		timer5.schedule(task5, 8000);

	}
	
	public void IsHasNetwork() {
		if (!HttpUtil.hasNetwork(m_ActiveMeeting7Activity)) {

			mTvlost_pack.setText("无网络");

			Bundle tBundle = new Bundle();
			Message tMsg = new Message();
			tBundle.putString("CMD", "ReLoginFailure");
			tMsg.setData(tBundle);
			mHandler.sendMessage(tMsg);
		}
	}
	
	public void layoutViewlay_EwbScr(){
		if(!isShowEwbScr){
			m_imageViewwb.setImageResource(R.drawable.imm_btn_click_menu8);
			isShowEwbScr = true;
		}else{
			m_imageViewwb.setImageResource(R.drawable.imm_btn_click_menu3);
			isShowEwbScr = false;
		}
		SetSurfaceIndex();
	}
	
	private void floatingView(View floatingView) {
	}

	private void floatNomalButton() {
	}

	public void layoutViewFullScreen(View view) {
	}
	
	public int getVideoCount(){
		int nIndexSum = 0;
		for (int i = 1; i < m_MySurfaceList.size(); i++) {
			MySurfaceCLS surface = m_MySurfaceList.get(i);
			if (surface.isOpen()) {
				nIndexSum++;
				boolean bdShare = isDshare(surface.getnChannel());
				if (bdShare) {
					nIndexSum--;
				}
			}
		}
		return nIndexSum;
	}
	
	/**
	 * 分屏显示
	 * 
	 */
	public void layoutFenpingScreens() {
		// 计算当前已经打开的视频个数
		int nIndexSum = getVideoCount();
		
		for (int i = 0; i < m_MySurfaceList.size(); i++) {
			updateViewPosition(m_MySurfaceList.get(i).getM_mySurface(),
					mParamSet.fpm_minEncVideo());
			updateViewPosition(m_MySurfaceList.get(i).m_ShowVideoInfo,
					mParamSet.fpm_minEncVideo());
			m_MySurfaceList.get(i).setM_mySurfaceRect(-1);
		}
		// 白板
		updateViewPosition(lay_EwbScr, mParamSet.fpm_minEncVideo());

		FrameLayout.LayoutParams myParams = null;

		if (m_roomtype == 1) {
			if (nIndexSum == 1) {
				for (int i = 1; i < (m_RcvVideoMaxCount + 1); i++) {
					if (m_MySurfaceList.get(i).isOpen()) {
						myParams = mParamSet.fpm_VideoText1();// 字幕
						updateViewPosition(
								m_MySurfaceList.get(i).m_ShowVideoInfo,
								myParams);
						myParams = mParamSet.fpm_myvideo();
						updateViewPosition(m_MySurfaceList.get(i)
								.getM_mySurface(), myParams);
					}
				}

			} else if (nIndexSum == 2) {
				myParams = mParamSet.fpm_twolay_left();
				updateViewPosition(m_MySurfaceList.get(1).getM_mySurface(),
						myParams);
				myParams = mParamSet.fpm_twolay_right();
				updateViewPosition(m_MySurfaceList.get(2).getM_mySurface(),
						myParams);
				myParams = mParamSet.fpm_VideoText2_1();// 第一个字幕
				updateViewPosition(m_MySurfaceList.get(1).m_ShowVideoInfo,
						myParams);
				myParams = mParamSet.fpm_VideoText2_2();// 第二个字幕
				updateViewPosition(m_MySurfaceList.get(2).m_ShowVideoInfo,
						myParams);
			} else {
				myParams = mParamSet.fpm_myvideo();
				updateViewPosition(lay_EwbScr, myParams);

			}
		} else {
			if (m_RcvVideoMaxCount == 3) {
				SetThreeScreens(nIndexSum);
			} else if (m_RcvVideoMaxCount == 6) {
				if(mLayoutState == LS_EWBFULL){
					Log.i("ActiveMeeting","PlayVolumeData 66mLayoutState="+mLayoutState);
					Setlay_EwbScr();
					return;
					
				}
				SetFixScreens(nIndexSum);
			} else if (m_RcvVideoMaxCount == 9) {
				if(mLayoutState == LS_EWBFULL){
					Setlay_EwbScr();
					return;
					
				}
				SetNineScreens();
			}
		}

		// 结束分屏显示

		mLayoutState = LS_TWOSCREENS;
		if((m_RcvVideoMaxCount == 9)|| (m_RcvVideoMaxCount == 6))
			mLayoutState = LS_NORMAL;
		
		initTopWindow();
		
		updateViewPosition(lay_Notepad, mParamSet.fpm_minEncVideo());
		//文字交流恢复
		updateViewPosition(lay_chatText, mParamSet.fpm_lay_chatText());
		
		updateViewPosition(mBottomLayChat, mParamSet.fpm_left_botton_left());
		mLayoutTop.setBackgroundColor(getResources().getColor(
				R.color.imm_black));
	}


	public void SetThreeScreens(int nIndexSum) {

		if (m_ShowMyVideoCloseBtn) {
			if (nIndexSum == 1) {
				updateViewPosition(m_MySurfaceList.get(0).m_ShowVideoInfo,
						mParamSet.fpm_VideoText2_1());
				updateViewPosition(m_MySurfaceList.get(0).getM_mySurface(),
						mParamSet.fpm_twolay_left());
				for (int i = 1; i < m_RcvVideoMaxCount + 1; i++) {
					if (m_MySurfaceList.get(i).isOpen()
							&& !isDshare(m_MySurfaceList.get(i).getnChannel())) {
						updateViewPosition(
								m_MySurfaceList.get(i).m_ShowVideoInfo,
								mParamSet.fpm_VideoText2_2());
						updateViewPosition(
								m_MySurfaceList.get(i).getM_mySurface(),
								mParamSet.fpm_twolay_right());
						break;
					}
				}
			} else if (nIndexSum == 2) {
				updateViewPosition(m_MySurfaceList.get(0).getM_mySurface(),
						mParamSet.fpm_threelay_left_top());
				updateViewPosition(m_MySurfaceList.get(0).m_ShowVideoInfo,
						mParamSet.fpm_VideoText3_1());
				boolean bFirstPlaced = false;
				for (int i = 1; i < m_RcvVideoMaxCount + 1; i++) {
					if (m_MySurfaceList.get(i).isOpen()
							&& !isDshare(m_MySurfaceList.get(i).getnChannel())) {
						if (bFirstPlaced) {
							updateViewPosition(
									m_MySurfaceList.get(i).getM_mySurface(),
									mParamSet.fpm_threelay_right());
							updateViewPosition(
									m_MySurfaceList.get(i).m_ShowVideoInfo,
									mParamSet.fpm_VideoText3_3());
							break;
						}

						updateViewPosition(
								m_MySurfaceList.get(i).getM_mySurface(),
								mParamSet.fpm_threelay_left_bottom());
						updateViewPosition(
								m_MySurfaceList.get(i).m_ShowVideoInfo,
								mParamSet.fpm_VideoText3_2());
						bFirstPlaced = true;
					}
				}
			} else if (nIndexSum == 3) {

				int num = 0;
				if (isDshare(m_MySurfaceList.get(num).getnChannel()))
					num += 1;

				updateViewPosition(m_MySurfaceList.get(num).getM_mySurface(),
						mParamSet.fpm_Four_surfaceEwbclose1());
				updateViewPosition(m_MySurfaceList.get(num).m_ShowVideoInfo,
						mParamSet.fpm_VideoText4_1_1());
				num++;
				if (isDshare(m_MySurfaceList.get(num).getnChannel()))
					num += 1;
				updateViewPosition(m_MySurfaceList.get(num).getM_mySurface(),
						mParamSet.fpm_Four_surfaceEwbclose2());
				updateViewPosition(m_MySurfaceList.get(num).m_ShowVideoInfo,
						mParamSet.fpm_VideoText4_1_2());
				num++;
				if (isDshare(m_MySurfaceList.get(num).getnChannel()))
					num += 1;
				if (num != 4) {
					updateViewPosition(m_MySurfaceList.get(num).getM_mySurface(),
							mParamSet.fpm_Four_surfaceEwbclose3());
					updateViewPosition(m_MySurfaceList.get(num).m_ShowVideoInfo,
							mParamSet.fpm_VideoText4_1_3());
					num++;
					if (isDshare(m_MySurfaceList.get(num).getnChannel()))
						num += 1;
					if(num != 4){
					updateViewPosition(m_MySurfaceList.get(num).getM_mySurface(),
							mParamSet.fpm_Four_surfaceEwbclose4());
					updateViewPosition(m_MySurfaceList.get(num).m_ShowVideoInfo,
							mParamSet.fpm_VideoText4_1_4());
					}
				}

			} else if (nIndexSum == 0) {
				updateViewPosition(m_MySurfaceList.get(0).getM_mySurface(),
						mParamSet.fpm_myvideo());
				updateViewPosition(m_MySurfaceList.get(0).m_ShowVideoInfo,
						mParamSet.fpm_VideoText1());
			}

		} else {
			updateViewPosition(m_MySurfaceList.get(0).getM_mySurface(),
					mParamSet.fpm_minEncVideo());
			if (nIndexSum == 1) {
				if (m_ShowLay_EwbScr
						&& (surfaceEwb.GetmPermission() || mCurScreenMode == SCR_MODE_SCR)) {
					for (int i = 1; i < m_RcvVideoMaxCount + 1; i++) {
						if (m_MySurfaceList.get(i).isOpen()) {
							updateViewPosition(
									m_MySurfaceList.get(i).getM_mySurface(),
									mParamSet.fpm_twolay_left());
							updateViewPosition(
									m_MySurfaceList.get(i).m_ShowVideoInfo,
									mParamSet.fpm_VideoText2_1());

							break;
						}
					}

					updateViewPosition(lay_EwbScr, mParamSet.fpm_twolay_right());
				} else {
					for (int i = 1; i < m_RcvVideoMaxCount + 1; i++) {
						if (m_MySurfaceList.get(i).isOpen()) {
							updateViewPosition(
									m_MySurfaceList.get(i).m_ShowVideoInfo,
									mParamSet.fpm_VideoText1());
							updateViewPosition(
									m_MySurfaceList.get(i).getM_mySurface(),
									mParamSet.fpm_myvideo());
							break;
						}
					}
				}
			} else if (nIndexSum == 2) {
				boolean bFirstPlaced = false;
				for (int i = 1; i < m_RcvVideoMaxCount + 1; i++) {
					if (m_MySurfaceList.get(i).isOpen()
							&& !isDshare(m_MySurfaceList.get(i).getnChannel())) {
						if (bFirstPlaced) {
							updateViewPosition(
									m_MySurfaceList.get(i).getM_mySurface(),
									mParamSet.fpm_twolay_right());
							updateViewPosition(
									m_MySurfaceList.get(i).m_ShowVideoInfo,
									mParamSet.fpm_VideoText2_2());
							break;
						}

						updateViewPosition(
								m_MySurfaceList.get(i).getM_mySurface(),
								mParamSet.fpm_twolay_left());
						updateViewPosition(
								m_MySurfaceList.get(i).m_ShowVideoInfo,
								mParamSet.fpm_VideoText2_1());

						bFirstPlaced = true;
					}
				}
			} else if (nIndexSum == 3) {
				boolean bFirstPlaced = false;
				boolean bSecondPlaced = false;
				for (int i = 1; i < m_RcvVideoMaxCount + 1; i++) {
					if (m_MySurfaceList.get(i).isOpen()
							&& !isDshare(m_MySurfaceList.get(i).getnChannel())) {
						if (bSecondPlaced) {
							updateViewPosition(
									m_MySurfaceList.get(i).getM_mySurface(),
									mParamSet.fpm_threelay_right());
							updateViewPosition(
									m_MySurfaceList.get(i).m_ShowVideoInfo,
									mParamSet.fpm_VideoText3_3());
							break;
						}
						if (!bFirstPlaced) {
							updateViewPosition(
									m_MySurfaceList.get(i).getM_mySurface(),
									mParamSet.fpm_threelay_left_top());
							updateViewPosition(
									m_MySurfaceList.get(i).m_ShowVideoInfo,
									mParamSet.fpm_VideoText3_1());
							bFirstPlaced = true;
						} else {
							updateViewPosition(
									m_MySurfaceList.get(i).getM_mySurface(),
									mParamSet.fpm_threelay_left_bottom());
							updateViewPosition(
									m_MySurfaceList.get(i).m_ShowVideoInfo,
									mParamSet.fpm_VideoText3_2());
							bSecondPlaced = true;
						}

					}
				}
			} else if (nIndexSum == 0) {
				updateViewPosition(lay_EwbScr, mParamSet.fpm_myvideo());
			}

		}
	}

	public void SetFixScreens(int nIndexSum) {

		int nSrcScreen = 0;
		int nSkipped = 0;
		boolean isShowEwb = false;
		// number of closed channels skipped before a closed one is given a slot
		int nofullscreen = 0;
		if (m_ShowLay_EwbScr
				&& (surfaceEwb.GetmPermission() || mCurScreenMode == SCR_MODE_SCR)) {
			updateViewPosition(lay_EwbScr, mParamSet.fpm_Video6_1());
			isShowEwb = true;
			nSrcScreen = 1;
			if (m_ShowMyVideoCloseBtn) {
				nofullscreen = 2;
			} else {
				nofullscreen = 1;
			}
		} else if (m_ShowMyVideoCloseBtn) {
			nofullscreen = 1;
		} else {
			nofullscreen = 0;
		}
		FrameLayout.LayoutParams[] layout = mParamSet.fpm_GetVideoList();
		FrameLayout.LayoutParams[] layouttext = mParamSet
				.fpm_GetVideoTextList();

		// Local video is pinned to layout[5]. Remote streams fill layout[0..4], or layout[1..4]
		// with the whiteboard in layout[0], and the loop stops at 5.
		if (m_ShowMyVideoCloseBtn) {
			updateViewPosition(m_MySurfaceList.get(0).getM_mySurface(),
					layout[5]);
			updateViewPosition(m_MySurfaceList.get(0).m_ShowVideoInfo,
					layouttext[5]);
			for (int i = 1; i < m_RcvVideoMaxCount + 1; i++) {
				boolean isInput = false;
				if (m_MySurfaceList.get(i).isOpen()) {
					updateViewPosition(m_MySurfaceList.get(i).getM_mySurface(),
							layout[nSrcScreen]);
					updateViewPosition(
							m_MySurfaceList.get(i).m_ShowVideoInfo,
							layouttext[nSrcScreen]);
					isInput = true;
					Log.i("ActiveMeeting", "SetFixScreens open i=" + i
							+ "  j=" + nSrcScreen);
				} else {
					// Closed entries are skipped until nSkipped reaches nofullscreen. It then stays there,
					// so every later closed entry is given a slot, without video text.
					if (nSkipped != nofullscreen) {
						nSkipped++;
						continue;
					}
				}
				if (!isInput) {
					if (nSkipped == nofullscreen) {
						updateViewPosition(
								m_MySurfaceList.get(i).getM_mySurface(),
								layout[nSrcScreen]);
						if (m_MySurfaceList.get(i).isOpen()) {
							updateViewPosition(
									m_MySurfaceList.get(i).m_ShowVideoInfo,
									layouttext[nSrcScreen]);
						}
						isInput = true;
						Log.i("ActiveMeeting", "SetFixScreens close i=" + i
								+ "  j=" + nSrcScreen);
					}
				}
				if (isInput)
					nSrcScreen += 1;

				if (isShowEwb) {
					if (nSrcScreen == 5)
						break;
				} else {
					if (nSrcScreen == 5) {
						break;
					}
				}
			}
		} else {
			updateViewPosition(m_MySurfaceList.get(0).getM_mySurface(),
					mParamSet.fpm_minEncVideo());
			for (int i = 1; i < m_RcvVideoMaxCount + 1; i++) {
				if (m_MySurfaceList.get(i).isOpen()) {
					updateViewPosition(m_MySurfaceList.get(i).getM_mySurface(),
							layout[nSrcScreen]);
					updateViewPosition(
							m_MySurfaceList.get(i).m_ShowVideoInfo,
							layouttext[nSrcScreen]);
					Log.i("ActiveMeeting", "SetFixScreens mylcose  open i="
							+ i + "  j=" + nSrcScreen);
				} else {
					if (nSkipped != nofullscreen) {
						nSkipped++;
						continue;
					}
					updateViewPosition(m_MySurfaceList.get(i).getM_mySurface(),
							layout[nSrcScreen]);
					if (m_MySurfaceList.get(i).isOpen()) {
						updateViewPosition(
								m_MySurfaceList.get(i).m_ShowVideoInfo,
								layouttext[nSrcScreen]);
					}
					Log.i("ActiveMeeting", "SetFixScreens mylcose  close i="
							+ i + "  j=" + nSrcScreen);
				}
				nSrcScreen += 1;
				if (isShowEwb) {
					if (nSrcScreen == 6) {
						break;
					}
				}
			}

		}
		Log.i("ActiveMeeting", "SetFixScreens *****************************");
	}

	public void SetNineScreens() {
		int nFullScreen = 0;
		FrameLayout.LayoutParams[] layout = mParamSet.fpm_GetNineVideoList();
		FrameLayout.LayoutParams[] layouttext = mParamSet
				.fpm_GetNineVideoTextList();
		if (m_ShowLay_EwbScr
				&& (surfaceEwb.GetmPermission() || mCurScreenMode == SCR_MODE_SCR)) {
			updateViewPosition(lay_EwbScr, layout[nFullScreen]);
			nFullScreen++;
		}

		if (m_ShowMyVideoCloseBtn) {
			updateViewPosition(m_MySurfaceList.get(0).m_ShowVideoInfo,
					layouttext[nFullScreen]);
			updateViewPosition(m_MySurfaceList.get(0).getM_mySurface(),
					layout[nFullScreen]);
			nFullScreen++;
		}
		for (int i = 1; i < m_MySurfaceList.size(); i++) {
			if (m_MySurfaceList.get(i).isOpen()) {
				updateViewPosition(m_MySurfaceList.get(i).getM_mySurface(),
						layout[nFullScreen]);
				updateViewPosition(m_MySurfaceList.get(i).m_ShowVideoInfo,
						layouttext[nFullScreen]);
				nFullScreen += 1;
				if (nFullScreen > 8)
					break;
			}
		}
		if (nFullScreen < 9) {
			for (int i = 1; i < m_MySurfaceList.size(); i++) {
				if (!m_MySurfaceList.get(i).isOpen()) {
					updateViewPosition(m_MySurfaceList.get(i).getM_mySurface(),
							layout[nFullScreen]);
					nFullScreen += 1;
					if (nFullScreen > 8)
						return;
				}
			}
		}
	}

	public void layoutInScreen(View viewIn, View viewBack) {
		FrameLayout.LayoutParams params = mParamSet.fpm_match_parent();
		updateViewPosition(viewBack, params);
		floatingView(viewIn);
	}

	public void layoutVideoCliseScreen() {
		for (int i = 0; i < m_MySurfaceList.size(); i++) {
			updateViewPosition(m_MySurfaceList.get(i).getM_mySurface(),
					mParamSet.fpm_minEncVideo());
			updateViewPosition(m_MySurfaceList.get(i).m_ShowVideoInfo,
					mParamSet.fpm_minEncVideo());
			m_MySurfaceList.get(i).setM_mySurfaceRect(-1);
		}

		for (int i = 1; i < m_MySurfaceList.size(); i++) {
			if (m_MySurfaceList.get(i).isOpen()) {
				if ((m_MySurfaceList.get(i).m_nChannel != 100)
						&& (m_MySurfaceList.get(i).m_nChannel != 110)) {

					nativeOpenCloseVideo(m_MySurfaceList.get(i).m_nSrcID,
							m_MySurfaceList.get(i).m_nChannel);

					m_MySurfaceList.get(i).setOpen(false);
				}
			}
		}
		nativeSetStopVideoCast(m_MySurfaceList.get(0).m_nSrcID, 0);
		vidEncWnd.StopPreview();
		OnCheckCameraStatus(false);
		updateViewPosition(this.lay_EwbScr, mParamSet.fpm_minEncVideo());
		updateViewPosition(this.lay_DefaultScr, mParamSet.fpm_EwbScr());
	}

	public static String getVersionInfo() {
		return Build.MODEL + " " + versionName;
	}

	public static void callbackVocData(byte[] data, int nLen) {
		if ((m_isExit) && (nLen > 0) && (audio != null)) {
			audio.playBuffer(data, nLen);
		}
	}

	public void SetcallbackScrData(int sizeX, int sizeY) {

		int nSizeChanged = screenDecWnd.SetBitmapSize(sizeX, sizeY);
		if ((bmpBufferScreen == null)
				|| (mPixelScreen.length != (sizeX * sizeY * 2))
				|| (nSizeChanged == 1)) {
			Log.d("ActiveMeeting", "screen size Changed");
			mPixelScreen = new byte[sizeX * sizeY * 2];
			bmpBufferScreen = ByteBuffer.wrap(mPixelScreen);
			ActiveMeeting7Activity.nativeSetVideoBuffer(mPixelScreen, sizeX,
					sizeY, 10);
		} else {
			try {
				synchronized (screenDecWnd.VideoBit) {
					bmpBufferScreen.position(0);
					screenDecWnd.VideoBit.copyPixelsFromBuffer(bmpBufferScreen);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void callbackScrData(int sizeX, int sizeY) {
		if ((m_isExit) && (sizeX <= MAX_SCREEN_WIDTH) && (sizeY <= MAX_SCREEN_HEIGHT)
				&& (screenDecWnd != null)) {
			Message tMsg = new Message();
			Bundle tBundle = new Bundle();
			tBundle.putString("CMD", "SetcallbackScrData");
			tBundle.putInt("sizeX", sizeX);
			tBundle.putInt("sizeY", sizeY);
			tMsg.setData(tBundle);
			mHandler.sendMessage(tMsg);
		}
	}

	public void SetcallbackVideoData(int sizeX, int sizeY, int nIndex) {
		if ((nIndex < 0) || (nIndex >= m_RcvVideoMaxCount)) {
			return;
		}

		if (mFlagAboveGingerbread2) {

			m_MySurfaceList.get(nIndex + 1).getM_GLRenderer().SetIsOpen(false);
			((DrawGLSurfaceView) m_MySurfaceList.get(nIndex + 1).getM_mySurface())
					.requestRender();
			return;
		}
		
		if (mFlagAboveGingerbread) {

			if (m_MySurfaceList.get(nIndex + 1).m_videoRender != null
					&& (sizeX != m_MySurfaceList.get(nIndex + 1).m_videoRender.getWidth()
					|| sizeY != m_MySurfaceList.get(nIndex + 1).m_videoRender
							.getHeight())) {
				m_MySurfaceList.get(nIndex + 1).m_videoRender.setVideoSize(sizeX,
						sizeY);
			}

			return;
		}
		
		if (m_MySurfaceList.get(nIndex + 1).m_VidDecWindow == null) {
			return;
		}
		int nSizeChanged = m_MySurfaceList.get(nIndex + 1).m_VidDecWindow.SetBitmapSize(
				sizeX, sizeY);
		if ((mPixelVideoList.get(nIndex).bmpBufferVideo == null)
				|| (mPixelVideoList.get(nIndex).PixelVideo.length != (sizeX * sizeY * 2))
				|| (nSizeChanged == 1)) {
			mPixelVideoList.get(nIndex).PixelVideo = new byte[sizeX * sizeY * 2];
			mPixelVideoList.get(nIndex).bmpBufferVideo = ByteBuffer
					.wrap(mPixelVideoList.get(nIndex).PixelVideo);
			nativeSetVideoBuffer(mPixelVideoList.get(nIndex).PixelVideo, sizeX,
					sizeY, nIndex);
		} else {
			synchronized (m_MySurfaceList.get(nIndex + 1).m_VidDecWindow.VideoBit) {
				mPixelVideoList.get(nIndex).bmpBufferVideo.position(0);
				m_MySurfaceList.get(nIndex + 1).m_VidDecWindow.VideoBit
						.copyPixelsFromBuffer(mPixelVideoList.get(nIndex).bmpBufferVideo);
			}
		}
	}

	public static void callbackVideoData(int sizeX, int sizeY, int nIndex) {
		if (m_isExit) {
			Message tMsg = new Message();
			Bundle tBundle = new Bundle();
			tBundle.putString("CMD", "SetcallbackVideoData");
			tBundle.putInt("sizeX", sizeX);
			tBundle.putInt("sizeY", sizeY);
			tBundle.putInt("nIndex", nIndex);
			tMsg.setData(tBundle);
			mHandler.sendMessage(tMsg);
		}
	}

	public static void callbackEWBData(byte[] lpData, int nLen, int status) {
		if (m_isExit) {
			Message tMsg = new Message();
			Bundle tBundle = new Bundle();
			boolean b = false;
			if (status == CNTS_EWBPage) {
				if (surfaceEwb != null) {
					try {
						surfaceEwb.onRcvRawData(lpData, nLen);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
				Log.d("debug", "surfaceEwb = null");
			} else if (status == CNTS_EWBFileDown) {
				// payload: 4-byte little-endian name length, file name, type byte
				int nTotal = (lpData == null) ? 0 : Math.min(nLen, lpData.length);
				if (nTotal < 5) {
					return;
				}
				int nOff = 0;
				byte[] temp = new byte[4];
				System.arraycopy(lpData, nOff, temp, 0, 4);
				nOff += 4;
				int len = UDPServer.toIntegerLE(temp);
				if (len < 0 || len > nTotal - 5) {
					return;
				}
				temp = new byte[len];
				System.arraycopy(lpData, nOff, temp, 0, len);
				nOff += len;
				String filename = new String(temp);
				int nType = lpData[nOff++];
				Log.d("ActiveMeeting", "file download finish, file:" + filename
						+ ", type:" + nType);
				if (nType == 0) {
					sendFileName = filename;
					tBundle.putString("CMD", "NOTIFY_DownloadFile_Finish");
					b = true;
				} else if (nType == 4 && surfaceEwb != null) {
					surfaceEwb.ViewJpgFile(filename, true);
				}
			}
			if (b) {
				tMsg.setData(tBundle);
				mHandler.sendMessage(tMsg);
			}
		}
	}

	public static void Callbackopengl(int incel) {
		return;
	}

	//处理底层状态回调，转发给界面消息处理
	public static void callbackStatus(byte[] lpData, int nLen, int status) {
		if (m_isExit == false)
			return;

			Message tMsg = new Message();
				Bundle tBundle = new Bundle();
				boolean bPut = false;
				if (status == CNTS_LoginInit) {
					if (lpData.length < 12)
						return;
					int nOff = 0;
					tBundle.putString("CMD", "LoginSuccess");
					byte[] c = new byte[4];
					System.arraycopy(lpData, nOff, c, 0, 4);
					nOff += 4;
					UserStatus.mMyUserID = UDPServer.toIntegerLE(c);

					isInput = true;
					
					System.arraycopy(lpData, nOff, c, 0, 4);
					nOff += 4;
					m_roomtype = UDPServer.toIntegerLE(c);
					System.arraycopy(lpData, nOff, c, 0, 4);
					nOff += 4;
					m_MaxRate = UDPServer.toIntegerLE(c);
					bPut = true;
			
					Message msg = new Message();
					msg.what = NOTIFY_LoginSuccess;
					Login1Activity.myHandler.sendMessage(msg);		
					
				} else if (status == 149) { // H264解码数据
					if (lpData.length < 30)
						return;
					int nOffset = 4;
					int nDecoderIndex = UDPServer.toIntegerLE2(lpData, nOffset);
					nOffset += 4;
					int timestamp = UDPServer.toIntegerLE2(lpData, nOffset);
					nOffset += 4;
					long userid = UDPServer.toIntegerLE2(lpData, nOffset);
					nOffset += 4;
					int channel = UDPServer.toIntegerLE2(lpData, nOffset);
					nOffset += 4;
					int pkgLen = UDPServer.toIntegerLE2(lpData, nOffset);
					nOffset += 4;
					byte result = lpData[nOffset];
					nOffset++;

					int nWidth = UDPServer.toShort2(lpData, nOffset);
					nOffset += 2;
					int nHeight = UDPServer.toShort2(lpData, nOffset);
					nOffset += 2;
					int isFinish = lpData[nOffset] & 0x00FF;
					nOffset++;

					int nDataLen = pkgLen - 4 - 1 - 1;
					if (nDecoderIndex < -1 || nDecoderIndex + 1 >= m_MySurfaceList.size()
							|| nDataLen < 0 || nDataLen > lpData.length - nOffset)
						return;
					
					MySurfaceCLS mysurface = m_MySurfaceList
							.get(nDecoderIndex + 1);
					if (mysurface.m_VidDecWindow != null)
						mysurface.m_VidDecWindow.onRcvH264Data(userid, channel,
								isFinish, timestamp, nWidth, nHeight, lpData,
								nOffset, nDataLen);
				} else if (status == CNTS_LoginFailed ) {
					if (isLogined == false) {  // 登录时失败
						Message msg = new Message();
						msg.what = NOTIFY_LoginFailed;
						// The error code is the first byte, sign-extended, so 0xFF arrives as -1. An
						// empty payload also gives -1, shown as a network error.
						tBundle.putInt("ERRORCODE", nLen > 0 ? lpData[0] : -1);
						msg.setData(tBundle);
						
						Login1Activity.myHandler.sendMessage(msg);
						
					} else // 会议中断网
					{
						tBundle.putString("CMD", "ReLoginFailure");
						if (nLen > 0)
							nErrorCode = lpData[0];

						Log.d("ActiveMeeting7", "LoginFailure  ErrorCode="+ nErrorCode);
						bPut = true;
					}
				} else if (status == CNTS_KICKOUT) {
					tBundle.putString("CMD", "NotifyKickout");
					bPut = true;
				} else if (status == CNTS_CALLLOSTPACK) //会议房间丢包率
				{
					int nOff = 0;
					try {
						byte[] c = new byte[4];
						System.arraycopy(lpData, nOff, c, 0, 4);
						nOff += 4;
						nUpLostRate = UDPServer.toIntegerLE(c);
						System.arraycopy(lpData, nOff, c, 0, 4);
						nOff += 4;
						nUpRealLostRate = UDPServer.toIntegerLE(c);
						System.arraycopy(lpData, nOff, c, 0, 4);
						nOff += 4;
						nUpRestoreLostRate = UDPServer.toIntegerLE(c);
						System.arraycopy(lpData, nOff, c, 0, 4);
						nOff += 4;
						nDownLostRate = UDPServer.toIntegerLE(c);
						System.arraycopy(lpData, nOff, c, 0, 4);
						nOff += 4;
						nDownRealLostRate = UDPServer.toIntegerLE(c);
						System.arraycopy(lpData, nOff, c, 0, 4);
						nOff += 4;
						nDownRestoreLostRate = UDPServer.toIntegerLE(c);
					} catch (Exception e) {
						Log.d("ActiveMeeting", "catch Exception");
					}
					tBundle.putString("CMD", "SendCNTS_CALLLOSTPACK");
					bPut = true;
				} else if (status == CNTS_CALLMYVIDEOLENGTH) {
					int nOff = 0;
					try {
						byte[] c = new byte[4];
						System.arraycopy(lpData, nOff, c, 0, 4);
						nOff += 4;
						int nlength = UDPServer.toIntegerLE(c);
						m_MySurfaceList.get(0).m_videoData.nGetDataLength += nlength;
					} catch (Exception e) {
						
					}
				}
				else if (status == CNTS_CombineStreamInfo) { //视频流
					try{
						m_StreamIDclsList.clear();
						int nOff = 0;
						byte[] c = new byte[4];  //char
						System.arraycopy(lpData, nOff, c, 0, 4);
						nOff += 4;
						m_nCurStreamID = UDPServer.toIntegerLE(c);
						System.arraycopy(lpData, nOff, c, 0, 4);
						nOff += 4;
						int nStreamCount = UDPServer.toIntegerLE(c);
						for(int i = 0;i < nStreamCount;i++)
						{
							StreamIDCls streamIDCls = new StreamIDCls();
							System.arraycopy(lpData, nOff, c, 0, 4);
							nOff += 4;
							streamIDCls.m_StreamID = UDPServer.toIntegerLE(c);
							System.arraycopy(lpData, nOff, c, 0, 4);
							nOff += 4;
							streamIDCls.m_StreamWidth = UDPServer.toIntegerLE(c);
							System.arraycopy(lpData, nOff, c, 0, 4);
							nOff += 4;
							streamIDCls.m_StreamHeight = UDPServer.toIntegerLE(c);
							System.arraycopy(lpData, nOff, c, 0, 4);
							nOff += 4;
							streamIDCls.m_StreamnBandwidth = UDPServer.toIntegerLE(c);
							m_StreamIDclsList.add(streamIDCls);
						}
						Message msg1 = new Message();
						Bundle bundle1 = new Bundle();
						bundle1.putString("CMD", "SETCNTS_CombineStreamInfo");
   						msg1.setData(bundle1);
						mHandler.sendMessage(msg1);

					}catch( Exception e)
					{
						Log.e("ActiveMeeting","CNTS_CombineStreamInfo error");
					}
				}
				else if (status == CNTS_BandwidthChanged) //码流
				{
					try 
					{
						Message msg1 = new Message();
						Bundle bundle1 = new Bundle();
						int nOff = 0;
						byte[] c = new byte[1];
						System.arraycopy(lpData, nOff, c, 0, 1);
						nOff++;
						int isUpStream = UDPServer.tobyte(c); 
						if(isUpStream == 1) //upstream
						{
							System.arraycopy(lpData, nOff, c, 0, 1);
							nOff++;
							int bDiscardFrame = UDPServer.tobyte(c);  //是否丢帧
						}
						else
						{
							byte[] c1 = new byte[4];
							System.arraycopy(lpData, nOff, c1, 0, 4);
							nOff += 4;
							int curStreamID = UDPServer.toIntegerLE(c1);  //当前流编号
							
							bundle1.putString("CMD", "SETCNTS_BandwidthChanged");
							bundle1.putInt("CurStreamID", curStreamID);
							
    						msg1.setData(bundle1);
    						mHandler.sendMessage(msg1);
						}
					}catch( Exception e)
					{
						Log.e("ActiveMeeting","CNTS_BandwidthChanged error");
					}					
				}
				else if(status == CNTS_CNT_PopWinShow) //显示合屏
				{
					try
					{
						int nOff = 0;
						byte[] c = new byte[4]; //nShow
						System.arraycopy(lpData, nOff, c, 0, 4);
						nOff += 4;
						int nShow = UDPServer.toIntegerLE(c);
						c = new byte[1];
						System.arraycopy(lpData, nOff, c, 0, 1);
						int nRecCount = UDPServer.tobyte(c);
						nOff++;
						for(int i = 0;i < nRecCount; i++)
						{
							byte[] c1 = new byte[4];
							System.arraycopy(lpData, nOff, c1, 0, 4);
							nOff += 4;
							int ismyvideo = UDPServer.toIntegerLE(c1);
							if(ismyvideo == 1)
							{
								if(nShow == 0)
								{
									int n_MouldWidth = UDPServer.toShort2(lpData, nOff);
									nOff += 2;
									int n_MouldHeight = UDPServer.toShort2(lpData, nOff);
									nOff += 2;
									int n_m_cx = UDPServer.toShort2(lpData, nOff);
									nOff += 2;
									int n_m_cy = UDPServer.toShort2(lpData, nOff);
									nOff += 2; 
									int n_m_cw = UDPServer.toShort2(lpData, nOff);
									nOff += 2;
									int n_m_ch = UDPServer.toShort2(lpData, nOff);
									nOff += 2;
									//对比参数是否变化过,防止没有必要的重新绘制
									if(n_MouldWidth != nMouldWidth
											|| n_MouldHeight != nMouldHeight
											|| m_cx != n_m_cx
											|| m_cy != n_m_cy
											|| n_m_cw != m_cw
											|| n_m_ch != m_ch
											)
									{
										nMouldWidth = n_MouldWidth;
										nMouldHeight = n_MouldHeight;
										m_cx = n_m_cx;
										m_cy = n_m_cy; // 位置
										m_cw = n_m_cw;
										m_ch = n_m_ch;
										Message msg = new Message();
										Bundle bundle = new Bundle();
										bundle.putString("CMD", "CMD_DECODE12LAYOUT0");
				   						msg.setData(bundle);
										mHandler.sendMessage(msg);
										Log.i("ActiveMeeting","CNTS_CNT_PopWinShow my n_m_cx:" + n_m_cx + " n_m_cy:" + n_m_cy 
												+ " n_m_cw:" + n_m_cw + " n_m_ch=" + n_m_ch + " nMouldWidth:" + nMouldWidth
												+ " nMouldHeight:" + nMouldHeight);
									}
								}
							} // 自己视频
							else // 其他人视频，读取后跳过
							{
								byte[] c2 = new byte[4];
								System.arraycopy(lpData, nOff, c2, 0, 4);
								UDPServer.toIntegerLE(c2);
								nOff += 4;

								byte[] c3 = new byte[1];
								System.arraycopy(lpData, nOff, c3, 0, 1);
								UDPServer.tobyte(c3);
								nOff++;

								UDPServer.toShort2(lpData, nOff);
								nOff += 2;
								UDPServer.toShort2(lpData, nOff);
								nOff += 2; // 位置
								UDPServer.toShort2(lpData, nOff);
								nOff += 2;
								UDPServer.toShort2(lpData, nOff);
								nOff += 2;
							}
						}
						if(nShow != m_nShowMyVideoImg)
						{
							m_nShowMyVideoImg = nShow;							
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("CMD", "CMD_DECODE12LAYOUT0");
	   						msg.setData(bundle);
		   					mHandler.sendMessage(msg);						
						}
					}
					catch (Exception e) {
						
					}
				}	
				else if (status == CNTS_CALLCALCVOLUME) {
					int nOff = 0;
					try {
						byte[] c = new byte[4];
						System.arraycopy(lpData, nOff, c, 0, 4);
						nOff += 4;
						int recorderValue = UDPServer.toIntegerLE(c);

						System.arraycopy(lpData, nOff, c, 0, 4);
						nOff += 4;
						int playValue = UDPServer.toIntegerLE(c);

						Message tMsg1 = new Message();
						Bundle tBundle1 = new Bundle();
						tBundle1.putString("CMD", "PlayVolumeData");
						tBundle1.putInt("VOLUME", playValue);
						tMsg1.setData(tBundle1);
						mHandler.sendMessage(tMsg1);

						Message tMsg11 = new Message();
						Bundle tBundle11 = new Bundle();
						tBundle11.putString("CMD", "RecorderVolumeData");
						tBundle11.putInt("VOLUME", recorderValue);
						tMsg11.setData(tBundle11);
						mHandler.sendMessage(tMsg11);

					} catch (Exception e) {
					}
				} else if (status == CNTS_CALLLOSTPACK_INDEX) {
					int nOff = 0;
					try {
						byte[] c = new byte[4];
						System.arraycopy(lpData, nOff, c, 0, 4);
						nOff += 4;
						int nIndex = UDPServer.toIntegerLE(c);
						System.arraycopy(lpData, nOff, c, 0, 4);
						nOff += 4;
						int nWidth = UDPServer.toIntegerLE(c);
						System.arraycopy(lpData, nOff, c, 0, 4);
						nOff += 4;
						int nHeight = UDPServer.toIntegerLE(c);
						System.arraycopy(lpData, nOff, c, 0, 4);
						nOff += 4;
						int nLiuliang = UDPServer.toIntegerLE(c);

						m_MySurfaceList.get(nIndex + 1).m_videoData.nWidth = nWidth;
						m_MySurfaceList.get(nIndex + 1).m_videoData.nGetDataLength += nLiuliang;
						m_MySurfaceList.get(nIndex + 1).m_videoData.nHeight = nHeight;
						m_MySurfaceList.get(nIndex + 1).m_videoData.m_frame_rate++;

					} catch (Exception e) {
						Log.d("ActiveMeeting", "catch Exception");
					}
				} else if (status == CNTS_CALLPHONE) {
					Meeting_GridView_Dlg.closeProgressDialog();
					if (lpData.length < 4)
						return;
					byte[] c = new byte[4];
					System.arraycopy(lpData, 0, c, 0, 4);
					int value = UDPServer.toIntegerLE(c);

					Message tMsg1 = new Message();
					Bundle tBundle1 = new Bundle();
					if( value == 0 )
					{
						tBundle1.putString("CMD", "CNTS_CALLPHONE_OK");
					}
					else
					{
						tBundle1.putString("CMD", "CNTS_CALLPHONE_CANCEL");
					}
					tMsg1.setData(tBundle1);
					mHandler.sendMessage(tMsg1);
					return;
				} else if (status == CNTS_CALLPHONEDOWNGKFAILURE) {
					Meeting_GridView_Dlg.closeProgressDialog();
					Message tMsg1 = new Message();
					Bundle tBundle1 = new Bundle();
					tBundle1.putString("CMD", "CNTS_CALLPHONE_CANCEL");
					tMsg1.setData(tBundle1);
					mHandler.sendMessage(tMsg1);
					return;
				} else if (status == CNTS_CALLPHONEGETGKFAILURE) {
					Meeting_GridView_Dlg.closeProgressDialog(); 
					Message tMsg1 = new Message();
					Bundle tBundle1 = new Bundle();
					tBundle1.putString("CMD", "CNTS_CALLPHONE_CANCEL");
					tMsg1.setData(tBundle1);
					mHandler.sendMessage(tMsg1);
					return;
					 
				} else if (status == CNTS_CALLPHONETIMEOUT) {
					Meeting_GridView_Dlg.closeProgressDialog();
					Message tMsg1 = new Message();
					Bundle tBundle1 = new Bundle();
					tBundle1.putString("CMD", "CNTS_CALLPHONE_CANCEL");
					tMsg1.setData(tBundle1);
					mHandler.sendMessage(tMsg1);
					return;
					
				} else if (status == CNTS_StartVoice) {
					Log.d("ActiveMeeting", "CNTS_StartVoice");
					tBundle.putString("CMD", "StartVoice");
					bPut = true;
				} else if (status == CNTS_StopVoice) {
					tBundle.putString("CMD", "StopVoice");
					bPut = true;
				} else if (status == CNTS_EWBPage) {
					if(surfaceEwb != null)
					{
						try {
							surfaceEwb.onRcvRawData(lpData, nLen);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else
					{
						Log.d("debug", "surfaceEwb = null");
					}
				} else if (status == CNTS_ScreenCast) { // 画面共享
					if (lpData.length < 4)
						return;
					byte[] temp = new byte[4];
					System.arraycopy(lpData, 0, temp, 0, 4);
					int bSet = UDPServer.toIntegerLE(temp);
					tMsg.obj = bSet;
					tBundle.putString("CMD", "CNTS_ScreenCast");
					bPut = true;
				} else if (status == CNTS_EWBFileDown) {
					if (lpData.length < 4)
						return;
					int nOff = 0;
					byte[] temp = new byte[4];
					System.arraycopy(lpData, nOff, temp, 0, 4);
					nOff += 4;
					int len = UDPServer.toIntegerLE(temp);
					if (len < 0 || len > lpData.length - 5)
						return;
					temp = new byte[len];
					System.arraycopy(lpData, nOff, temp, 0, len);
					nOff = 4+len;
					String filename = new String(temp);
					
					int nType = lpData[nOff];
					nOff++;
					
					Log.d("ActiveMeeting", "file download finish, file:" + filename + ", type:" + nType);
					
					// Type 0 notifies the UI, type 4 opens the file as a JPEG on the whiteboard
					// when there is one, and any other type is only logged.
					if(nType == 0)
					{
						sendFileName = filename;
						tBundle.putString("CMD", "NOTIFY_DownloadFile_Finish");
						bPut = true;						
					}
					else if( nType == 4 && surfaceEwb != null ) // 4: jpg文件
					{		
						surfaceEwb.ViewJpgFile(filename , true);
					}
				} else if (status == CNTS_UserStatus) {
					Log.d("CNTS_VideoCast", "CNTS_UserStatus:"
							+ ActiveMeeting7Activity.CNTS_UserStatus);

					if (mUserStatus != null)
						mUserStatus.OnSetUserStatus(lpData, nLen);
				} else if (status == CNTS_ClassStatus) {
					if (mUserStatus != null)
						mUserStatus.OnSetRoomStatus(lpData, nLen);
				} else if (status == CNTS_HtmlText) {
					rcvText = new String(lpData);
					mStrRcvText += rcvText;
					tBundle.putString("CMD", "NotifyWebChat");
					bPut = true;
				} else if (status == CNTS_RoomList) {
					tBundle.putString("CMD", "NotifyRoomList");
					mClassList.OnGetRoomListData(lpData, nLen);
					bPut = true;
				} else if (status == CNTS_RoomName) {
					if (nLen < 4 || lpData.length < 4)
						return;
					int nOff = 0;
					byte[] c = new byte[nLen];
					System.arraycopy(lpData, nOff, c, 0, 4);
					int nNameLen = UDPServer.toIntegerLE(c);
					nOff += 4;
					if (nNameLen > 0 && nNameLen <= c.length
							&& nNameLen <= lpData.length - nOff) {
						System.arraycopy(lpData, nOff, c, 0, nNameLen);
						try {
							mRoomName = localHelper.getStringFromeServerString(
									c, 0, nNameLen);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					nOff += nNameLen;
					tBundle.putString("CMD", "NotifyRoomName");
					bPut = true;
				} else if (status == CNTS_VideoCast) {
					Log.d("CNTS_VideoCast", "CNTS_VideoCast:"
							+ ActiveMeeting7Activity.CNTS_VideoCast);

					if (lpData.length < 16)
						return;
					int nOff = 0;
					byte[] c = new byte[4];
					System.arraycopy(lpData, nOff, c, 0, 4);
					nOff += 4;
					int nVidDecodeIndex = UDPServer.toIntegerLE(c);

					System.arraycopy(lpData, nOff, c, 0, 4);
					nOff += 4;
					boolean bStart = false;
					if (UDPServer.toIntegerLE(c) == 1) 
					{
						bStart = true;
					} 
					else
					{
						bStart = false;
					}

					System.arraycopy(lpData, nOff, c, 0, 4);
					nOff += 4;

					int nSrcID = UDPServer.toIntegerLE(c);
					System.arraycopy(lpData, nOff, c, 0, 4);
					nOff += 4;

					int nChannel = UDPServer.toIntegerLE(c);

					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("CMD", "CNTS_VideoCast11");
					bundle.putInt("nChannel", nChannel);
					bundle.putBoolean("bStart", bStart);
					bundle.putInt("nSrcID", nSrcID);
					bundle.putInt("nVidDecodeIndex", nVidDecodeIndex);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					if (nSrcID == -16)
					{
						if (bStart)
							tBundle.putString("CMD",
									"NOTIFY_VIDEO_CAST_MCU_START");
						else
							tBundle.putString("CMD",
									"NOTIFY_VIDEO_CAST_MCU_STOP");
					} else
						tBundle.putString("CMD", "NOTIFY_VIDEO_CAST");

					tMsg.obj = nVidDecodeIndex;
					bPut = true;
				} else if (status == CNTS_USER_OTHER_STATUS) {
					UserList.UserOtherStatus uos = mUserList.onUserOtherStatus(lpData,
							nLen);
					if (uos != null) {
						tMsg.obj = uos;
						tBundle.putString("CMD", "NOTIFY_USER_OTHER_STATUS");
						bPut = true;
					}
				} else if (status == CNTS_USERLIST) {
					Log.d("CNTS_VideoCast", "CNTS_USERLIST:"
							+ ActiveMeeting7Activity.CNTS_USERLIST);
                    List<UserList.UserInfo> userList = mUserList.onGetUserListData(lpData, nLen);
                    if( userList != null )
                    {
					    tMsg.obj = userList;
					    tBundle.putString("CMD", "NOTIFY_USER_LIST");
					    bPut = true;
                    }
				} else if (status == CNTS_UserLogin) {
					UserList.UserInfo user = mUserList.onUserLogin(lpData, nLen);
					if (user != null) {
						tMsg.obj = user;
						tBundle.putString("CMD", "NOTIFY_USER_LOGIN");
						bPut = true;
					}
				} else if (status == CNTS_UserLogout) {
					int id = mUserList.onUserLogout(lpData, nLen);
					if (id != -1) {
						tBundle.putString("CMD", "NOTIFY_USER_LOGOUT");
						tMsg.obj = id;
						bPut = true;
					}
				} 
				else if (status == ActiveMeeting7Activity.CNT_SEND_FILE) 
				{
					int nOff = 0;
					try {
						byte[] c = new byte[4];
						System.arraycopy(lpData, nOff, c, 0, 4);
						nOff += 4;
						sendFileSrcID = UDPServer.toIntegerLE(c);

						System.arraycopy(lpData, nOff, c, 0, 4);
						nOff += 4;
						int dstID = UDPServer.toIntegerLE(c);

						System.arraycopy(lpData, nOff, c, 0, 4);
						nOff += 4;
						int nNameLen = UDPServer.toIntegerLE(c);
						if (nNameLen < 0 || nNameLen > lpData.length - nOff)
							return;
						byte[] cName = new byte[nNameLen];
						System.arraycopy(lpData, nOff, cName, 0, nNameLen);
						nOff += nNameLen;
						sendFileName = new String(cName);

						System.arraycopy(lpData, nOff, c, 0, 4);
						nOff += 4;
						sendFileSize = UDPServer.toIntegerLE(c);

						fileType = lpData[nOff];
						nOff++;
						if(fileType == 0)
						{
							tBundle.putString("CMD", "NOTIFY_SEND_FILE");
							bPut = true;
						}

					} catch (Exception e) {

					}
				}

				if (bPut) {
					try {
						tMsg.setData(tBundle);
						mHandler.sendMessage(tMsg);
					} catch (Exception e) {
						e.printStackTrace();
						Log.i("ActiveMeeting", "callbackStatus catch error");
					}
				}
	}



	
	private class DownLoadFileThreadTask implements Runnable  
	{
		private String remotePath;
		private String localFilePath;
		
		public DownLoadFileThreadTask(String remotPath, String localFilePath) 
		{
			this.remotePath = remotPath;
			this.localFilePath = localFilePath;
		}

		public void run() 
		{
			try {
				File file=DownLoadFileTask.getFile(remotePath,localFilePath, pd);//调用工具类下载文件操作相关的方法
				Log.i("ActiveMeeting", "下载成功");
				pd.dismiss();//取消进度条
				install(file);//调用文件安装的方法
			} catch (Exception e) {
				e.printStackTrace();
				pd.dismiss();//取消进度条
			}
		}
	}
	
	
	public void SetCNTS_VideoCast(int nChannel,boolean bStart, int nSrcID, int nVidDecodeIndex)
	{
		if(!bStart){
			nativeClearVideoItem(nVidDecodeIndex);
		}	
		
		

		if(nVidDecodeIndex>=0&&nVidDecodeIndex<m_RcvVideoMaxCount)
		{
			m_MySurfaceList.get(nVidDecodeIndex+1).setnIndex(nVidDecodeIndex);
			m_MySurfaceList.get(nVidDecodeIndex+1).setOpen(bStart);
			m_MySurfaceList.get(nVidDecodeIndex + 1).setM_nSrcID(nSrcID);
			m_MySurfaceList.get(nVidDecodeIndex + 1).setnChannel(nChannel);

			if (ActiveMeeting7Activity.mFlagAboveGingerbread2
					&& m_MySurfaceList.get(nVidDecodeIndex + 1)
							.getM_GLRenderer() != null) {
				m_MySurfaceList.get(nVidDecodeIndex+1).getM_GLRenderer().setOpen(bStart);
			}
			else{
				if(ActiveMeeting7Activity.mFlagAboveGingerbread&&m_MySurfaceList.get(nVidDecodeIndex+1).m_videoRender!=null )
				{
					m_MySurfaceList.get(nVidDecodeIndex+1).getM_videoRender().setOpen(bStart);
				}
				else
				{ 
					if ( m_MySurfaceList.get(nVidDecodeIndex+1).m_VidDecWindow!=null)
					{
						m_MySurfaceList.get(nVidDecodeIndex+1).getM_VidDecWindow().setOpen(bStart);
					}
					
				}
			}
		}

		UserList.UserInfo user = mUserList.getUserById(nSrcID);

		if (user != null) {

			UserList.VideoShowInfo videoInfo = user.findByChannel(nChannel);
			if (videoInfo != null) {
				videoInfo.setShowing(bStart);
				user.isShowing = bStart;
				Log.d("ActiveMeeting", "show "
						+ user.isShowing);
			} else {
				user.isShowing = bStart;
			}

		}
		
		SetSurfaceIndex();

	}
	
	
	
	
	public void SetCNTS_VideoCast2(int nChannel, boolean bStart, int nSrcID, int nVidDecodeIndex) {
		// 双流结束 切换视频流
		if(!bStart){
			if(isDshare(nChannel)){
				mLayoutState = LS_NORMAL;
				
				boolean isfindteacherandassistant=false;
				for(int i=0;i<mUserList.mUserList.size();i++){
					if (mUserList.mUserList.get(i).type== 3 
							|| mUserList.mUserList.get(i).type== 1
							|| mUserList.mUserList.get(i).type== 15) {
						isfindteacherandassistant=true;
					}
					
				}
				if(isfindteacherandassistant==false){
					for(int i=0;i<mUserList.mUserList.size();i++){
						if (mUserList.mUserList.get(i).type!= 3 
								&& mUserList.mUserList.get(i).type!= 1) {
							if((mUserList.mUserList.get(i).status & UserStatus.ST_SPEAKER) == UserStatus.ST_SPEAKER){
								
							}
							else{
								nativeUserStatus(mUserList.mUserList.get(i).userID, UserStatus.ST_SPEAKER, false);
							}
							
						}
					}
				}
				
			}
				
			
		}
		
		if(!bStart){
			nativeClearVideoItem(nVidDecodeIndex);
		}	
		
		
		

		if(nVidDecodeIndex>=0&&nVidDecodeIndex<m_RcvVideoMaxCount)
		{
			m_MySurfaceList.get(nVidDecodeIndex+1).setnIndex(nVidDecodeIndex);
			m_MySurfaceList.get(nVidDecodeIndex+1).setOpen(bStart);
			m_MySurfaceList.get(nVidDecodeIndex + 1).setM_nSrcID(nSrcID);
			m_MySurfaceList.get(nVidDecodeIndex + 1).setnChannel(nChannel);
			
			if (ActiveMeeting7Activity.mFlagAboveGingerbread2
					&& m_MySurfaceList.get(1).getM_GLRenderer() != null) {		
				m_MySurfaceList.get(nVidDecodeIndex+1).getM_GLRenderer().setOpen(bStart);
			}
			else{
				if(ActiveMeeting7Activity.mFlagAboveGingerbread&&m_MySurfaceList.get(1).m_videoRender!=null )
				{	
					m_MySurfaceList.get(nVidDecodeIndex+1).getM_videoRender().setOpen(bStart);
				}
				else
				{ 
					if ( m_MySurfaceList.get(1).m_VidDecWindow!=null)
					{				
						m_MySurfaceList.get(nVidDecodeIndex+1).getM_VidDecWindow().setOpen(bStart);						
					}
					
				}			
			}	
		}

		UserList.UserInfo user = mUserList.getUserById(nSrcID);

		if (user != null) {

			UserList.VideoShowInfo videoInfo = user.findByChannel(nChannel);
			if (videoInfo != null) {
				videoInfo.setShowing(bStart);
				user.isShowing = bStart;
			} else {
				user.isShowing = bStart;
			}

		}
		Log.i("ActiveMeeting","PlayVolumeData mLayoutState="+mLayoutState+" nChannel="+nChannel+" bStart="+bStart);
		if (isDshare(nChannel)) {
			if (nSrcID == UserStatus.mMyUserID && bStart)
				m_isStopVideoStream = true;
			else
				m_isStopVideoStream = false;
			
			m_isStopVideoDoubleStream = bStart;
						
			if(bStart){
				mLayoutState=LS_EWBFULL;
				nativeRequestKeyFrame(nSrcID, nChannel);
			}
			

		}
		SetSurfaceIndex();
	}
	
	public void SetToast(String strToast) {
		Toast.makeText(this, strToast, Toast.LENGTH_SHORT).show();
	}
	
	private void PlayTimerVolume(int nVolume) {
	}
	
	public void SetTimer13(int nTimerVolume) {
		if (null != timer13) {
			timer13.cancel();
		}
		timer13 = new Timer();
		TimerTask task13 = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 13;
				timerHandler.sendMessage(message);
			}
		};
		timer13.schedule(task13, nTimerVolume);
	}
	
	public void SetTimer14(int nTimerVolume) {
		if (null != timer14) {
			timer14.cancel();
		}
		timer14 = new Timer();
		TimerTask task14 = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 14;
				timerHandler.sendMessage(message);
			}
		};
		timer14.schedule(task14, nTimerVolume);
	}
	
	public void RecorderTimerVolume(int nVolume) {
	}
	

	

	public void OnCheckCameraStatus(boolean bChecked) {
		
		check_video_bottom.setChecked(bChecked);
			if(bChecked){
				if(mUserStatus!=null){
					mUserStatus.SetHaveCamera(1);					
				}
			}else{
				if(mUserStatus!=null){
					mUserStatus.SetHaveCamera(0);	
				}
			}
	}
	

	
	public void showRcvFileDialog() {
		Dialog dlg = new Dialog(ActiveMeeting7Activity.this,
				android.R.style.Theme_Dialog);

		LinearLayout layout_sendfile = (LinearLayout) inflater.inflate(
				R.layout.imm_sendfile, null);
		String username = new String();
		
		Iterator<UserList.UserInfo> iter = mUserList.mUserList.iterator();
		while (iter.hasNext()) {
			UserList.UserInfo user = iter.next();
			if (user.userID == sendFileSrcID) {
				username = user.nickName;
				break;
			}
		}

		TextView tv = (TextView) layout_sendfile.findViewById(R.id.imm_sender);
		tv.setText(username);
		tv = (TextView) layout_sendfile.findViewById(R.id.imm_filename);
		tv.setText(sendFileName);
		tv = (TextView) layout_sendfile.findViewById(R.id.imm_filesize);
		tv.setText(sendFileSize + " bytes");

		Button button_receive = (Button) layout_sendfile
				.findViewById(R.id.imm_button_receive);
		button_receive.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {

				nativeDownloadFile(sendFileName.getBytes(),
						fileType);
				dlg.dismiss();
			}
		});
		Button button_refuse = (Button) layout_sendfile
				.findViewById(R.id.imm_button_refuse);
		button_refuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		dlg.setContentView(layout_sendfile);
		dlg.setTitle(R.string.imm_sendfile_title);

		dlg.show();
	}
	
	public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) {

	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;

	        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
	        // height and width larger than the requested height and width.
	        while ((halfHeight / inSampleSize) >= reqHeight
	                && (halfWidth / inSampleSize) >= reqWidth) {
	            inSampleSize *= 2;
	        }
	    }

	    return inSampleSize;
	}
	
	public int GetChannelUserID() {
		int userid = -1;

		for (int i = 1; i < m_MySurfaceList.size(); i++) {

			if (isDshare(m_MySurfaceList.get(i).getnChannel())&& m_MySurfaceList.get(i).isOpen()) {
				userid = m_MySurfaceList.get(i).getM_nSrcID();
				break;
			}

		}

		return userid;
	}
	
	public String getVersionName() {
		PackageManager packageManager = this.getPackageManager();

		PackageInfo packInfo;
		String version = null;
		try {
			packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("ActiveMeeting", "获取版本异常");
		}
		return version;

	}

	public int getVersionCode() {
		PackageManager packageManager = this.getPackageManager();

		PackageInfo packInfo;
		int versionCode = Integer.MAX_VALUE;
		try {
			packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("ActiveMeeting", "获取版本异常");
		}
		return versionCode;

	}

	/*
	 * 获取版本最晚更新时间
	 */
	public String getLastUpdateTime() {
		PackageManager packageManager = this.getPackageManager();

		PackageInfo packInfo;
		String updateTime = null;
		try {
			packInfo = packageManager.getPackageInfo(
					this.getPackageName(), 0);
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				updateTime = DateFormat.format("yyyy.MM.dd",
						packInfo.lastUpdateTime).toString();
			} else {
				updateTime = this.getResources().getString(
						R.string.imm_about_version_generatedtime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return updateTime;
	}

	/*
	 * 获取第一次安装时间
	 */
	public String getFirstInstallTime() {
		PackageManager packageManager = this.getPackageManager();

		PackageInfo packInfo;
		String updateTime = null;
		try {
			packInfo = packageManager.getPackageInfo(
					this.getPackageName(), 0);
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				updateTime = DateFormat.format("yyyy.MM.dd",
						packInfo.firstInstallTime).toString();
			} else {
				updateTime = this.getResources().getString(
						R.string.imm_about_version_generatedtime);
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return updateTime;
	}
	
	/*
	 * 弹出对话框通知用户更新程序 弹出对话框的步骤: 1.创建alertDialog的builder. 2.要给builder设置属性, 对话框的内容,样式,按钮
	 * 3.通过builder 创建一个对话框 4.对话框show()出来
	 */
	private void showUpdataDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.imm_tv_icon);
		builder.setTitle("升级提醒");
		builder.setMessage(info.getDescription());
		// 当点确定按钮时从服务器上下载 新的apk 然后安装
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.i("ActiveMeeting", "下载apk文件" + info.getApkUrl());
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String path = Environment.getExternalStorageDirectory() + "/iactive.apk";			
					
					
					DownLoadFileThreadTask task = new DownLoadFileThreadTask(info.getApkUrl(), path);
					pd.show();//显示进度条
					new Thread(task).start();
				} else {
					Toast.makeText(getApplicationContext(), "sd卡不可用", Toast.LENGTH_LONG).show();
				}
			}
		});
		// 取消按钮
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.i("ActiveMeeting", "用户取消进入程序主界面");
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	private boolean isNeedUpdate(int versioncode) {
		// 获取服务器上版本信息
		UpdataInfoService service = new UpdataInfoService(this);
		try {
			String path = this.getResources().getString(R.string.imm_server_update);
			info = service.getUpdataInfo(path);
			// 如果返回空,说明访问没有网络,或者服务器代码有问题.或者客户端代码有问题.
			int version = info.getVersionCode();
			if (versioncode >= version) {
				// 不需要升级
				Log.i("ActiveMeeting", "版本相同,无需升级");
				return false;
			} else {
				// 需要升级
				Log.i("ActiveMeeting", "版本不同,需要升级");
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("ActiveMeeting", "获取更新信息异常, 进入主界面");
			return false;
		}
	}
	
	/*
	 * 安装文件的执行方法
	 */
	private void install(File file) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		this.finish();
		startActivity(intent);
	}
	
	
	@Override
	protected void onPause() {
		Log.d("ActiveMeeting","onPause");
		try {
			if (m_isExit) {
				showNotification();
				if (headsetPlugReceiver != null&&isLogined) {
					Log.d("ActiveMeeting","unregisterReceiver onResume");
					unregisterReceiver(headsetPlugReceiver);
					headsetPlugReceiver = null;
					m_isonPauseLogin=true;
				}
				ConfigService.SaveConfig(this, configEntity);
			}
			super.onPause();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		Log.d("ActiveMeeting","onResume");
		try {
			
			dismissNotification();
			configEntity = ConfigService.LoadConfig(this);
			m_isonPauseLogin=false;
			if (isLogined) {
				Log.d("ActiveMeeting","registerHeadsetPlugReceiver onResume");
				registerHeadsetPlugReceiver();	
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		Log.d("ActiveMeeting","onDestory");
		try {
			dismissNotification();			
			exit();
			InitData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();

	}


	
	private void initNotification() {		
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mIntent = new Intent(this, ActiveMeeting7Activity.class);
		mPendingIntent = PendingIntent.getActivity(this, 0, mIntent, 0);
		mNotification = new Notification();
		mNotification.flags = Notification.FLAG_ONGOING_EVENT| Notification.FLAG_NO_CLEAR;
		int resID = CommonUtil.getResourceID(this,
				getString(R.string.imm_call_contact_third_party), "drawable", 0);
		if (resID > 0) {
			mNotification.icon = resID;
		} else {
			mNotification.icon = R.drawable.imm_tv_icon;
		}
	}

	private void showNotification() {
		try{
			mNotification.when = System.currentTimeMillis();
			mNotification.contentIntent = mPendingIntent;
			mNotification.setLatestEventInfo(
					this,
					mUserName == null ? getString(R.string.imm_app_name) : mUserName,
					isLogined ? getString(R.string.imm_notification_content)
							: getString(R.string.imm_notification_nologin),
					mPendingIntent);
			mNotificationManager.notify(0, mNotification);	
		}catch (Exception e) {
		}		
		
	}

	private void dismissNotification() {
		try {
			Log.d("ActiveMeeting","dismissNotification");
			mNotificationManager.cancel(0);
		} catch (Exception e) {
			
		}
	}
	
	private void initializeNotificationView(String title, String content,int notificationImage) {
		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.imm_notification);
		contentView.setImageViewResource(R.id.imm_notification_image,
				notificationImage);
		contentView.setTextViewText(R.id.imm_notification_text_tiele, title);
		contentView.setTextViewText(R.id.imm_notification_text_content, content);
		mNotification.contentView = contentView;
	}

	private void registerHeadsetPlugReceiver() {
		headsetPlugReceiver = new HeadsetPlugReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG); // 有线耳机
		registerReceiver(headsetPlugReceiver, intentFilter);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		showReturnMenuBtn(true);
		
		if (vidEncWnd!=null){
			vidEncWnd.StartPreview();
		}
		
		try{
			switch (newConfig.orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				break;
			default:
				break;
			}
		}catch(Exception e){
			
		}
		
	}


	
	
	public void OpenCloseAllVideo()
	{
		if(video_open_status)
		{
			imm_all_menu_video_controll.setImageResource(R.drawable.imm_menu_all_video_open);
			imm_all_menu_video_controll_text.setText(R.string.imm_mueu_video_controll_open_text);
			
			// 所有视频屏蔽
			imm_all_menu_camara_change_layout.setVisibility(View.GONE);
			imm_all_menu_fenping_layout.setVisibility(View.GONE);
			imm_all_menu_video_model_layout.setVisibility(View.GONE);
		}
		else
		{
			imm_all_menu_video_controll.setImageResource(R.drawable.imm_menu_all_video_close);
			imm_all_menu_video_controll_text.setText(R.string.imm_mueu_video_controll_close_text);
		
			// 所有视频显示
			imm_all_menu_camara_change_layout.setVisibility(View.VISIBLE);

			
			imm_all_menu_fenping_layout.setVisibility(View.VISIBLE);
			
			if(m_StreamIDclsList.size() > 1)
				imm_all_menu_video_model_layout.setVisibility(View.VISIBLE);
		}
		video_open_status = !video_open_status;
		
		// 远程视频打开/关闭
		if(video_open_status)
		{
			// 本地打开
			if(vidEncWnd != null)
				vidEncWnd.StartPreview();
			//摄像头打开/关关
			OnCheckCameraStatus(true);
			for (int i = 1; i < m_MySurfaceList.size();i++)
			{
				if (m_MySurfaceList.get(i).isOpen()== false)
				{
					nativeOpenCloseVideo(m_MySurfaceList.get(i).m_nSrcID, m_MySurfaceList.get(i).m_nChannel);
				}			
			}
		}
		
		SetSurfaceIndex();
	}
	public boolean isDshare(int channel)
	{
		if(channel == 110 || channel == 100)
			return true;
		return false;
	}

	public void SetVideoModel()
	{
		try {
			if(m_nCurStreamID == -1)return;
			SetCurStream(m_nCurStreamID);
			if (m_roomtype == 1) {
				if (m_StreamIDclsList.size()>1) {
					imm_all_menu_video_model_layout.setVisibility(View.VISIBLE);
					ChangeVideoModel();
				}
				else {
					imm_all_menu_video_model_layout.setVisibility(View.GONE);
				}
			}	
		} catch (Exception e) {
		}
		
	}
	public void SetCurStream(int ncurStreamID)
	{
		try {
			this.m_nCurStreamID = ncurStreamID;
			for (int i = 0; i < m_StreamIDclsList.size(); i++) 
			{
				if (m_nCurStreamID == m_StreamIDclsList.get(i).m_StreamID) {
					m_curStreamIDIndex = i;
					return;
				}
			}
		} catch (Exception e) {
		}
	}
	/**
	 * 点击切换显示模式
	 */
	private void ChangeVideoModel() {
		try {
			m_curStreamIDIndex++;
			m_curStreamIDIndex = m_curStreamIDIndex % m_StreamIDclsList.size();
			if (m_nCurStreamID != -1) 
			{
				m_nCurStreamID = m_StreamIDclsList.get(m_curStreamIDIndex).m_StreamID;
				nativeSelectCombineStream(m_nCurStreamID);
				if (is_video_hd) {
					imm_all_menu_video_model.setImageResource(R.drawable.imm_video_mode_sd);
					imm_all_menu_video_model_text.setText(R.string.imm_mueu_video_model_change_sd);
				}
				else {
					imm_all_menu_video_model.setImageResource(R.drawable.imm_video_mode_hd);
					imm_all_menu_video_model_text.setText(R.string.imm_mueu_video_model_change_hd);
				}
				is_video_hd = !is_video_hd;
			}
		} catch (Exception e) {
		}
		
	}
	public static void SetnativeShowBitmap(byte[] pixels,int nWidth,int nHeight){
		
		Message tMsg = new Message();			
		Bundle tBundle = new Bundle();
		tBundle.putString("CMD", "SetnativeShowBitmap");
		tBundle.putByteArray("pixels", pixels);
		tBundle.putInt("nWidth", nWidth);
		tBundle.putInt("nHeight", nHeight);
		tMsg.setData(tBundle);
		mHandler.sendMessage(tMsg);
	}
	public static void SetnativeEWBData(byte[] pixels,int nlen){
		Message tMsg = new Message();			
		Bundle tBundle = new Bundle();
		tBundle.putString("CMD", "SetnativeEWBData");
		tBundle.putByteArray("pixels", pixels);
		tBundle.putInt("nlen", nlen);
		tMsg.setData(tBundle);
		mHandler.sendMessage(tMsg);
	}
	
	public class MainHandler extends Handler {

		WeakReference<Activity> mActivityReference;
		
		
		public MainHandler(Looper looper) {
			super(looper);
		}
		
		public MainHandler(Activity activity) {
		    mActivityReference= new WeakReference<Activity>(activity);
		}
		
		public void handleMessage(Message msg) {
			
			try 
			{
				Activity activity = mActivityReference.get();
		        
				if (activity == null || m_isExit == false)
		        return;
		    
				super.handleMessage(msg);
				Bundle tBundle = msg.getData();
				String tCmd = tBundle.getString("CMD");		
				tBundle.getInt("ID");
			
				if (tCmd == "PlayVolumeData")
				{
					int volume = tBundle.getInt("VOLUME");
					if (volume>100)
						volume = 100;
					mPbVolumeIn.setProgress(volume);
				}
				else if (tCmd == "RecorderVolumeData")
				{
					int volume = tBundle.getInt("VOLUME");
					if (volume>100)
						volume = 100;
					mPbVolumeOut.setProgress(volume);
					RecorderTimerVolume(volume);
				}
				else if (tCmd == "bIsAdmin") // 本地视频显示和视频小屏幕换位置
				{
					String showVideo = tBundle.getString("shwo_video");				
					SetattendeesImage();					
					if(showVideo != null && showVideo.equals("0"))
					{		
						if(UserStatus.bAdminMode)
						{
							
						}
					}
					
				}
			
				else if (tCmd == "handler_ALBUM_OK"){
					try {
						ContentResolver cr = getContentResolver();	
						Intent intent = (Intent) msg.obj;
						Uri uri = intent.getData();
						
						surfaceEwb.mbDraw= true;
						
						// 第一次用来decode取得图片宽度异常
						BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
						bmpFactoryOptions.inJustDecodeBounds = true;
						bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
						
						Rect outpadding = new Rect(-1, -1, -1, -1);
						BitmapFactory.decodeStream(
								cr.openInputStream(uri), outpadding,
								bmpFactoryOptions);

						// 第二次用来真正decode图片
						bmpFactoryOptions.inSampleSize = calculateInSampleSize(bmpFactoryOptions, 480, 480);
						bmpFactoryOptions.inJustDecodeBounds = false;
						
						Bitmap bmp = BitmapFactory.decodeStream(
								cr.openInputStream(uri), outpadding,
								bmpFactoryOptions);
						
						surfaceEwb.pasteBmp( bmp ); // 显示到白板
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				
				}
				else if ("SetnativeEWBData" == tCmd)
				{
					int nlen = tBundle.getInt("nlen");
					byte[] pixels = tBundle.getByteArray("pixels");
					nativeEWBData(pixels, nlen);
				}
				else if (tCmd == "SetnativeShowBitmap")
				{
					int nWidth = tBundle.getInt("nWidth");
					int nHeight = tBundle.getInt("nHeight");
					byte[] pixels = tBundle.getByteArray("pixels");
					nativeShowBitmap(pixels, nWidth, nHeight);
				}
				else if (tCmd == "SetcallbackVideoData")
				{
					int sizeX = tBundle.getInt("sizeX");
					int sizeY = tBundle.getInt("sizeY");
					int nIndex = tBundle.getInt("nIndex");
					SetcallbackVideoData(sizeX, sizeY, nIndex);
				}
				else if (tCmd == "SetcallbackScrData")
				{
					int sizeX = tBundle.getInt("sizeX");
					int sizeY = tBundle.getInt("sizeY");
					SetcallbackScrData(sizeX, sizeY);
				}
				else if (tCmd == "SetRequestKeyFrame")
				{
					int nChannel = tBundle.getInt("nChannel");
					final int dwSrcID = tBundle.getInt("dwSrcID");
					nativeRequestKeyFrame(dwSrcID, nChannel);
				}
				else if (tCmd == "CNTS_VideoCast11")
				{ 
					int nChannel = tBundle.getInt("nChannel");
					boolean bStart = tBundle.getBoolean("bStart");
					int nSrcID = tBundle.getInt("nSrcID");
					int nVidDecodeIndex = tBundle.getInt("nVidDecodeIndex");
					SetCNTS_VideoCast2(nChannel,bStart,nSrcID,nVidDecodeIndex);
				}
				else if (tCmd == "SETCNTS_CombineStreamInfo") //流
				{
					SetVideoModel();
					if (m_settingDialog != null && m_settingDialog.isShowing()) {
						m_settingDialog.SetData1();
					}
				}
				else if(tCmd == "ST_HANDUP_MSG")
				{
					// 举手消息在此不处理
				}
				else if (tCmd == "SETCNTS_BandwidthChanged")
				{
					int curStreamID = tBundle.getInt("CurStreamID");
					Log.e("ActiveMeeting","ActiveMeetingStream  CurStreamID="+curStreamID);
					m_nCurStreamID = curStreamID;
					if (m_settingDialog != null && m_settingDialog.isShowing())
					{
						m_settingDialog.SetCurStream(curStreamID);
					}
				}
				else 
				{
					HandleStatusMessage(tCmd,msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public static native void nativeShowBitmap(byte[] pixels,int nWidth,int nHeight);
	public native void nativeCreateVidBitmap(Bitmap bitmap,int nIndex);
	public native void nativeDestroyVidBitmap (int nIndex);
	public static native void nativeSetDrawMode(int nDrawMode);
	public native void nativeSetSmartNetBWCtrl(boolean bEnable, boolean isSdkEnable);
	public static native int nativeLoginRoom(int bEnterSecondDoc, byte[] password, int netFlag);
	public native void nativeSetDisplayPos(int nChannel, int nSrcpic_rate,int nX, int nY, int nDstFrame_rate );
	public static native void nativeFrame(int rotateIndex);
	public static native void nativeIsSendVoice(boolean bSendVoice);
	public native void nativeCastVoice(int nSrcID ,int nDstFrame_rate);
	public native void nativeCastUserVoice(int nUid, boolean value);
	public static native void nativeDownloadFile(byte[] documentlName,int nDocId);
	public native void nativeCastUserVideo(int nSrcID,int nChannel,boolean bCast);
	public static native void nativeUserStatus(int nUserID,int nStatus, boolean bSet);
	public static native int nativeCallUserPhone(byte[] phone,byte[] nDstFrame_rate);
	public native void nativeChatText(byte[] bmpBuffer,int size);
	public native void nativeLogoutServer();
	public native void nativeRawVoiceCaptured(byte[] buffer,int length);
	public static native void nativeSetVideoSurface(Surface surface,boolean isWindows,int rotateIndex);
	public static native void nativeClearVideoItem(int nIndex);
	public static native void nativeChangeStatus(int nStatus, int nflag);
	public static native void nativeChange(int n, int w,int h);
	public static native void nativeChangeProtocol(int mode, int protocol);
	public native void nativeChangeClassStatus(int nStatus , boolean bCast);
	public native void nativeEnableAEC(int nCamera, int nISO, int nEC);
	public static native void nativeSetSurpportMediaCodecDecoder(int size_x,int size_y,int nFlag);
	public static native void nativeSetStopVideoCast(int nSrcID,int nChannel);
	public static native void nativeConnectServer(byte[] sSrcIP,int nSrcPort,int nFlag);
	public native void nativeDisconnectServer();
	public static native void nativeSetChangeSurfaceIndex(int nSurfaceIndex1,int nSurfaceIndex2);
	public native long nativeCompressBegin(int nWidth, int nHeight,int nWidth_rate, int nHeight_rate, int kbps, int frame_rate,byte[] capturedBuffer,boolean isHardCodec);	
	public native int nativeCompressBuffer( long pCompress, int framerate,int width,int height,boolean bKeyFrame);
	public static native void nativeSetAudioAlgorithm(int nALGType);
	public static native void nativeSetIPVersion(byte[] sIPVersion,byte[] room);
	public native void nativeMaxVideo(int nMAXVideo);
	public native int nativeCompressEnd(long pCompress);
	public static native void nativeNv21ToYv12(byte[] bmpBuffer,int width,int height);
	public static native void nativeNv21ToNv12(byte[] bmpBuffer,int width,int height);
	public native int nativeOpenCloseVideo(int dwSrcID,int wChannelNum);
	public static native int nativeSetFileDir(byte[] bwDataPath,byte[] Videopath);
	public static native void nativeAndroidSDKINT(boolean isSDK);
	public native int nativeSendCmpVideo(int ByteSize,int Keyflag,byte[] buffer, int PackageIndex);
	public static native void nativeSelectCombineStream(int nSelectStreamID);
	public static native void nativeStopContentStream();
	public static native void nativeRequestKeyFrame(long nSrcID,int nChannel);
	public static native void nativeSetVoiceAgcRatio(float a);
	public static native void nativeSetVideoBuffer(byte[] bmpBuffer,int sizx,int sizey,int rotateIndex);
	public static native void nativeInit(int a);

	public static native void nativeSetNickNameBitmap(byte[] nickname,int sizex,int sizey);
	public static native void nativeSetChangeorientation(boolean isHardCodec);
	
	public static native int nativeEWBData(byte[] nData,int nLen);

	private class CheckRunnable implements Runnable {
		@Override
		public void run() {
			if (isNeedUpdate(getVersionCode())) {
				updateHandler.sendEmptyMessage(2);
			} else {
				updateHandler.sendEmptyMessage(3);
			}
		}
	}
}
