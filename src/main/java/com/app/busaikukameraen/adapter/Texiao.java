/*
 * Adapter for effect thumbnails in EditActivity, where each item is a map holding a "name" and an
 * "image" resource id. getView binds the name, loads the thumbnail asynchronously and shows a lock
 * overlay on items at or past the unlocked count. Tapping the lock offers to open InviteActivity.
 * Tapping an unlocked thumbnail marks it selected and loads a screen-width bitmap of the effect
 * into the edit image. It is set as a border when the activity's effect id is 1, or as a stamp
 * when it is 2. The last tapped position is kept for getPosition.
 */
package com.app.busaikukameraen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.busaikukameraen.R;
import com.app.busaikukameraen.activity.EditActivity;
import com.app.busaikukameraen.activity.InviteActivity;
import com.app.busaikukameraen.utils.DeviceInfo;
import com.app.busaikukameraen.utils.ImageUtil;
import com.app.busaikukameraen.widget.MyAlert;
import com.app.busaikukameraen.widget.MyImageView;

import java.util.List;
import java.util.Map;

/**
 * 
 *	特效处理
 */
public class Texiao extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Map<String,Object>> list;
	private ImageView tempKuangSelected;//临时变量，用来清除边框特效选中标志的
	private ImageView tempZhangSelected;//临时变量，用来清除贴图特效选中标志的
	private MyImageView editImage;// 编辑图
	private ViewHolder holder;
	private EditActivity activity;
	private Context context;
	int selectedPosition;//已选中的位置
	/**
	 * Zero disables lock handling entirely: lock visibility is left untouched and every item
	 * responds to taps. Otherwise only positions below count are unlocked.
	 */
	int count;// 需要解锁的数量
	
	public Texiao(){
		
	}
	
	public Texiao(Context context ,List<Map<String,Object>> list,MyImageView editImage){
		inflater=(LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		this.context=context;
		this.list=list;
		this.editImage=editImage;
		// The context must be an EditActivity, since the adapter reads its effect id and calls its
		// UI-thread and transition methods; any other context fails this cast.
		activity=(EditActivity)context;
	}

	@Override
	public int getCount(){
		return list.size();
	}

	@Override
	public Object getItem(int position){
		return list.get(position);
	}

	@Override
	public long getItemId(int position){
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		if(convertView==null){
			// The holder lives in a field and is reassigned on each call, so it always refers to
			// the row currently being bound.
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.edit_adapter, null);
			holder.name=(TextView)convertView.findViewById(R.id.name);
			holder.texiao=(ImageView)convertView.findViewById(R.id.image);
			holder.selected=(ImageView)convertView.findViewById(R.id.point);
			holder.lock=(FrameLayout) convertView.findViewById(R.id.lock);
			// The lock listener is attached once per inflated row and does not depend on position,
			// so recycled rows keep it.
			holder.lock.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new MyAlert.Builder(context)
					.setContent(R.string.texiao_notice)// 特效锁定通知
					.setOneName(R.string.cancel)// 取消
					.setTwoName(R.string.texiao_invite)// 马上邀请
					.setTwoClick(new MyAlert.MyOnclick() {
						@Override
						public void onClick(View v) {
							context.startActivity(new Intent(context,InviteActivity.class));// 跳转到邀请界面
							activity.overridePendingTransition(R.anim.trans_left_in, R.anim.fade_out);
							super.onClick(v);
						}
					})
					.show();
				}
			});
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		// With count 3, positions 0 to 2 hide the lock and positions 3 and up show it. With count
		// 0, a recycled row keeps whatever lock visibility it had before.
		if(count!=0){
			if(position<count){
				holder.lock.setVisibility(View.GONE);
			}else{
				holder.lock.setVisibility(View.VISIBLE);
			}
		}
		holder.name.setText(list.get(position).get("name").toString());
		// The result callback may arrive off the UI thread, so the bitmap is set through
		// runOnUiThread.
		ImageUtil.loadImageFromResource(holder.texiao, (Integer)list.get(position).get("image"), new ImageUtil.OnResult() {// 异步加载图片
			@Override
			public void getBitMap(final ImageView imageView, final Bitmap bitmap) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
		
		// The click listener reads the row's position and selection marker back from these two
		// tags.
		holder.texiao.setTag(R.string.first_tag, position);
		holder.texiao.setTag(R.string.second_tag, holder.selected);
		holder.texiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int myposition = (Integer) v.getTag(R.string.first_tag);// 取到Tag值为myposition的值
				if(count!=0){
					// Locked items return here, before any selection or image change.
					if(myposition>=count) return;
				}
				ImageView select = (ImageView)v.getTag(R.string.second_tag);// 通过自定义标记为select的ImageView添加改元素
				int effectId=activity.getEffectId();
				// Border and stamp selections are tracked separately, so each effect type hides
				// only its own previous marker.
				if(effectId==1){
					if(tempKuangSelected!=null){// 边框选中不为空
						tempKuangSelected.setVisibility(View.INVISIBLE);
					}
					tempKuangSelected=select;
					tempKuangSelected.setVisibility(View.VISIBLE);// 边框选中
				}else if(effectId==2){
					if(tempZhangSelected!=null){
						tempZhangSelected.setVisibility(View.INVISIBLE);
					}
					tempZhangSelected=select;
					tempZhangSelected.setVisibility(View.VISIBLE);
				}
				// Updated for any effect id, including ones other than 1 or 2, which change
				// neither a marker nor the edit image.
				selectedPosition=myposition;
				// The resource is decoded with the screen width passed for both the width and the
				// height.
				Bitmap bitmap = ImageUtil.loadImageFromResource(context, (Integer)list.get(myposition).get("image"),DeviceInfo.getInstance().getScreenWidth(context), DeviceInfo.getInstance().getScreenWidth(context));
				if(effectId==1){// 边框
					editImage.setKuangBitmap(bitmap);
				}else if(effectId==2){// 章特效
					editImage.setZhangBitmap(bitmap);
				}
			}
		});
		return convertView;
	}
	
	public int getPosition(){
		return selectedPosition;
	}
	
	class ViewHolder {
		TextView name; //特效描述
		ImageView selected;// 选中背景
		ImageView texiao; //显示的具体特效图片
		FrameLayout lock;//锁定图标
	}
	
	public void setUnlocked(int count){
		this.count=count;
		// Redraws the visible rows so the lock overlays match the new count.
		notifyDataSetChanged();
	}
	
	/**
	 * 设置数据源
	 */
	public void setData(List<Map<String,Object>> list){
		// Only swaps the list; unlike setUnlocked, it does not call notifyDataSetChanged.
		this.list = list;
	}
}
