/*
 * Builds the start screen from stored settings and hands the user's choices to the exercise
 * screen. onCreate wires the three selectors, the minutes bar and four buttons. onResume reloads
 * reminders, alarms and statistics and redraws their rows and chart. onPause passes the loaded
 * lists to AlarmService through its static fields and starts it. Starting a session counts a use
 * in GeneralInfo and launches the exercise activity for a result, whose returned action
 * onActivityResult then carries out.
 */
package andrei.brusentcov.eye_exercises;

import andrei.brusentcov.ExtendableActivity;
import andrei.brusentcov.eye_exercises.logic.C;
import andrei.brusentcov.eye_exercises.logic.ExerciseType;
import andrei.brusentcov.eye_exercises.logic.ExerciseTypeSelector;
import andrei.brusentcov.eye_exercises.logic.GeneralInfo;
import andrei.brusentcov.eye_exercises.logic.Helper;
import andrei.brusentcov.eye_exercises.logic.OneExerciseStateSelector;
import andrei.brusentcov.eye_exercises.logic.VisionStateSelector;
import andrei.brusentcov.eye_exercises.logic.ads.AdsProbability;
import andrei.brusentcov.eye_exercises.logic.alarms.Alarms;
import andrei.brusentcov.eye_exercises.logic.reminders.ReminderArrayAdapter;
import andrei.brusentcov.eye_exercises.logic.reminders.Reminders;
import andrei.brusentcov.eye_exercises.logic.service.AlarmService;
import andrei.brusentcov.eye_exercises.logic.statistics.Stats;
import andrei.brusentcov.eye_exercises.logic.statistics.StatsBarDataSet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;

/**
 * The start screen: session type, vision state, session length, single exercise, statistics,
 * reminders and alarms.
 */
public class MainActivity extends ExtendableActivity {

    /**
     * True while the main screen is resumed; reminders and alarms stay quiet then.
     */
    public static boolean IsActive;

    /**
     * Session type and single exercise are read only at start time through GetSelection; only the
     * vision selector reacts to a choice, by saving it at once.
     */
    ExerciseTypeSelector exerciseTypeSelector;
    VisionStateSelector visionStateSelector;
    OneExerciseStateSelector oneExerciseStateSelector;
    SeekBar seekBarMinutes;
    TextView txtMinutes;
    BarChart chartStats;
    /**
     * Loaded in every onResume and handed to AlarmService in onPause; null before the first
     * resume.
     */
    Reminders reminders;
    Alarms alarms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Loaded once here for the vision selector and the start-ad check; later writes load a
        // fresh copy rather than reuse this one.
        GeneralInfo generalInfo = GeneralInfo.Load(this);
        exerciseTypeSelector = new ExerciseTypeSelector(this, new ExerciseTypeSelector.OnSelectedListener() {
            @Override
            public void OnSelected(ExerciseType type) {
            }
        });
        visionStateSelector = new VisionStateSelector(this, new VisionStateSelector.OnSelectedListener() {
            @Override
            public void OnSelected(int selected) {
                // Loads afresh instead of using the onCreate copy, whose TimesUsed may be stale
                // after StartExercises saved an increment; saving the old copy could undo that
                // count.
                GeneralInfo.Load(MainActivity.this).SetVisionState(selected).Save(MainActivity.this);
            }
        }, generalInfo);
        oneExerciseStateSelector = new OneExerciseStateSelector(this);

        txtMinutes = (TextView) findViewById(R.id.txtMinutes);
        seekBarMinutes = (SeekBar) findViewById(R.id.seekBarMinutes);
        seekBarMinutes.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // GetMinutes reads the bar itself, so the label follows drags and programmatic
                // setProgress calls alike.
                txtMinutes.setText(getString(R.string.minutes, GetMinutes()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The listener fires only on change, so the label is set once here for the starting
        // progress.
        txtMinutes.setText(getString(R.string.minutes, GetMinutes()));
        chartStats = (BarChart) findViewById(R.id.chartStats);

        findViewById(R.id.btnStartExercises).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartExercises(false);
            }
        });
        findViewById(R.id.btnStartOneExercise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartExercises(true);
            }
        });
        findViewById(R.id.btnAddReminder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, NewReminderActivity.class));
            }
        });
        findViewById(R.id.btnAddAlarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, NewAlarmActivity.class));
            }
        });

        // Decided from the values loaded at create time; ShowInterstitial as shown does nothing,
        // so the check has an effect only when a subclass overrides it.
        if (new AdsProbability(generalInfo.WasRated, generalInfo.TimesUsed).CanShowInterstitialStartAdvert()) {
            ShowInterstitial();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IsActive = true;

        // Reloaded on every resume so rows added or edited in NewReminderActivity or
        // NewAlarmActivity appear on return.
        reminders = Reminders.Load(this);
        alarms = Alarms.Load(this);
        FillList((LinearLayout) findViewById(R.id.llReminders), new ReminderArrayAdapter<>(this, reminders), NewReminderActivity.class);
        FillList((LinearLayout) findViewById(R.id.llAlarms), new ReminderArrayAdapter<>(this, alarms), NewAlarmActivity.class);

        // Statistics are reloaded too, so a session finished since the last resume shows in the
        // chart.
        StatsBarDataSet dataSet = new StatsBarDataSet(Stats.Load(this), this);
        chartStats.setData(new BarData(dataSet.getLabels(), dataSet));
    }

    /**
     * Hands the lists, as switched here, to AlarmService, which schedules them with the weekly
     * reminder.
     */
    @Override
    protected void onPause() {
        super.onPause();
        IsActive = false;

        // The static fields are set before startService so the service finds the lists when it
        // handles the intent.
        AlarmService.reminders = reminders;
        AlarmService.alarms = alarms;
        Intent intent = new Intent(this, AlarmService.class);
        // AlarmService reads this flag; every pause sends it as true.
        intent.putExtra(C.IS_WEEKLY_SCHEDULED, true);
        startService(intent);
    }

    /**
     * One row an item, each opening the editor for its own ID (a ListView inside the scrolling
     * screen would show one row only).
     */
    void FillList(LinearLayout container, final ReminderArrayAdapter<?> adapter, final Class<?> editor) {
        // Cleared first because onResume calls this each time; without it the rows would pile up
        // on every return.
        container.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied into a final local per row so each click listener opens the item it was built
            // for, not whatever i holds later.
            final long id = adapter.getItemId(i);
            // Passing null asks the adapter for a new row; nothing here recycles views.
            View row = adapter.getView(i, null, container);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, editor);
                    intent.putExtra(C.REMINDER_AND_ALARM_ID_KEY, id);
                    startActivity(intent);
                }
            });
            container.addView(row);
        }
    }

    int GetMinutes() {
        // Progress is zero-based, so 0 means one minute; progress 4 gives 5 minutes.
        return seekBarMinutes.getProgress() + 1;
    }

    void StartExercises(boolean isOneExercise) {
        // Counted and saved before the launch, so the use is stored even if the session is
        // abandoned.
        GeneralInfo.Load(this).IncTimesUsed().Save(this);

        // The exercise class comes from BaseApp, so each application class can supply its own
        // exercise screen.
        Intent intent = new Intent(this, BaseApp.get(this).GetExerciseActivity());
        // Sent in seconds: 5 minutes becomes 300.
        intent.putExtra(C.TIME_KEY, GetMinutes() * 60);
        // Only one of the two extras is sent: either a single exercise id or a session type.
        if (isOneExercise) {
            intent.putExtra(C.ONE_EXERCISE_ID, oneExerciseStateSelector.GetSelection());
        } else {
            intent.putExtra(C.EXERCISES_TYPE_KEY, exerciseTypeSelector.GetSelection());
        }
        // REQUEST_CODE serves both as the request code here and as the result code the exercise
        // screen returns, which onActivityResult checks.
        startActivityForResult(intent, ExerciseActivity.REQUEST_CODE);
    }

    /**
     * The exercise screen returns its REQUEST_CODE as the result code, with the action the user
     * chose on its finish screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, and a result without data, is ignored; the switch below reads its
        // action from data.
        if (resultCode != ExerciseActivity.REQUEST_CODE || data == null) return;

        GeneralInfo generalInfo = GeneralInfo.Load(this);
        switch (data.getIntExtra(C.RETURN_ACTION, -1)) {
            case GeneralInfo.ACTION_REMINDER:
                startActivity(new Intent(this, NewReminderActivity.class));
                break;
            case GeneralInfo.ACTION_ALARM:
                startActivity(new Intent(this, NewAlarmActivity.class));
                break;
            case GeneralInfo.ACTION_RATE:
                // Saved before the store opens, so later AdsProbability checks receive WasRated
                // set.
                generalInfo.SetWasRated().Save(this);
                Helper.OpenAppLink(this, getPackageName());
                break;
            case GeneralInfo.ACTION_SOCIAL:
                generalInfo.SetSocialWasClicked().Save(this);
                // A text/plain send, wrapped in a chooser titled with the social button's label,
                // shares element 1 of the array Helper.getAppLinks returns for this package.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, Helper.getAppLinks(getPackageName())[1]);
                startActivity(Intent.createChooser(share, getString(R.string.social_button)));
                break;
            case GeneralInfo.ACTION_EYE_EXAM:
                Helper.OpenAppLink(this, C.EYE_EXAM_ID);
                break;
            case GeneralInfo.ACTION_BACK:
                // Uses the GeneralInfo loaded above, after StartExercises saved its increment, so
                // the use counted for this session is included.
                if (new AdsProbability(generalInfo.WasRated, generalInfo.TimesUsed).CanShowInterstitialExitAdvert()) {
                    ShowInterstitial();
                }
                break;
        }
    }

    /**
     * The free edition shows an interstitial here; this one shows none.
     */
    protected void ShowInterstitial() {
    }
}
