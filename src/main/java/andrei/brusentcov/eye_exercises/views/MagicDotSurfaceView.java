/*
 * Runs a timed eye exercise in which a randomly blinking eye icon moves along a path with the
 * remaining time drawn beside it. A drawing thread, started when the surface is created, redraws
 * about 30 times a second. A Handler on the constructing thread ticks the countdown once a second.
 * Once half the time has passed, the view pauses and asks the host through the callbacks object to
 * rotate the screen; onConfigurationChanged resumes it when the expected orientation arrives.
 * setCallbacksAndData must be called within a second of construction, because the first tick
 * already reads callbacksAndData.
 */
package andrei.brusentcov.eye_exercises.views;

import andrei.brusentcov.eye_exercises.R;
import andrei.brusentcov.eye_exercises.logic.Helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

public class MagicDotSurfaceView extends SurfaceView {

    Paint whitePaint;

    MagicDotCallbacksAndData callbacksAndData;

    /**
     * Bound to the constructing thread's looper, so every countdown tick runs on that thread.
     */
    Handler h = new Handler();

    Bitmap opened, closed;

    /**
     * Times of the last switch to the closed and to the open eye; whichever is later tells the
     * current state.
     */
    long lastBlink, lastNoBlink;
    /**
     * Durations in milliseconds: closed for 100 to 399, open for 3000 to 5999.
     */
    int blinkInterval, noBlinkInterval;

    DisplayMetrics dm;

    /**
     * Frame counter that drives the dot's path; only frames that are drawn advance it.
     */
    int num;
    int iconHeight;

    boolean isVertical = false;
    boolean isPaused = false;
    boolean isFinished;

    Random rnd = new Random();

    /**
     * Remaining seconds; the 1000 is replaced by the callbacks' Time in setCallbacksAndData.
     */
    int time = 1000;
    int initialOrientation = -1;
    int currentOrientation = -1;

    public DrawingTh thread;

    public class DrawingTh extends Thread {

        boolean isRunning;
        /**
         * Target frame length in milliseconds, about 1000 / 30.
         */
        final long FPS_30 = 33;

        public DrawingTh() {
            this.setPriority(Thread.MAX_PRIORITY);
        }

        public void setRunning(boolean isRunning) {
            this.isRunning = isRunning;
        }

        @Override
        public void run() {

            long timeBeginning = 0;
            long time = 0;
            while (isRunning) {


                // While paused, the loop checks every 300 ms instead of drawing.
                while (isPaused && isRunning) {
                    try {
                        sleep(300);
                    } catch (Throwable ignored) {
                    }
                }

                timeBeginning = System.currentTimeMillis();
                Canvas canvas = null;
                SurfaceHolder holder = getHolder();

                try {
                    // lockCanvas can return null; MyDraw then returns at once and the unlock is
                    // skipped.
                    canvas = getHolder().lockCanvas(null);
                    synchronized (holder) {
                        MyDraw(canvas);
                    }
                } finally {
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }

                time = System.currentTimeMillis() - timeBeginning;

                // Example: a 10 ms frame sleeps 23 ms, while a frame of 33 ms or more does not
                // sleep.
                final long sleep = FPS_30 - time;

                if (sleep > 0) {
                    try {
                        sleep(sleep);
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
    }

    /**
     * Picks the target orientation: the initial one while time is above half of Time, the opposite
     * one after that. Example: with Time 60 and a portrait start, the target is portrait at 31 and
     * landscape at 30. The method returns true until the device reports landscape. It also sets
     * isVertical for the second half, so the path follows the new orientation.
     */
    public boolean IsRotationRequired() {
        final boolean isRotationMidway =
                time <= callbacksAndData.Time / 2;

        int resultOrientation = initialOrientation;
        if (isRotationMidway) {
            resultOrientation =
                    initialOrientation == Configuration.ORIENTATION_PORTRAIT
                            ? Configuration.ORIENTATION_LANDSCAPE
                            : Configuration.ORIENTATION_PORTRAIT;
        }

        final boolean isRotationRequired = currentOrientation != resultOrientation;

        if (isRotationMidway) {
            isVertical = initialOrientation != Configuration.ORIENTATION_PORTRAIT;
        }

        return isRotationRequired;
    }

    public MagicDotSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MagicDotSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MagicDotSurfaceView(Context context) {
        super(context);
        init();
    }

    void init() {
        Resources resources = getResources();

        // Both start equal, so no rotation is needed in the first half.
        currentOrientation = initialOrientation = resources.getConfiguration().orientation;
        isVertical = initialOrientation == Configuration.ORIENTATION_PORTRAIT;

        opened = BitmapFactory.decodeResource(resources, R.drawable.ic_magic_opened_eye);
        closed = BitmapFactory.decodeResource(resources, R.drawable.ic_magic_closed_eye);
        iconHeight = opened.getHeight();

        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);

        dm = resources.getDisplayMetrics();

        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // A thread cannot be restarted, so each new surface gets a fresh one.
                thread = new DrawingTh();
                thread.setRunning(true);
                thread.start();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                boolean retry = true;
                // Stops the loop and waits for the thread to end, so no frame locks the canvas
                // after the surface is gone; join is retried if interrupted.
                thread.setRunning(false);
                while (retry) {
                    try {
                        thread.join();
                        retry = false;
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        });

        // The countdown starts at construction, whether or not a surface exists yet.
        countdown();
    }

    public void setCallbacksAndData(MagicDotCallbacksAndData callbacksAndData) {
        this.callbacksAndData = callbacksAndData;
        time = callbacksAndData.Time;
    }

    /**
     * Breaks the tick chain by removing the pending tick; DrawDot then draws nothing and the
     * drawing loop idles.
     */
    public void Pause() {
        h.removeCallbacksAndMessages(null);
        isPaused = true;
    }

    public void Resume() {
        // Returning early when not paused stops repeated calls from starting a second tick chain.
        if (!isPaused) {
            return;
        }

        h.removeCallbacksAndMessages(null);
        countdown();
        isPaused = false;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        currentOrientation = newConfig.orientation;
        // The countdown restarts only once the device is in the expected orientation; otherwise
        // the view stays paused.
        if (!IsRotationRequired()) {
            callbacksAndData.onRotationComplete();
            Resume();
        }
    }

    /**
     * Each tick posts the next one 1000 ms later. At zero it calls onFinish and ends the chain.
     * When a rotation is needed, it passes true for landscape, because IsRotationRequired has just
     * set isVertical for the second half, then pauses.
     */
    void countdown() {
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (time == 0) {
                    MagicDotSurfaceView.this.callbacksAndData.onFinish();
                    isFinished = true;
                    return;
                }

                if (IsRotationRequired()) {
                    MagicDotSurfaceView.this.callbacksAndData.onRotationRequired(!isVertical);
                    Pause();
                    return;
                }
                if (!isPaused) {
                    time--;
                }

                countdown();
            }
        }, 1000);
    }

    public void MyDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }

        canvas.save();
        // Filling the background wipes the previous frame.
        canvas.drawColor(0xFF35414C);

        DrawDot(canvas);

        canvas.restore();
    }

    /**
     * First call opens the eye for 3000 to 5999 ms. While lastNoBlink is the newer time the eye
     * stays open until that interval passes, then closes for 100 to 399 ms, then reopens for a new
     * random interval.
     */
    Bitmap getCurrentBitmap() {
        final long currentTime = System.currentTimeMillis();
        if (lastNoBlink == 0) {
            noBlinkInterval = 3000 + rnd.nextInt(3000);
            lastNoBlink = currentTime;
            return opened;
        }

        if (lastNoBlink > lastBlink) {
            if (currentTime > lastNoBlink + noBlinkInterval) {
                lastBlink = currentTime;
                blinkInterval = 100 + rnd.nextInt(300);
                return closed;
            } else {
                return opened;
            }
        }


        if (currentTime > lastBlink + blinkInterval) {
            lastNoBlink = currentTime;
            noBlinkInterval = 3000 + rnd.nextInt(3000);
            return opened;
        } else {
            return closed;
        }
    }

    void DrawDot(Canvas canvas) {
        if (isPaused) {
            return;
        }

        int centerY = getHeight() / 2;
        int centerX = getWidth() / 2;

        // The phase repeats every 750 frames. The main sine has a period of 375 frames, about 12.5
        // s at 30 fps. The cosine wobble has a period of 75 frames and a fifth of the amplitude.
        double a = num % 750 * Math.PI;
        double sin = Math.sin(a / 187.5);
        double cos = Math.cos(a / 37.5) / 5.0;

        int x, y;
        // x and y are the bitmap's top-left corner. On the main axis, keeping iconHeight back from
        // half the size keeps the icon between iconHeight and the far edge minus iconHeight.
        if (isVertical) {
            x = (int) (centerX + cos * centerX);
            y = (int) (centerY + sin * (centerY - iconHeight));
        } else {
            x = (int) (centerX + sin * (centerX - iconHeight));
            y = (int) (centerY + cos * centerY);
        }

        canvas.drawBitmap(getCurrentBitmap(), x, y, whitePaint);


        // The timer text is half the icon height tall and drawn 5 px above the icon, starting at
        // its horizontal middle.
        whitePaint.setTextSize(iconHeight / 2);
        whitePaint.setFakeBoldText(true);

        String timeStr = Helper.getTimeString(time, false);
        canvas.drawText(timeStr, x + iconHeight / 2, y - 5, whitePaint);

        num++;
    }
}
