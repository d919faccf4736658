/*
 * SurfaceView that draws GLRenderer's frames by hand with a locked Canvas instead of a GL context.
 * It registers itself for surface callbacks and passes each new size to the renderer. Every
 * requestRender call paints one frame synchronously on the calling thread.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.Context;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * GLRenderer 的显示窗口：requestRender() 时让 GLRenderer 画一帧。
 */
public class DrawGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	private GLRenderer mRenderer;

	public DrawGLSurfaceView(Context context, GLRenderer renderer) {
		super(context);
		mRenderer = renderer;
		getHolder().addCallback(this);
	}

	public void requestRender() {
		SurfaceHolder holder = getHolder();
		// lockCanvas returns null while no surface exists, so calls made before creation or after
		// destruction do nothing.
		Canvas canvas = holder.lockCanvas();
		if (canvas == null) {
			return;
		}
		try {
			mRenderer.onDrawFrame(canvas);
		} finally {
			// Posting in finally keeps the surface from staying locked if drawing throws.
			holder.unlockCanvasAndPost(canvas);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The renderer rebuilds its bitmap for the new size first, and the immediate render then
		// shows at least the black background.
		mRenderer.setSize(width, height);
		requestRender();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
