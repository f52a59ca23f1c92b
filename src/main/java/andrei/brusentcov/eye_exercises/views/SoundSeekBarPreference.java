/*
 * A settings preference that shows a seek bar for the alarm volume. init sets the widget layout
 * and reads the alarm stream's maximum and current volume from AudioManager, and Init(AlarmInfo)
 * can then replace the current value with a stored one. onBindView finds the SeekBar, moves it
 * under the title text, and applies the maximum, the progress and the listener. The listener
 * copies every progress change back into currentVolume, which getVolumeValue returns;
 * setVolumeValue also updates the bar when it is bound.
 */
package andrei.brusentcov.eye_exercises.views;

import andrei.brusentcov.eye_exercises.R;
import andrei.brusentcov.eye_exercises.logic.alarms.AlarmInfo;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

public class SoundSeekBarPreference extends Preference {

    SeekBar seekBar;
    int currentVolume ;
    int maxVolume;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SoundSeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public SoundSeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SoundSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SoundSeekBarPreference(Context context) {
        super(context);
        init(context);
    }

    /**
     * A stored volume of 0 is treated as unset, so the bar starts full; for example, with a max of
     * 7 and a stored 0, currentVolume becomes 7.
     */
    public void Init(AlarmInfo alarm){
        if (alarm.SoundVolume == 0){
            currentVolume = maxVolume;
        } else {
            currentVolume = alarm.SoundVolume;
        }

    }



    void setVolumeValue(int value){
        // Values above maxVolume are ignored and the old value stays; values below zero are not
        // checked here.
        if (value <= maxVolume){
            currentVolume = value;
            // seekBar stays null until onBindView has run, but the value is kept and applied there
            // at bind time.
            if (seekBar != null) {
                seekBar.setProgress(currentVolume);
            }
        }
    }
    int getVolumeValue(){
        return currentVolume;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        seekBar = (SeekBar) view.findViewById(R.id.seekBarPreference);

        // Set default presentation
        try {
        // Move the SeekBar under the TextView
            LinearLayout layout = (LinearLayout) view;
            // The view is cast to a LinearLayout, and the code expects the seek bar container's
            // parent to hold the title RelativeLayout at child index 1. Any cast or lookup failure
            // is swallowed, and the bar keeps its default side-by-side layout.
            layout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout oldContainer = (LinearLayout) seekBar.getParent();

            oldContainer.setPadding(0, 0, 0, 0);
            oldContainer.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;

            RelativeLayout textContainer = (RelativeLayout) ((LinearLayout) oldContainer.getParent()).getChildAt(1);
            // Only the bottom padding of the text block is cleared, so the bar sits directly under
            // the text.
            textContainer.setPadding(textContainer.getPaddingLeft(), textContainer.getPaddingTop(), textContainer.getPaddingRight(), 0);
        } catch (Throwable e) {
        }
        // The max is set before the progress because SeekBar clamps progress to its current max.
        seekBar.setMax(maxVolume);
        seekBar.setProgress(currentVolume);
        seekBar.setOnSeekBarChangeListener(listener);
    }

    SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            // Every change is copied into currentVolume, whether it comes from a touch or from
            // setProgress; the parameter seekBar is the bar that fired, not the field.
            currentVolume = progress;
            seekBar.setProgress(currentVolume);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    void init(Context context){
        // This layout must contain a SeekBar with id seekBarPreference, which onBindView looks up
        // and casts.
        setWidgetLayoutResource(R.layout.preference_seek_bar);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
         maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
         currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        // A muted alarm stream (volume 0) starts the bar at maximum, the same rule Init applies.
        if (currentVolume == 0){
            currentVolume = maxVolume;
        }
    }
}
