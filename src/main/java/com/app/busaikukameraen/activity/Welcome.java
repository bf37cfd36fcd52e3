/*
 * Shows a full-screen launch image from the assets with a Loading dialog, starts TimeService and
 * loads ads in onCreate. When isOpenUpgrade is true, each onResume hands control to the upgrade
 * logic along with the image's parent view. Otherwise it opens MainActivity after three seconds
 * and finishes. The back key is swallowed, and onDestroy recycles the image and dismisses the
 * dialog.
 */
package com.app.busaikukameraen.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.busaikukameraen.R;
import com.app.busaikukameraen.update.IUpgradeLogic;
import com.app.busaikukameraen.update.UpgradeLogicImpl;
import com.app.busaikukameraen.utils.AdTool;
import com.app.busaikukameraen.utils.TimeService;
import com.app.busaikukameraen.widget.Loading;

import java.io.IOException;
import java.io.InputStream;

/**
 * 欢迎页面
 */
public class Welcome extends Activity {

	ImageView imageView;
	Bitmap image;
	/**
	 * Fixed to true here, so onResume takes the upgrade path and the delayed MainActivity launch
	 * is not reached.
	 */
	private boolean isOpenUpgrade = true;
	private IUpgradeLogic upgrade;
	Loading loading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageView = new ImageView(this);
		try {
			// The asset file name comes from the welcome_page string resource, inside the
			// luncherimage folder.
			InputStream in = getAssets().open("luncherimage/"+getString(R.string.welcome_page));
			image = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(image==null)finish();
		imageView.setImageBitmap(image);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		setContentView(imageView);
		loading=new Loading(this);
		loading.show();
		upgrade = new UpgradeLogicImpl();
		startService(new Intent(this,TimeService.class));
		AdTool.get(this);// 加载广告
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isOpenUpgrade){
			// The parent view exists by now because setContentView ran in onCreate.
			upgrade.upgrade(this,(ViewGroup)imageView.getParent());
		}else{
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(Welcome.this,MainActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
				}
			}, 3000);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Recycled only on destroy, because imageView displays this bitmap until then.
		if(image!=null)image.recycle();
		if(loading!=null)loading.dismiss();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the user cannot leave the launch screen with
		// it.
		if(keyCode==KeyEvent.KEYCODE_BACK) return true;
		return super.onKeyDown(keyCode, event);
	}
}
