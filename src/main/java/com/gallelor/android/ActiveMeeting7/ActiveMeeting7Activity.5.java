package com.gallelor.android.ActiveMeeting7;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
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
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.lanrator.utils.CommonUtil;
import com.gallelor.android.util.LayoutParamSet;
import com.gallelor.android.util.MySurfaceCLS;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ActiveMeeting7Activity extends Activity implements View.OnTouchListener, View.OnClickListener {
	
	/**
	 * video encode  
	 */
	public static VidEncWindow vidEncWnd = null;

	static AudioRecPlay audio;
	public static String mLocalFilePath = Environment
			.getExternalStorageDirectory() + "/ActiveMeeting7/";

	public static MainHandler mHandler;
	public static UserStatus mUserStatus = null;

	public static boolean m_ShowLay_EwbScr = false;
	public static boolean m_ShowMyVideoCloseBtn = true;

	public static int max_video_id = 0;

	private static Boolean mbExpand = false;

	public static String mRoomName = null;

	private TextView mTvMeetingName;

	public static ArrayList<MySurfaceCLS> m_MySurfaceList;
	LayoutInflater inflater = null;

	LinearLayout layout_bottom = null;

	// Top frameLayout
	public FrameLayout mFrameTop = null;
	public LayoutParamSet mParamSet = null;

	public int mLayoutState;
	public String imageFilePath;

	protected String mUserName;

	RelativeLayout laySnapshot;
	ImageView imageSnapshot;
	private View.OnClickListener snapshotListener;

	public boolean bFloating;
	public View viewPress;

	Handler timerHandler;

	Timer timer1;

	private LinearLayout lay_EwbScr;

	private LinearLayout lay_chatText;

	private Boolean mbNoting;

	private CheckBox check_userlist_bottom;
	public CheckBox check_video_bottom;

	public boolean all_menu_voicetospeak;

	Meeting_GridView_Dlg m_Meeting_GridView_Dlg;

	public synchronized void onClick(View v) {
		int id = v.getId();
		if (id == R.id.imm_button_userlist) {
			check_userlist_bottom.setChecked((!check_userlist_bottom.isChecked()) ? true : false);
			showToolbar(false);
		} else if (id == R.id.imm_button_sound) {
			showToolbar(false);
		} else if (id == R.id.imm_button_handup) {
			showToolbar(false);
		} else if (id == R.id.imm_button_layout) {
			showToolbar(false);
		} else if (id == R.id.imm_button_setting
				|| id == 1260) {
			showToolbar(false);
			goSettingActivity();
		} else if (id == R.id.imm_button_chat) {
			if (lay_chatText != null) {
				expandChatView(mbExpand.booleanValue() ? false : true);
				showToolbar(false);
			}
		} else if (id == R.id.imm_button_notepad) {
			mbNoting = mbNoting.booleanValue() ? false : true;
			showNotepad(mbNoting);
			showToolbar(false);
		} else if (id == R.id.imm_button_snapshot) {
			showToolbar(false);
			// Video is switched off before the camera opens. The result handler for request 11
			// sends the same toggle command to switch it back on, but only on RESULT_OK.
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
			startActivityForResult(i, 11);
		} else if (id == R.id.imm_button_exit) {
			showToolbar(false);
			backListener(1);
		} else if (id == R.id.imm_tv_chat) {
			expandChatView(true);
		} else if (id == 1201) {
			mLayoutState = 0;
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
		} else if (id == 1262) {
			// Only landscape and portrait are swapped; any other requested orientation is left
			// unchanged.
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else if (id == 1021) {
			// Ids 1021 to 1023 act on list entries 1 to 3; entry 0 is not reachable from these
			// ids.
			nativeOpenCloseVideo(m_MySurfaceList.get(1).getM_nSrcID(),
					m_MySurfaceList.get(1).getnChannel());
		} else if (id == 1022) {
			nativeOpenCloseVideo(m_MySurfaceList.get(2).getM_nSrcID(),
					m_MySurfaceList.get(2).getnChannel());
		} else if (id == 1023) {
			nativeOpenCloseVideo(m_MySurfaceList.get(3).getM_nSrcID(),
					m_MySurfaceList.get(3).getnChannel());
		} else if (id == 1031) {
			OpenCloseEwbScrBtn();
		} else if (id == 1030) {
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
			// Falls back to InviteActivityInput when the package or class name is blank, or when
			// anything throws. The grid dialog is dismissed in every case.
			if (CommonUtil.isBlank(pkgName) || CommonUtil.isBlank(clsName)) {
				Intent intent = new Intent(this, InviteActivityInput.class);
				startActivityForResult(intent, 13);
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
			startActivityForResult(intent, 13);
		}
		m_Meeting_GridView_Dlg.dismiss();
	}

	public void goCallPhoneActivity() {
		Intent intent = new Intent(this, CallPhoneActivity.class);
		startActivityForResult(intent, 14);
	}

	private void goSettingActivity() {
		ShowSettingDialog();
	}

	SettingDialog m_settingDialog;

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
		// The dialog takes two fifths of the screen width on the right at full height; for example
		// a width of 1280 gives 512.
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
		// Request 10 updates the room name on RESULT_OK and exits on result code 0
		// (RESULT_CANCELED). Any other code is ignored.
		if (requestCode == 10) {
			if (resultCode == RESULT_OK) {
				mRoomName = data.getStringExtra("roomName");
				if (mTvMeetingName != null) {
					mTvMeetingName.setText(mRoomName);
				}
			} else if (resultCode == 0) {
				exit();
			}
		} else if (requestCode == 12) {
			// Request 12 reapplies video and audio parameters whatever the result code.
			vidEncWnd.setVideoParams();
			audio.setParams();
		} else if (resultCode == RESULT_OK && 11 == requestCode) {
			// 显示快照
			check_video_bottom.setChecked(true);
			Bundle bundle = new Bundle();
			Message msg = new Message();
			bundle.putString("CMD", "OPEN_CLOSE_VIDEO");
			msg.setData(bundle);
			mHandler.sendMessage(msg);
			// The snapshot layout and its listeners are created once and reused for later
			// snapshots.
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
			// This first pass reads only the image dimensions into the options; the returned
			// bitmap is not kept.
			bmpFactoryOptions.inJustDecodeBounds = true;
			Bitmap bmp = BitmapFactory.decodeFile(imageFilePath,
					bmpFactoryOptions);
			// The sample size is set only when the photo is larger than the display on both axes,
			// and the larger ratio wins. For example, a 3264x2448 photo on a 1280x720 display
			// gives widthRatio ceil(2.55) = 3 and heightRatio ceil(3.4) = 4, so inSampleSize = 4.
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
		} else if (15 == requestCode) {//相册
			Bundle bundle = new Bundle();
			Message msg = new Message();
			bundle.putString("CMD", "handler_ALBUM_OK");
			msg.setData(bundle);
			// The album result intent travels to the handler in msg.obj and may be null when
			// nothing was picked.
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
		// Each char adds 1 and each non-letter adds 1 more, so "ab中" gives 4. A null string gives
		// 0.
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
		// Any char below 0x80 counts as a letter (c / 128 == 0); every other char counts as
		// non-letter.
		int k = 0x80;
		return c / k == 0 ? true : false;
	}

	public void SetBitmap() {
		try {
			 String  m_nickName = mUserName;
			 
			Log.i("ActiveMeeting", "[SetBitmap] mUserName="
					+ mUserName);

			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			paint.setAntiAlias(true);
			// Names with a weighted length over 20 are drawn at 64 instead of 96.
			paint.setTextSize(getStrlength(m_nickName) > 20 ? 64 : 96);
			paint.setTypeface(Typeface.DEFAULT_BOLD);

			Matrix m = new Matrix();
			Rect bounds = new Rect();
			paint.getTextBounds(m_nickName, 0, m_nickName.length(), bounds);
			// Rounds the text width up to a multiple of 16; for example a bounds width of 100 with
			// left 3 gives (100 + 3 + 15) / 16 * 16 = 112.
			int strwid = (int) (bounds.width() + bounds.left + 15) / 16 * 16;
			int strhei = (int) (bounds.height() + bounds.bottom + 15) / 16 * 16;

			Bitmap bmp = Bitmap.createBitmap(strwid, strhei, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			canvas.setMatrix(m);
			// The y coordinate is the text baseline, so the glyphs sit inside the bitmap height
			// computed above.
			canvas.drawText(m_nickName, 0, bounds.height(), paint);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();

			byte[] bData = Bitmap2Bytes(bmp, strwid, strhei);
			nativeSetNickNameBitmap(bData, strwid, strhei);
		} catch (Exception e) {
		}
	}

	public byte[] Bitmap2Bytes(Bitmap bm, int sizeX, int sizeY) {
		byte[] mPixelbuffer;
		// Sized at 4 bytes per pixel to match ARGB_8888. If the copy throws, the stack trace is
		// printed and the array is still returned, with any uncopied bytes left at zero.
		mPixelbuffer = new byte[sizeX * sizeY * 4];
		ByteBuffer bfer = ByteBuffer.wrap(mPixelbuffer);
		try {
			bm.copyPixelsToBuffer(bfer);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		byte[] byte1 = bfer.array();
		return byte1;
	}

	private void speakStateChanged(boolean isMine) {
		Bundle bundle = new Bundle();
		Message msg = new Message();
		// The flag flips only when mUserStatus is non-null. The zero-volume message is sent in
		// every case.
		if (all_menu_voicetospeak) {
			if (mUserStatus != null) {
				mUserStatus.SetStartVoice(1, isMine);
				if (audio != null) {
					audio.startVoice();
				}

				// Voice is started before the flag is flipped, so the next call takes the stop
				// branch.
				all_menu_voicetospeak = all_menu_voicetospeak ? false : true;
			}
		} else {
			if (mUserStatus != null) {
				if (audio != null) {
					audio.stopVoice();
				}
				mUserStatus.SetStartVoice(0, isMine);
				all_menu_voicetospeak = all_menu_voicetospeak ? false : true;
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
			// Pressing entry 0 of the list never starts floating; every other pressed view does.
			if (viewPress == m_MySurfaceList.get(0).getM_mySurface()) {
				bFloating = false;
			}
		}

	}

	/**
	 * Renders the view into its drawing cache bitmap.
	 */
	public static Bitmap convertViewToBitmap(View view) {
		// UNSPECIFIED specs let the view take its own preferred size before it is laid out at the
		// origin.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		return bitmap;
	}

	public synchronized void updateViewPosition(View view,
			FrameLayout.LayoutParams params) {
		// The class name must match exactly, so views whose parent is a FrameLayout subclass or
		// another layout type are left where they are.
		if (view.getParent().getClass().getName()
				.equals("android.widget.FrameLayout")) {
			((FrameLayout) view.getParent()).updateViewLayout(view, params);
		}
	}

	public synchronized void dropView(View view, int nTmp) {
		try {
			if (view != viewPress) {
				int i = 1;
				for (; i < 4; i++) {

					if (viewPress == m_MySurfaceList.get(i).getM_mySurface()) {

						break;
					}
				}

				// The loop leaves i at 4 when the pressed view is none of surfaces 1 to 3, so no
				// swap happens. Entry 0 of the list is never swapped here.
				if (i > 0 && i < 4 && nTmp > 0 && nTmp < 4) {

					int nSurfaceIndex1 = i - 1;
					int nSurfaceIndex2 = nTmp - 1;
					Log.i("ActiveMeeting", "dropView  nSurfaceIndex1="+ nSurfaceIndex1+"  nSurfaceIndex2="+nSurfaceIndex2);
					if(nSurfaceIndex1>=0 && nSurfaceIndex1<3 
					&& nSurfaceIndex2>=0 && nSurfaceIndex2<3){
					// Native surface indices are 0 to 2 and map to list entries 1 to 3. The native
					// side is told first, then the source ID and channel of the two Java entries
					// are exchanged so both sides agree.
					nativeSetChangeSurfaceIndex(nSurfaceIndex1, nSurfaceIndex2);
					MySurfaceCLS swapCls = m_MySurfaceList.get(nSurfaceIndex2 + 1);
					MySurfaceCLS Src1Cls = m_MySurfaceList.get(nSurfaceIndex1 + 1);
					int nSrcIDTemp1 = Src1Cls.m_nSrcID;
					int nSrcIDTemp2 = swapCls.m_nSrcID;
					int ChaanlTmp1 = Src1Cls.m_nChannel;
					int ChaanlTmp2 = swapCls.m_nChannel;
					m_MySurfaceList.get(nSurfaceIndex2 + 1).setM_nSrcID(nSrcIDTemp1);
					m_MySurfaceList.get(nSurfaceIndex1 + 1).setM_nSrcID(nSrcIDTemp2);
					m_MySurfaceList.get(nSurfaceIndex2 + 1).setnChannel(ChaanlTmp1);
					m_MySurfaceList.get(nSurfaceIndex1 + 1).setnChannel(ChaanlTmp2);
					}
					

				}
				// viewPress is cleared on every path, including an exception, so a later drop
				// never reuses a stale press.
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
			// The previous timer is cancelled first so only one 3-second hide message is pending
			// at a time.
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
			// After 3000 ms, timerHandler receives a message with what = 1.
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
			// Only touches on views with ids 1003, 1013 or 1014 change the menu and max_video_id.
			if(v.getId()==1003||v.getId()==1013||v.getId()==1014){
				if(layout_bottom.getVisibility()==View.GONE){
					showReturnMenuBtn(false);
				}else{
					layout_bottom.setVisibility(View.GONE);	
				}
				max_video_id=v.getId();
				SetSurfaceIndex();
			}	
		}
		// Every event is reported as consumed, so touches do not fall through to views underneath.
		return true;
	}

	public boolean GetPointIsRect(Point p, Rect r) {
		// The bounds are strict, so a point on any edge of the rectangle counts as outside.
		if (p.x > r.left && p.y > r.top && p.x < r.right && p.y < r.bottom) {
			return true;
		}
		return false;
	}

	public void ClearCamara(View viewPress) {

		if (viewPress.equals(m_MySurfaceList.get(0).getM_mySurface())) {
			// The camera switch button and its hide timer are cleared only when the view is entry
			// 0 of the surface list.
			if (vidEncWnd.btnChangeCamara.getParent() != null)
				((FrameLayout) vidEncWnd.btnChangeCamara.getParent())
						.removeView(vidEncWnd.btnChangeCamara);
			if (timer1 != null) {
				timer1.cancel();
				timer1 = null;
			}
		}
	}


}
