/*
 * Captures one finger stroke at a time. Each touch-down clears the previous stroke, and each down,
 * move and up adds a pixel point to the list and a segment to the path that onDraw strokes in red.
 * When the finger lifts, the optional listener runs, and callers read the finished stroke through
 * getPoints.
 */
package com.app.rtt.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** A view over the map that records and draws the finger's path (pixel points) while it is enabled. */
public class CustomPaintingSurface extends View {
    /**
     * The live list handed out by getPoints, in view pixel coordinates; clear and each new
     * touch-down empty it.
     */
    private final List<PointF> points = new ArrayList<>();
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Runnable onUpListener;

    public CustomPaintingSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
    }

    /** Runs when the finger lifts after drawing. */
    public void setOnUpListener(Runnable onUpListener) {
        this.onUpListener = onUpListener;
    }

    public List<PointF> getPoints() {
        return points;
    }

    public void clear() {
        points.clear();
        path.reset();
        invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled leaves the touch for the views beneath.
        if (!isEnabled()) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clear();
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                break;
            default:
                // Other actions, such as cancel or extra pointers, are consumed without adding a
                // point.
                return true;
        }
        points.add(new PointF(x, y));
        invalidate();
        // Runs after the up point is added, so a plain tap gives a two-point stroke: down, then
        // up.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && onUpListener != null) onUpListener.run();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}
