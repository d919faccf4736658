package com.gallelor.android.ActiveMeeting7;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import com.gallelor.android.ewb.SurfaceEwb;
import com.gallelor.android.util.MySurfaceCLS;
import java.util.ArrayList;
import java.util.List;

public class ActiveMeeting7Activity extends Activity implements
		View.OnTouchListener, View.OnClickListener {

	/**
	 * Must be assigned before status callbacks arrive, since most branches post to it directly.
	 */
	public static MainHandler mHandler;
	public static boolean isLogined = false;
	public static LocalHelper localHelper = null;
	public static SurfaceEwb surfaceEwb = null;
	static int nErrorCode = 0;
	public static UserStatus mUserStatus = null;
	public static ClassList mClassList = null;
	public static UserList mUserList = null;

	/**
	 * Slot 0 takes the CNTS_CALLMYVIDEOLENGTH counts, and decoder index n uses slot n+1.
	 */
	public static ArrayList<MySurfaceCLS>	m_MySurfaceList;
	/**
	 * Default until the LoginInit status overwrites it.
	 */
	public static int m_MaxRate = 64;
	public static int m_roomtype = 0;
	/**
	 * Starts at -1, so the first CNTS_CNT_PopWinShow with any other nShow value triggers a layout
	 * message.
	 */
	public static int m_nShowMyVideoImg = -1;
	public static int nMouldWidth = 0;
	public static int nMouldHeight = 0;
	public static int m_cx = 0;
	public static int m_cy = 0;
	public static int m_cw = 0;
	public static int m_ch = 0;

	//合屏流信息
	public static class StreamIDCls
	{
		public int m_StreamID = 0;          // 流编号
		public int m_StreamWidth = 0;       //流宽
		public int m_StreamHeight = 0;      //流高
		public int m_StreamnBandwidth = 0;  //流带宽
	}
    /**
     * Stays -1 until the first CNTS_CombineStreamInfo arrives.
     */
    public static int m_nCurStreamID = -1;  //当前流编号
	public static ArrayList<StreamIDCls> m_StreamIDclsList;

	public static boolean m_isExit = true;

	private static String rcvText = null;
	private static String mStrRcvText;
	public static String mRoomName = null;

	private static int nUpLostRate = -1;
    private static int nUpRealLostRate = -1;
    private static int nUpRestoreLostRate = -1;
    private static int nDownLostRate = -1;
    private static int nDownRealLostRate = -1;
    private static int nDownRestoreLostRate = -1;
    
	private static String sendFileName;
	private static int sendFileSize;
	private static int sendFileSrcID;
	private static int fileType;
	
	public static boolean isInput = false;
	/**
	 * Status codes are matched against the status argument of callbackStatus. The values are not
	 * contiguous, and 149 is matched as a literal.
	 */
	public static int CNTS_LoginFailed = 1;
	public static int CNTS_LoginInit = 2;
	public static int CNTS_UserLogin = 3;
	public static int CNTS_UserLogout = 4;
	public static int CNTS_UserStatus = 5;
	public static int CNTS_StartVoice = 6;
	public static int CNTS_StopVoice = 7;
	public static int CNTS_EWBPage = 8;
	public static int CNTS_EWBFileDown  = 9;
	public static int CNTS_ClassStatus  = 10;
	public static int CNTS_HtmlText = 11;
	public static int CNTS_RoomList = 12;
	public static int CNTS_VideoCast = 13;
	public static int CNTS_USERLIST = 14;
	public static int CNTS_USER_OTHER_STATUS = 15;
	public static int CNTS_RoomName = 16;
	public static int CNTS_ScreenCast = 17;
	public static int CNTS_KICKOUT = 18;
	public static int CNTS_CALLPHONE = 19;
	public static int CNTS_CALLPHONETIMEOUT = 20;
	public static int CNTS_CALLPHONEDOWNGKFAILURE = 21;
	public static int CNTS_CALLPHONEGETGKFAILURE = 23;
	public static int CNT_SEND_FILE = 22;  
	public static int CNTS_CALLLOSTPACK = 24;
	public static int CNTS_CALLLOSTPACK_INDEX = 25;
	public static int CNTS_CALLMYVIDEOLENGTH = 26;
	public static int CNTS_CALLCALCVOLUME = 27;    //音量值
	public static int CNTS_CNT_PopWinShow = 28; //合屏
	public static int CNTS_CombineStreamInfo = 36;
	public static int CNTS_BandwidthChanged = 35;

	//处理底层状态回调，转发给界面消息处理
	public static void callbackStatus(byte[] lpData, int nLen, int status) {
		// Every status is dropped while m_isExit is false, so this flag must be true for any
		// callback to reach the handlers.
		if (m_isExit == false)
			return;

			Message tMsg = new Message();
				Bundle tBundle = new Bundle();
				boolean bPut = false;
				if (status == CNTS_LoginInit) {
					// Needs 12 bytes: user ID, room type and max rate, each a 4-byte LE int, in
					// that order.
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
			
					// LoginSuccess is also dispatched through bPut, so both the login screen (what
					// 103) and mHandler are notified.
					Message msg = new Message();
					msg.what = 103;
					Login1Activity.myHandler.sendMessage(msg);		
					
				} else if (status == 149) { // H264解码数据
					if (lpData.length < 30)
						return;
					int nOffset = 4;
					int nIndex1 = UDPServer.toIntegerLE2(lpData, nOffset);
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

					// Width and height are 2-byte values, unlike the 4-byte fields before them.
					int nWdidth = UDPServer.toShort2(lpData, nOffset);
					nOffset += 2;
					int nHeight = UDPServer.toShort2(lpData, nOffset);
					nOffset += 2;
					int isFinish = lpData[nOffset] & 0x00FF;
					nOffset++;

					// The header is 30 bytes: a skipped 4-byte field, five 4-byte LE ints, a
					// result byte, 2-byte width and height, and a finish byte. The frame payload
					// is pkgLen minus 6. For example, pkgLen 1006 gives 1000 bytes starting at
					// offset 30.
					int nDataLen = pkgLen - 4 - 1 - 1;
					// A decoder index of -1 maps to slot 0 and n maps to slot n+1. Anything
					// outside that range, a negative payload length, or a payload longer than the
					// bytes left drops the frame without notice.
					if (nIndex1 < -1 || nIndex1 + 1 >= m_MySurfaceList.size()
							|| nDataLen < 0 || nDataLen > lpData.length - nOffset)
						return;
					
					MySurfaceCLS mysurface = m_MySurfaceList
							.get(nIndex1 + 1);
					if (mysurface.m_VidDecWindow != null)
						mysurface.m_VidDecWindow.onRcvH264Data(userid, channel,
								isFinish, timestamp, nWdidth, nHeight, lpData,
								nOffset, pkgLen - 4 - 1 - 1);
				} else if (status == CNTS_LoginFailed ) {
					if (isLogined == false) {  // 登录时失败
						Message msg = new Message();
						msg.what = 102;
						// The error code is the first byte, sign-extended, so 0xFF arrives as -1.
						tBundle.putInt("ERRORCODE", lpData[0]);
						msg.setData(tBundle);
						
						Login1Activity.myHandler.sendMessage(msg);
						
					} else // 会议中断网
					{
						tBundle.putString("CMD", "ReLoginFailure");
						// With an empty payload nErrorCode keeps the value from the previous
						// failure.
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
					// A short buffer makes arraycopy throw partway through. Rates read before the
					// failure keep their new values, the rest keep the old ones, and the
					// notification below is still sent.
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
						// Slot 0 accumulates this length. Nothing resets it here.
						m_MySurfaceList.get(0).m_videoData.nGetDataLength += nlength;
					} catch (Exception e) {
						
					}
				}
				else if (status == CNTS_CombineStreamInfo) { //视频流
					try{
						// The list is cleared before parsing. On a truncated payload it keeps only
						// the entries read so far and no message is sent. Size is 8 + 16 bytes per
						// stream, so 3 streams need 56 bytes.
						m_StreamIDclsList.clear();
						int nOff = 0;
						byte[] c = new byte[4];  //char
						System.arraycopy(lpData, nOff, c, 0, 4);
						nOff += 4;
						m_nCurStreamID = UDPServer.toIntegerLE(c);
						System.arraycopy(lpData, nOff, c, 0, 4);
						nOff += 4;
						int StreamIDSum = UDPServer.toIntegerLE(c);
						for(int i = 0;i < StreamIDSum;i++)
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
						// An upstream change (flag 1) reads the discard flag but posts nothing.
						// Only a downstream change reaches the handler, carrying the 4-byte stream
						// ID found at offset 1.
						if(isUpStream == 1) //upstream
						{
							System.arraycopy(lpData, nOff, c, 0, 1);
							nOff++;
							int m_bDiscardFrame = UDPServer.tobyte(c);  //是否丢帧
						}
						else
						{
							byte[] c1 = new byte[4];
							System.arraycopy(lpData, nOff, c1, 0, 4);
							nOff += 4;
							int CurStreamID = UDPServer.toIntegerLE(c1);  //当前流编号
							
							bundle1.putString("CMD", "SETCNTS_BandwidthChanged");
							bundle1.putInt("CurStreamID", CurStreamID);
							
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
						// Layout is a 4-byte nShow, a 1-byte record count, then per record a
						// 4-byte flag. With nShow 0, the own record carries six 2-byte values (12
						// bytes) and other records carry 13 bytes (4+1+2*4). A truncated buffer
						// throws into the silent catch below.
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
						// This can send a second CMD_DECODE12LAYOUT0 in the same callback when the
						// geometry above also changed.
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
						int RecorderValue = UDPServer.toIntegerLE(c);

						System.arraycopy(lpData, nOff, c, 0, 4);
						nOff += 4;
						int playValue = UDPServer.toIntegerLE(c);

						// Play volume is posted before recorder volume, as two separate messages
						// with the same VOLUME key.
						Message tMsg1 = new Message();
						Bundle tBundle1 = new Bundle();
						tBundle1.putString("CMD", "PlayVolumeData");
						tBundle1.putInt("VOLUME", playValue);
						tMsg1.setData(tBundle1);
						mHandler.sendMessage(tMsg1);

						Message tMsg11 = new Message();
						Bundle tBundle11 = new Bundle();
						tBundle11.putString("CMD", "RecorderVolumeData");
						tBundle11.putInt("VOLUME", RecorderValue);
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

						// A decoder index n updates slot n+1 and counts one frame per callback. An
						// index outside the list throws and is only logged.
						m_MySurfaceList.get(nIndex + 1).m_videoData.nWidth = nWidth;
						m_MySurfaceList.get(nIndex + 1).m_videoData.nGetDataLength += nLiuliang;
						m_MySurfaceList.get(nIndex + 1).m_videoData.nHeight = nHeight;
						m_MySurfaceList.get(nIndex + 1).m_videoData.m_frame_rate++;

					} catch (Exception e) {
						Log.d("ActiveMeeting", "catch Exception");
					}
				} else if (status == CNTS_CALLPHONE) {
					// The progress dialog is closed before the length check, so even a short
					// payload dismisses it. Value 0 means OK and any other value means cancel.
					// These call branches post their own message and return, bypassing the bPut
					// dispatch.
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
					// The bound keeps one byte after the name for the type. With a 20-byte buffer
					// the name can be at most 15 bytes (4 length + 15 + 1).
					if (len < 0 || len > lpData.length - 5)
						return;
					temp = new byte[len];
					System.arraycopy(lpData, nOff, temp, 0, len);
					nOff = 4+len;
					// Bytes are decoded with the platform default charset.
					String filename = new String(temp);
					
					int nType = lpData[nOff];
					nOff++;
					
					Log.d("ActiveMeeting", "file download finish, file:" + filename + ", type:" + nType);
					
					// Type 0 notifies the UI, type 4 opens the file as a JPEG on the whiteboard,
					// and any other type is only logged.
					if(nType == 0)
					{
						sendFileName = filename;
						tBundle.putString("CMD", "NOTIFY_DownloadFile_Finish");
						bPut = true;						
					}
					else if( nType == 4 ) // 4: jpg文件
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
					// The whole buffer is decoded as text and appended to mStrRcvText.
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
					// c is sized by nLen, so the name must fit both nLen and the remaining bytes.
					// An out-of-range length leaves mRoomName unchanged, but NotifyRoomName is
					// still sent.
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

					// Needs 16 bytes: decode index, start flag (only 1 means start), source ID,
					// channel. Two messages go out: CNTS_VideoCast11 with every field, then the
					// generic one below with the index in obj.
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
					// Source ID -16 selects the MCU start/stop commands instead of
					// NOTIFY_VIDEO_CAST.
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
					// A null result (or -1 for logout) from the user list suppresses the UI
					// notification.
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
						// sendFileSrcID is already overwritten before this check can return. A
						// failure later in the buffer is swallowed with no message, and only file
						// type 0 notifies the UI.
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

				// Branches that set bPut share this single dispatch. Any obj set on tMsg in a
				// branch travels with it, and a failed send is only logged.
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



}
