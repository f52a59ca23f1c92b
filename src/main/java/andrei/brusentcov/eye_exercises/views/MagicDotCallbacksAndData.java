/*
 * Carries the exercise length, counted down once a second by the surface view, and the callbacks
 * it fires when time runs out or the screen must turn.
 */
package andrei.brusentcov.eye_exercises.views;

public abstract class MagicDotCallbacksAndData {

    public final int Time;

    public MagicDotCallbacksAndData(int time){
        Time = time;
    }

    public abstract void onFinish();
    public abstract void onRotationComplete();
    public abstract void onRotationRequired(boolean isToLandscape);
}
