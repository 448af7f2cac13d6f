/*
 * Draws a live 12-lead ECG on a SurfaceView: six rows in two columns over a black millimetre-style
 * grid, each row labelled and preceded by a rectangular calibration mark. Samples arrive through
 * the ECGdata_12_P.Receive callback and are pushed into a LeadManager, optionally also copied into
 * a static list. A background thread repeatedly has the LeadManager compute paths, then paints the
 * cached background bitmap and the paths. surfaceCreated builds everything on first use and only
 * restarts the thread afterwards; surfaceDestroyed and release stop the thread, and release also
 * drops the LeadManager so the next surfaceCreated rebuilds it. setDrawBitmap renders the same
 * picture off-screen and saves it as an image.
 */
package com.brivevia.devices.m8000S;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brivevia.devices.bt4.BleLog;
import com.brivevia.devices.m8000S.parsedata.ECGdata_12_P;

import java.util.ArrayList;
import java.util.List;

public class All12leadWaveSuface extends SurfaceView implements SurfaceHolder.Callback, ECGdata_12_P.Receive {
    private static final String TAG="All12leadWaveSuface";
    private Context mContext;
    private SurfaceHolder mHolder;
    /**
     * Both grid sizes are replaced in initParams from scale_x before anything is drawn.
     */
    private  int SMALL_GRID_PX =5;
    private  int LARGE_GRID_PX =25;

    private Paint mWavePaint;
    private Paint mFontPaint;
    private Bitmap mBGBitmap;
    /**
     * The largest area made of whole large squares that fits the view, centred; all lead
     * rectangles and labels are placed inside it.
     */
    private Rect mGridRect;
    /**
     * Width kept free at the left of each column for the lead name and calibration mark: two large
     * squares.
     */
    private int mFontWidth;
    private int mLeadHeight;
    private int mLeadWidth;
    private int mStandardLen;
    /**
     * Pixels per small square, also passed to LeadManager as pixels per millimetre. In initParams,
     * the view size cancels out, so it equals 1280 / WaveScreenAdaptation.getWithSize(); for
     * example, a return of 256 gives 5.
     */
    private float scale_x;
    /**
     * Each instance has its own drawing thread, and release() on that instance stops it.
     */
    private DrawWaveThread drawWaveThread;
    private float scale_y;
    public All12leadWaveSuface(Context context) {
        this(context, null);
    }
    public LeadManager leadManager;
    public All12leadWaveSuface(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mHolder = getHolder();
        mHolder.addCallback(this);

    }
    /**
     * Reused for every callback: filled, handed to LeadManager, then cleared.
     */
    private ECGWaveData mEcgWaveData=null;
    private final int LEAD_LINES = 6;
    /**
     * Indexes 0–5 label the left column and 6–11 the right column, matching the order in which
     * initParams adds lead rectangles; index 12 is the empty right label for a seventh row.
     */
    private String[] leadsName = new String[]{"I", "II", "III", "aVR", "aVL", "aVF", "V1", "V2", "V3", "V4", "V5", "V6", ""};
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        BleLog.e(TAG, String.format("surfaceCreated"));
        // On the first creation, the manager, data holder, receiver registration, layout and
        // thread are all set up. After surfaceDestroyed, the manager survives, so only a new
        // thread is started and the layout is kept from the first size.
        if(leadManager==null){
            leadManager = new LeadManager(mContext);
            mEcgWaveData=new ECGWaveData();

            // Registers this view on the shared ECGdata_12_P instance so receiveEcgData is called
            // with each sample set.
            ECGdata_12_P.getInstance().setReceive(this);
            initParams(getWidth(), getHeight());
            drawWaveThread=new DrawWaveThread();
            drawWaveThread.isRunning=true;
            drawWaveThread.start();
            // The Handler is bound to the calling thread's looper and draws one extra frame there
            // 50 ms later, besides the thread's loop.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawBg();
                }
            },50);
        }else if(drawWaveThread==null){
            drawWaveThread=new DrawWaveThread();
            drawWaveThread.isRunning=true;
            drawWaveThread.start();
        }
    }
    class DrawWaveThread extends Thread{
        /**
         * volatile so a false written from the UI thread is seen by the loop, which then finishes
         * its current frame and exits.
         */
        public volatile boolean isRunning=false;
        @Override
        public void run() {
            while (isRunning){
                drawWave();
            }
        }
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        BleLog.e(TAG, String.format("surfaceDestroyed"));
        if(drawWaveThread!=null){
            drawWaveThread.isRunning=false;
            // Nulling the field lets the next surfaceCreated start a fresh thread.
            drawWaveThread=null;
        }
    }

    /**
     * Runs once, with the size at surface creation; surfaceChanged does nothing, so later size
     * changes are not laid out again.
     */
    private void initParams(int width, int height) {
        mBGBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        scale_x = width / (WaveScreenAdaptation.getWithSize()*(width/1280f));// 1280 是参照的屏幕宽
        scale_y = height / (WaveScreenAdaptation.getHeiSize()*(height/800f));// 800是参照的屏幕的高

        SMALL_GRID_PX =(int)scale_x;
        LARGE_GRID_PX =SMALL_GRID_PX*5;

        // Example: a 1280×800 view with 25-px squares gives 51 columns and 32 rows, a 1275×800
        // grid, a 2-px horizontal margin and no vertical margin.
        int rows = height / LARGE_GRID_PX;
        int cols = width / LARGE_GRID_PX;
        int gridW = LARGE_GRID_PX * cols;
        int gridH = LARGE_GRID_PX * rows;
        int marginH = (width - gridW) / 2;
        int marginV = (height - gridH) / 2;
        mGridRect = new Rect(marginH, marginV, gridW + marginH, gridH + marginV);

        mFontWidth = LARGE_GRID_PX * 2;
        // Continuing the example, each row is 800/6 = 133 px high and each column 1275/2 = 637 px
        // wide.
        mLeadHeight = (mGridRect.bottom - mGridRect.top) / LEAD_LINES;
        mLeadWidth = (mGridRect.right - mGridRect.left) / 2;

        float density = getResources().getDisplayMetrics().density;
        // 50.0 / (1.0 / scale_x) is 50 × scale_x, rounded; with scale_x 5 it is 250. This value
        // goes only to setRangeLen and is overwritten two lines below.
        mStandardLen = (int) (50.0 / (1.0 / scale_x) + 0.5);

        leadManager.setRangeLen(mStandardLen);
        leadManager.setPxPerMm(scale_x);

        // From here on, mStandardLen is the height of the calibration mark in setBGBitmap; at
        // density 2 it is (int)(31.496 + 0.5) = 31.
        mStandardLen = (int) (density * 15.748032f + 0.5);

        //左边
        leadManager.addLead(new LeadManager.Lead(new Rect(mGridRect.left+mFontWidth, mGridRect.top,
                mGridRect.left+mLeadWidth, mGridRect.top + mLeadHeight)));
        leadManager.addLead(new LeadManager.Lead(new Rect(mGridRect.left+mFontWidth, mGridRect.top + mLeadHeight,
                mGridRect.left+mLeadWidth, mGridRect.top + mLeadHeight * 2)));
        leadManager.addLead(new LeadManager.Lead(new Rect(mGridRect.left+mFontWidth, mGridRect.top + mLeadHeight * 2,
                mGridRect.left+mLeadWidth, mGridRect.top + mLeadHeight * 3)));

        leadManager.addLead(new LeadManager.Lead(new Rect(mGridRect.left+mFontWidth, mGridRect.top + mLeadHeight * 3,
                mGridRect.left + mLeadWidth, mGridRect.top + mLeadHeight * 4)));
        leadManager.addLead(new LeadManager.Lead(new Rect(mGridRect.left+mFontWidth, mGridRect.top + mLeadHeight * 4,
                mGridRect.left + mLeadWidth, mGridRect.top + mLeadHeight * 5)));
        leadManager.addLead(new LeadManager.Lead(new Rect(mGridRect.left+mFontWidth, mGridRect.top + mLeadHeight * 5,
                mGridRect.left + mLeadWidth, mGridRect.top + mLeadHeight * 6)));

        //右边
        int surplus = mFontWidth;

        // Right-column rectangles start past the column split plus the same label margin and run
        // to the grid's right edge.
        leadManager.addLead(new LeadManager.Lead(new Rect(mGridRect.left + mLeadWidth+surplus, mGridRect.top,
                mGridRect.right, mGridRect.top + mLeadHeight)));
        leadManager.addLead(new LeadManager.Lead(new Rect(mGridRect.left + mLeadWidth+surplus, mGridRect.top + mLeadHeight,
                mGridRect.right, mGridRect.top + mLeadHeight * 2)));
        leadManager.addLead(new LeadManager.Lead(new Rect(mGridRect.left + mLeadWidth+surplus, mGridRect.top + mLeadHeight * 2,
                mGridRect.right, mGridRect.top + mLeadHeight * 3)));

        leadManager.addLead(new LeadManager.Lead(new Rect(mGridRect.left + mLeadWidth+surplus, mGridRect.top + mLeadHeight * 3,
                mGridRect.right, mGridRect.top + mLeadHeight * 4)));
        leadManager.addLead(new LeadManager.Lead(new Rect(mGridRect.left + mLeadWidth+surplus, mGridRect.top + mLeadHeight * 4,
                mGridRect.right, mGridRect.top + mLeadHeight * 5)));
        leadManager.addLead(new LeadManager.Lead(new Rect(mGridRect.left + mLeadWidth+surplus, mGridRect.top + mLeadHeight * 5,
                mGridRect.right, mGridRect.top + mLeadHeight * 6)));



        int leftX = mGridRect.left;
        int rightX =mGridRect.right;


        mFontPaint = new Paint();
        mFontPaint.setColor(Color.WHITE);
        mFontPaint.setAntiAlias(true);
        mFontPaint.setTextSize(15);
        mFontPaint.setTextAlign(Paint.Align.CENTER);

        mWavePaint = new Paint();
        PathEffect effects = new CornerPathEffect(5);
        mWavePaint.setPathEffect(effects);
        mWavePaint.setStyle(Paint.Style.STROKE);
        mWavePaint.setStrokeWidth(1);
        mWavePaint.setAntiAlias(true);
        mWavePaint.setColor(Color.GREEN);

        setBGBitmap();
    }

    private void setBGBitmap() {
        Paint gridPaint = new Paint();
        Paint lightGridPaint = new Paint();
        // Drawn once into mBGBitmap, so each frame only blits it instead of redrawing hundreds of
        // lines.
        Canvas canvas = new Canvas();
        canvas.setBitmap(mBGBitmap);
        canvas.drawColor(Color.BLACK);

        gridPaint.setColor(Color.rgb(27, 27, 27));
        lightGridPaint.setColor(Color.rgb(45, 45, 45));

        for (int x=mGridRect.left; x<=mGridRect.right; x+= SMALL_GRID_PX){
            canvas.drawLine(x, mGridRect.top, x, mGridRect.bottom, gridPaint);
        }
        for (int y =mGridRect.top; y<=mGridRect.bottom; y+= SMALL_GRID_PX){
            canvas.drawLine(mGridRect.left, y, mGridRect.right, y, gridPaint);
        }

        // The brighter large-square lines are drawn after the fine ones so they stay visible where
        // the two coincide.
        for (int x=mGridRect.left; x<=mGridRect.right; x+= LARGE_GRID_PX){
            canvas.drawLine(x, mGridRect.top, x, mGridRect.bottom, lightGridPaint);
        }
        for (int y =mGridRect.top; y<=mGridRect.bottom; y+= LARGE_GRID_PX){
            canvas.drawLine(mGridRect.left, y, mGridRect.right, y, lightGridPaint);
        }

        Paint.FontMetrics fontMetrics = mFontPaint.getFontMetrics();
        int fontHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);

        lightGridPaint.setColor(Color.GREEN);
        // y is the middle of row i. The loop continues while y stays inside the grid, so a seventh
        // pass (i == 6) happens only when half a row fits below the sixth row; it then skips
        // calibration marks and draws leadsName[6] and leadsName[12].
        for (int y=mGridRect.top+mLeadHeight/2, i=0; y<=mGridRect.bottom; y+= mLeadHeight, i++){
            if(i != LEAD_LINES){
                // The mark's base sits at y + mStandardLen/2 and its top at y − mStandardLen/2, so
                // it is centred on the row; the name is drawn 5 px above its top.
                setLeadStandard(canvas, lightGridPaint, mGridRect.left+mFontWidth/2, y+mStandardLen/2);
            }
            canvas.drawText(leadsName[i], mGridRect.left+mFontWidth/2,
                    y-mStandardLen/2-5, mFontPaint);
            if(i != LEAD_LINES){
                setLeadStandard(canvas, lightGridPaint, mGridRect.left+mLeadWidth+mFontWidth/2, y+mStandardLen/2);
            }
            canvas.drawText(leadsName[i + LEAD_LINES], mGridRect.left+mLeadWidth+mFontWidth/2,
                    y-mStandardLen/2-5, mFontPaint);
        }
    }

    /**
     * Draws five joined segments: a short base line, a rise of mStandardLen, a top of width
     * 2×temp, a fall, and another base line. temp comes from integer division; with mStandardLen
     * 31, standardLen is 24 and temp is 6, so the pulse is 12 px wide and the whole mark 24 px.
     */
    private void setLeadStandard(Canvas canvas, Paint paint, int startX, int startY){
        float[] pts = new float[20];
        int standardLen = mStandardLen * 4 / 5;
        float temp =standardLen / 4;
        pts[0] = startX-2*temp;
        pts[1] = startY;

        pts[2] = startX+-temp;
        pts[3] = startY;
        pts[4] = startX-temp;
        pts[5] = startY;
        pts[6] = startX-temp;
        pts[7] = startY-mStandardLen;
        pts[8] = startX-temp;
        pts[9] = startY-mStandardLen;

        pts[10] = startX+temp;
        pts[11] = startY-mStandardLen;
        pts[12] = startX+temp;
        pts[13] = startY-mStandardLen;
        pts[14] = startX+temp;
        pts[15] = startY;
        pts[16] = startX+temp;
        pts[17] = startY;
        pts[18] = startX+2*temp;
        pts[19] = startY;
        canvas.drawLines(pts, paint);
    }
    /**
     * The path is computed before the canvas is locked, keeping the locked period short;
     * lockCanvas returns null while the surface is unavailable, and then only the path step runs.
     * Canvases are posted only when locked, and exceptions are printed so the thread keeps
     * running.
     */
    private void drawBg() {
        Canvas canvas = null;
        try {
            leadManager.calcPath();
            canvas = mHolder.lockCanvas();
            if(canvas!=null){
                canvas.drawBitmap(mBGBitmap, 0, 0, null);
                leadManager.drawEcgPath(canvas, mWavePaint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null) {
                mHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    private void drawWave() {
        Canvas canvas = null;
        try {
            leadManager.calcPath();
            canvas = mHolder.lockCanvas();
            if(canvas!=null){
                canvas.drawBitmap(mBGBitmap, 0, 0, null);
                leadManager.drawEcgPath(canvas, mWavePaint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null) {
                mHolder.unlockCanvasAndPost(canvas);
            }
        }
    }
    private Bitmap surfaceViewToBitmap;
    public boolean isSetBitmap=false;
    //截屏操作
    public void setDrawBitmap( String  ECGName ,String  ECGFilePath){
        // The previous capture is recycled before a new one is created, so at most one capture
        // bitmap is held.
        if(surfaceViewToBitmap!=null){
            surfaceViewToBitmap.recycle();
            surfaceViewToBitmap=null;
        }
        // Rendered off-screen because a SurfaceView's visible content cannot be read back from the
        // view; without a background bitmap, the new ARGB bitmap stays transparent behind the
        // traces.
        surfaceViewToBitmap= Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(surfaceViewToBitmap);
        if(mBGBitmap!=null){
            bitmapCanvas.drawBitmap(mBGBitmap, 0, 0, null);
        }
        if(leadManager!=null){
            leadManager.drawEcgPath(bitmapCanvas, mWavePaint);
        }
        ImageOpration.saveImageToGallery(ECGName, surfaceViewToBitmap, ECGFilePath);
        isSetBitmap=true;
    }




    /**
     * Static, so captures from all instances go into one list; while mCollectData is true, each
     * callback appends one snapshot, and nothing here removes entries.
     */
    public static List<ECGWaveData> mData=new ArrayList<ECGWaveData>();
    public static boolean mCollectData=false;
    ECGWaveData mECGWaveData;
    @Override
    public void receiveEcgData(int lead1, int lead2, int v1, int v2, int v3, int v4, int v5, int v6, int Qrs, int heartRate) {
        // Eight inputs are stored; getEcgWave() then yields twelve values. Qrs and heartRate are
        // not used here.
        mEcgWaveData.setWaveI_II(lead1,lead2);
        mEcgWaveData.setWaveV1_V3(v1, v2, v3);
        mEcgWaveData.setWaveV4_V6(v4, v5, v6);

        if(mCollectData){
            // A new object per sample, because mEcgWaveData is cleared and reused right after.
            mECGWaveData=new ECGWaveData(
                    mEcgWaveData.getEcgWave()[0],
                    mEcgWaveData.getEcgWave()[1],
                    mEcgWaveData.getEcgWave()[2],
                    mEcgWaveData.getEcgWave()[3],
                    mEcgWaveData.getEcgWave()[4],
                    mEcgWaveData.getEcgWave()[5],

                    mEcgWaveData.getEcgWave()[6],
                    mEcgWaveData.getEcgWave()[7],
                    mEcgWaveData.getEcgWave()[8],
                    mEcgWaveData.getEcgWave()[9],
                    mEcgWaveData.getEcgWave()[10],
                    mEcgWaveData.getEcgWave()[11]

            );
            mData.add(mECGWaveData);
        }
        if(leadManager!=null){
            leadManager.addEcgData(mEcgWaveData);
            // Cleared only after LeadManager has taken the data, so the next callback starts
            // empty.
            mEcgWaveData.clearEcgWave();
        }
    }
    /**
     * Besides stopping the thread, this empties and drops the LeadManager, so a later
     * surfaceCreated goes through the full first-time setup again, including re-registering the
     * receiver.
     */
    public void release(){
        if(leadManager!=null){
            leadManager.clearEcgData();
            leadManager.clearLead();
            leadManager=null;
        }
        if(drawWaveThread!=null){
            drawWaveThread.isRunning=false;
            drawWaveThread=null;
        }
    }

}
