/*
 * Owns the camera from open to release and turns preview frames into outgoing video. StartPreview
 * opens the camera (front-facing by default), applies the configured size, attaches this object as
 * the preview callback and creates a VideoEncoder for that size. onPreviewFrame hands every frame
 * to the encoder, which compresses only while sending is on. releaseCamera tears down both
 * together, so each restart (camera switch, new settings, smaller size) rebuilds the encoder at
 * the new size and resumes sending if it was on.
 */
package com.gallelor.android.ActiveMeeting7;

import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.gallelor.android.domain.ConfigEntity;

import java.util.List;

/**
 * 本地摄像头窗口：在 m_MySurfaceList 第 0 个 SurfaceView 上预览，服务器允许发送视频时
 * （EnableCastVideo）把预览的每一帧（NV21）压缩后发给引擎。
 * 硬件加速打开且可用时用 AvcEncoder 编码后 nativeSendCmpVideo，否则交给引擎的软件压缩
 * nativeCompressBegin / nativeCompressBuffer / nativeCompressEnd。
 * 预览大小、帧率、码流取自 ActiveMeeting7Activity.configEntity（设置对话框关闭后 setVideoParams）。
 */
public class VidEncWindow implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = "VidEncWindow";

	/** 当前摄像头的参数（设置里列出支持的预览大小），没有打开过摄像头时为 null */
	public static Camera.Parameters mParameters = null;

	/** 摄像头切换按钮，由界面加到本地视频上 */
	public ImageView btnChangeCamara = null;
	/** 摄像头设置浮层，显示时是 mFrameTop 的子窗口 */
	public View laySetting = null;
	/** 视频压缩，预览开始时建立 */
	public VideoEncoder mEncoder = null;
	public boolean mPreviewRunning = false;

	private ActiveMeeting7Activity mContext;
	private SurfaceHolder mHolder = null;
	private Camera mCamera = null;
	private int mCameraId = -1;
	private int mWidth = 0;
	private int mHeight = 0;
	/** 被关掉（startOrStopCamera / StopPreview）后，Surface 重建时不再自动打开 */
	private boolean mCameraOff = false;
	/** 服务器要求发送本地视频 */
	private boolean mCastVideo = false;
	/** 对方解码跟不上时改用较小的尺寸（encodeSizeSmall），重新设置后恢复 */
	private boolean mSmallSize = false;

	public VidEncWindow(ActiveMeeting7Activity context) {
		mContext = context;
	}

	public void createCv(SurfaceView surfaceView, int nWidth, int nHeight, int nIndex) {
		mHolder = surfaceView.getHolder();
		mHolder.addCallback(this);

		btnChangeCamara = new ImageView(mContext);
		btnChangeCamara.setImageResource(R.drawable.imm_camara_change);
		btnChangeCamara.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCamera();
			}
		});
		// 本地视频默认打开；Surface 出来后（surfaceChanged）再显示到上面
		StartPreview();
	}

	/** 打开或关闭本地摄像头 */
	public void startOrStopCamera() {
		// A failed open also leaves mPreviewRunning false, so the next press tries to open the
		// camera again.
		if (mPreviewRunning) {
			StopPreview();
		} else {
			StartPreview();
		}
	}

	/** 打开摄像头开始预览；已在预览时按当前屏幕方向重新显示 */
	public void StartPreview() {
		// Clearing this lets later surfaceChanged calls restart the preview again.
		mCameraOff = false;
		try {
			if (mCamera == null) {
				// mCameraId is -1 only before the first open. After that the chosen id is kept
				// across restarts, so a switched camera stays switched.
				if (mCameraId < 0) {
					mCameraId = findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
				}
				mCamera = Camera.open(mCameraId);
				mParameters = mCamera.getParameters();
				setPreviewSize();
				mCamera.setPreviewCallback(this);
			} else {
				// The camera is already open: only the preview is stopped, so orientation and
				// display can be set again; size and callback stay as they were.
				mCamera.stopPreview();
			}
			mCamera.setDisplayOrientation(displayOrientation());
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
			mPreviewRunning = true;
		} catch (Exception e) {
			Log.e(TAG, "StartPreview " + e);
			releaseCamera();
			return;
		}
		// The encoder is built once per camera open using mWidth and mHeight from setPreviewSize.
		// If sending was already requested it starts at once; this is how a restart resumes
		// sending.
		if (mEncoder == null) {
			mEncoder = new VideoEncoder(mWidth, mHeight);
			if (mCastVideo) {
				mEncoder.begin();
			}
		}
	}

	/** 停止预览并释放摄像头（其他程序如拍照可以使用） */
	public void StopPreview() {
		mCameraOff = true;
		releaseCamera();
	}

	private void releaseCamera() {
		// The encoder is ended and nulled before the camera is released, so a late onPreviewFrame
		// finds no encoder. The callback is cleared before stopPreview so no further frames
		// arrive.
		if (mEncoder != null) {
			mEncoder.end();
			mEncoder = null;
		}
		if (mCamera != null) {
			try {
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				mCamera.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mCamera = null;
		}
		mPreviewRunning = false;
	}

	/** 前后摄像头切换 */
	public void changeCamera() {
		int count = Camera.getNumberOfCameras();
		if (count < 2) {
			return;
		}
		// Cycles through the camera ids; example: with 2 cameras, id 1 becomes 0, and -1 (never
		// opened) becomes 0.
		mCameraId = (mCameraId + 1) % count;
		restart();
	}

	/** 设置改变后按新的参数重新预览 */
	public void setVideoParams() {
		mSmallSize = false;
		restart();
	}

	/** 对方解码跟不上：改用较小的预览尺寸 */
	public void encodeSizeSmall() {
		mSmallSize = true;
		restart();
	}

	private void restart() {
		// A stopped camera is not reopened here; the new id or size flag waits for the next
		// StartPreview.
		if (mPreviewRunning) {
			releaseCamera();
			StartPreview();
		}
	}

	/** 退出会议时清除 */
	public void ClearEncData() {
		releaseCamera();
		if (mHolder != null) {
			mHolder.removeCallback(this);
		}
		mHolder = null;
		btnChangeCamara = null;
		// The static parameters are cleared, so the settings screen no longer lists sizes from
		// this camera.
		mParameters = null;
		mCastVideo = false;
		mContext = null;
	}

	// 预览大小：设置里的 "宽*高"（摄像头支持时）；encodeSizeSmall 后取比它小的一档
	private void setPreviewSize() {
		ConfigEntity config = mContext.configEntity;
		List<Camera.Size> sizes = mParameters.getSupportedPreviewSizes();
		Camera.Size want = null;
		if (config != null && config.previewSize != null && sizes != null) {
			String[] wh = config.previewSize.split("\\*");
			for (Camera.Size s : sizes) {
				// Matches text like "640*480" against the supported sizes; the last match wins. A
				// size the camera does not support leaves the camera's current size.
				if (wh.length == 2 && wh[0].trim().equals("" + s.width) && wh[1].trim().equals("" + s.height)) {
					want = s;
				}
			}
		}
		// Picks the largest size with a smaller area. Example: with 640x480, 352x288 and 320x240
		// and a setting of 640x480, 352x288 is chosen (101376 > 76800). If nothing is smaller, the
		// setting is kept.
		if (want != null && mSmallSize) {
			Camera.Size smaller = null;
			for (Camera.Size s : sizes) {
				if (s.width * s.height < want.width * want.height
						&& (smaller == null || s.width * s.height > smaller.width * smaller.height)) {
					smaller = s;
				}
			}
			if (smaller != null) {
				want = smaller;
			}
		}
		if (want != null) {
			mParameters.setPreviewSize(want.width, want.height);
			// mCamera is already open here, since this runs only from StartPreview right after
			// Camera.open.
			mCamera.setParameters(mParameters);
		}
		// The width and height always follow the size actually set, so the encoder matches the
		// frames it will receive.
		Camera.Size size = mParameters.getPreviewSize();
		mWidth = size.width;
		mHeight = size.height;
	}

	private int findCamera(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return i;
			}
		}
		// With no camera facing the wanted way, id 0 is used.
		return 0;
	}

	// 按屏幕方向旋转预览画面
	private int displayOrientation() {
		// An id beyond the present cameras gets no rotation instead of failing in getCameraInfo.
		if (mCameraId >= Camera.getNumberOfCameras()) {
			return 0;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(mCameraId, info);
		int degrees = 0;
		switch (mContext.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Front cameras are mirrored, so the sum is negated. Example: sensor 270 with rotation
			// 0 gives (360-270)%360 = 90; a back sensor at 90 with rotation 90 gives 0.
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		return (info.orientation - degrees + 360) % 360;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frames arrive whether or not sending is on; VideoEncoder.onFrame drops them unless it is
		// running.
		if (mEncoder != null) {
			mEncoder.onFrame(data);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	// Surface 出现或大小改变：没有被关掉时开始（或重新显示）预览
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Also runs on the first surface size, which is when the preview created in createCv first
		// reaches the screen.
		if (!mCameraOff) {
			StartPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * 本地视频压缩。按设置的帧率取预览帧；每 5 秒一个关键帧。
	 */
	public class VideoEncoder {
		private int mW;
		private int mH;
		private int mFps;
		private int mKbps;
		/**
		 * Handle returned by nativeCompressBegin, passed back on every compress call and at the
		 * end.
		 */
		private long mCompress = 0;
		/**
		 * Frame buffer given to the engine at begin; nativeCompressBuffer reads the frame copied
		 * here.
		 */
		private byte[] mCaptured;
		private AvcEncoder mAvcEncoder = null;
		private byte[] mOutput;
		private int mFrameCount = 0;
		private long mLastTime = 0;
		private boolean mRunning = false;

		VideoEncoder(int w, int h) {
			mW = w;
			mH = h;
			ConfigEntity config = mContext.configEntity;
			// The frame rate falls back to 15 when it is unset or not positive, so the 1000 / mFps
			// division in onFrame never divides by zero.
			mFps = (config != null && config.frameRate > 0) ? config.frameRate : 15;
			mKbps = (config != null) ? config.flow : 384;
		}

		/** 服务器要求发送本地视频 */
		public void StartVideoCompress() {
			// Sets the outer flag, so encoders rebuilt after a restart start sending on their own.
			mCastVideo = true;
			begin();
		}

		/** 停止发送本地视频 */
		public void StopVideoCompress() {
			mCastVideo = false;
			end();
		}

		void begin() {
			// Calling it again while running does nothing, so a repeated EnableCastVideo does not
			// reallocate buffers.
			if (mRunning) {
				return;
			}
			// Hardware encoding needs both the global capability flag and the hardware setting
			// equal to 1.
			boolean hard = ActiveMeeting7Activity.isCanAvcEncoder && mContext.configEntity.hardware_expedite == 1;
			// An NV21 frame has 1.5 bytes per pixel; example: 640x480 gives 460800 bytes.
			mCaptured = new byte[mW * mH * 3 / 2];
			if (hard) {
				mAvcEncoder = new AvcEncoder(mContext, mW, mH, mFps, mKbps);
				// 前面留 26 字节给引擎的包头，关键帧前面还有 SPS/PPS
				mOutput = new byte[mW * mH * 3 / 2 + 1024];
			}
			// Both paths call nativeCompressBegin. The hard flag tells the engine which mode is in
			// use, and mCaptured is registered for software compression.
			mCompress = mContext.nativeCompressBegin(mW, mH, mW, mH, mKbps, mFps, mCaptured, hard);
			mFrameCount = 0;
			mLastTime = 0;
			mRunning = true;
		}

		void end() {
			if (!mRunning) {
				return;
			}
			// Cleared first so onFrame stops handing frames over before the engine and encoder are
			// closed.
			mRunning = false;
			mContext.nativeCompressEnd(mCompress);
			if (mAvcEncoder != null) {
				mAvcEncoder.close();
				mAvcEncoder = null;
			}
		}

		void onFrame(byte[] data) {
			if (!mRunning || data == null) {
				return;
			}
			long now = SystemClock.elapsedRealtime();
			// Frames closer together than 1000 / mFps ms are dropped. Example: at 15 fps, frames
			// less than 66 ms after the last accepted one are skipped; the first frame is always
			// taken.
			if (mLastTime != 0 && now - mLastTime < 1000 / mFps) {
				return;
			}
			mLastTime = now;
			if (mAvcEncoder != null) {
				int len = mAvcEncoder.offerEncoder(data, mOutput);
				if (!ActiveMeeting7Activity.isCanAvcEncoder) {
					// 硬编码出错（AvcEncoder 已发 EnableCastVideo），停下来由它按软件压缩重新开始
					end();
					return;
				}
				if (len > 0) {
					// The low five bits of the byte four past the 26-byte header give the H264 NAL
					// unit type. Type 7 (SPS) or 5 (IDR) marks the frame as a key frame for the
					// engine.
					int nal = mOutput[26 + 4] & 0x1f;
					mContext.nativeSendCmpVideo(len, (nal == 7 || nal == 5) ? 1 : 0, mOutput, mFrameCount);
				}
			} else {
				// The copy is capped at the buffer size, so a preview frame longer than expected
				// cannot overflow mCaptured.
				System.arraycopy(data, 0, mCaptured, 0, Math.min(data.length, mCaptured.length));
				// A key frame is requested every mFps*5 accepted frames. Example: at 15 fps,
				// frames 0, 75, 150 and so on, which is about every 5 seconds.
				mContext.nativeCompressBuffer(mCompress, mFps, mW, mH, mFrameCount % (mFps * 5) == 0);
			}
			// The count also numbers frames on the hardware path, and it restarts at 0 on every
			// begin.
			mFrameCount++;
		}
	}
}
