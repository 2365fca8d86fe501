/*
 * Runs a portrait camera preview and tries to decode a QR code from each frame, stopping at the
 * first success. The camera is opened in onResume and released in onPause, while the surface
 * arrives on its own through the holder callbacks. StartPreview runs once both exist, whichever
 * comes second. A decoded text is stored in a shared static, the application's home handler is
 * told, and the activity finishes.
 */
package com.teldenex.qrcode;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.teldenex.R;
import com.teldenex.data.Const;
import com.teldenex.func.Func;
import com.teldenex.ui.LocationBaidu;

import java.util.List;

/**
 * Scans a QR code with the camera; the text goes to Func.myQRCode and Home gets Const.GET_QRCODE.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera myCamera;
	private SurfaceHolder myHolder;
	/**
	 * Tracks the surface's life so that onResume and surfaceCreated can each start the preview
	 * when the other has already happened.
	 */
	private boolean myHasSurface = false;
	/**
	 * One reader serves every frame and is reset after each attempt.
	 */
	private QRCodeReader myReader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the preview is turned for a portrait screen
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.qrcode);
		myHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		myHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Opening fails when the camera is busy or absent, and the scanner then just closes.
			myCamera = Camera.open();
		} catch (RuntimeException e) {
			e.printStackTrace();
			finish();
			return;
		}
		if (myCamera == null) {
			finish();
			return;
		}
		Camera.Parameters params = myCamera.getParameters();
		List<String> modes = params.getSupportedFocusModes();
		// Continuous focus is set only where it is listed, since setParameters rejects an
		// unsupported mode.
		if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			myCamera.setParameters(params);
		}
		// This turns only the on-screen preview for portrait; the frame bytes given to
		// onPreviewFrame keep the sensor's orientation.
		myCamera.setDisplayOrientation(90);
		myCamera.setPreviewCallback(this);
		if (myHasSurface) StartPreview();
	}

	@Override
	protected void onPause() {
		if (myCamera != null) {
			// The callback is dropped before release so that no frame arrives for a released
			// camera.
			myCamera.setPreviewCallback(null);
			myCamera.stopPreview();
			myCamera.release();
			myCamera = null;
		}
		super.onPause();
	}

	private void StartPreview() {
		try {
			myCamera.setPreviewDisplay(myHolder);
			myCamera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		myHasSurface = true;
		if (myCamera != null) StartPreview();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		myHasSurface = false;
	}

	/**
	 * Decodes one NV21 frame of the preview size; on a code beeps, hands the text on and closes.
	 */
	public void onPreviewFrame(byte[] data, Camera camera) {
		// A frame can still arrive after onPause released the camera; it is ignored.
		if (myCamera == null) return;
		Camera.Size size = camera.getParameters().getPreviewSize();
		Result result;
		try {
			// The whole frame is used as the crop, and only the first width*height bytes, the Y
			// plane of NV21, are read as luminance.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
					0, 0, size.width, size.height, false);
			result = myReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return;
		} finally {
			myReader.reset();
		}
		// Stops further frames so the code is handled once, as finish does not stop the camera at
		// once.
		myCamera.setPreviewCallback(null);

		MediaPlayer player = MediaPlayer.create(this, R.raw.beep);
		if (player != null) {
			// The player releases itself when the beep ends, since the activity closes right away.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		}

		// The text is set before the message is sent, so Home's handler finds it when it runs.
		Func.myQRCode = result.getText();
		((LocationBaidu) getApplication()).myHomeHandler.sendEmptyMessage(Const.GET_QRCODE);
		finish();
	}
}
