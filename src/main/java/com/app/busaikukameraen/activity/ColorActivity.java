/*
 * Shows one photo, read from the file named by the "path" extra, in six GLSurfaceView tiles. Each
 * tile is drawn through GPUImage with its own filter from GPUImageFilterTools, at indices 0 to 5,
 * and the user's pick is returned as the activity result. The tiles are built once, on the first
 * onResume, and only if the photo decodes. Tapping tile n finishes with result code n+1; back
 * finishes with -1, which EditActivity treats as no choice.
 */
package com.app.busaikukameraen.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ScrollView;

import com.app.busaikukameraen.R;
import com.app.busaikukameraen.camerautil.CameraHelper;
import com.app.busaikukameraen.imagefilter.GPUImageFilterTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class ColorActivity extends Activity implements View.OnClickListener {

	Camera camera;
	SurfaceView surfaceView;
	boolean firstLoad;
	private String path;
	CameraHelper mCameraHelper;
	/**
	 * One GPUImage per tile; image to image5 are bound to the views with the same ids and stay
	 * null when the photo cannot be read.
	 */
	GPUImage	image;
	GPUImage	image1;
	GPUImage	image2;
	GPUImage	image3;
	GPUImage	image4;
	GPUImage	image5;
	Bitmap 	bitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.color_select);
		mCameraHelper = new CameraHelper(this);
		firstLoad = true;
		path = getIntent().getStringExtra("path");
	}

	@Override
	public void onClick(View v) {
		// The result code is the tile position plus one, so image1 gives 2; EditActivity subtracts
		// one to recover the filter index that tile previewed.
		if (v.getId() == R.id.back) {
			myFinish(-1);
		}else if (v.getId() == R.id.image) {
			myFinish(1);
		}else if (v.getId() == R.id.image1) {
			myFinish(2);
		}
		else if (v.getId() == R.id.image2) {
			myFinish(3);
		}
		else if (v.getId() == R.id.image3) {
			myFinish(4);
		}
		else if (v.getId() == R.id.image4) {
			myFinish(5);
		}
		else if (v.getId() == R.id.image5) {
			myFinish(6);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		// initView binds the six GLSurfaceViews once; a view takes only one renderer.
		if (firstLoad) {
			initView();
			firstLoad = false;
		}
		final ScrollView layout = (ScrollView) findViewById(R.id.parent);
		// Posted to the main thread's queue rather than run here, so the scroll to offset 200
		// happens after onResume has returned, on every resume.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				layout.scrollTo(0, 200);
			}
		}, 5);

	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView1);
		Bitmap b = null;
		// A missing or undecodable file leaves b null, so no tiles are set up and only the back
		// button responds; the stream is closed in finally either way.
		if (new File(path).exists()) {
			FileInputStream is = null;
			try {
				try {
					is = new FileInputStream(new File(path));
					b = BitmapFactory.decodeStream(is);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		if (b != null) {
			image = new GPUImage(this);
			image1 = new GPUImage(this);
			image2 = new GPUImage(this);
			image3= new GPUImage(this);
			image4= new GPUImage(this);
			image5 = new GPUImage(this);
			image.setGLSurfaceView((GLSurfaceView) findViewById(R.id.image));
			image1.setGLSurfaceView((GLSurfaceView) findViewById(R.id.image1));
			image2.setGLSurfaceView((GLSurfaceView) findViewById(R.id.image2));
			image3.setGLSurfaceView((GLSurfaceView) findViewById(R.id.image3));
			image4.setGLSurfaceView((GLSurfaceView) findViewById(R.id.image4));
			image5.setGLSurfaceView((GLSurfaceView) findViewById(R.id.image5));
			// All six tiles share bitmap b and differ only in filter index, so tile k previews
			// what EditActivity applies for result code k+1.
			image.setFilter(GPUImageFilterTools.getInstance().getFilter(-1, 0));
			image1.setFilter(GPUImageFilterTools.getInstance().getFilter(-1, 1));
			image2.setFilter(GPUImageFilterTools.getInstance().getFilter(-1, 2));
			image3.setFilter(GPUImageFilterTools.getInstance().getFilter(-1, 3));
			image4.setFilter(GPUImageFilterTools.getInstance().getFilter(-1, 4));
			image5.setFilter(GPUImageFilterTools.getInstance().getFilter(-1, 5));
			image.setImage(b);
			image1.setImage(b);
			image2.setImage(b);
			image3.setImage(b);
			image4.setImage(b);
			image5.setImage(b);
			findViewById(R.id.image).setOnClickListener(this);
			findViewById(R.id.image1).setOnClickListener(this);
			findViewById(R.id.image2).setOnClickListener(this);
			findViewById(R.id.image3).setOnClickListener(this);
			findViewById(R.id.image4).setOnClickListener(this);
			findViewById(R.id.image5).setOnClickListener(this);
		}

	}


	private void releaseCamera() {
		// The field is nulled after release, so a second call, as from myFinish followed by
		// onPause, does nothing.
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			myFinish(-1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void myFinish(int flag) {
		// The result is set before finish so that it reaches EditActivity.onActivityResult.
		setResult(flag);
		releaseCamera();
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.trans_right_out);

	}
	

	/**
	 * Takes the end of the supported list that holds the smaller size: for 176x144, 320x240,
	 * 640x480, entry 1 (76800) beats entry 0 (25344), so entry 0 is used; reversed, the last
	 * entry, again 176x144, is chosen. With two or fewer sizes the current preview size is kept.
	 */
	private Camera.Size getPreviewSize(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		Camera.Size previewSize = parameters.getPreviewSize();
		boolean isUp = false;
		List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
		if (supportedPreviewSizes.size() > 2) {
			isUp = supportedPreviewSizes.get(1).width * supportedPreviewSizes.get(1).height > supportedPreviewSizes.get(0).width * supportedPreviewSizes.get(0).height;
			if (isUp)
				previewSize = supportedPreviewSizes.get(0);
			else
				previewSize = supportedPreviewSizes.get(supportedPreviewSizes.size() - 1);
		}
		return previewSize;
	}

}
