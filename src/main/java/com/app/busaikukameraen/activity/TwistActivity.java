/*
 * Shows the live camera preview through four GPUImage views at once, each with its own filter, and
 * returns the tapped view as the activity result. initView pairs each GLSurfaceView with a
 * GPUImage, gives them filters 0 to 3 and applies the display rotation for AppTool.cameraId.
 * onResume opens the camera, sets a preview size and feeds every preview frame to all four
 * GPUImage objects. onPause and onClick both release the camera. A tap on a filter view returns 1
 * to 4, while the back button or back key returns -1, and the activity then finishes.
 */
package com.app.busaikukameraen.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.app.busaikukameraen.R;
import com.app.busaikukameraen.camerautil.CameraHelper;
import com.app.busaikukameraen.imagefilter.GPUImageFilterTools;
import com.app.busaikukameraen.utils.AppTool;

import java.io.IOException;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * 
 * 相机界面
 */
public class TwistActivity extends Activity implements View.OnClickListener{

	/**
	 * Four filtered preview views, paired by index with the GPUImage objects in the next field.
	 */
	GLSurfaceView glSurfaceView,glSurfaceView1,glSurfaceView2,glSurfaceView3;
	GPUImage gpuImage,gpuImage1,gpuImage2,gpuImage3;
	Bitmap bitmap;
	SurfaceView surfaceView;
	/**
	 * Kept so that onPause removes the same callback instance that onResume added.
	 */
	SurfaceHolder.Callback surfaceCallback;
	/**
	 * Opened in onResume and set to null by releaseCamera, so null here means no camera is held.
	 */
	Camera camera;
	private TextView back;
	CameraHelper mCameraHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.effect_frag);
		// Created before initView, which needs it to compute the display orientation.
		mCameraHelper = new CameraHelper(this);
		initView();
	}
	
	@Override
	public void onClick(View v) {
		// Result codes are -1 for back and 1 to 4 for the filter views in order; a view matching
		// none of these sets no result.
		if(back==v){
			setResult(-1);
		}else if(v==glSurfaceView){
			setResult(1);
		}else if(v==glSurfaceView1){
			setResult(2);
		}else if(v==glSurfaceView2){
			setResult(3);
		}else if(v==glSurfaceView3){
			setResult(4);
		}
		// The camera is freed before finishing; releaseCamera does nothing once camera is null, so
		// the later onPause call has no effect on it.
		releaseCamera();
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.trans_right_out);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		// The camera is reopened on each resume because onPause releases it.
		camera = Camera.open(AppTool.cameraId);
		Camera.Size size = getPreviewSize(camera);
		Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(size.width, size.height);
        camera.setParameters(parameters);
		// The callback is added on every resume and removed on pause; the preview starts only when
		// surfaceCreated fires, which happens again after the surface is rebuilt.
		surfaceView.getHolder().addCallback(surfaceCallback = new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {}
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				try {
					camera.setPreviewDisplay(holder);
					camera.startPreview();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,int width, int height) {}
		});
		// Every preview frame goes to all four GPUImage objects, so each view renders the same
		// frame through its own filter.
		camera.setPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				gpuImage.setFrame(data, camera);
				gpuImage1.setFrame(data, camera);
				gpuImage2.setFrame(data, camera);
				gpuImage3.setFrame(data, camera);
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		surfaceView.getHolder().removeCallback(surfaceCallback);
		releaseCamera();
	}
	
	private void initView() {
		back=(TextView)findViewById(R.id.back);
		back.setOnClickListener(this);
		gpuImage=new GPUImage(this);
		gpuImage1=new GPUImage(this);
		gpuImage2=new GPUImage(this);
		gpuImage3=new GPUImage(this);
		glSurfaceView=(GLSurfaceView)findViewById(R.id.image);
		glSurfaceView1=(GLSurfaceView)findViewById(R.id.image1);
		glSurfaceView2=(GLSurfaceView)findViewById(R.id.image2);
		glSurfaceView3=(GLSurfaceView)findViewById(R.id.image3);
		surfaceView=(SurfaceView)findViewById(R.id.surfaceView);
		gpuImage.setGLSurfaceView(glSurfaceView);
		gpuImage1.setGLSurfaceView(glSurfaceView1);
		gpuImage2.setGLSurfaceView(glSurfaceView2);
		gpuImage3.setGLSurfaceView(glSurfaceView3);
		// The first argument picks a different filter for each view; all four pass -1 as the
		// second argument.
		gpuImage.setFilter(GPUImageFilterTools.getInstance().getFilter(0,-1));
		gpuImage1.setFilter(GPUImageFilterTools.getInstance().getFilter(1,-1));
		gpuImage2.setFilter(GPUImageFilterTools.getInstance().getFilter(2,-1));
		gpuImage3.setFilter(GPUImageFilterTools.getInstance().getFilter(3,-1));
		
		// One orientation is computed for the chosen camera and applied without flipping to all
		// four images.
		int orientation = mCameraHelper.getCameraDisplayOrientation(this, AppTool.cameraId);
		gpuImage.setUpCameraRotation(orientation, false, false);
		gpuImage1.setUpCameraRotation(orientation, false, false);
		gpuImage2.setUpCameraRotation(orientation, false, false);
		gpuImage3.setUpCameraRotation(orientation, false, false);
		
		glSurfaceView.setOnClickListener(this);
		glSurfaceView1.setOnClickListener(this);
		glSurfaceView2.setOnClickListener(this);
		glSurfaceView3.setOnClickListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same path as the back button, returning -1.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			onClick(back);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 关闭摄像头
	 */
	private void releaseCamera() {
		if(camera!=null){
			// The preview callback is cleared first so onPreviewFrame stops receiving frames from
			// a camera that is being stopped and released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
	
	/**
	 * 取得合适的预览尺寸
	 */
	private Camera.Size getPreviewSize(Camera camera){
	      // Starts from the camera's current preview size and keeps it when the supported list has
	      // two or fewer entries.
	      Camera.Parameters p=camera.getParameters();
	      Camera.Size size=p.getPreviewSize();
	      List<Camera.Size> preSizeList = p.getSupportedPreviewSizes();
	      if(preSizeList.size()>2){
		      // Compares the areas of the first two supported sizes to guess the list's order. If
		      // the second is larger, the list is taken as ascending and entry 0 is used;
		      // otherwise the last entry is used. For a list sorted either way this picks the
		      // smallest size, for example 320x240 from a list running 320x240 up to 1920x1080.
		      boolean isUp= preSizeList.get(1).width * preSizeList.get(1).height>preSizeList.get(0).width * preSizeList.get(0).height;
		      if(isUp){
		    	  size = preSizeList.get(0);
		      }else{
		    	  size = preSizeList.get(preSizeList.size()-1);
		      }
	      }
		return size;
	}
}
