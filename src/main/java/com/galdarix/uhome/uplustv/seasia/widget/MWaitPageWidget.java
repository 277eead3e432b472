/*
 * Draws a spinning loading image on a transparent SurfaceView placed on top of the window. When
 * the surface is created, a DrawThread starts and, about every 20 ms, clears the canvas and draws
 * bg_loading centred in the view, turned 10 degrees further each frame. mSurfaceLock is held
 * around each frame and around the stop flag set in surfaceDestroyed, so no frame is drawn after
 * that callback returns.
 */
package com.galdarix.uhome.uplustv.seasia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galdarix.uhome.uplustv.seasia.R;

/**
 * 加载等待页面
 */

public class MWaitPageWidget extends SurfaceView implements SurfaceHolder.Callback {

    private DrawThread mThread;
    private Paint paint;
    private final Object mSurfaceLock = new Object();
    private Bitmap bitmap;
    private Context context;
    /**
     * Angle in degrees, written only by the draw thread.
     */
    private float degrees = 0;
    private Matrix matrix;
    private PaintFlagsDrawFilter pfd;

    public MWaitPageWidget(Context context) {
        super(context);
        init(context);
    }

    public MWaitPageWidget(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public MWaitPageWidget(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        getHolder().addCallback(this);
        paint = new Paint();
        paint.setAntiAlias(true);

        matrix = new Matrix();
        bitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.bg_loading)).getBitmap();
        pfd = new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);

        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Each created surface gets its own thread, since a Java thread that has ended cannot be
        // started again.
        mThread = new DrawThread(surfaceHolder);
        mThread.setRun(true);
        mThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Holding the lock makes this wait for any frame in progress to be posted; the thread then
        // sees the false flag before its next lockCanvas.
        synchronized (mSurfaceLock){
            mThread.setRun(false);
        }
    }

    private class DrawThread extends Thread{
        private SurfaceHolder mHolder;
        private boolean mIsRun = false;
        public DrawThread(SurfaceHolder mHolder) {
            super(MWaitPageWidget.class.getSimpleName());
            this.mHolder = mHolder;
        }

        @Override
        public void run() {
            while (true) {
                synchronized (mSurfaceLock) {
                    if (!mIsRun) {
                        return;
                    }
                    Canvas canvas = mHolder.lockCanvas();
                    // lockCanvas returns null when the surface is not ready; that frame is skipped
                    // and retried after the sleep.
                    if (canvas != null) {
                        doDraw(canvas);
                        mHolder.unlockCanvasAndPost(canvas);
                    }
                }
                try {
                    // Sleeping outside the lock keeps surfaceDestroyed from waiting on it; this
                    // gives roughly 50 frames a second, minus draw time.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void setRun(boolean isRun){
            mIsRun = isRun;
        }

        private void doDraw(Canvas canvas){
            try {
                // CLEAR wipes the previous frame to full transparency; without it, every rotation
                // step would stay visible.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                matrix.reset();
                // Rotates about the bitmap's own centre, then shifts it so that centre lands on
                // the view's centre. For example, a 100px bitmap in a 300px view is offset by
                // (300-100)/2 = 100.
                matrix.postRotate(degrees, bitmap.getWidth()/2, bitmap.getHeight()/2);
                matrix.postTranslate((MWaitPageWidget.this.getWidth()-bitmap.getWidth()) / 2, (MWaitPageWidget.this.getHeight()-bitmap.getHeight()) / 2);
                canvas.setDrawFilter(pfd);
                canvas.drawBitmap(bitmap, matrix, paint);
                // Angles run 0, 10, … 350, 360, then 0. Since 360 and 0 look the same, one turn
                // takes 37 frames.
                if (degrees >= 360) {
                    degrees = 0;
                } else {
                    degrees = degrees + 10;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
