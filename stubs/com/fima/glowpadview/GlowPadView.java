/*
 * Stand-in for the GlowPadView widget (com.fima.glowpadview), whose library no registry serves.
 * Only what AlarmActivity calls: a handle in the middle of a ring; a touch on the handle grabs it,
 * dragging it out past the ring triggers target 0, letting go releases it.
 */
package com.fima.glowpadview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class GlowPadView extends View {

    public interface OnTriggerListener {
        void onGrabbed(View v, int handle);

        void onReleased(View v, int handle);

        void onTrigger(View v, int target);

        void onGrabbedStateChange(View v, int handle);

        void onFinishFinalAnimation();
    }

    static final int NO_HANDLE = 0;
    static final int CENTER_HANDLE = 1;

    OnTriggerListener listener;
    boolean showTargetsOnIdle;
    boolean grabbed;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GlowPadView(Context context) {
        super(context);
    }

    public GlowPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTriggerListener(OnTriggerListener listener) {
        this.listener = listener;
    }

    public void setShowTargetsOnIdle(boolean showTargetsOnIdle) {
        this.showTargetsOnIdle = showTargetsOnIdle;
        invalidate();
    }

    float ringRadius() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    float handleRadius() {
        return ringRadius() / 3f;
    }

    float distanceFromCenter(MotionEvent event) {
        return (float) Math.hypot(event.getX() - getWidth() / 2f, event.getY() - getHeight() / 2f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (distanceFromCenter(event) > handleRadius()) return false;
                setGrabbed(true);
                if (listener != null) listener.onGrabbed(this, CENTER_HANDLE);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (grabbed && distanceFromCenter(event) > ringRadius()) {
                    setGrabbed(false);
                    if (listener != null) {
                        listener.onTrigger(this, 0);
                        // This stub calls it at once after onTrigger, with no animation in
                        // between, whereas the library calls it when its final animation ends.
                        listener.onFinishFinalAnimation();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (grabbed) {
                    setGrabbed(false);
                    if (listener != null) listener.onReleased(this, CENTER_HANDLE);
                }
                return true;
        }
        return false;
    }

    void setGrabbed(boolean grabbed) {
        this.grabbed = grabbed;
        if (listener != null) listener.onGrabbedStateChange(this, grabbed ? CENTER_HANDLE : NO_HANDLE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f, y = getHeight() / 2f;
        if (showTargetsOnIdle || grabbed) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(Color.LTGRAY);
            canvas.drawCircle(x, y, ringRadius(), paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(grabbed ? Color.WHITE : Color.GRAY);
        canvas.drawCircle(x, y, handleRadius(), paint);
    }
}
