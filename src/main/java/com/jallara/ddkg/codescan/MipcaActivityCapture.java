/*
 * The camera lives from onResume to onPause: it opens once permission holds and is released and
 * nulled on pause, so each resume opens it again. The preview surface and the camera can become
 * ready in either order, so both openCamera and surfaceCreated call showPreview, which binds only
 * when both exist.
 */
package com.jallara.ddkg.codescan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.jallara.ddkg.R;

import java.io.IOException;

/**
 * 二维码扫描：打开摄像头，逐帧解码预览画面，解出后以 RESULT_OK 返回，内容在 extra "result" 中
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final int CAMERA_REQUEST_CODE = 1;
	Camera camera;
	private SurfaceHolder surfaceHolder;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			// The answer comes back in onRequestPermissionsResult, which either opens the camera
			// or closes the screen.
			requestPermissions(new String[] { Manifest.permission.CAMERA }, CAMERA_REQUEST_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result array, as when the request is interrupted, counts as a refusal and ends
		// the screen.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			finish();
		}
	}

	private void openCamera() {
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		// Camera.open can either throw or return null when no camera is usable; both cases end
		// here with a toast and finish.
		if (camera == null) {
			Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		showPreview();
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	private void showPreview() {
		if (camera != null && surfaceHolder != null) {
			try {
				camera.setPreviewDisplay(surfaceHolder);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// Dropping the callback before release stops frames from reaching onPreviewFrame for a
			// released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	/** 解码一帧预览画面（NV21，亮度在前） */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Only the first width*height bytes, the frame's luminance plane, are read, over the full
		// frame and unmirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			Intent intent = new Intent();
			intent.putExtra("result", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
			// 这一帧没有二维码，等下一帧
		} finally {
			// decodeWithState keeps state between calls, so it is reset after every frame, whether
			// it decoded or not.
			reader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		showPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceHolder = null;
	}
}
