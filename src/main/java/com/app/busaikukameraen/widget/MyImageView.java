/*
 * Draws a background image through a square window, an optional frame bitmap stretched over that
 * window, and a list of stickers, each with its own matrix. Each sticker's state is kept as a map
 * in zhangs. The selected sticker is loaded into working fields, which touch handling changes and
 * updateCurrentBitmap copies back. A press picks a target through inRangeOfView, and a move then
 * rotates and scales the sticker, moves it, or scrolls the background. On release, a background
 * scrolled past an edge is slid back by a Timer that posts to the Handler. setBgSize must come
 * before setBg or setKuangBitmap, because both size their bitmaps from bgWidth and bgHeight.
 */
package com.app.busaikukameraen.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.app.busaikukameraen.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能:自定义的带贴图和边框背景的view
 */
@SuppressLint({"HandlerLeak", "DrawAllocation"})
public class MyImageView extends View {
	private Bitmap sourceBg;//背景图
	private Bitmap kuangBitmap;
	// The delete icon's size sets the delete button's hit rect, which is centred on the sticker's
	// top-left corner.
	private Bitmap del = BitmapFactory.decodeResource(getResources(), R.drawable.edit_del);
	private Bitmap zhangBitmap;//贴图
	// Each map holds the keys "bitmap", "matrix", "zhangRectF", "centerFinal", "roteBtn", "src",
	// "zhangSrcRectF" and "delRectF", and position indexes the one being edited, with -1 for none.
	private ArrayList<Map<String, Object>> zhangs;
	private Rect sourceRect;//背景截图Rect
	private RectF roteBtn,delRectF;//对贴图进行旋转放大和删除的btn
	private Rect dstRect;//背景显示Rect
	private Matrix zhangMatrix;//贴图矩阵
	// In src, indices 0-1 are the centre, 2-3 top-left, 4-5 top-right, 6-7 bottom-left and 8-9
	// bottom-right, in sticker-bitmap coordinates; centerFinal holds the same points mapped
	// through zhangMatrix.
	private float[] src,centerFinal;//中心点和四个角的坐标点
	private int bgHeight;
	private int bgWidth;
	private int sourceBgWidth;//背景的真实宽度
	private int sourceHeight;//背景的高度，用来上下移动
    private Path path;
	private float zhangPreDegress;
	private float zhangLastDegress;
	private float zhangX;
	private float zhangY;
	private float zhangScale;
	private RectF zhangRectF,zhangSrcRectF;
	private int zhangWidth;
	private int zhangHeight;
	private int position =-1;
	private boolean isMatrixPressed,isMoving,isRote,isTrans,isZhangPressed,delPressed;
	private boolean isEditShow;//是否显示编辑菜单
	Paint paint;
	
	
	// The no-argument Handler binds to the looper of the thread building the view, so ticks posted
	// from the Timer thread are handled there and can touch sourceRect and call invalidate.
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// Slides the window 2px per tick back toward top 0, e.g. top -5 becomes -3,
					// then -1, then -1+2=1 is past 0, so it snaps to 0 and the timer stops.
					if(sourceRect.top+2<=0){
					sourceRect.set(0, sourceRect.top+2, bgWidth, sourceRect.bottom+2);
					invalidate();
					}else{
						sourceRect.set(0, 0, bgWidth, bgHeight);
						timer.cancel();
						isMoving=false;
					}
					break;
				case 1:
					// Mirror case: the window steps up 2px until one more step would cross
					// sourceHeight, then snaps so its bottom equals sourceHeight.
					if(sourceRect.bottom-2>sourceHeight){
					sourceRect.set(0, sourceRect.top-2, bgWidth, sourceRect.bottom-2);
					invalidate();
					}else{
						sourceRect.set(0, sourceHeight-bgHeight, bgWidth, sourceHeight);
						timer.cancel();
						isMoving=false;
					}
					break;
				default:
					break;
				}
		}
		
	};
	// A new Timer is made on each release that needs a snap-back, and isMoving lets the next press
	// cancel it.
	Timer timer;
	float downX=0;
	float downY=0;
	// Last distance from the sticker centre to the finger, the denominator of the next incremental
	// scale.
	float distance=0;
	// The rotate-and-scale button is this icon's size, centred on the sticker's bottom-right
	// corner.
	private Bitmap roteAndScale = BitmapFactory.decodeResource(getResources(), R.drawable.icon_zoom);
	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.rgb(51, 51, 51));
		if(sourceBg!=null){
			// sourceRect selects the visible bgWidth-by-bgHeight window of the scaled background,
			// and dstRect places it at the view's top-left.
			canvas.drawBitmap(sourceBg, sourceRect, dstRect, null);
		}
		if (kuangBitmap!=null) {
			canvas.drawBitmap(kuangBitmap, null, dstRect, null);
		}
		if(zhangs==null||zhangs.size()<=0) return;
		// Stickers are drawn in list order, so later ones sit on top; inRangeOfView scans in
		// reverse to hit the top one first.
		for (int i = 0; i < zhangs.size(); i++) {
			if(i!=position){
				canvas.drawBitmap((Bitmap)zhangs.get(i).get("bitmap"), (Matrix)zhangs.get(i).get("matrix"), null);
			}else{
			if(zhangBitmap!=null){
				// The scale and the rotation delta both pivot on the mapped centre, and
				// zhangPreDegress is advanced so the next move rotates only by the new change.
				if(isRote){
					zhangMatrix.postScale(zhangScale, zhangScale,centerFinal[0],centerFinal[1]);
					zhangMatrix.postRotate(zhangLastDegress-zhangPreDegress, centerFinal[0],centerFinal[1]);
		             zhangPreDegress=zhangLastDegress;
					}else if(isTrans){
						zhangMatrix.postTranslate(zhangX, zhangY);
					}
					// The bounds, centre and corners are re-mapped after each change, because hit
					// testing and button placement read them.
					zhangMatrix.mapRect(zhangRectF, zhangSrcRectF);
					zhangMatrix.mapPoints(centerFinal, src);
					if(paint==null){
					paint=new Paint();
					paint.setColor(Color.WHITE);
					paint.setAlpha(50);
					paint.setStyle(Paint.Style.FILL_AND_STROKE);
					}
					canvas.drawBitmap(zhangBitmap, zhangMatrix, null);
					}
			if (isEditShow) {
				if(path==null) path=new Path();
				else
				path.reset();
				// The corner order is top-left, top-right, bottom-right, bottom-left (indices 2,
				// 4, 8, 6), so the outline is a non-crossing quad even when rotated.
				path.moveTo(centerFinal[2], centerFinal[3]);
				path.lineTo(centerFinal[4], centerFinal[5]);
				path.lineTo(centerFinal[8], centerFinal[9]);
				path.lineTo(centerFinal[6], centerFinal[7]);
				path.close();
				canvas.drawPath(path, paint);
			// The button rects are rebuilt from the drawn corners on every draw, so a press is
			// tested against where the buttons last appeared.
			roteBtn.set(centerFinal[8]-roteAndScale.getWidth()/2f,centerFinal[9]-roteAndScale.getHeight()/2f, centerFinal[8]+roteAndScale.getWidth()/2f,centerFinal[9]+roteAndScale.getHeight()/2f);
			canvas.drawBitmap(roteAndScale,roteBtn.left,roteBtn.top, null);
			delRectF.set(centerFinal[2]-del.getWidth()/2f,centerFinal[3]-del.getHeight()/2f, centerFinal[2]+del.getWidth()/2f,centerFinal[3]+del.getHeight()/2f);
			canvas.drawBitmap(del, delRectF.left, delRectF.top, null);
			}
			}
			
		}
		
		
		
		
	}
	private void inRangeOfView(){
		// The rotate button is checked before the delete button, and both before the sticker
		// bodies; a button hit returns early and keeps the current selection.
		if (isEditShow) {
			if(roteBtn.contains(downX, downY)){
				isMatrixPressed=true;
				return;
			}else{
				isMatrixPressed=false;
			}
			if(delRectF.contains(downX, downY)){
				delPressed=true;
				return;
			}else{
				delPressed=false;
			}
		}
		if(zhangs!=null&&zhangs.size()>0){
			// On a hit, the working fields are pointed at the map's own objects rather than
			// copies, so later edits change the stored entry directly.
			for (int i = zhangs.size()-1; i >=0; i--) {
				RectF r=(RectF)zhangs.get(i).get("zhangRectF");
				if(r!=null&&r.contains(downX, downY)){
					isZhangPressed=true;
					position=i;
					centerFinal=(float[])zhangs.get(i).get("centerFinal");
					roteBtn=(RectF)zhangs.get(i).get("roteBtn");
					zhangBitmap=(Bitmap)zhangs.get(i).get("bitmap");
					zhangMatrix=(Matrix)zhangs.get(i).get("matrix");
					src=(float[])zhangs.get(i).get("src");
					zhangSrcRectF=(RectF)zhangs.get(i).get("zhangSrcRectF");
					delRectF=(RectF)zhangs.get(i).get("delRectF");
					zhangRectF=r;
					break;
				}else{
					isZhangPressed=false;
				}
			}
		}
		if(isMatrixPressed||isZhangPressed){
			isEditShow=true;
			invalidate();
		}else{
			// When nothing is hit, the edit menu is hidden and the working state is saved back,
			// but position keeps its value.
			isEditShow=false;
			if(zhangs!=null&&zhangs.size()>0)
				updateCurrentBitmap();
			invalidate();
		}
	}
	//计算角度
    private float computeDegree(Point p1, Point p2) {
        // Gives the direction of p1 seen from p2 in degrees, clockwise from straight up, since
        // screen y grows downward.
        float tran_x = p1.x - p2.x;
        float tran_y = p1.y - p2.y;
        float degree = 0.0f;
             
        // asin only gives -90..90, so the branches below unfold the lower half: right gives 90,
        // below-right (10,10) gives 180-45=135, below gives -180, and below-left (-10,10) gives
        // -180+45=-135.
        float angle = (float) (Math.asin(tran_x / Math.sqrt(tran_x * tran_x + tran_y * tran_y)) * 180 / Math.PI);
        // Equal points make 0/0, which is NaN, so 0 is returned.
        if (!Float.isNaN(angle)) {
            if (tran_x >= 0 && tran_y <= 0) { //第一象限
                degree = angle;
            } else if (tran_x <= 0 && tran_y <= 0) { //第二象限
                degree = angle;
            } else if (tran_x <= 0 && tran_y >= 0) { //第三象限
                degree = -180 - angle;
            } else if (tran_x >= 0 && tran_y >= 0) { //第四象限
                degree = 180 - angle;
            }
        }
        return degree;
    }
	public void rotate(int degrees){
		Matrix m = new Matrix();  
        m.postRotate(degrees);
        // Turns the background with filtering; the result is then rescaled to the view width, and
        // the scroll window is left where it was.
        Bitmap b=Bitmap.createBitmap(sourceBg, 0, 0, sourceBg.getWidth(), sourceBg.getHeight(), m, true);
        // The new height keeps the turned image's aspect ratio at the view width; e.g. 500x750
        // turns to 750x500 and becomes 500x333.
        this.sourceBg=zoomBitmap(b,bgWidth,Math.round(b.getHeight()*((float) bgWidth/b.getWidth())));
        sourceBgWidth=this.sourceBg.getWidth();
		sourceHeight=this.sourceBg.getHeight();
        invalidate(); 
	}
	/*
	 * 更新背景图片
	 */
	public void setBg(Bitmap background) {
		// On the first call the draw rects are set up; on later calls the old background is
		// recycled while sourceRect keeps its scroll offset.
		if(this.sourceBg==null){
			if (dstRect==null) {
				dstRect=new Rect();
			}
			dstRect.set(0, 0, bgWidth, bgHeight);
			if (sourceRect==null) {
				sourceRect=new Rect();
			}
			sourceRect.set(0, 0, bgWidth, bgHeight);
			sourceBgWidth=background.getWidth();
			sourceHeight=background.getHeight();
		}else{
			recycleOne(this.sourceBg);
		}
		// zoomBitmap recycles its input when it builds a new bitmap, so the caller's bitmap may no
		// longer be usable afterward.
		this.sourceBg=zoomBitmap(background,
				bgWidth, Math.round(background.getHeight()*((float) bgWidth/background.getWidth())));
		sourceBgWidth=this.sourceBg.getWidth();
		sourceHeight=this.sourceBg.getHeight();
		invalidate();
	}

	public void setBgSize(int height){
		this.bgHeight=height;
		// The background window is square, with both sides set to height.
		this.bgWidth=height;
	}
	
	//计算两点之间的距离
	public float getDistance(float x1,float x2,float y1,float y2){
		// The argument order is x1, x2, y1, y2, and callers pass centre x, touch x, centre y,
		// touch y.
		float xdistance=Math.abs(x1-x2);
		float ydistance=Math.abs(y1-y2);
		return (float) Math.sqrt(xdistance*xdistance+ydistance*ydistance);
	}
	//边框
	public void setKuangBitmap(Bitmap kb){
		// Passing the current frame again returns early, so it is not recycled while still in use.
		if(this.kuangBitmap==kb) return;
		recycleOne(this.kuangBitmap);
		if(kb==null){
			this.kuangBitmap=kb;
		}else{
		this.kuangBitmap =zoomBitmap(kb, bgWidth,  bgHeight);
		if(this.kuangBitmap!=kb) recycleOne(kb);
		invalidate();
		}
	}
	
public Bitmap getZhangBitmap() {
		return zhangBitmap;
	}

	public void setZhangBitmap(Bitmap zhangBitmap){
	//保存当前贴图的状态
		if(position!=-1){
		updateCurrentBitmap();
		}
	//重置current zhangBitmap的信息
	this.zhangPreDegress=0f;
	this.zhangScale=1f;
	if(zhangMatrix==null){
	this.zhangMatrix=new Matrix();
	}
	this.zhangX=10;
	this.zhangY=10;
	zhangMatrix.reset();
	zhangWidth=zhangBitmap.getWidth();
	zhangHeight=zhangBitmap.getHeight();
	this.src=new float[]{zhangWidth/2f, zhangHeight/2f, 0f, 0f, zhangWidth, 0f, 0f, zhangHeight, zhangWidth, zhangHeight};
	this.centerFinal=src.clone();
	this.zhangSrcRectF=new RectF(0,0,zhangWidth,zhangHeight);
	this.zhangRectF=new RectF(zhangSrcRectF);
	this.roteBtn=new RectF(zhangWidth-roteAndScale.getWidth()/2f,zhangHeight-roteAndScale.getHeight()/2f,zhangWidth+roteAndScale.getWidth()/2f, zhangHeight+roteAndScale.getHeight()/2f);
	this.delRectF=new RectF(0-del.getWidth()/2f,0-del.getHeight()/2f, del.getWidth()/2f, del.getHeight()/2f);
	isEditShow=true;
	// The sticker draws from its own immutable copy, so the caller keeps ownership of the bitmap
	// it passed.
	this.zhangBitmap=zhangBitmap.copy(zhangBitmap.getConfig(), false);
	// The offset is half the delete icon, e.g. 40x40 shifts the sticker by (20,20), so the delete
	// button at its top-left corner lands fully on screen at 0..40.
	zhangMatrix.postTranslate(del.getWidth()/2f, del.getHeight()/2f);
	// The new sticker is appended and becomes the selection.
	addCurrentBitmap();
	invalidate();
	}
	
	//获取结果bitmap
	public Bitmap getResult(){
		// Renders the background, frame and every stored sticker onto a new bitmap the caller
		// owns, then recycles everything, so the view has nothing to draw until new bitmaps are
		// set.
		updateCurrentBitmap();
		Bitmap temp=Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(temp);
		canvas.drawColor(Color.WHITE);
		// bgWidth is used for both sides, which matches the square size set by setBgSize.
		dstRect.set(0, 0, bgWidth, bgWidth);
		canvas.drawBitmap(sourceBg, sourceRect, dstRect, null);
		if (kuangBitmap!=null) {
				canvas.drawBitmap(kuangBitmap, null, dstRect, null);
		}
		if(zhangs!=null)
		for (Map<String, Object> result : zhangs) {
			canvas.drawBitmap((Bitmap) result.get("bitmap"), (Matrix)result.get("matrix"), null);
		}
		recycle();
		return temp;
	}
	
	// BitMap缩放处理
	public Bitmap zoomBitmap(Bitmap b, int width, int height) {
		// Scales about the centre so the output has exactly the requested size, e.g. 1000x1500 to
		// 500x750 uses a factor of 0.5 on each axis.
		Matrix matrix = new Matrix();
		float scaleWidth = (float) width /b.getWidth();
		float scaleHeight = (float) height /b.getHeight();
		matrix.postScale(scaleWidth, scaleHeight, b.getWidth()/2f, b.getHeight()/2f); 
		Bitmap newbit = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
		// An immutable bitmap that already has the size comes back as the same instance.
		if(newbit!=b) recycleOne(b);
		return newbit;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture flags are cleared on every event, so onDraw applies a move's transform only
		// after that move.
		isRote=false;
		isTrans=false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: 
			if(isMoving){
				timer.cancel();
			}
			downX=event.getX();
			downY=event.getY();
			inRangeOfView();
			if(zhangBitmap!=null){
			if(isMatrixPressed){
				// The starting distance and angle from the sticker centre become the baselines for
				// the incremental scaling and rotation.
				distance=getDistance(centerFinal[0], downX, centerFinal[1], downY);
				this.zhangPreDegress=computeDegree(new Point((int)downX, (int)downY),new Point((int) centerFinal[0], (int)centerFinal[1]));
				}else if(delPressed){
					// Removing an entry shifts every later sticker's index down by one, which is
					// why position is reset to -1.
					delOneZhang(position);
					isEditShow=false;
					position=-1;
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if(isZhangPressed||isMatrixPressed){
				updateCurrentBitmap();
			}
			isMatrixPressed=false;
			isZhangPressed=false;
			delPressed=false;
			// When released past an edge, the snap-back ticks every millisecond until the Handler
			// stops the timer.
			if(sourceRect.top<0){
				isMoving=true;
				timer=new Timer();
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						handler.sendEmptyMessage(0);
					}
				}, 0, 1);
			}else if(sourceRect.bottom>sourceHeight){
				isMoving=true;
				timer=new Timer();
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						handler.sendEmptyMessage(1);
					}
				}, 0, 1);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(this.isMatrixPressed){
			isRote=true;
			float mdistance=getDistance(centerFinal[0], event.getX(), centerFinal[1], event.getY());
			// Scaling is incremental, e.g. a distance going from 100 to 120 scales by 1.2, and 120
			// becomes the next baseline.
			this.zhangScale=mdistance/distance;
			distance=mdistance;
			this.zhangLastDegress=computeDegree(new Point((int)event.getX(), (int)event.getY()),new Point((int) centerFinal[0], (int)centerFinal[1]));
			downX=event.getX();
			downY=event.getY();
			invalidate();
			}else if(this.delPressed){
				
			}else if(isZhangPressed){
				isTrans=true;
				// The translation is the change since the previous event, not since the press.
				float xDistance=event.getX()-downX;
				float yDistance=event.getY()-downY;
				zhangX=xDistance;
				zhangY=yDistance;
				downX=event.getX();
				downY=event.getY();
				invalidate();
			}else{
				// The background scrolls only when it is taller than the window; dragging down
				// moves the window up, and it may pass the edges until the release.
				if(sourceHeight>bgHeight){
					float ydis=event.getY()-downY;
					int currentTop=sourceRect.top;
					int currentBottom=sourceRect.bottom;
					sourceRect.set(0, Math.round(currentTop-ydis), bgWidth, Math.round(currentBottom-ydis));
					downY=event.getY();
					invalidate();
				}
			}
			break;
		}
		// Every event is consumed, so this view receives the whole gesture.
		return true;
	}

	public void removeAll(){
		
	}
	public void recycle(){
		// Recycles the background, the frame, the working sticker and every stored sticker bitmap.
		if(this.sourceBg!=null){
			this.sourceBg.recycle();
			this.sourceBg=null;
		}
		if(this.zhangBitmap!=null){
			this.zhangBitmap.recycle();
			this.zhangBitmap=null;
		}
		if(kuangBitmap!=null){
			this.kuangBitmap.recycle();
			this.kuangBitmap=null;
		}
		if(this.zhangs!=null&&zhangs.size()>0)
		for (int i = 0; i <zhangs.size(); i++) {
			Object o=zhangs.get(i).get("bitmap");
			if(o!=null){
			Bitmap b=(Bitmap) o;
			b.recycle();
			}
		}
		// The recycled stickers are dropped, so the view draws none of them again.
		if(this.zhangs!=null) zhangs.clear();
		position=-1;
		System.gc();
	}
	
	private void recycleOne(Bitmap b){
		if(b!=null)
			b.recycle();
		System.gc();
	}
	
	//将当前的Bitmap状态保存为map元素，添加到贴图集合中
	private void addCurrentBitmap(){
		// Stores copies of the geometry but a reference to the bitmap, so later changes to the
		// working fields leave this entry unchanged until updateCurrentBitmap.
		if(this.zhangs==null)
			this.zhangs=new ArrayList<Map<String,Object>>();
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("bitmap", zhangBitmap);
		map.put("matrix", new Matrix(zhangMatrix));
		map.put("zhangRectF", new RectF(zhangRectF));
		map.put("centerFinal", centerFinal.clone());
		map.put("roteBtn", new RectF(roteBtn));
		map.put("src",src.clone());
		map.put("zhangSrcRectF",new RectF(zhangSrcRectF));
		map.put("delRectF", new RectF(delRectF));
		zhangs.add(map);
		this.position=zhangs.size()-1;
	}
	
	//更新现有position的Bitmap数据信息
	private void updateCurrentBitmap() {
		// Overwrites the selected entry with copies of the working geometry and leaves its
		// "bitmap" key alone; it does nothing when position is -1.
		if(position!=-1){
			Map<String, Object> map=this.zhangs.get(position);
			map.put("matrix", new Matrix(zhangMatrix));
			map.put("zhangRectF", new RectF(zhangRectF));
			map.put("centerFinal", centerFinal.clone());
			map.put("roteBtn", new RectF(roteBtn));
			map.put("src",src.clone());
			map.put("zhangSrcRectF",new RectF(zhangSrcRectF));
			map.put("delRectF", new RectF(delRectF));
		}
	}
	
	private void delOneZhang(int position){
		this.zhangs.remove(position);
	}
}
