/*
 * Rounds the corners of a frame layout by drawing its children into an offscreen layer and then
 * erasing a quarter-round wedge at each corner whose radius is positive. Radii come only from XML
 * attributes read in the constructor, so a view built without attributes keeps square corners.
 * dispatchDraw runs the whole sequence: save a layer, let the children draw, cut out the corners,
 * then restore so the layer is blended onto the real canvas.
 */
package com.galdarix.uhome.uplustv.seasia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.galdarix.uhome.uplustv.seasia.R;

/**
 * @functional 圆角帧布局-不支持轮廓描边
 * @attr <p/>
 * 1、radius：四角同一个弧度
 * 2、topLeftRadius：左上角
 * 3、topRightRadius：右上角
 * 4、bottomLeftRadius：左下角
 * 5、bottomRightRadius：右下角
 */
public class RoundAngleFrameLayout extends FrameLayout {

    /**
     * Corner radii in pixels; 0 leaves that corner square.
     */
    private float topLeftRadius;
    private float topRightRadius;
    private float bottomLeftRadius;
    private float bottomRightRadius;

    /**
     * Paints the corner wedges; its DST_OUT mode removes the layer's pixels under the painted
     * shape.
     */
    private Paint roundPaint;
    /**
     * Has no transfer mode, so the saved layer is blended back with default blending.
     */
    private Paint imagePaint;

    public RoundAngleFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public RoundAngleFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundAngleFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Draws this view in software, so the layer and the DST_OUT erasing happen on a bitmap.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleFrameLayout);
            // The shared radius is the default for each corner; e.g. radius=8dp with
            // topLeftRadius=0dp rounds three corners by 8dp and leaves the top-left square.
            float rad = a.getDimension(R.styleable.RoundAngleFrameLayout_radius, 0);
            topLeftRadius     = a.getDimension(R.styleable.RoundAngleFrameLayout_topLeftRadius,     rad);
            topRightRadius    = a.getDimension(R.styleable.RoundAngleFrameLayout_topRightRadius,    rad);
            bottomLeftRadius  = a.getDimension(R.styleable.RoundAngleFrameLayout_bottomLeftRadius,  rad);
            bottomRightRadius = a.getDimension(R.styleable.RoundAngleFrameLayout_bottomRightRadius, rad);
            a.recycle();
        }

        roundPaint = new Paint();
        roundPaint.setColor(0xFFFFFFFF);
        roundPaint.setAntiAlias(true);
        roundPaint.setStyle(Paint.Style.FILL);
        // With DST_OUT only the paint's alpha counts, so the opaque colour erases the wedge fully;
        // anti-aliasing softens the arc edge.
        roundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        imagePaint = new Paint();
        imagePaint.setXfermode(null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw into this separate layer so that the erasing removes only this view's
        // pixels, not what the parent drew beneath.
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()),  /* sx, sy, ex, ey */
                         imagePaint, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                                 Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        super.dispatchDraw(canvas);
        // Corners are erased after super.dispatchDraw so they cut through everything the children
        // painted.
        drawTopLeft(canvas);
        drawTopRight(canvas);
        drawBottomLeft(canvas);
        drawBottomRight(canvas);
        canvas.restore();
    }



    /**
     * With r=10 the path goes (0,10) to (0,0) to (10,0); arcTo on the oval (0,0,20,20) starts at
     * its top point (10,0) and sweeps -90 degrees to its left point (0,10), so closing gives the
     * wedge to erase.
     */
    private void drawTopLeft(Canvas canvas)
    {
        if(topLeftRadius > 0) {
            Path path = new Path();
            path.moveTo(0, topLeftRadius);
            path.lineTo(0, 0);
            path.lineTo(topLeftRadius, 0);
            path.arcTo(new RectF(0, 0, topLeftRadius * 2, topLeftRadius * 2), -90, -90);
            path.close();
            canvas.drawPath(path, roundPaint);
        }
    }



    private void drawTopRight(Canvas canvas)
    {
        if(topRightRadius > 0) {
            int width = getWidth();
            Path path = new Path();
            path.moveTo(width - topRightRadius, 0);
            path.lineTo(width, 0);
            path.lineTo(width, topRightRadius);
            // The arc starts at the oval's right point (width, r), where the path already is, and
            // sweeps anticlockwise to its top point (width - r, 0).
            path.arcTo(new RectF(width - topRightRadius * 2, 0, width, topRightRadius * 2), 0, -90);
            path.close();
            canvas.drawPath(path, roundPaint);
        }
    }



    private void drawBottomLeft(Canvas canvas)
    {
        if(bottomLeftRadius > 0) {
            int height = getHeight();
            Path path = new Path();
            path.moveTo(0, height - bottomLeftRadius);
            path.lineTo(0, height);
            path.lineTo(bottomLeftRadius, height);
            // The arc starts at the oval's bottom point (r, height) and sweeps clockwise to its
            // left point (0, height - r).
            path.arcTo(new RectF(0, height - bottomLeftRadius * 2, bottomLeftRadius * 2, height), 90, 90);
            path.close();
            canvas.drawPath(path, roundPaint);
        }
    }



    private void drawBottomRight(Canvas canvas)
    {
        if(bottomRightRadius > 0) {
            int height = getHeight();
            int width = getWidth();
            Path path = new Path();
            path.moveTo(width - bottomRightRadius, height);
            path.lineTo(width, height);
            path.lineTo(width, height - bottomRightRadius);
            // The arc starts at the right point (width, height - r) and sweeps clockwise to the
            // bottom point (width - r, height), closing the wedge.
            path.arcTo(new RectF(width - bottomRightRadius * 2, height - bottomRightRadius * 2, width, height), 0, 90);
            path.close();
            canvas.drawPath(path, roundPaint);
        }
    }
}
