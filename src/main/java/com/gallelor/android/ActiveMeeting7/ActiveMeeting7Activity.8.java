package com.gallelor.android.ActiveMeeting7;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.utils.CommonUtil;

import com.gallelor.android.domain.ConfigEntity;
import com.gallelor.android.ewb.SurfaceEwb;
import com.gallelor.android.util.LayoutParamSet;
import com.gallelor.android.util.MySurfaceCLS;
import java.util.ArrayList;
import java.util.List;

public class ActiveMeeting7Activity extends Activity 
							implements View.OnTouchListener, View.OnClickListener{	
	
	public ActiveMeeting7Activity m_ActiveMeeting7Activity = null;
	public LayoutParamSet mParamSet = null;
	public int mLayoutState;
	
	private static String sendFileName;

	private SurfaceView screenView;
	private WebView web_chat;
	
	public static MainHandler mHandler;
	

	private static String mStrRcvText;
    
    public static boolean isLogined = false;
    
	static VidDecWindow1 screenDecWnd = null;  // data from desktop
	public static VidEncWindow vidEncWnd = null;
	public static SurfaceEwb surfaceEwb = null;
	static AudioRecPlay audio = null;
	public static ArrayList<MySurfaceCLS> m_MySurfaceList = null;
	public static String mLocalFilePath = Environment.getExternalStorageDirectory() + "/ActiveMeeting7/";


	static int SCR_MODE_WEB = 0;
	static int SCR_MODE_SCR = 1;
	static int mCurScreenMode = SCR_MODE_WEB;
	
	public static UserList mUserList = null;
	
	public static boolean m_ShowVideoInfo = false;
	public static int m_ShowIndex0 = 0;
	public static int m_RcvVideoMaxCount = 9;
	private static boolean m_isStopVideoStream = false;

	public static boolean m_isExit = true;
	private static Boolean mbExpand = false;
	
	public static int m_GetLOSTPACK = 0;
	
	public static boolean m_sticCanSpeak = true;
	public static boolean is_speak_open = false;

	private LinearLayout mBottomLayChat;	
	
	private ImageView mBtnChatText; 
	private TextView mTvChat;	
	private static String rcvText=null;
	public static String mRoomName = null;

	private TextView m_lost_pack_1;
	private TextView m_lost_pack_2;
	private TextView mTvlost_pack;
	private static int nUpRealLostRate=-1;			//上行丢包率
	private static int nDownRealLostRate=-1;		//下行丢包率
	private static int nUpLostRateSum=0;
	private static int nDownLostRateSum=0;
	private TextView mTvMeetingName;
	
	public boolean m_isDecoder;
	public ImageView m_imageViewspeak;
	TextView imm_all_menu_voicetospeak_text;
	
	public boolean all_menu_voicetospeak;
	public ConfigEntity configEntity;

	private void HandleStatusMessage(String tCmd, Message msg) {
		if(ActiveMeeting7Activity.m_isExit)
		{			
			try {				
				if (tCmd == "LoginSuccess") {
					Log.d("ActiveMeeting7", "LoginSuccess!");
					if (!isLogined) {
						isLogined = true;
						startWorkView();
					}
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
									Toast.makeText(m_ActiveMeeting7Activity, "拨号失败", 0).show();
								} else {
									if ("CNTS_CALLPHONE_OK" == tCmd  ) {
										Toast.makeText(m_ActiveMeeting7Activity, "拨号成功", 0).show();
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
														int ntmp=nUpLostRateSum;
														//上行丢包
														m_lost_pack_1.setText("发送丢包:"+nUpLostRateSum/5+"%");
														m_lost_pack_2.setText("接收丢包:"+nDownLostRateSum/5+"%");
														if(nDownLostRateSum>nUpLostRateSum)
															ntmp=nDownLostRateSum;
														
														//网络
														if(ntmp==0)
															mTvlost_pack.setText("网络状态:很好");
														else if(ntmp<5)
															mTvlost_pack.setText("网络状态:较好");
														else if(ntmp<15)
															mTvlost_pack.setText("网络状态:一般");
														else if(ntmp<25)
															mTvlost_pack.setText("网络状态:较差");
														else if(ntmp>=25)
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
																			
																			String text = username + "说:" + content;
																				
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
																																						tmsg.what = 101;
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
																																															Log.d("ActiveMeeting7", (new StringBuilder("NOTIFY_USER_LOGIN id=")).append(user.userID).toString());
																																															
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
																																																					ConfigEntity configEntity = (ConfigEntity) msg.obj;
																																																					audio.setParams();
																																																					vidEncWnd.setVideoParams();
																																																					
																																																					nativeChangeProtocol(configEntity.protocol, configEntity.protocolsend);
																																																					
																																																					m_ShowVideoInfo=configEntity.isShowVideoInfo;
																																																					if(m_ShowVideoInfo)
																																																					{
																																																						for(int i=0;i<m_RcvVideoMaxCount+1;i++)
																																																							m_MySurfaceList.get(i).m_ShowVideoInfo.setVisibility(View.VISIBLE);
																																																						
																																																						m_lost_pack_1.setVisibility(0);
																																																						m_lost_pack_2.setVisibility(0);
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
}
