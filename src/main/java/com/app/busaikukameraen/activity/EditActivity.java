/*
 * Lets the user decorate a square photo with stamps and frames and saves the result as a JPEG. The
 * photo path arrives as the "path" extra and is loaded into MyImageView from a pre-draw listener,
 * once the view has been measured. A stamp grid and a frame grid, both Texiao adapters on
 * editImage, are toggled by changeEffect; unlocked frames depend on InviteInfo and a marker file.
 * ColorActivity's result picks a GPUImage filter whose output becomes the background; saving
 * writes to Pictures/MyFunnyPhoto, then opens ShowAdActivity.
 */
package com.app.busaikukameraen.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.app.busaikukameraen.R;
import com.app.busaikukameraen.adapter.Texiao;
import com.app.busaikukameraen.imagefilter.GPUImageFilterTools;
import com.app.busaikukameraen.invite.InvitationModel;
import com.app.busaikukameraen.invite.InviteInfo;
import com.app.busaikukameraen.utils.AppTool;
import com.app.busaikukameraen.utils.FileUtil;
import com.app.busaikukameraen.utils.ImageUtil;
import com.app.busaikukameraen.utils.ListviewUtil;
import com.app.busaikukameraen.widget.Loading;
import com.app.busaikukameraen.widget.MyGridView;
import com.app.busaikukameraen.widget.MyImageView;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class EditActivity extends Activity implements View.OnClickListener {

	private MyImageView editImage;
	private MyGridView zhanGridView;
	private MyGridView kuanGridView;
	private String bgpath;
	private List<Map<String, Object>> zhangData;
	private List<Map<String, Object>> kuangData;
	private String path;
	private Texiao kuangAdapter;
	private Texiao zhangAdapter;
	private FrameLayout kuangCt;
	private FrameLayout zhangCt;
	/**
	 * 1 means the frame grid is shown, any other value the stamp grid.
	 */
	private int effectId;
	private String tempPath;
	/**
	 * Created on the first colour result and reused; each result replaces its image.
	 */
	GPUImage	mGpuImage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with AppTool.removeAc in onDestroy.
		AppTool.addAc(this);
		setContentView(R.layout.edit);
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);
		kuangCt = (FrameLayout) findViewById(R.id.kuang_ct);
		kuangCt.setOnClickListener(EditActivity.this);
		zhangCt = (FrameLayout) findViewById(R.id.zhang_ct);
		zhangCt.setOnClickListener(this);
		findViewById(R.id.color_ct).setOnClickListener(this);
		findViewById(R.id.rota).setOnClickListener(this);
		editImage = (MyImageView) findViewById(R.id.edit_image);
		ViewTreeObserver vto = editImage.getViewTreeObserver(); 
	
		 // Runs before every frame, but hasSettedSize limits the sizing to the first pass;
		 // returning true lets the frame draw. It first fires after onCreate, so bgpath, set at
		 // the end of initView, is ready.
		 vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {  
		     public boolean onPreDraw() {  
		         if (!hasSettedSize) {  
		        	 // make the image square, sized to its smaller side, then load the background once
		        	 int height = editImage.getMeasuredHeight();
		        	 int width = editImage.getMeasuredWidth(); 
		        	 height = height <= width ? height : width ;
		        	 // A view measured 1080 wide by 900 high becomes 900 by 900, centred in its
		        	 // FrameLayout.
		        	 FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(height, height);
		        	 params.gravity = Gravity.CENTER;
		        	 editImage.setLayoutParams(params);
		        	 editImage.setBgSize(height);
		        	 initImage(bgpath);
		             hasSettedSize = true;  
		         }  
		         return true;  
		     }  
		 });
		kuanGridView = (MyGridView) findViewById(R.id.kuang_grid);
		zhanGridView = (MyGridView) findViewById(R.id.zhang_grid);
		bgpath = getIntent().getStringExtra("path");
	}
	
	private boolean hasSettedSize; 

	private void initData() {
		// The trailing separator lets savePicture append a file name directly.
		path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Pictures" + File.separator + "MyFunnyPhoto" + File.separator;
		// Starting at 1 makes changeEffect(2) below differ from the current value, so it really
		// shows the stamp grid and highlights its tab.
		effectId = 1;
		kuangData = new ArrayList<Map<String, Object>>();
		// The callback builds the frame grid; a null model gives four unlocked frames, the same as
		// zero recommendations.
		InviteInfo.get().getInfo(EditActivity.this, true, null, new InviteInfo.InviteDetailInfo() {
			
			@Override
			public void onResult(InvitationModel m, String pushMsg) {
				if (m != null) {
					initKuang(getUnlockKuang(m));
				}else
					initKuang(4);
			}
		});
		initZhang();
		changeEffect(2);
		zhanGridView.setVisibility(View.VISIBLE);
	}

	private void initImage(String path) {
		Bitmap b = null;
		if (new File(path).exists()) {
			FileInputStream is = null;
			try {
				try {
					is = new FileInputStream(new File(path));
					b = BitmapFactory.decodeStream(is);
					editImage.setBg(b);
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

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.trans_right_out);
		} else if (v.getId() == R.id.save) {
			savePicture();
		} else if (v.getId() == R.id.rota) {
			editImage.rotate(90);
		}else if (v.getId() == R.id.kuang_ct) {
			changeEffect(1);
		}else if (v.getId() == R.id.zhang_ct) {
			changeEffect(2);
		}else if (v.getId() == R.id.color_ct) {
			// Request code 0; the chosen filter comes back as the result code in onActivityResult.
			startActivityForResult(new Intent(this, ColorActivity.class).putExtra("path", bgpath), 0);
			overridePendingTransition(R.anim.trans_right_in, R.anim.fade_out);
		}
	}
	
	private void changeEffect(int index){
		// A request for the grid already shown does nothing; the active tab gets opaque black, the
		// other full transparency.
		if (effectId != index) {
			if (index == 1) {
				kuanGridView.setVisibility(View.VISIBLE);
				zhanGridView.setVisibility(View.GONE);
				kuangCt.setBackgroundColor(0xff000000);
				zhangCt.setBackgroundColor(0x00000000);
			}else {
				kuanGridView.setVisibility(View.GONE);
				zhanGridView.setVisibility(View.VISIBLE);
				kuangCt.setBackgroundColor(0x00000000);
				zhangCt.setBackgroundColor(0xff000000);
			}
			effectId = index;
		}
	}
	
	public int getEffectId() {
		return effectId;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Clears the GPUImage folder that MainActivity's saveToPictures writes the photo into.
		FileUtil.getInstance().deleFiles(this, Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures" + File.separator + "GPUImage");
		editImage.recycle();
		AppTool.removeAc(this);
		super.onDestroy();
	}

	private int[] getKuangTextiao(int unlockCount) {
		// Returns the same eight frames for any count; how many are usable is passed to the
		// adapter separately through setUnlocked.
		return new int[] { R.drawable.kuang1, R.drawable.kuang2,
				R.drawable.kuang3, R.drawable.kuang4, R.drawable.kuang5,
				R.drawable.kuang6, R.drawable.kuang7, R.drawable.kuang8 };
	}
	
	private void initKuang(int unlockCount){
		// The marker file adds one unlocked frame, so two recommendations give 6 + 1 = 7.
		File invite = new File(FileUtil.getInstance().getExteralPath(this) + "/" + getString(R.string.app_Ename)+"/.hashared");
		if (invite.exists()) {
			unlockCount++;
		}
		int[] kuangImageid = getKuangTextiao(unlockCount);
		for (int i = 0; i < kuangImageid.length; i++) {
			Map<String, Object> map = new HashMap();
			map.put("name", "name_" + i);
			map.put("image", kuangImageid[i]);
			kuangData.add(map);
		}
		// One column per item keeps all eight frames in a single row.
		kuanGridView.setNumColumns(kuangImageid.length);
		kuangAdapter = new Texiao(EditActivity.this, kuangData, editImage);
		kuangAdapter.setUnlocked(unlockCount);
		kuanGridView.setAdapter(kuangAdapter);
		ListviewUtil.setListViewHeightBasedOnChildren(kuanGridView);
	}

	private void initZhang() {
		zhangData = new ArrayList<Map<String, Object>>();
		// The array order is the grid order, so zhang8 and zhang9 come first.
		int[] zhangImageid = new int[] { R.drawable.zhang8, R.drawable.zhang9,
										 R.drawable.zhang1,
										 R.drawable.zhang2,
										 R.drawable.zhang3,
										 R.drawable.zhang4, R.drawable.zhang5,
										 R.drawable.zhang6, R.drawable.zhang7};
		for (int i = 0; i < zhangImageid.length; i++) {
			Map<String, Object> map = new HashMap();
			map.put("name", "name_" + i);
			map.put("image", zhangImageid[i]);
			zhangData.add(map);
		}
		zhanGridView.setNumColumns(zhangImageid.length);
		zhangAdapter = new Texiao(EditActivity.this, zhangData, editImage);
		zhanGridView.setAdapter(zhangAdapter);
		ListviewUtil.setListViewHeightBasedOnChildren(zhanGridView);
	}

	private void savePicture() {
		final Loading loading = new Loading(this);
		loading.show();
		// The composed bitmap is recycled in finally, whether saving succeeds or fails.
		Bitmap b = editImage.getResult();
		FileOutputStream out = null;
		try {
			try {
				if (!new File(path).exists()) {
					new File(path).mkdirs();
				}
				// Named by the current time in milliseconds, so saves made at different moments do
				// not overwrite each other.
				File f = new File(path + System.currentTimeMillis() + ".jpg");
				out = new FileOutputStream(f);
				// A quality of 100 means maximum JPEG quality; compress returns false on failure,
				// which is reported like a failed write.
				if (!b.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
					throw new IOException();
				}
				out.flush();
				Toast.makeText(EditActivity.this, f.getAbsolutePath(), Toast.LENGTH_SHORT).show();
				// Registers the file with the media scanner so gallery apps list it.
				MediaScannerConnection.scanFile(EditActivity.this, new String[] { f.toString() }, null, null);
				FileUtil.getInstance().deleFiles(this, Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures" + File.separator + "GPUImage");
				startActivity(new Intent(this, ShowAdActivity.class).putExtra("path", f.getAbsolutePath()));
				finish();
				overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);
			} catch (FileNotFoundException e) {
				Toast.makeText(EditActivity.this, "NOT FOUND SDCARD", Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				Toast.makeText(EditActivity.this, "STORE FAILED", Toast.LENGTH_SHORT).show();
			}
		} finally {
			// Runs on success and failure alike, so the loading dialog is dismissed and the stream
			// closed in both cases.
			try {
				b.recycle();
				loading.dismiss();
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}
	
	private int getUnlockKuang(InvitationModel m){
		int count = 4;
		if (m != null) {
			// Zero to three recommendations unlock four to seven frames; any other count also
			// gives seven.
			switch (m.getRecmdCount()) {
			case 0:
				count = 4;
				break;
			case 1:
				count = 5;
				break;
			case 2:
				count = 6;
				break;
			case 3:
				count = 7;
				break;
			default:
				count = 7;
				break;
			}
		}
		return count;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// ColorActivity returns -1 for back; codes 1 to 6 map to filter indices 0 to 5, matching
		// the tapped tile.
		if (resultCode != -1) {
			if (mGpuImage == null) {
				mGpuImage = new GPUImage(this);
			}
			// The original photo at bgpath is decoded each time, never tempPath, so a new colour
			// replaces the last one instead of stacking on it.
			Bitmap b1 = ImageUtil.decodeSDImage(bgpath, 720, 720);
			// A photo that is gone or cannot be decoded leaves the background as it is.
			if (b1 == null) {
				return;
			}
			mGpuImage.deleteImage();
			mGpuImage.setFilter(GPUImageFilterTools.getInstance().getFilter(-1, resultCode - 1));
			mGpuImage.setImage(b1);
			// Only in the listener is the decoded bitmap recycled and, when a non-empty path comes
			// back, the saved copy loaded as the new background.
			mGpuImage.saveToPictures(b1, "tempImage", "temp.jpg", new GPUImage.OnPictureSavedListener() {
				
				@Override
				public void onPictureSaved(String file) {
					b1.recycle();
					if (!TextUtils.isEmpty(file)) {
						tempPath = file;
						initImage(tempPath);
					}
				}
			});
		}
	}

}
