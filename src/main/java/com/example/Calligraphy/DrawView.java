/*
 * A finger-painting view that draws calligraphy-style strokes whose width narrows as the finger
 * moves faster. Each move event adds a point to mPointList, and drawStroke averages the latest
 * points, measures speed from the previous averaged point, and turns that speed into a brush size.
 * drawSegment then stamps a small brush bitmap along the segment onto the offscreen mBitmap, and
 * onDraw copies mBitmap over a light grey background. mBitmap and mCanvas are only created in
 * onSizeChanged, so touch drawing depends on a size change having already happened. Saving copies
 * the strokes onto white and writes a JPEG to external storage, and clearing erases them.
 */
package com.example.Calligraphy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class DrawView extends View {
	/**
	 * Set to false by every drawStroke call, and set back to true by SaveViewBitmap and ClearView.
	 */
	public Boolean IsSaved = true;
    public Paint mPaint;   
	private Context mContext;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Paint mBitmapPaint;
    private ArrayList mPointList ; //Point list
    private XPointF mPrePt;
    private XPointF mExpectedNextPt;
    private Date mDate;
    /**
     * The number of most recent raw points that getCurrentPt averages into one smoothed point.
     */
    private int mBuffSize ;//weighted average method
    private float mBrush_max_size ;
    private float mBrush_min_size ;
    private int RAND_MAX ;
    private Bitmap mPointBitmap;
    /**
     * The side length in pixels of the square brush bitmap, which is also the source rectangle in
     * drawSegment.
     */
    private static int mPointSize;
    private static final float TOUCH_TOLERANCE = 4;
    private float mX, mY;
    public DrawView(Context c) {
    	super(c);
    	mContext = c;
        
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        mPaint = new Paint();
        
        mPointList = new ArrayList();
        mPrePt = new XPointF();
        mExpectedNextPt = new XPointF();
        
        mDate = new Date();
        
        mBuffSize = 4;
        mBrush_max_size = 40.0f;
        mBrush_min_size = 8.0f;
        
        RAND_MAX = 32767;
        mPointSize = 40;
        
        // This reads mPointSize, so it has to stay after the assignment above.
        loadBitmap();
    }
    
    /**
     * The new maximum changes the speed-to-size curve on the next drawStroke, and beginStroke also
     * picks mVelocityPressureCoff from it at the start of each stroke.
     */
    public void SetMaxSize(int newSize)
    {
    	mBrush_max_size = newSize;
    }
    
    public void SaveViewBitmap()
    {
    	IsSaved = true;
    	// The file name is the current time in milliseconds plus ".jpg", so two saves within the
    	// same millisecond would share a name.
    	String imageName = Long.toString(System.currentTimeMillis());
    	try {
    	// mBitmap is transparent where nothing has been drawn, and JPEG stores no alpha, so the
    	// strokes are first drawn onto an opaque white bitmap of the same size.
    	Bitmap bp = Bitmap.createBitmap(mBitmap.getWidth(),mBitmap.getHeight(),Bitmap.Config.ARGB_8888);  
    	Canvas cas = new Canvas(bp); 
    	  
    	// 背景
    	cas.drawColor(Color.WHITE);  
    	cas.drawBitmap(mBitmap, 0, 0, null);  
    	cas.save(Canvas.ALL_SAVE_FLAG);  
    	cas.restore();  
    	saveBitmapToFile(bp, imageName + ".jpg");
    	new AlertDialog.Builder(mContext).setTitle("保存成功").setMessage(Environment.getExternalStorageDirectory().getAbsolutePath()+"/calligraphy").setPositiveButton("确认", null).show();
    	}catch(IOException e){
    		new AlertDialog.Builder(mContext).setTitle("提示").setMessage("保存失败！").setPositiveButton("确认", null).show();
    	}
    }
    
    /**
     * Erasing the shared bitmap to transparent leaves only the grey background that onDraw paints.
     */
    public void ClearView()
    {
    	IsSaved = true;
    	mBitmap.eraseColor(Color.TRANSPARENT);
    	invalidate();
    }
    public void OnMenuSelected(int id){
    }
    /**
     * Writes the bitmap as a JPEG into a "calligraphy" folder under external storage, creating the
     * folder if it is missing. An IOException goes to the caller, and the finally block closes the
     * stream whether or not writing succeeded.
     */
    public void saveBitmapToFile(Bitmap bitmap, String _file) throws IOException 
    {  
            BufferedOutputStream os = null;  
            String local_dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/calligraphy/";  
            try {  
                    // 文件夹路径  
                    File file_dir = new File(local_dir);  
                    if (!file_dir.exists()) {  
                            file_dir.mkdirs();  
                    }  
                    String local_file = file_dir.getAbsolutePath() + "/" + _file;  
                    File f = new File(local_file);  
                    if (!f.createNewFile()) {  
                    }  
                    os = new BufferedOutputStream(new FileOutputStream(f));  
                    // A false return from compress is turned into an IOException so that
                    // SaveViewBitmap shows its failure dialog.
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)) {  
                            throw new IOException("JPEG not written: " + local_file);  
                    }  
            } finally {  
                    if (os != null) {  
                            os.close();  
                    }  
            }  
    } 
    
    /**
     * Renders the point drawable once into a mPointSize-square bitmap, which drawSegment then
     * reuses as the brush stamp.
     */
    private void loadBitmap() {
        final Resources res = getContext().getResources();
        final Bitmap bitmap = Bitmap.createBitmap(mPointSize,mPointSize, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        Drawable drawable = res.getDrawable(R.drawable.point);
        drawable.setBounds(0, 0, mPointSize, mPointSize);
        drawable.draw(canvas);
        mPointBitmap = bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each size change allocates a new transparent bitmap, and strokes already drawn are not
        // copied into it.
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The grey fill goes first because mBitmap is mostly transparent.
        canvas.drawColor(0xFFEEEEEE);
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
    }
    
    private void touch_start(float x, float y) {
    	beginStroke();
    }
    private void touch_move(float x, float y) {
    	addStroke(x,y);
    }
    private void touch_up() {
    	
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // A stroke starts on DOWN without adding a point, so the first point arrives with the
        // first MOVE. UP does nothing beyond redrawing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	touch_start(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
            	touch_move(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            	touch_up();
                invalidate();
                break;
        }
        // Returning true keeps this view receiving the MOVE and UP events that follow a DOWN.
        return true;
    }
    
    /**
     * Plain Euclidean distance. For example, (0,0) to (3,4) gives 5.
     */
    public float getDistance(final XPointF pt1, final XPointF pt2)
    {
    	float ret = 0;
    	ret = (pt2.x - pt1.x)*(pt2.x - pt1.x) + (pt2.y - pt1.y)*(pt2.y - pt1.y);
    	if(ret!=0)ret = (float)Math.sqrt(ret);
    	return ret;
    }
    
    /**
     * Linear interpolation, where moveLen 0 gives pt_s, 1 gives pt_e and 0.5 gives the midpoint.
     * Values above 1 extrapolate beyond pt_e. Only x and y are set, and t stays 0.
     */
    public XPointF getInterpolatedPos(final XPointF pt_s,final XPointF pt_e,float moveLen)
    {
    	XPointF ret = new XPointF(0);
    	
    	ret.x = pt_s.x + (pt_e.x - pt_s.x) * moveLen;
    	ret.y = pt_s.y + (pt_e.y - pt_s.y) * moveLen;
    	return ret;
    }
    
    /**
     * A straight line with value b at t = 0 and slope c/d, used by drawStroke to map speed to
     * size.
     */
    public float curve(float t,float b,float c,float d)
    {
    	return c*t/d + b;
    }
    
    public float max(float a,float b)
    {
    	return ((a>b)?a:b);
    }
    
    public float min(float a,float b)
    {
    	return ((a<b)?a:b);
    }
    /**
     * Stroke state carried from one drawStroke call to the next and reset by beginStroke.
     */
    float mPreviousBrushSize; 
    float mPreviousVelocity;
    float mPreviousDistance;
    float mVelocityPressureCoff;
    float mAccelerate;
    
    /**
     * Resets the per-stroke state, including the -1 sentinel in mPrePt that makes drawStroke treat
     * the next point as the stroke's first.
     */
    private void beginStroke()
    {
    	 mPointList.clear();
    	 mPrePt.Reset();
    	 mExpectedNextPt.Reset();
    	 mPreviousBrushSize = 0;
    	 mPreviousVelocity = 0;
    	 mPreviousDistance = 0;
    	 mAccelerate = 0;

    	 // A larger coefficient flattens the curve, so the brush thins more slowly with speed. For
    	 // max 20 and min 8, the size is 20 - 28v/80 and reaches the minimum of 8 at about v = 34.
    	 mVelocityPressureCoff = 60;
    	 if(mBrush_max_size<=20.f)
    	 {
    		 mVelocityPressureCoff = 80;
    	 }else if(mBrush_max_size <= 40.f)
    	 {
    		 mVelocityPressureCoff = 72;
    	 }else
    	 {
    		 mVelocityPressureCoff = 68;
    	 }
    }
    private void addStroke(float x, float y)
    {
    	XPointF pt = new XPointF();
    	pt.x = x;
    	pt.y = y;
    	pt.t = mDate.getTime();
    	mPointList.add(pt);
    	
    	drawStroke();
    }
    
    /**
     * Averages the last min(mBuffSize, size) points. With 6 points it averages the last 4, with 2
     * points it averages both, and with an empty list it returns all zeros.
     */
    private XPointF getCurrentPt()
    {
    	XPointF pt = new XPointF(0);
    	
    	
    	int iWeightedSize = mBuffSize;
    	 int ltLen = mPointList.size();
    	 if(iWeightedSize >= ltLen)
    	 {
    	 	iWeightedSize = ltLen;
    	 }
    	 
		 if(0 != iWeightedSize)
		 {
			 int icount = mPointList.size();
		 
			 pt.t = 0;
			 pt.y = 0;
			 pt.x = 0;
		 
			 for(int i = 0;i < iWeightedSize;i++)
			 {
				 icount --;
				 XPointF p = (XPointF) mPointList.get(icount);
				 pt.x += p.x;
				 pt.y += p.y;
				 pt.t += p.t;
			 }
		 
			 pt.x =  pt.x/iWeightedSize;
			 pt.y = pt.y/iWeightedSize;
			 pt.t = pt.t/iWeightedSize;
		 }
    	return pt;
    }
    
    private void drawStroke()
    {
    	 XPointF pt = getCurrentPt();
    	 if(pt.t<0) return;
    	 // On the first point of a stroke the previous point becomes the point itself, so dis is 0
    	 // and drawSegment stamps only once at t = 0.
    	 if(mPrePt.t<0)mPrePt = pt;
    	 
    	 float t = pt.t - mPrePt.t;
    	 float dis = getDistance(pt,mPrePt);
    	 
    	 // Clamping to at least 1 avoids dividing by zero when two points share a timestamp, so
    	 // velocity is then simply the distance.
    	 t = max(1.0f,t);
    	 
    	 float velocity = dis/t;
    	 float acce = 0;
    	 
    	 if(mPreviousVelocity!=0)
    		 acce = velocity / mPreviousVelocity;
		 // The size is max - (max + min) * velocity / coefficient. With max 40, min 8 and
		 // coefficient 72, velocity 0 gives 40, 36 gives 16, and anything at 48 or faster is
		 // clamped to 8 on the next line.
		 float valw = curve(velocity,mBrush_max_size,-mBrush_max_size-mBrush_min_size,mVelocityPressureCoff);
		 float brush_size = max(mBrush_min_size,valw);
		 drawSegment(mPrePt,pt,brush_size,dis,velocity);

		 mAccelerate = acce;
		 mExpectedNextPt = getInterpolatedPos(mPrePt, pt, mAccelerate + 1.0f);
		 // The averaged point and its size become the start of the next segment, so successive
		 // segments join and their widths blend.
		 mPrePt = pt;
		 mPreviousBrushSize = brush_size;
		 mPreviousVelocity = velocity;
		 mPreviousDistance = dis;
    	 IsSaved = false;
    }
    /**
     * Walks from start_pt to end_pt in steps of 1/distance, which is about one stamp position per
     * pixel. Along the way the stamp width grows or shrinks linearly from mPreviousBrushSize to
     * brush_size.
     */
    private void drawSegment(XPointF start_pt,XPointF end_pt,float brush_size,float distance,float velocity)
    {
    	float delta = brush_size - mPreviousBrushSize;
    	float t = 0;
    	Rect rect = new Rect();
    	RectF rect_p = new RectF();
    	rect.left = 0;
    	rect.top = 0;
    	rect.right = mPointSize;
    	rect.bottom = mPointSize;
    	// If distance is 0, t becomes infinite after the first pass and the loop ends. A 10-pixel
    	// segment gives positions near t = 0, 0.1, … 0.9.
    	while(t < 1.0f)
    	{
    		float r_cur = mPreviousBrushSize + delta*t;
    		
    		XPointF pt = getInterpolatedPos(start_pt, end_pt, t);
            
    		float rand_val = (float)RAND_MAX + 1;
    		rand_val = (float)Math.random();
    		// stamp the brush at roughly 70% of the interpolated positions
    		if(rand_val>0.3)
            {
            		rand_val = (float)Math.random();
            		// The offset lies between -1.2 and 1.2 pixels and is added to both x and y, so
            		// the stamp is nudged along the diagonal.
            		float pos_r = (rand_val>0.5f?1.2f : -1.2f);
            		rand_val = (float)Math.random();
            		pos_r *= rand_val;
            		float left = pt.x - r_cur/2 + pos_r;
            		float top = pt.y - r_cur/2 + pos_r;
            		rect_p.left = left;
            		rect_p.top = top;
            		rect_p.right = left + r_cur;
            		rect_p.bottom = top + r_cur;
            		// The same rectangle is drawn 15 times, which builds up coverage wherever the
            		// brush bitmap has partial alpha.
            		int n = 15;
            		while(n>0)
            		{
                        mCanvas.drawBitmap(mPointBitmap, rect, rect_p, mPaint);
            			n--;
            		}
    		}
    		
    		t+=1.0f/distance;
    	}
    }
    /**
     * x, y and t of -1 mark an unset point, and drawStroke checks this through t < 0. The
     * one-argument constructor fills all three fields with a single value.
     */
    public class XPointF{
    	float t;
    	float y;
    	float x;
    	public XPointF(){
    		t = -1; y = -1; x = -1;
    	}
    	public void Reset(){
    		t = -1; y = -1; x = -1;
    	}
    	public XPointF(float v){
    		t = v; y = v;x=v;
    	}
    }  
}
