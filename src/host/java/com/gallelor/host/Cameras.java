/*
 * Sets up Robolectric so app code can find two cameras and a media store, and so a photo request
 * gets an answer. register installs all three, once, before any activity starts. After that, an
 * ACTION_IMAGE_CAPTURE intent resolves to CameraApp, which writes a JPEG to the EXTRA_OUTPUT path
 * and finishes with a result code. MediaStore calls through the content resolver return the file
 * uri of the path they are given.
 */
package com.gallelor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * The phone's camera parts (stand-ins; Robolectric has none): a front and a back camera, the media store
 * that turns a file given to the camera app into its uri, and a camera app that answers
 * MediaStore.ACTION_IMAGE_CAPTURE with a 640x480 picture written where EXTRA_OUTPUT asks.
 */
public class Cameras {

	/**
	 * Camera ids are fixed: 0 faces front and 1 faces back, so code that picks a camera by facing
	 * finds both.
	 */
	public static void register() {
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, front);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(1, back);
		// Registered under MediaStore.AUTHORITY so that content resolver calls for the media store
		// reach MediaStoreStandIn.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		Application app = RuntimeEnvironment.getApplication();
		ComponentName camera = new ComponentName(app, CameraApp.class);
		// The activity must be known to the package manager before a filter is attached. The
		// filter is what lets resolveActivity pick CameraApp for an implicit capture intent.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera,
				new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
	}

	/** The camera app: takes a (grey) picture into EXTRA_OUTPUT and returns RESULT_OK. */
	public static class CameraApp extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			BufferedImage picture = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
			// Draws a rectangle in the default colour, inset 100 pixels on each side of the black
			// image, covering x 100..540 and y 100..380.
			picture.getGraphics().fillRect(100, 100, 440, 280);
			// A failed write, such as an unwritable path, becomes RESULT_CANCELED instead of an
			// exception.
			try {
				ImageIO.write(picture, "jpg", new File(output.getPath()));
				setResult(RESULT_OK);
			} catch (Exception e) {
				setResult(RESULT_CANCELED);
			}
			// Finishing inside onCreate means the activity never stays up; Phone.follow later sees
			// it finishing and passes the result to the caller.
			finish();
		}
	}

	/** The media store: a scanned file keeps its own file uri. */
	public static class MediaStoreStandIn extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The other operations do nothing: query gives no cursor, insert no uri, and delete
			// and update report zero rows.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
