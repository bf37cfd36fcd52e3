/*
 * Runs the main camera screen: CameraLoader opens a hardware camera and feeds its preview into a
 * GPUImage-driven GLSurfaceView, using the filter selected by twistPosition. The shutter writes
 * the raw JPEG to a temporary file, decodes it downscaled and rotated, saves the filtered result
 * to the pictures folder and opens EditActivity with its path. The camera is set up in onResume
 * and released in onPause, and switching and flash changes go through the same CameraLoader, so
 * mCameraInstance is the one shared camera handle. A picture count kept in shared preferences
 * triggers an invite prompt at every positive multiple of 30 and a share popup at every positive
 * multiple of 11, the latter only until a marker file records a share. A menu offers invite,
 * notice and feedback email actions, and Back either closes the menu or asks whether to exit.
 */
package com.app.busaikukameraen.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.busaikukameraen.R;
import com.app.busaikukameraen.camerautil.CameraHelper;
import com.app.busaikukameraen.camerautil.CameraHelper.CameraInfo2;
import com.app.busaikukameraen.imagefilter.GPUImageFilterTools;
import com.app.busaikukameraen.invite.InvitationModel;
import com.app.busaikukameraen.invite.InviteInfo;
import com.app.busaikukameraen.invite.InviteInfo.InviteDetailInfo;
import com.app.busaikukameraen.utils.AdTool;
import com.app.busaikukameraen.utils.AdTool.AdType;
import com.app.busaikukameraen.utils.AppTool;
import com.app.busaikukameraen.utils.CommentTool;
import com.app.busaikukameraen.utils.DeviceInfo;
import com.app.busaikukameraen.utils.FileUtil;
import com.app.busaikukameraen.utils.SPUtil;
import com.app.busaikukameraen.utils.ShareUtil;
import com.app.busaikukameraen.widget.Loading;
import com.app.busaikukameraen.widget.MyAlert;
import com.app.busaikukameraen.widget.MyAlert.MyOnclick;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImage.OnPictureSavedListener;

public class MainActivity extends Activity implements OnClickListener ,OnTouchListener {
	/**
	 * Shared touch listener for the three menu items; it shows a highlighted copy of the pressed
	 * item while the finger is down.
	 */
	private Myontouch myontouch;
	/**
	 * Set by changeState and cleared on ACTION_UP, so one drag moves the filter selection by at
	 * most one step.
	 */
	private boolean isChanging;
	/**
	 * Index of the active filter, kept in 0 to 3 by changeState and passed to
	 * GPUImageFilterTools.getFilter; onActivityResult also sets it from the returned code.
	 */
	private int twistPosition;
	/**
	 * The four filter indicator dots; tempNiuqu points at the one currently drawn blue.
	 */
	private TextView tempNiuqu,niuqu1,niuqu2,niuqu3,niuqu4;
	private GLSurfaceView surfaceView;
	private GPUImage mGPUImage;
	private ImageView menuBtn,takePhoto,swithCamera;
	private CameraHelper mCameraHelper;
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	private LinearLayout flash_switch,webAdCt;
	private ImageView flashImage;
	/**
	 * isOpenFlash is the user's flash choice and isHasFlash whether the current camera lists any
	 * flash modes; both are read each time flash parameters are applied.
	 */
	private boolean isOpenFlash, isHasFlash;
	private LinearLayout menuCt;
	/**
	 * While true, CameraLoader.onResume skips opening the camera.
	 */
	private boolean menuOpen;
	private FrameLayout menu_invite,menu_notice,menu_email;
	private Myhandler handler;
	private Loading loading;
	/**
	 * isStarting is true from a shutter press until the next onResume and holds back the share
	 * popup; isShared reflects whether the marker file holds text; isShareEvent records that the
	 * share popup was offered, so a later result can mark sharing done.
	 */
	private boolean isStarting,isShared,isShareEvent;
	/**
	 * pWindow is the share popup, built once and reused; notice is the first-run hint next to the
	 * switch-camera button.
	 */
	private PopupWindow pWindow,notice;
	/**
	 * sharedFilePath is the marker file that records a share; message is the text both share
	 * buttons post.
	 */
	private String sharedFilePath,message;
	/**
	 * Set once the first-run hint has been shown, so a camera switch can dismiss it.
	 */
	private boolean firstInstall;
	/**
	 * Picture count read in onResume and reused by onWindowFocusChanged for the share popup rule.
	 */
	private int count;
	
	/**
	 * Held as fields so the save callback, which runs later, can recycle both bitmaps.
	 */
	private Bitmap temp;
	private Bitmap bitmap;
public CameraLoader mCamera;
	
	/**
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		// The menu container is disabled for one second after closing, so a quick second tap is
		// ignored.
		if (v == menuCt) {
			menuCt.setEnabled(false);
			closeMenu(true);
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					menuCt.setEnabled(true);
				}
			}, 1000);
		 } else if (v == menu_invite) {
			closeMenu(false);
			startAc(InviteActivity.class, 0L);
		} else if (v == menu_notice) {
			closeMenu(false);
			startAc(NoticeActivity.class, 0L);
		} else if (v == menu_email) {
			// The feedback email needs the invite id, which arrives through a callback; the
			// loading dialog stays up until sendEmailToService dismisses it. With no model the id
			// is an empty string.
			loading.show();
			InviteInfo.get().getInfo(this, false, null, new InviteDetailInfo() {
				
				@Override
				public void onResult(InvitationModel model, String pushMsg) {
					sendEmailToService(model != null ? model.getRecmdId() : "", loading);
				}
			});
		} else if (menuBtn == v) {
			// Same one-second lockout as the container; the menu only opens when menuOpen is
			// false.
			menuBtn.setEnabled(false);
			if (!menuOpen) showMenu(true);
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					menuBtn.setEnabled(true);
				}
			}, 1000);
		} else if (takePhoto == v) {
			// The shutter stays disabled until takePicture's callbacks re-enable it after a save
			// or a write failure.
			takePhoto.setEnabled(false);
			if (mCamera.mCameraInstance != null) {
				takePicture();
			}
		} else if (swithCamera == v) {
			// The first-run hint points at this button, so it goes away once the user uses it.
			if (firstInstall && notice.isShowing()) {
				notice.dismiss();
			}
			mCamera.switchCamera();
		} else if (flash_switch == v) {
			// Only the stored choice and icon change here; setFlashModel then applies it to the
			// open camera and returns early when no camera can be obtained.
			if (isOpenFlash) {
				setCameraFlashModel(false, R.string.flash_off, R.drawable.flash_off);
			} else {
				setCameraFlashModel(true, R.string.flash_on, R.drawable.flash_on);
			}
			mCamera.setFlashModel(mCamera.mCurrentCameraId);
		} else if (v.getId() == R.id.show_effect) {
			// The effect picker reports its choice through onActivityResult under request code 0.
			startActivityForResult(new Intent(this, TwistActivity.class), 0);
			overridePendingTransition(R.anim.trans_right_in, R.anim.fade_out);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		AppTool.addAc(this);
		// Helpers and the handler are created before initview because it queries mCameraHelper;
		// the camera itself is only opened later, in onResume.
		myontouch = new Myontouch();
		loading = new Loading(this);
		loading.setCancelable(false);
		handler = new Myhandler();
		mCameraHelper = new CameraHelper(this);
		mCamera = new CameraLoader();
		initview();
		
		// The review prompt appears once per process, guarded by a static flag in AppTool.
		if(AppTool.firstLucher){
			CommentTool.get().showFiveComment(this);
			AppTool.firstLucher = false;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing isStarting lets the share popup show again after returning from a capture.
		isStarting = false;
		// The current filter is applied again before the camera is reopened.
		mGPUImage.setFilter(GPUImageFilterTools.getInstance().getFilter(twistPosition, -1));
		mCamera.onResume();
		initAd();
		
		count = getTakePictureCount();
		
		// Invite prompt when the stored count is a positive multiple of 30, such as 30 or 60; a
		// count of 0 never triggers it.
		if(count % 30 == 0 && count != 0){
		new MyAlert.Builder(this)
		.setContent(R.string.invite_content)
		.setOneName(R.string.invite_no)
		.setTwoName(R.string.invite_yes)
		.setTwoClick(new MyOnclick() {
					@Override
					public void onClick(View v) {
						super.onClick(v);
						startAc(InviteActivity.class, 0L);
					}
				}).show();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Releasing the camera here pairs with setUpCamera in onResume and also dismisses the
		// first-run hint.
		mCamera.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	protected void onDestroy() {
		AppTool.removeAc(this);
		super.onDestroy();
	}
	
	/**
	 * 初始化View;
	 */
	private void initview(){
		menuCt = (LinearLayout) findViewById(R.id.menu_container);
		menuCt.setOnClickListener(this);
		webAdCt = (LinearLayout) findViewById(R.id.main_ad_container);
		menu_invite  = (FrameLayout) findViewById(R.id.menu_invite);
		menu_notice  = (FrameLayout) findViewById(R.id.menu_notice);
		menu_email  = (FrameLayout) findViewById(R.id.menu_email);
		findViewById(R.id.show_effect).setOnClickListener(this);
		menu_invite.setOnClickListener(this);
		menu_notice.setOnClickListener(this);
		menu_email.setOnClickListener(this);
		//添加监听
		menu_invite.setOnTouchListener(myontouch);
		menu_notice.setOnTouchListener(myontouch);
		menu_email.setOnTouchListener(myontouch);

		
		mGPUImage = new GPUImage(this);
		menuBtn = (ImageView) findViewById(R.id.menu);
		menuBtn.setOnClickListener(this);
		takePhoto = (ImageView) findViewById(R.id.take_photo);
		takePhoto.setOnClickListener(this);
		swithCamera = (ImageView) findViewById(R.id.swith_camera);
		swithCamera.setOnClickListener(this);
		// With one camera or none there is nothing to switch to, so the button is hidden.
		int num =mCameraHelper.getNumberOfCameras();
		if(num<=1){
			swithCamera.setVisibility(View.GONE);
		}
		surfaceView = (GLSurfaceView) findViewById(R.id.surfaceView);
		// The GL view is bound before any camera is set up, since setUpCamera feeds frames into
		// mGPUImage.
		mGPUImage.setGLSurfaceView(surfaceView);
		flash_switch = (LinearLayout) findViewById(R.id.flash_switch);
		flash_switch.setOnClickListener(this);
		niuqu1 = (TextView) findViewById(R.id.niuqu1);
		niuqu2 = (TextView) findViewById(R.id.niuqu2);
		niuqu3 = (TextView) findViewById(R.id.niuqu3);
		niuqu4 = (TextView) findViewById(R.id.niuqu4);
		// The first dot starts highlighted, matching twistPosition 0.
		tempNiuqu = niuqu1;
		flashImage = (ImageView) findViewById(R.id.flash_image);
		// Any text in the marker file counts as having shared. With no external path,
		// sharedFilePath stays null and isShared keeps its default of false.
		String sdcardPath = FileUtil.getInstance().getExteralPath(this);
		if (sdcardPath != null) {
			sharedFilePath = sdcardPath + "/" + getString(R.string.app_Ename) + "/.hashared";
			String count = FileUtil.getInstance().getTextFromFile(this, sharedFilePath);
			if (TextUtils.isEmpty(count)) {
				isShared = false;
			} else {
				isShared = true;
			}
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initAd() {
		AdTool.get(this).add(webAdCt, AdType.AD_WEB);	
    }
	
	public void showMenu(boolean isNeedAnim) {
		menuCt.setVisibility(View.VISIBLE);
	}
	
	public void closeMenu(boolean isNeedAnim) {
		menuCt.setVisibility(View.GONE);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = true;
		switch (keyCode) {
		// Back first closes an open menu; otherwise it asks to exit, and only the OK button calls
		// AppTool.exit. Back is always consumed here, while other keys get the default handling.
		case KeyEvent.KEYCODE_BACK:
			if (menuCt.getVisibility() == View.VISIBLE) {
				closeMenu(true);
			} else {
				new MyAlert.Builder(this)
				.setTitle(R.string.exit_app)
				.setContentView(AdTool.get(this).getCorner())
				.setOneName("OK")
				.setOneClick(new MyOnclick() {
					@Override
					public void onClick(View v) {
						super.onClick(v);
						AppTool.exit();
					}
				})
				.setTwoName(R.string.cancel)
				.show();
			}
			break;

		default: back = super.onKeyDown(keyCode, event);
			break;
		}
		return back;
	}
	
	
	
	private void sendEmailToService(String recmdId, Loading loading) {
		closeMenu(false);
		loading.dismiss();
		// The body is a bullet list of OS release, device name, app version and invite code, each
		// value wrapped in angle brackets after its label.
		String message = new StringBuilder("・").append(getString(R.string.fb_one)).append(":").append(" <").append(Build.VERSION.RELEASE).append("> ").append("\n")
				.append("・").append(getString(R.string.fb_two) + ":").append(" <").append(Build.DEVICE).append("> ").append("\n")
				.append("・").append(getString(R.string.fb_three) + ":").append(" <").append(DeviceInfo.getInstance().getAppVersionName(this)).append("> ").append("\n")
				.append("・").append(getString(R.string.invite_code) + ":").append(" <").append(recmdId).append("> ").append("\n").toString();
		ShareUtil.postMail(this, "feedback@mail.example", null, message, null);
	}
	
	private <T> void startAc(final Class<T> activityClass, long delayTime) {
		// Launching goes through the handler so callers can delay it; with 0 it runs on a later
		// pass of the message loop, after the caller's closeMenu.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				startActivity(new Intent(MainActivity.this, activityClass));
				overridePendingTransition(R.anim.trans_left_in, R.anim.fade_out);
			}
		}, delayTime);
	}

	/**
	 * Used in this activity only to post delayed runnables; it handles no messages of its own.
	 */
	private static class Myhandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}	
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus returns after every dialog or activity, so these checks run often. The share popup
		// appears when nothing has been shared and count is a positive multiple of 11, such as 11
		// or 22.
		if (hasFocus) {
			showSwitchNotice();
			if (!isShared && count % 11 == 0 && count != 0) {
				if (pWindow == null) {
					initPwindow();
				} else {
					showPwindow();
				}
				isShareEvent = true;
			}
		}
	}
	
	
	public int getTakePictureCount() {
		// The preference file and key share one name.
		return SPUtil.getInt(this, "take_count", "take_count");
	}
	
	public void updateTakePictureCount() {
		// Read, add one, write back; the count grows after a saved picture and when the share
		// popup is cancelled.
		SPUtil.setInt(this, "take_count", "take_count", getTakePictureCount() + 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 0 is handled as the return from sharing: if the share popup was offered, the
		// marker file is written and the unlock message shows on the first success, while a failed
		// write resets isShared.
		if (resultCode == 0) {
			if (isShareEvent) {
				String sdcardPath = FileUtil.getInstance().getExteralPath(this);
				if (sdcardPath != null) {
					if (FileUtil.getInstance().setTextToFile(this, "has shared", sharedFilePath)) {
						if (!isShared) {
							new MyAlert.Builder(this)
							.setContent(R.string.frame_unlock)
							.setOneName("OK")
							.show();
							isShared = true;
						} 
					} else {
						isShared = false;
					}
				}
			}
		}else if(resultCode != -1){
			// Any other code except -1 selects a filter one below it; resultCode 3 gives
			// twistPosition 2.
			twistPosition = resultCode - 1;
			mGPUImage.setFilter(GPUImageFilterTools.getInstance().getFilter(twistPosition, -1));
		}
	}
	
	long time = 0;
	
	/**
	 * X coordinate where the current drag on the menu container began.
	 */
	float downX = 0;
	
	/**
	 * Each menu item has a copy view in the layout that is shown on press and hidden on release;
	 * returning false lets the click listener still fire.
	 */
	class Myontouch implements OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			if(action==MotionEvent.ACTION_DOWN){
				if(v==menu_invite){
					tempview = findViewById(R.id.menu_invite_copy);
					
				}else if(v==menu_notice){
					tempview = findViewById(R.id.menu_notice_copy);
				}else if(v==menu_email){
					tempview = findViewById(R.id.menu_email_copy);
				}
				// tempview is a field so the ACTION_UP branch hides the same view the ACTION_DOWN
				// branch showed.
				tempview.setVisibility(View.VISIBLE);
			} else if(action==MotionEvent.ACTION_UP){
				tempview.setVisibility(View.GONE);
			}
			return false;
		}
		
	}
	View tempview;
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A drag more than 100 pixels to the right steps the filter back and one more than 100 to
		// the left steps it forward; isChanging blocks further steps until the finger lifts.
		// Returning true keeps the whole gesture coming here.
		if (v == menuCt) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isChanging) {
					if (event.getX() - downX > 100) {
						twistPosition --;
						changeState();
					} else if (event.getX() - downX < -100) {
						twistPosition ++;
						changeState();
					}
				}
				
				break;
			case MotionEvent.ACTION_UP:
				isChanging = false;
				
				break;
			}
		}
		
		return true;
	}
	
	public void changeState() {
		isChanging = true;
		// Wraps the index around the four filters: -1 becomes 3 and 4 becomes 0, so a swipe past
		// either end cycles.
		if (twistPosition == -1) {
			twistPosition = 3;
		} else if (twistPosition == 4) {
			twistPosition = 0;
		}
		switch (twistPosition) {
		case 0:
			changeBackgroun(niuqu1);
			break;
			
		case 1:
			changeBackgroun(niuqu2);
			break;
			
		case 2:
			changeBackgroun(niuqu3);
			break;

		case 3: 
			changeBackgroun(niuqu4);
			break;
		}
		
		// The dot and the filter are updated together from the same wrapped index.
		mGPUImage.setFilter(GPUImageFilterTools.getInstance().getFilter(twistPosition, -1));
	}
	
	private void changeBackgroun(TextView textView) {
		// The previous dot is greyed before the new one turns blue, leaving exactly one
		// highlighted.
		if (tempNiuqu != null) {
			tempNiuqu.setBackgroundResource(R.drawable.circle_gray);
		}
		textView.setBackgroundResource(R.drawable.circle_blue);
		tempNiuqu = textView;
	}
	
	private void setCameraFlashModel(boolean isOpenFlash, int resourceId, int imageRes) {
		// Only the choice and the icon are recorded; CameraLoader applies the flash mode to camera
		// parameters.
		this.isOpenFlash = isOpenFlash;
		flashImage.setImageResource(imageRes);
	}
	
	
	public void showPwindow() {
		// Not shown while a capture is in progress. A y offset of minus the view's height places
		// the popup at the top of the preview.
		if (!isStarting) {
			pWindow.showAsDropDown(surfaceView, 0, -surfaceView.getHeight());
		}
	}
	
	public boolean closePwindow() {
		boolean closed;
		if (pWindow.isShowing()) {
			pWindow.dismiss();
			closed = true;
		} else {
			closed = false;
		}
		return closed;
		
	}
	
	@SuppressLint("InflateParams")
	private void initPwindow() {
		// Share text is the app name in brackets, the promotion line and a link, one per line.
		message = new StringBuilder("[" + getString(R.string.app_name) + "] ").append("\n")
				.append(getString(R.string.tuisong_content)).append("\n")
				.append("http://share.example/app").toString();
		View view = getLayoutInflater().inflate(R.layout.tuijian, null);
		view.findViewById(R.id.twitter).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareUtil.postToTwitter(MainActivity.this, message, null);
			}
		});
		view.findViewById(R.id.facebook).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareUtil.postToFacebook(MainActivity.this, message, null);
			}
		});
		
		view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancelling increments the count, which moves it off the multiple of 11: 11
				// becomes 12, so the next focus change does not reopen the popup.
				updateTakePictureCount();
				pWindow.dismiss();
			}
		});
		pWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// Touches outside dismiss the popup without changing the count.
		pWindow.setOutsideTouchable(true);
		pWindow.update();
		showPwindow();
	}
	
	private void takePicture () {
		// isStarting is set before capture so focus changes while saving do not raise the share
		// popup.
		loading.show();
		isStarting = true;
		mCamera.mCameraInstance.takePicture(null, null, new PictureCallback() {
		   @Override
		   public void onPictureTaken(byte[] data, Camera camera) {
			   // Preview is stopped while the JPEG is written and processed; on a failure path
			   // mCamera.onResume sets the camera up again.
			   camera.stopPreview();
			   final File pictureFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);
			    // With no output file, or one that cannot be written, the preview comes back and
			    // the shutter is enabled again.
			    try {
			        if (pictureFile == null) {
			            throw new IOException();
			        }
			        FileOutputStream fos = new FileOutputStream(pictureFile);
			        try {
			            fos.write(data);
			        } finally {
			            fos.close();
			        }
			    } catch (IOException e) {
			        loading.dismiss();
			        takePhoto.setEnabled(true);
			        mCamera.onResume();
			        return;
			    }	
			    final Matrix matrix = new Matrix();
				final BitmapFactory.Options options = new BitmapFactory.Options();
				int sampleSize = 1;
		        // The first decode reads only the dimensions, without allocating pixels.
		        options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(pictureFile.getAbsolutePath(), options);
				
				// Landscape or square images are rotated 90 degrees about their centre, so the
				// saved picture is portrait.
				if (options.outHeight <= options.outWidth) {
					matrix.postRotate(90, options.outWidth / 2.0f, options.outHeight / 2.0f );
				}
				// The sample size is the longer side divided by 720, rounded down: 3264 by 2448
				// gives 4, while sides of at most 720 keep 1.
				if (options.outWidth > 720 || options.outHeight > 720) {
					sampleSize = (options.outWidth > options.outHeight ? options.outWidth : options.outHeight)/720;
				}
				options.inJustDecodeBounds = false;
				// decode with a larger sample size until it fits in memory
				do {
					try {
					   options.inSampleSize = sampleSize;
					   temp = BitmapFactory.decodeFile(pictureFile.getAbsolutePath(), options);
					   bitmap = Bitmap.createBitmap(temp,0,0,temp.getWidth(),temp.getHeight(),matrix,true);
					   break;
					} catch (OutOfMemoryError e) {
					  sampleSize++;
					  continue;
					}
				} while (true);
				
					// Rendering switches to on demand while the picture is saved; the failure
					// branch restores continuous rendering.
					surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
				    // The timestamp names the saved file and is used again to rebuild its path for
				    // EditActivity, so both must come from this one value.
				    final long time = System.currentTimeMillis();
					mGPUImage.saveToPictures(bitmap, "GPUImage", time + ".jpg",
							new OnPictureSavedListener() {
								@Override
								public void onPictureSaved(String uri) {
									loading.dismiss();
									// Both bitmaps are recycled and the temporary file deleted
									// whatever the outcome of the save.
									if (temp != null) {
										temp.recycle();
									}
									if (bitmap != null) {
										bitmap.recycle();
									}
									takePhoto.setEnabled(true);
									pictureFile.delete();
									// An empty uri means the save failed: the camera is set up
									// again and preview rendering resumes. Otherwise the editor
									// opens with a path built from the same folder name and
									// timestamp passed to saveToPictures, and the count grows.
									if (TextUtils.isEmpty(uri)) {
										mCamera.onResume();
										takePhoto.setEnabled(true);
										surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
									} else {
										startActivity(new Intent(
												MainActivity.this,
												EditActivity.class).putExtra(
												"path", Environment
														.getExternalStorageDirectory()
														.toString()
														+ "/Pictures/GPUImage/"
														+ time + ".jpg"));
										updateTakePictureCount();
										overridePendingTransition(
												R.anim.trans_right_in,
												R.anim.fade_out);
									}
								}
							});
			}
			});
	}

	@SuppressLint("SimpleDateFormat")
	private static File getOutputMediaFile(int type){
	    // Returns null when the folder cannot be created or the type is unknown, and takePicture
	    // treats null as a write failure. Names are IMG_ or VID_ plus a timestamp to the second.
	    File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
	              Environment.DIRECTORY_PICTURES), "MyCameraApp");
	    if (!mediaStorageDir.exists()){
	        if (!mediaStorageDir.mkdirs()){
	            return null;
	        }
	    }
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    File mediaFile;
	    if (type == MEDIA_TYPE_IMAGE){
	        mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
	    } else if(type == MEDIA_TYPE_VIDEO) {
	        mediaFile = new File(mediaStorageDir.getPath() + File.separator +"VID_"+ timeStamp + ".mp4");
	    } else {
	        return null;
	    }
	    return mediaFile;
	}
	
	
	private Size getPreviewSize(Camera camera){
		// ratio is screen height over width, such as 1920 / 1080 ≈ 1.78, and is compared with each
		// size's width over height.
		int w = DeviceInfo.getInstance().getScreenWidth(this);
		int h = DeviceInfo.getInstance().getScreenHeight(this);
		float ratio = (float)h / w;
		Camera.Parameters parameters = camera.getParameters();
		Size s = parameters.getPreviewSize();
		// A current preview size with exactly the screen's pixel count is kept unchanged.
		if(s.width * s.height!= w * h) {
			List<Size> preSizes = parameters.getSupportedPreviewSizes();
			// The order of the supported sizes is judged from the first two entries; either way
			// width/height is compared with the screen ratio.
			if(preSizes.size() > 2){
				if((preSizes.get(1).width * preSizes.get(1).height) <= (preSizes.get(0).width * preSizes.get(0).height)){
					// A size of at least 320 by 480 pixels replaces the current choice only if it
					// is no farther from the ratio and no farther from the screen's pixel count.
					// Each pick is therefore at least as close as the camera's default on both
					// measures. On a 1080 by 1920 screen, 1920 by 1080 matches both exactly and
					// wins.
					for(Size si : preSizes){
						if(si.width * si.height >= 320 * 480){
							if(Math.abs((float)si.width/si.height-ratio)<=Math.abs((float)s.width/s.height-ratio)
									&&Math.abs(si.width * si.height - w * h)<=Math.abs(s.width * s.height - w * h)){
								s = si;
							}
						}
					}
				}else{
					for(Size si : preSizes){
						if(si.width * si.height >= 320 * 480){
							if(Math.abs((float)si.width/si.height-ratio)<=Math.abs((float)s.width/s.height-ratio)
									&&Math.abs(si.width * si.height - w * h)<=Math.abs(s.width * s.height - w * h)){
								s = si;
							}
						}
					}
				}
				
			}
		}
		return s;
	}
	
	private Size getPictureSize(Camera camera){
		int w = DeviceInfo.getInstance().getScreenWidth(this);
		int h = DeviceInfo.getInstance().getScreenHeight(this);
		float ratio = (float)h / w;
		Camera.Parameters parameters = camera.getParameters();
		Size s = parameters.getPictureSize();
		// Uses the same rule as getPreviewSize, but always, not only when the pixel count differs,
		// and in the first branch the ratio must be strictly closer.
		List<Size> preSizes = parameters.getSupportedPictureSizes();
		if(preSizes.size() > 2){
			if((preSizes.get(1).width * preSizes.get(1).height) <= (preSizes.get(0).width * preSizes.get(0).height)){
				for(Size si : preSizes){
					if(si.width * si.height >= 320 * 480){
						if(Math.abs((float)si.width/si.height-ratio)<Math.abs((float)s.width/s.height-ratio)
								&&Math.abs(si.width * si.height - w * h)<=Math.abs(s.width * s.height - w * h)){
							s = si;
						}
					}
				}
			}else{
				for(Size si : preSizes){
					if(si.width * si.height >= 320 * 480){
						if(Math.abs((float)si.width/si.height-ratio)<=Math.abs((float)s.width/s.height-ratio)
								&&Math.abs(si.width * si.height - w * h)<=Math.abs(s.width * s.height - w * h)){
							s = si;
						}
					}
				}
			}
		}
		return s;
	}
	
	
	/**
	 * Holds the single Camera handle. Every open goes through getCameraInstance, which reuses the
	 * open handle when the id matches, so switchCamera releases it before moving to the next id.
	 */
	public class CameraLoader {

		private Camera mCameraInstance;
		
		/**
		 * Index of the camera in use, kept across pause and resume.
		 */
		public int mCurrentCameraId = 0;

		public void onResume() {
			if (!menuOpen) {
				setUpCamera(mCurrentCameraId);
			}
		}

		
		public void onPause() {
			releaseCamera();
			if (notice != null && notice.isShowing()) {
				notice.dismiss();
			}
		}

		
		public void switchCamera() {
			swithCamera.setEnabled(false);
			releaseCamera();
			// Cycles through the cameras; with two, the id goes 0, 1, 0.
			mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();
			// The flash switch is shown for camera 0 and hidden for camera 1; setUpCamera hides it
			// again when the camera lists no flash modes.
			if (mCurrentCameraId == 0) {
				flash_switch.setVisibility(View.VISIBLE);
			} else if (mCurrentCameraId == 1) {
				flash_switch.setVisibility(View.GONE);
			}
			// The flash choice resets to off on every switch.
			setCameraFlashModel(false, R.string.flash_off, R.drawable.flash_off);
			setUpCamera(mCurrentCameraId);
			// Further switch taps are ignored for 1.5 seconds.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					swithCamera.setEnabled(true);
				}
			}, 1500);
		}
		
		public void setFlashModel(int id) {
			// Called with the current id, so this returns the already open handle rather than
			// opening a second camera.
			mCameraInstance = getCameraInstance(id);
			if (mCameraInstance == null) {
				return;
			}
			Camera.Parameters parameters = mCameraInstance.getParameters();
			if (isHasFlash) {
				if (isOpenFlash) {
					parameters.setFlashMode(Parameters.FLASH_MODE_ON);
				} else {
					parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
				}
			}
			mCameraInstance.setParameters(parameters);
		}

		
		private void setUpCamera(final int id) {
			AppTool.cameraId = id;
			mCameraInstance = getCameraInstance(id);
			if (mCameraInstance == null) {
				return;
			}
			Camera.Parameters parameters = mCameraInstance.getParameters();
			
			// Both size helpers read the camera's current parameters, so sizes are chosen before
			// the single setParameters call below.
			Size preSize = getPreviewSize(mCameraInstance);
			parameters.setPreviewSize(preSize.width, preSize.height);
			
			Size picSize = getPictureSize(mCameraInstance);
			parameters.setPictureSize(picSize.width, picSize.height);
			
			int w = DeviceInfo.getInstance().getScreenWidth(MainActivity.this);
			int h = DeviceInfo.getInstance().getScreenHeight(MainActivity.this);
			// The GL view is sized to the full screen whatever preview size was chosen.
			surfaceView.setLayoutParams(new FrameLayout.LayoutParams(w, h));
			List<String> list = parameters.getSupportedFlashModes();
			// A null list of flash modes means the camera has no flash, so the switch is hidden.
			if (list != null) {
				   isHasFlash = true;
				} else {
					isHasFlash = false;
					flash_switch.setVisibility(View.GONE);
				}
			// The flash choice is applied again here so it survives pause, resume and camera
			// switches.
			if (isHasFlash) {
				   if (isOpenFlash) {
					   parameters.setFlashMode(Parameters.FLASH_MODE_ON);
				   } else {
					   parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
				   }
				}
			parameters.setJpegQuality(100);
			parameters.setRotation(90);
			// Continuous picture focus is only requested when the camera lists it.
			if (parameters.getSupportedFocusModes().contains(
					Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters
						.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			mCameraInstance.setParameters(parameters);
			int orientation = mCameraHelper.getCameraDisplayOrientation(MainActivity.this, mCurrentCameraId);
			CameraInfo2 cameraInfo = new CameraInfo2();
			mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
			// Front cameras are mirrored horizontally in the GPUImage rendering.
			boolean flipHorizontal = cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT;
			mGPUImage.setUpCamera(mCameraInstance, orientation, flipHorizontal, false);
		}

		/** A safe way to get an instance of the Camera object. */
		private Camera getCameraInstance(final int id) {
			Camera camera;
			// Returns the open handle when it belongs to the requested id; otherwise opens a new
			// camera and returns null on any exception, which callers treat as having no camera.
			if (id == mCurrentCameraId && mCameraInstance != null) {
				camera = mCameraInstance;
			} else {
				camera = null;
				try {
					camera = mCameraHelper.openCamera(id);
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
			return camera;
		}

		private void releaseCamera() {
			// The preview callback is cleared and the image deleted from GPUImage together with
			// the release; nulling the field makes getCameraInstance open a new camera next time.
			if (mCameraInstance != null) {
				mCameraInstance.stopPreview();
				mCameraInstance.setPreviewCallback(null);
				mCameraInstance.release();
				mCameraInstance = null;
				mGPUImage.deleteImage();
			}
		}
	}
	
	private void showSwitchNotice() {
		// Shown only while the stored flag is 0; the flag is set to 1 at the end, so later focus
		// changes skip it.
		if (SPUtil.getInt(this, "first_install", "first_install") == 0) {
			TextView textView = new TextView(this);
			textView.setBackgroundResource(R.drawable.popup_box_bg);
			textView.setText(R.string.switch_notice);
			textView.setTextColor(Color.BLACK);
			textView.setGravity(Gravity.CENTER);
			textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			notice = new PopupWindow(textView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			int[] location = new int[2];
			// measure(0, 0) measures with no limit to learn the hint's width before it is laid
			// out.
			textView.measure(0, 0);
			swithCamera.getLocationOnScreen(location);
			DeviceInfo.getInstance().getScreenHeight(this);
			int sw = DeviceInfo.getInstance().getScreenWidth(this);
			// rote scales offsets in 360-pixel units of screen width. A 1080-wide screen gives 3,
			// so the hint's right edge sits 60 pixels right of the button's centre and its top 30
			// pixels above the button's bottom edge.
			int rote = Math.round((float)sw / 360);
			notice.showAtLocation(swithCamera, Gravity.NO_GRAVITY, location[0] - textView.getMeasuredWidth() + swithCamera.getWidth() / 2 + rote * 20, location[1] + swithCamera.getHeight() - rote * 10);
			firstInstall = true;
			// The hint dismisses itself after five seconds if it is still showing.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (notice != null && notice.isShowing()) {
						notice.dismiss();
					}
				}
			}, 5000);
			SPUtil.setInt(this, "first_install", "first_install", 1);
		}
	}
}
