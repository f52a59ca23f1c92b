/*
 * Runs a guided eye-exercise session as one activity. onCreate reads the total time and either a
 * session type or a single exercise id from the launching intent, then splits that time among an
 * ordered list of exercises. From there the screens alternate: Next shows the name screen for the
 * coming entry, the Start button runs it, and each exercise calls Next again when it ends. Every
 * timer (countdowns, blink cycles, movement steps, sound cues) is posted to the one Handler h, so
 * pausing, skipping, going back and stopping all cancel whatever runs with
 * removeCallbacksAndMessages(null), and posted runnables check isFinished before touching views.
 * currentExercise, isInExercise and exerciseStartTime let Next describe the upcoming entry and add
 * the seconds spent on the previous one to Stats, while the finish screen hands the chosen action
 * back through setResult.
 */
package andrei.brusentcov.eye_exercises;

import andrei.brusentcov.ExtendableActivity;
import andrei.brusentcov.eye_exercises.logic.C;
import andrei.brusentcov.eye_exercises.logic.Exercise;
import andrei.brusentcov.eye_exercises.logic.ExerciseType;
import andrei.brusentcov.eye_exercises.logic.GeneralInfo;
import andrei.brusentcov.eye_exercises.logic.Helper;
import andrei.brusentcov.eye_exercises.logic.MovementsFSM;
import andrei.brusentcov.eye_exercises.logic.MySoundPoolWrap;
import andrei.brusentcov.eye_exercises.logic.statistics.Stats;
import andrei.brusentcov.eye_exercises.views.MagicDotCallbacksAndData;
import andrei.brusentcov.eye_exercises.views.MagicDotSurfaceView;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class ExerciseActivity extends ExtendableActivity {
    /**
     * Passed as the result code to setResult by every finish-screen button, with the chosen action
     * stored under C.RETURN_ACTION.
     */
    public final static int REQUEST_CODE = 2271;
    /**
     * Child indexes of viewAnimator used with setDisplayedChild; MOVEMENTS, FAR_AWAY and MAGIC_DOT
     * are also the values CalculateOneExercise compares oneExerciseID with.
     */
    public final static int RELAX = 0, MAGIC_DOT = 1, BLINKING = 2, FAR_AWAY = 3, MOVEMENTS = 4, FINISH = 5, NAME = 6;
    /**
     * Milliseconds per second: each countdown tick waits this long, and millisecond values from
     * the clock and from fsm are divided by it to get seconds.
     */
    static final int ONE_SECOND = 1000;
    /**
     * Slow blinking keeps the eye open for BLINKING_LONG_DELAY (1000 ms) and closed for 2000 ms,
     * so one cycle of blinkCycle lasts 3000 ms.
     */
    static final int BLINKING_LONG_DURATION = 2 * ONE_SECOND;
    static final int BLINKING_LONG_DELAY = ONE_SECOND;
    /**
     * Fast blinking keeps the eye open 200 ms and closed 100 ms, so a cycle is 300 ms and the
     * 7-second fast exercise shows about 23 blinks.
     */
    static final int BLINKING_FAST_DURATION = 100;
    static final int BLINKING_FAST_DELAY = 200;
    /**
     * Loaded from integer resources in initResources and used as postDelayed delays, so they are
     * milliseconds.
     */
    int blinkDuration;
    int movementDuration;
    int movementBack;
    /**
     * Handed to GeneralInfo when the finish screen picks its exit and optional actions.
     */
    final Random rnd = new Random();
    MySoundPoolWrap mySoundPoolWrap;
    int colorAccent;
    /**
     * Stays -1 when the intent has no ONE_EXERCISE_ID extra, which selects the multi-exercise
     * session.
     */
    int oneExerciseID;
    boolean isMyopia;
    boolean isFarsightedness;
    boolean isOneExercise;

    boolean isTablet;
    /**
     * Set only in onStop; each delayed runnable returns early when it is true, so no view or sound
     * work runs after the activity has stopped.
     */
    boolean isFinished;
    /**
     * Set at the end of initViews; AdjustViewDependingOnConfiguration checks it so views are
     * looked up before it resizes them.
     */
    boolean isInitialised;
    /**
     * True from Start (or CalculateOneExercise) until the next call of Next, which records the
     * elapsed time exactly once and clears it.
     */
    boolean isInExercise;
    /**
     * Wall-clock milliseconds when the current exercise began; Next subtracts it to get the
     * seconds stored in stats.
     */
    long exerciseStartTime;
    Stats stats;

    /**
     * Type of the entry shown on the name screen and then running; set by Next before Start, and
     * read by PauseExercise and ResumeExercises to know which timers to stop or restart.
     */
    Exercise currentExerciseType;
    /**
     * Index into exercises; Next reads it as the coming entry, Start increments it after launching
     * that entry, and Finish sets it to the list size to jump to the end.
     */
    int currentExercise = 0;
    ExerciseType exerciseType;
    /**
     * Total seconds from the intent; in a session it is split among the entries, in
     * single-exercise mode it is that exercise's whole length.
     */
    int time;
    ArrayList<Exercise> exercises;
    /**
     * Built only when the session contains Movements or the single exercise is Movements, and
     * cleared in onStop; StartMovements, Next and ResumeExercises all check it for null.
     */
    MovementsFSM fsm;
    /**
     * Current movement step, kept so ResumeExercises can replay it after a pause.
     */
    MovementsFSM.Info fsmInfo;
    //UI
    View eyeBall;
    View eyeClosed;
    View eyeCloseBlinking;
    TextView txtExerciseInfo1;
    TextView txtExerciseInfo2;
    ViewAnimator viewAnimator;
    Button btnStart;
    Button btnSkip2;
    TextView txtRelaxMessage;
    TextView txtRelaxCountdown;
    TextView txtExerciseDescription;
    TextView txtExerciseName;
    TextView txtTimeSign;
    TextView txtHideSkipContainer;
    LinearLayout llExercisesMenu;
    LinearLayout llSkipInExercisesContainer;
    Button btnSkipExercise;
    Button btnExitExercises;
    LinearLayout llLeftRightContainer;
    Button btnResumeExercises;
    FrameLayout flStartContainer;
    FrameLayout flNameContainer;
    RelativeLayout rlExerciseNameRoot;

    TextView txtBlinkingCountdown;
    TextView txtFarAwayMessage;
    TextView txtNearMessageToRead;
    TextView txtExerciseFinished;
    TextView txtReadNearMessage;
    TextView txtFarAwayCountdown;
    Button btnFarAwayReady;
    FrameLayout flMountain;
    FrameLayout flPhone;
    Button btnReadyToExit;

    Button btnAdditionalAdviseAction;
    Button btnRemoveAds;
    TextView txtMovementSign;
    Animation eyeLeft;
    Animation eyeRight;
    Animation eyeTop;
    Animation eyeBottom;
    Animation eyeLeftTop;
    Animation eyeRightBottom;
    Animation eyeRightTop;
    Animation eyeLeftBottom;
    LinearLayout llChangeOrientationContainer;
    ImageView imgOrientationChangeInstruction;
    /**
     * Colours for the far-away screen: the selected pair marks whichever of the mountain or the
     * phone picture the user should look at.
     */
    int farAwayNormalForeground;
    int farAwaySelectedForeground;
    int farAwayNormalBg;
    int farAwaySelectedBg;
    ColorDrawable farAwayForegroundNormalDrawable;
    ColorDrawable farAwayForegroundSelectedDrawable;
    ImageView imgMountain;
    ImageView imgPhone;
    TextView txtAdditionalAdviseMessage;

    /**
     * Texts shown one at a time during the near-reading phase; the index comes from GeneralInfo,
     * which persists it between runs.
     */
    String[] Advice;

    /**
     * Created anew by each StartMagicDot; while it is null, pausing or resuming the magic dot ends
     * the session instead.
     */
    MagicDotSurfaceView magicDotSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.SetWindowWakeFlags(this);
        mySoundPoolWrap = new MySoundPoolWrap(this);
        colorAccent = ContextCompat.getColor(this, R.color.colorAccent);
        // Stats is loaded once here, added to and saved in Next, and saved again in onStop.
        stats = Stats.Load(this);

        GeneralInfo generalInfo = GeneralInfo.Load(this);
        isMyopia = generalInfo.IsMyopia();
        isFarsightedness = generalInfo.IsHyperopia();
        Intent intent = getIntent();
        // A missing extra yields -1, so the absence of ONE_EXERCISE_ID means a full session of the
        // type given by EXERCISES_TYPE_KEY.
        oneExerciseID = intent.getIntExtra(C.ONE_EXERCISE_ID, -1);
        isOneExercise = oneExerciseID != -1;
        time = intent.getIntExtra(C.TIME_KEY, -1);
        exerciseType = (ExerciseType) intent.getSerializableExtra(C.EXERCISES_TYPE_KEY);

        // Without a time the activity closes before any layout is set; a session type is required
        // only when no single exercise was asked for.
        if (time == -1 || (exerciseType == null && !isOneExercise)) {
            finish();
            return;
        }
        isTablet = Helper.isTablet(this);
        setContentView(R.layout.activity_exercise);

        // Views must be found and listeners wired before the orientation adjustment and the
        // exercise setup below use them.
        init();

        AdjustViewDependingOnConfiguration(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

        // A single exercise starts at once with no name screen, whereas a session first shows the
        // name screen of its first entry and waits for the Start button.
        if (isOneExercise) {
            CalculateOneExercise();
        } else {
            CalculateExercisesByType();
            Next();
        }
    }

    @Override
    protected void onStop() {
        // Any stop ends the activity: sounds are released, stats saved, pending timers dropped and
        // isFinished set so that later runnables do nothing.
        super.onStop();
        mySoundPoolWrap.Release();
        stats.Save(this);
        h.removeCallbacksAndMessages(null);
        fsm = null;
        isFinished = true;
        finish();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation values other than landscape and portrait leave the layout as it is.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            AdjustViewDependingOnConfiguration(false);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            AdjustViewDependingOnConfiguration(true);

        }
    }

    @Override
    public void onBackPressed() {
        // Removing the container's views drops a running magic dot view, and clearing the handler
        // stops countdowns and animations before the screen changes.
        llLeftRightContainer.removeAllViews();
        h.removeCallbacksAndMessages(null);
        int displayedChild = viewAnimator.getDisplayedChild();
        // On the finish screen back acts like the exit button and returns exitActionID; on a name
        // screen it jumps to the end of the session; during an exercise it ends that exercise
        // early, so Next records the part done and shows the next name screen.
        switch (displayedChild) {
            case FINISH:
                btnReadyToExit.performClick();
                break;
            case NAME:
                Finish();
                break;
            default:
                Next();
        }
    }

    /**
     * Sizes the pictures and containers for portrait or landscape; called from onCreate with the
     * current orientation and again on each orientation change.
     */
    void AdjustViewDependingOnConfiguration(boolean isVertical) {
        rlExerciseNameRoot.setBackgroundResource(isVertical ? R.drawable.exercise_name_bg_portrait : R.drawable.exercise_name_bg_landscape);
        // Tablets keep their layout sizes; only the name-screen background follows the
        // orientation.
        if (isTablet) {
            return;
        }
        if (!isInitialised) {
            initViews();

        }
        if (isVertical) {
            imgMountain.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            imgPhone.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            flNameContainer.getLayoutParams().height = (int) getResources().getDimension(R.dimen.name_container_max_height);
            flStartContainer.getLayoutParams().height = (int) getResources().getDimension(R.dimen.start_button_container_height);
        } else {
            // In landscape each picture is a fifth of the current display height, for example 216
            // px on a display 1080 px high.
            imgMountain.getLayoutParams().height = getResources().getDisplayMetrics().heightPixels / 5;
            imgPhone.getLayoutParams().height = getResources().getDisplayMetrics().heightPixels / 5;
            flNameContainer.getLayoutParams().height = (int) getResources().getDimension(R.dimen.name_container_min_height);
            flStartContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    //view management

    void init() {
        initResources();
        initViews();
        // One listener serves both btnSkip2 on the name screen and btnSkipExercise in the menu;
        // Skip tells them apart by view id.
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Skip(v);
            }
        };
        btnSkip2.setOnClickListener(onClickListener);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Start();
            }
        });
        viewAnimator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap outside the menu closes it, resuming the exercise if the menu paused one.
                if (txtHideSkipContainer.getVisibility() == View.VISIBLE
                        && txtExerciseInfo1.getVisibility() == View.VISIBLE) {
                    ResumeExercises();
                }
                HideExercisesMenu();
            }
        });

        // The exercise is paused before ShowMenu runs, so when ShowMenu finds the menu already
        // open and resumes, the timers restart from countdownCounter. txtExerciseInfo1 is visible
        // only while an exercise runs, because Start shows it and Next hides it.
        llSkipInExercisesContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txtExerciseInfo1.getVisibility() == View.VISIBLE) {
                    PauseExercise();
                }
                ShowMenu();
            }
        });

        btnSkipExercise.setOnClickListener(onClickListener);
        // Exit does not close the activity; Finish moves to the finish screen so the user still
        // gets the result actions.
        btnExitExercises.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Finish();

            }
        });

        btnResumeExercises.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResumeExercises();
                HideExercisesMenu();
            }
        });
    }

    /**
     * Ends the session early. In single-exercise mode the exercises list is never built, so this
     * must return through Next, which shows the finish screen because isOneExercise is set.
     */
    void Finish() {
        if (isOneExercise) {
            Next();
            return;
        }
        // Setting the index to the list size and calling Skip with null cancels all timers without
        // a further increment, so Next records the current exercise and then shows the finish
        // screen.
        llLeftRightContainer.removeAllViews();
        currentExercise = exercises.size();
        Skip(null);
    }

    /**
     * Toggles the in-exercise menu; the visibility of txtHideSkipContainer is the flag that tells
     * whether the menu is open.
     */
    void ShowMenu() {

        if (txtHideSkipContainer.getVisibility() == View.VISIBLE) {

            if (txtExerciseInfo1.getVisibility() == View.VISIBLE) {
                ResumeExercises();
            }
            HideExercisesMenu();
            return;
        }

        // The container is widened to the menu width and slides in from dX pixels to the right;
        // for example a 48 px container growing to 240 px starts 192 px off and moves to 0 over
        // 200 ms.
        float startWidth = llSkipInExercisesContainer.getWidth();
        float width = getResources().getDimension(R.dimen.exercise_menu_width);
        float dX = width - startWidth;
        TranslateAnimation animation = new TranslateAnimation(dX, 0, 0, 0);

        llSkipInExercisesContainer.getLayoutParams().width = (int) width;
        llSkipInExercisesContainer.setBackgroundColor(Color.WHITE);
        txtHideSkipContainer.setVisibility(View.VISIBLE);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The menu list appears only after the container has finished sliding.
                ShowMenuItself();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Fill-before applies the starting offset before the first frame, so the widened container
        // does not flash in its final place.
        animation.setFillBefore(true);
        animation.setZAdjustment(Animation.ZORDER_TOP);
        animation.setDuration(200);
        animation.setStartOffset(0);
        llSkipInExercisesContainer.setAnimation(animation);
        animation.start();
    }

    void ShowMenuItself() {
        // The Y translation runs from minus one own height to zero, so the menu drops down into
        // place while X stays fixed.
        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.ABSOLUTE, 0);

        llExercisesMenu.setVisibility(View.VISIBLE);

        // Focus and layout are requested both before and after the slide so the menu is laid out
        // and focused once it has arrived.
        llExercisesMenu.requestFocus();
        llExercisesMenu.requestLayout();
        animation.setFillBefore(true);
        animation.setZAdjustment(Animation.ZORDER_TOP);
        animation.setDuration(200);
        animation.setStartOffset(0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                llExercisesMenu.requestFocus();
                llExercisesMenu.requestLayout();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        llExercisesMenu.setAnimation(animation);
        animation.start();
    }

    /**
     * Closes the menu without touching the exercise; Next calls it on every screen change, so an
     * open menu never carries over to a new screen.
     */
    void HideExercisesMenu() {
        llExercisesMenu.setVisibility(View.INVISIBLE);
        txtHideSkipContainer.setVisibility(View.GONE);
        // Back to wrap-content, undoing the widening done by ShowMenu.
        llSkipInExercisesContainer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Reads durations, colours and the advice texts once, during init.
     */
    void initResources() {
        Resources res = getResources();
        blinkDuration = res.getInteger(R.integer.eye_blink_duration);
        movementDuration = res.getInteger(R.integer.eye_movement_duration_total);
        movementBack = res.getInteger(R.integer.eye_movement_back_duration);
        farAwayNormalForeground = ContextCompat.getColor(this, R.color.far_away_indicator_normal_foreground);
        farAwaySelectedForeground = ContextCompat.getColor(this, R.color.far_away_indicator_selected_foreground);
        farAwayNormalBg = ContextCompat.getColor(this, R.color.far_away_indicator_normal_bg);
        farAwaySelectedBg = ContextCompat.getColor(this, R.color.far_away_indicator_selected_bg);
        farAwayForegroundNormalDrawable = new ColorDrawable(farAwayNormalForeground);
        farAwayForegroundSelectedDrawable = new ColorDrawable(farAwaySelectedForeground);

        Advice = res.getStringArray(R.array.advice_array);
    }

    /**
     * Looks up every view the activity uses and sets the flag that
     * AdjustViewDependingOnConfiguration checks.
     */
    void initViews() {
        txtExerciseInfo1 = (TextView) this.findViewById(R.id.txtExerciseInfo1);
        txtExerciseInfo2 = (TextView) this.findViewById(R.id.txtExerciseInfo2);
        viewAnimator = (ViewAnimator) this.findViewById(R.id.viewAnimator);
        btnStart = (Button) this.findViewById(R.id.btnStart);
        btnSkip2 = (Button) this.findViewById(R.id.btnSkip2);
        txtRelaxCountdown = (TextView) this.findViewById(R.id.txtRelaxCountdown);
        txtExerciseDescription = (TextView) this.findViewById(R.id.txtExerciseDescription);
        txtRelaxMessage = (TextView) this.findViewById(R.id.txtRelaxMessage);
        txtExerciseName = (TextView) this.findViewById(R.id.txtExerciseName);
        txtTimeSign = (TextView) this.findViewById(R.id.txtTimeSign);
        txtHideSkipContainer = (TextView) this.findViewById(R.id.txtHideSkipContainer);
        txtBlinkingCountdown = (TextView) this.findViewById(R.id.txtBlinkingCountdown);
        txtFarAwayMessage = (TextView) this.findViewById(R.id.txtFarAwayMessage);
        txtNearMessageToRead = (TextView) this.findViewById(R.id.txtNearMessageToRead);
        txtExerciseFinished = (TextView) this.findViewById(R.id.txtExerciseFinished);
        txtReadNearMessage = (TextView) this.findViewById(R.id.txtReadNearMessage);
        txtFarAwayCountdown = (TextView) this.findViewById(R.id.txtFarAwayCountdown);
        btnFarAwayReady = (Button) this.findViewById(R.id.btnFarAwayReady);
        btnSkipExercise = (Button) this.findViewById(R.id.btnSkipExercise);
        btnExitExercises = (Button) this.findViewById(R.id.btnExitExercises);
        btnResumeExercises = (Button) this.findViewById(R.id.btnResumeExercises);
        btnReadyToExit = (Button) this.findViewById(R.id.btnReadyToExit);

        btnAdditionalAdviseAction = (Button) this.findViewById(R.id.btnAdditionalAdviseAction);
        btnRemoveAds = (Button) this.findViewById(R.id.btnRemoveAds);

        txtMovementSign = (TextView) this.findViewById(R.id.txtMovementSign);
        txtAdditionalAdviseMessage = (TextView) this.findViewById(R.id.txtAdditionalAdviseMessage);

        llLeftRightContainer = (LinearLayout) this.findViewById(R.id.llLeftRightContainer);
        llExercisesMenu = (LinearLayout) this.findViewById(R.id.llExercisesMenu);
        llSkipInExercisesContainer = (LinearLayout) this.findViewById(R.id.llSkipInExercisesContainer);

        llChangeOrientationContainer = (LinearLayout) this.findViewById(R.id.llChangeOrientationContainer);

        eyeBall = findViewById(R.id.eyeBall);
        eyeClosed = findViewById(R.id.eyeClosed);
        eyeCloseBlinking = findViewById(R.id.eyeCloseBlinking);

        flStartContainer = (FrameLayout) findViewById(R.id.flStartContainer);
        flNameContainer = (FrameLayout) findViewById(R.id.flNameContainer);
        flMountain = (FrameLayout) findViewById(R.id.flMountain);
        flPhone = (FrameLayout) findViewById(R.id.flPhone);
        rlExerciseNameRoot = (RelativeLayout) findViewById(R.id.rlExerciseNameRoot);

        imgMountain = (ImageView) findViewById(R.id.imgMountain);
        imgPhone = (ImageView) findViewById(R.id.imgPhone);

        imgOrientationChangeInstruction = (ImageView) findViewById(R.id.imgOrientationChangeInstruction);
        isInitialised = true;
        // Below Lollipop these buttons get a fixed drawable background instead of the theme
        // default.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            btnStart.setBackgroundResource(R.drawable.apptheme_btn_default_pressed_holo_light);
            btnSkip2.setBackgroundResource(R.drawable.apptheme_btn_default_pressed_holo_light);
            btnReadyToExit.setBackgroundResource(R.drawable.apptheme_btn_default_pressed_holo_light);
            btnAdditionalAdviseAction.setBackgroundResource(R.drawable.apptheme_btn_default_pressed_holo_light);
            btnFarAwayReady.setBackgroundResource(R.drawable.apptheme_btn_default_pressed_holo_light);
        }
        // From Lollipop on, the remove-ads button background is darkened with the accent colour
        // and gets white text; older versions only colour its text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable background = btnRemoveAds.getBackground();
            background.setColorFilter(colorAccent, PorterDuff.Mode.DARKEN);
            btnRemoveAds.setTextColor(Color.WHITE);

        } else {
            btnRemoveAds.setTextColor(colorAccent);
        }
        // Users of the pro version never see the remove-ads button.
        if (Helper.IsProVersion(this)) {
            btnRemoveAds.setVisibility(View.GONE);
        }

    }

    //exercises

    void StartRelax() {
        // Counts relaxTime seconds down on screen and then calls Next through the next runnable.
        countdown(txtRelaxCountdown, relaxTime, true, next);
    }

    /**
     * Seconds left in whichever countdown runs; shared by all exercises, decremented on each tick,
     * and read by ResumeExercises to continue where a pause stopped.
     */
    int countdownCounter;
    /**
     * The one handler for every timer in the activity; clearing it with a null token cancels
     * everything posted so far.
     */
    final Handler h = new Handler();
    /**
     * Exercise lengths in seconds; the defaults are replaced by CalculateExercisesByType or
     * CalculateOneExercise, except blinkingFastTime, which stays fixed and is subtracted from the
     * session time.
     */
    int relaxTime = 30;
    int magicDotTime = 30;
    int blinkingFastTime = 7;
    int blinkingSlowTime = 30;
    /**
     * Seconds of each far-looking segment, replaced by CalculateFarAwayTime; farAwayCounter counts
     * the segments already started.
     */
    int farAwayTime[] = {30, 40, 50};
    int farAwayCounter = 0;

    Runnable next = new Runnable() {
        @Override
        public void run() {
            Next();
        }
    };

    void StartMagicDot() {

        // The rotate hint stays hidden until the magic dot view asks for a rotation through its
        // callbacks.
        llChangeOrientationContainer.setVisibility(View.GONE);

        magicDotSurfaceView = new MagicDotSurfaceView(this);
        // The view gets its own length and reports back through MagicDotCallbacks; its timing does
        // not use h, which is why PauseExercise calls its Pause instead of clearing the handler.
        magicDotSurfaceView.setCallbacksAndData(new MagicDotCallbacks(magicDotTime));

        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        llLeftRightContainer.addView(magicDotSurfaceView, llParams);
    }

    void StartBlinking(boolean isFast) {

        // The closed-eye overlay is hidden so every blink cycle starts with an open eye.
        VisibilityUpdate(false, eyeCloseBlinking);

        int dur = isFast ? blinkingFastTime : blinkingSlowTime;
        // countdown clears the handler before it starts, so blinkCycle has to be posted after it
        // or its first posts would be dropped.
        countdown(txtBlinkingCountdown, dur, true, blinkingFinish);

        blinkCycle(isFast);

    }

    Runnable blinkingFinish = new Runnable() {
        @Override
        public void run() {
            // The blink cycle reposts itself forever, so the handler is cleared to stop it before
            // moving on.
            h.removeCallbacksAndMessages(null);
            Next();
        }
    };


    /**
     * Posts two runnables per cycle: the eye closes after openDelay and opens again after
     * openDelay plus closedDuration, when the next cycle is posted. The slow variant plays one
     * metronome sound on closing and another on opening. The cycle runs until the handler is
     * cleared.
     */
    void blinkCycle(final boolean isFast) {
        int openDelay = isFast ? BLINKING_FAST_DELAY : BLINKING_LONG_DELAY;
        int closedDuration = isFast ? BLINKING_FAST_DURATION : BLINKING_LONG_DURATION;
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinished) {
                    return;
                }
                eyeCloseBlinking.setVisibility(View.VISIBLE);
                if (!isFast) {
                    mySoundPoolWrap.PlayMetronome1();
                }
            }
        }, openDelay);


        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinished) {
                    return;
                }
                eyeCloseBlinking.setVisibility(View.GONE);
                if (!isFast) {
                    mySoundPoolWrap.PlayMetronome2();
                }
                blinkCycle(isFast);
            }
        }, openDelay + closedDuration);
    }

    void initFarAway() {
        // Hides every far and near widget so the first segment starts from a clean screen.
        VisibilityUpdate(false, txtFarAwayMessage, txtNearMessageToRead, txtReadNearMessage, txtFarAwayCountdown, btnFarAwayReady);
    }

    void StartFarAway() {


        // Looking-far phase: the mountain picture is highlighted and the phone picture dimmed.
        VisibilityUpdate(false, txtReadNearMessage, txtNearMessageToRead, btnFarAwayReady);
        VisibilityUpdate(true, txtFarAwayMessage, txtFarAwayCountdown);

        flMountain.setForeground(farAwayForegroundSelectedDrawable);
        flPhone.setForeground(farAwayForegroundNormalDrawable);
        imgPhone.setBackgroundColor(farAwayNormalBg);
        imgMountain.setBackgroundColor(farAwaySelectedBg);

        // The segment is read before the counter goes up, so farAwayFinish sees how many segments
        // have started; with {20, 20, 20}, the third start leaves the counter at 3, equal to the
        // length, and that segment's end calls Next.
        int dur = farAwayTime[farAwayCounter];
        farAwayCounter++;

        countdown(txtFarAwayCountdown, dur, true, farAwayFinish);
    }

    Runnable farAwayFinish = new Runnable() {
        @Override
        public void run() {
            // Between segments no countdown runs: the phone is highlighted, an advice text is
            // shown to read up close, and the exercise waits until the user taps the ready button.
            if (farAwayCounter == farAwayTime.length) {
                Next();
                return;
            }
            flMountain.setForeground(farAwayForegroundNormalDrawable);
            flPhone.setForeground(farAwayForegroundSelectedDrawable);
            imgPhone.setBackgroundColor(farAwaySelectedBg);
            imgMountain.setBackgroundColor(farAwayNormalBg);

            GeneralInfo generalInfo = GeneralInfo.Load(ExerciseActivity.this);
            // The advice index comes from the stored GeneralInfo and is saved right away, so the
            // next reading picks up from the saved state.
            int idx = generalInfo.NextAdviceIndex(Advice.length);
            txtNearMessageToRead.setText(Advice[idx]);

            generalInfo.Save(ExerciseActivity.this);
            VisibilityUpdate(true, txtReadNearMessage, txtNearMessageToRead, btnFarAwayReady);
            VisibilityUpdate(false, txtFarAwayMessage, txtFarAwayCountdown);

            // The listener is set again before each wait; tapping it starts the next far-looking
            // segment.
            btnFarAwayReady.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StartFarAway();
                }
            });
        }
    };

    void ShowFinish() {

        // The menu button is hidden, so nothing can pause or skip on the finish screen.
        llSkipInExercisesContainer.setVisibility(View.GONE);
        GeneralInfo generalInfo = GeneralInfo.Load(this);
        // Both action ids are picked once per finish screen and captured by the listener below.
        final int exitActionID = generalInfo.getExitAction(this, rnd);
        final int optionalActionID = generalInfo.getOptionalAction(this, rnd);

        // Only the reminder, social, alarm and eye exam actions change the texts; any other value
        // keeps the layout's own.
        if (optionalActionID == GeneralInfo.ACTION_REMINDER) {

            txtAdditionalAdviseMessage.setText(R.string.create_reminder_message);
            btnAdditionalAdviseAction.setText(R.string.create_reminder_button);
        } else if (optionalActionID == GeneralInfo.ACTION_SOCIAL) {

            txtAdditionalAdviseMessage.setText(R.string.social_message);
            btnAdditionalAdviseAction.setText(R.string.social_button);
        } else if (optionalActionID == GeneralInfo.ACTION_ALARM) {

            txtAdditionalAdviseMessage.setText(R.string.create_alarm_message);
            btnAdditionalAdviseAction.setText(R.string.create_alarm_button);
        } else if (optionalActionID == GeneralInfo.ACTION_EYE_EXAM) {
            txtAdditionalAdviseMessage.setText(R.string.eye_exam_message);
            btnAdditionalAdviseAction.setText(R.string.eye_exam_button);
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // One listener serves both buttons; the exit button returns exitActionID and the
                // advice button returns optionalActionID.
                data.putExtra(C.RETURN_ACTION, v.getId() == R.id.btnReadyToExit ? exitActionID : optionalActionID);
                setResult(REQUEST_CODE, data);

                finish();
            }
        };
        btnReadyToExit.setOnClickListener(onClickListener);
        btnAdditionalAdviseAction.setOnClickListener(onClickListener);
        btnRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the pro version's page through Helper and reports ACTION_NO_ADS as the
                // result.
                Helper.OpenAppLink(ExerciseActivity.this, C.PRO_VERSION_ID);
                Intent data = new Intent();
                data.putExtra(C.RETURN_ACTION, GeneralInfo.ACTION_NO_ADS);
                setResult(REQUEST_CODE, data);

                finish();
            }
        });
        viewAnimator.setDisplayedChild(FINISH);
    }

    /**
     * Loads the eight direction animations; called each time a Movements exercise starts.
     */
    void initEyeMovementsAnimations() {

        eyeLeft = AnimationUtils.loadAnimation(this, R.anim.eye_left);
        eyeRight = AnimationUtils.loadAnimation(this, R.anim.eye_right);


        eyeTop = AnimationUtils.loadAnimation(this, R.anim.eye_top);
        eyeBottom = AnimationUtils.loadAnimation(this, R.anim.eye_bottom);

        eyeLeftTop = AnimationUtils.loadAnimation(this, R.anim.eye_top_left);
        eyeRightBottom = AnimationUtils.loadAnimation(this, R.anim.eye_bottom_right);

        eyeRightTop = AnimationUtils.loadAnimation(this, R.anim.eye_top_right);
        eyeLeftBottom = AnimationUtils.loadAnimation(this, R.anim.eye_bottom_left);

    }

    void StartMovements() {
        // Without a movement sequence nothing is started.
        if (fsm == null) {
            return;
        }

        VisibilityUpdate(false, eyeClosed);
        // Leftover timers are cleared before the first step, which is drawn at once rather than
        // after a delay.
        h.removeCallbacksAndMessages(null);
        fsmInfo = fsm.Next();
        updateMovementsState(fsm, fsmInfo);

    }

    /**
     * Any throwable from a step closes the activity instead of escaping from the handler callback.
     */
    void updateMovementsState(final MovementsFSM fsm, final MovementsFSM.Info movement) {
        try {
            updateMovementsStateUnsafe(fsm, movement);
        } catch (Throwable t) {
            finish();
        }
    }

    /**
     * Plays one movement step: a direction id starts the matching eyeball animation, the blink id
     * shows the closed eye for blinkDuration with one metronome sound on closing and another on
     * opening, and any other id only updates the label.
     */
    void updateMovementsStateUnsafe(final MovementsFSM fsm, MovementsFSM.Info movement) {

        if (movement.StringID == R.string.left) {
            StartEyeBallAnimation(eyeLeft);
        } else if (movement.StringID == R.string.right) {
            StartEyeBallAnimation(eyeRight);
        } else if (movement.StringID == R.string.top) {
            StartEyeBallAnimation(eyeTop);
        } else if (movement.StringID == R.string.bottom) {
            StartEyeBallAnimation(eyeBottom);
        } else if (movement.StringID == R.string.left_bottom) {
            StartEyeBallAnimation(eyeLeftBottom);
        } else if (movement.StringID == R.string.right_bottom) {
            StartEyeBallAnimation(eyeRightBottom);
        } else if (movement.StringID == R.string.left_top) {
            StartEyeBallAnimation(eyeLeftTop);
        } else if (movement.StringID == R.string.right_top) {
            StartEyeBallAnimation(eyeRightTop);
        } else if (movement.StringID == R.string.blink) {


            eyeClosed.setVisibility(View.VISIBLE);
            mySoundPoolWrap.PlayMetronome1();


            h.postDelayed(new Runnable() {
                              @Override
                              public void run() {
                                  if (isFinished) {
                                      return;
                                  }

                                  mySoundPoolWrap.PlayMetronome2();
                                  eyeClosed.setVisibility(View.GONE);
                              }
                          }
                    , blinkDuration);
        }

        // The step's label uses the same string resource that chose its animation.
        txtMovementSign.setText(movement.StringID);

        // When fsm reports it is finished after handing out this step, the session moves on at
        // once; the step's label is shown but no further step is scheduled, and the finish sound
        // plays after Next.
        if (fsm.IsFinished()) {
            Next();

            mySoundPoolWrap.PlayFinish();
            return;
        }


        // The next step is asked for after this step's own duration, so the chain goes on until
        // fsm is finished or the handler is cleared.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinished) {
                    return;
                }
                fsmInfo = fsm.Next();
                updateMovementsState(fsm, fsmInfo);
            }
        }, movement.DurationMilliseconds);
    }

    /**
     * Plays a metronome sound when the eye starts moving back, movementDuration minus movementBack
     * milliseconds after the animation starts; with 1000 and 400 that is 600 ms. The sound is
     * posted to h, so a pause cancels it.
     */
    void StartEyeBallAnimation(Animation animation) {
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinished) {
                    return;
                }
                mySoundPoolWrap.PlayMetronome2();
            }
        }, movementDuration - movementBack);
        eyeBall.startAnimation(animation);

    }

    /**
     * Start has already moved the index past a running exercise, so only btnSkip2 on the name
     * screen, pressed before Start, must add one to pass over the announced entry; btnSkipExercise
     * and Finish rely on the earlier increment.
     */
    void Skip(View v) {
        h.removeCallbacksAndMessages(null);

        if (v != null && v.getId() == R.id.btnSkip2) {
            currentExercise++;
        }
        Next();
    }

    /**
     * Timer-driven exercises pause by clearing the handler, leaving the remaining seconds in
     * countdownCounter and the current step in fsmInfo; the magic dot view pauses itself, and
     * without one the session ends.
     */
    void PauseExercise() {
        switch (currentExerciseType) {
            case Relax:
                h.removeCallbacksAndMessages(null);
                break;
            case MagicDot:
                if (magicDotSurfaceView != null) {
                    magicDotSurfaceView.Pause();
                } else {
                    Finish();
                }
                break;
            case BlinkingFast:
                h.removeCallbacksAndMessages(null);
                break;
            case BlinkingSlow:
                h.removeCallbacksAndMessages(null);
                break;
            case FarAway:
                h.removeCallbacksAndMessages(null);
                break;
            case Movements:
                h.removeCallbacksAndMessages(null);
                break;
        }

    }

    /**
     * Countdowns restart from countdownCounter, which was lowered right after its last display, so
     * a countdown paused after showing 12 resumes at 11.
     */
    void ResumeExercises() {
        switch (currentExerciseType) {
            case Relax:
                countdown(txtRelaxCountdown, countdownCounter, true, next);
                break;
            case MagicDot:
                if (magicDotSurfaceView != null) {
                    magicDotSurfaceView.Resume();
                } else {
                    Finish();
                }
                break;
            case BlinkingFast:
                countdown(txtBlinkingCountdown, countdownCounter, true, blinkingFinish);

                // The blink cycle was cancelled by the pause and is restarted after countdown,
                // which clears the handler.
                blinkCycle(true);
                break;
            case BlinkingSlow:
                countdown(txtBlinkingCountdown, countdownCounter, true, blinkingFinish);

                blinkCycle(false);
                break;
            case FarAway:
                // Resumes the far-looking countdown of the current segment with the same end
                // handler.
                countdown(txtFarAwayCountdown, countdownCounter, true, farAwayFinish);
                break;
            case Movements:
                if (fsm == null) {
                    Finish();
                } else
                    updateMovementsState(fsm, fsmInfo);
                break;
        }

    }

    /**
     * Launches the entry that Next announced; with nothing left, it shows the finish screen
     * instead.
     */
    void Start() {
        if (exercises.size() <= currentExercise) {
            ShowFinish();
            return;
        }
        // The menu button, the counter and the skip and resume entries hidden on the name screen
        // are shown again for the running exercise.
        llSkipInExercisesContainer.setVisibility(View.VISIBLE);
        txtExerciseInfo1.setVisibility(View.VISIBLE);
        btnSkipExercise.setVisibility(View.VISIBLE);
        btnResumeExercises.setVisibility(View.VISIBLE);
        Exercise current = exercises.get(currentExercise);
        // The start time lets Next work out how long this exercise ran.
        exerciseStartTime = System.currentTimeMillis();
        switch (current) {
            case Relax:
                viewAnimator.setDisplayedChild(RELAX);
                StartRelax();
                break;
            case MagicDot:
                viewAnimator.setDisplayedChild(MAGIC_DOT);
                StartMagicDot();
                break;
            case BlinkingFast:
                viewAnimator.setDisplayedChild(BLINKING);
                StartBlinking(true);
                break;
            case BlinkingSlow:
                viewAnimator.setDisplayedChild(BLINKING);
                StartBlinking(false);
                break;
            case FarAway:
                // The far-and-near widgets are reset first, because a previous run may have left
                // the reading phase showing.
                initFarAway();
                viewAnimator.setDisplayedChild(FAR_AWAY);
                StartFarAway();
                break;
            case Movements:
                initEyeMovementsAnimations();
                viewAnimator.setDisplayedChild(MOVEMENTS);
                StartMovements();

                break;
        }

        // Incremented after launching, so the next call of Next announces the following entry.
        currentExercise++;
        isInExercise = true;

    }

    /**
     * Closes the bookkeeping for the exercise that just ran, then shows the name screen for the
     * next entry or the finish screen when none is left.
     */
    void Next() {
        if (isInExercise) {
            isInExercise = false;


            Calendar instance = Calendar.getInstance();
            // Calendar.MONTH counts from zero, so January is stored as 0; the duration is
            // truncated to whole seconds, so 45.9 s counts as 45.
            Stats.Date date = new Stats.Date(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH), instance.get(Calendar.DAY_OF_MONTH));
            int durationSeconds = (int) ((System.currentTimeMillis() - exerciseStartTime) / ONE_SECOND);
            stats.AddValue(date, durationSeconds);
            stats.Save(this);
        }
        HideExercisesMenu();
        // isOneExercise is tested first so exercises.size() is never evaluated in single-exercise
        // mode, where the list is not built.
        if (isOneExercise || exercises.size() <= currentExercise) {
            ShowFinish();
            return;
        }

        // Shows the one-based position, for example "3 / 5" when currentExercise is 2 of five
        // entries.
        String s = Integer.toString(currentExercise + 1) + " / " + Integer.toString(exercises.size());
        txtExerciseInfo1.setText(s);
        txtExerciseInfo2.setText(s);

        currentExerciseType = exercises.get(currentExercise);
        int strID = -1;
        int desID = -1;
        String timeString = Helper.getTimeString(time, true);
        String exerciseTimeString = "";
        switch (currentExerciseType) {

            case Relax:
                strID = R.string.relax_name;
                desID = R.string.relax_summary;
                exerciseTimeString = Helper.getTimeString(relaxTime, true);
                break;
            case MagicDot:
                strID = R.string.magic_dot_name;
                desID = R.string.magic_dot_description;
                exerciseTimeString = Helper.getTimeString(magicDotTime, true);
                break;
            case BlinkingFast:
                strID = R.string.blinking_fast_name;
                desID = R.string.blinking_fast_description;
                exerciseTimeString = Helper.getTimeString(blinkingFastTime, true);
                break;
            case BlinkingSlow:
                strID = R.string.blinking_slow_name;
                desID = R.string.blinking_slow_description;
                exerciseTimeString = Helper.getTimeString(blinkingSlowTime, true);
                break;
            case FarAway:
                strID = R.string.near_and_far_away_name;
                desID = R.string.near_and_far_away_description;
                // The far-away length is the sum of its segments, for example 60 seconds for {20,
                // 20, 20}.
                int farAwayDuration = 0;
                for (int i = 0; i < farAwayTime.length; i++) {
                    farAwayDuration += farAwayTime[i];
                }
                exerciseTimeString = Helper.getTimeString(farAwayDuration, true);
                break;
            case Movements:

                if (fsm == null) {
                    Next();
                    return;
                }
                strID = R.string.movements_name;
                desID = R.string.movements_description;
                // fsm reports milliseconds, converted here to seconds for display.
                exerciseTimeString = Helper.getTimeString(fsm.GetDuration() / ONE_SECOND, true);
                break;
        }

        // The label reads as the exercise's time followed by the whole session's time.
        s = exerciseTimeString + " / " + timeString;
        txtTimeSign.setText(s);
        txtExerciseName.setText(strID);
        txtExerciseDescription.setText(desID);
        // The menu entries and the counter are hidden on the name screen; Start shows them again.
        btnSkipExercise.setVisibility(View.GONE);
        btnResumeExercises.setVisibility(View.GONE);
        txtExerciseInfo1.setVisibility(View.GONE);
        viewAnimator.setDisplayedChild(NAME);
    }


    /**
     * Starts a single exercise straight away with the whole time; isInExercise is set at once
     * since there is no name screen, so the later call of Next records the time and shows the
     * finish screen. An id other than the three checked starts nothing.
     */
    void CalculateOneExercise() {

        txtExerciseInfo1.setText("1 / 1");
        txtExerciseFinished.setText(R.string.one_exercise_finished);
        exerciseStartTime = System.currentTimeMillis();
        isInExercise = true;

        if (oneExerciseID == MOVEMENTS) {
            currentExerciseType = Exercise.Movements;
            // The movement sequence is built from the full time, and the exercise starts without a
            // name screen.
            fsm = new MovementsFSM(time, this);
            initEyeMovementsAnimations();
            viewAnimator.setDisplayedChild(MOVEMENTS);
            StartMovements();
        } else if (oneExerciseID == FAR_AWAY) {
            currentExerciseType = Exercise.FarAway;
            CalculateFarAwayTime(time);
            viewAnimator.setDisplayedChild(FAR_AWAY);
            StartFarAway();
        } else if (oneExerciseID == MAGIC_DOT) {
            currentExerciseType = Exercise.MagicDot;
            this.magicDotTime = time;
            viewAnimator.setDisplayedChild(MAGIC_DOT);
            StartMagicDot();
        }
    }

    /**
     * Splits the session time using the weights from DefineExercises. For example, with 300
     * seconds and the myopia morning set, three fast blinks take 21 seconds, leaving 279;
     * movements get int(0.5 × 279) = 139; if fsm can fill only 120 of them, the 19 spare seconds
     * raise the far-away weight to about 0.568, giving 158 seconds, which CalculateFarAwayTime
     * turns into seven 20-second segments.
     */
    void CalculateExercisesByType() {
        DefineExercises defineExercises = new DefineExercises(exerciseType).invoke();
        double[] timePercent = defineExercises.getTimePercent();
        Exercise[] exercisesSet = defineExercises.getExercisesSet();


        exercises = new ArrayList<>(exercisesSet.length);
        // Fast-blinking entries have a fixed length, so they are counted and taken off the top
        // instead of getting a share of the time.
        int blinkingFast = 0;
        for (int i = 0; i < exercisesSet.length; i++) {
            if (exercisesSet[i] == Exercise.BlinkingFast) {
                blinkingFast++;
            }
            exercises.add(exercisesSet[i]);
        }

        int resultTime = time - blinkingFastTime * blinkingFast;
        int movementPos = exercises.indexOf(Exercise.Movements);
        if (movementPos != -1) {

            // Truncated to whole seconds; the weight is looked up at the index of the first
            // Movements entry.
            int movementTime = (int) (timePercent[movementPos] * resultTime);

            fsm = new MovementsFSM(movementTime, this);
            // Seconds of the movement share that fsm cannot fill; fsm reports milliseconds, so
            // 120000 gives 120 and leaves 19 spare out of 139.
            double longer = movementTime - fsm.GetDuration() / ONE_SECOND;

            // hand the time the movements cannot use over to the other timed exercises
            if (longer > 0) {
                // The spare seconds become a fraction of resultTime (19 / 139 × 0.5 ≈ 0.068 in the
                // example), taken off the movement weight and divided by the number of entries
                // that are neither movements nor fast blinking (5 − 1 − 3 = 1 there). The share is
                // added to every entry except movements, fast blinking included, but the
                // fast-blinking entries are given no duration below.
                double percent = (longer / movementTime) * (timePercent[movementPos]);
                timePercent[movementPos] -= percent;
                percent = percent / (timePercent.length - 1 - blinkingFast);
                for (int i = 0; i < timePercent.length; i++) {
                    if (i == movementPos) {
                        continue;
                    }
                    timePercent[i] += percent;
                }
            }

        }

        // Turns the weights into seconds; fast-blinking and movement entries are passed over.
        for (int i = 0; i < timePercent.length; i++) {
            if (i == movementPos) {
                continue;
            }
            Exercise t = exercises.get(i);
            int duration = (int) (resultTime * timePercent[i]);
            // When a set holds two Relax entries, both write relaxTime and the later one's
            // duration is kept.
            if (t == Exercise.Relax) {
                relaxTime = duration;
            } else if (t == Exercise.MagicDot) {
                magicDotTime = duration;
            } else if (t == Exercise.BlinkingSlow) {
                blinkingSlowTime = duration;
            } else if (t == Exercise.FarAway) {
                CalculateFarAwayTime(duration);
            }
        }
    }

    /**
     * Splits a far-away duration into segments, each followed by a near-reading pause that waits
     * for the user.
     */
    private void CalculateFarAwayTime(int mainExerciseDuration) {
        int tens20 = mainExerciseDuration / 20;
        int tens10 = mainExerciseDuration / 10;

        if (tens20 == 0) tens20 = 1;
        if (tens10 == 0) tens10 = 1;

        // From 60 seconds on, the time is cut into 20-second segments and the remainder is
        // dropped: 75 gives three segments, 60 seconds.
        if (tens20 >= 3) {

            int length = tens20;
            farAwayTime = new int[length];
            for (int i = 0; i < length; i++) {
                farAwayTime[i] = 20;
            }
        } else if (tens10 > 3) {

            // From 40 to 59 seconds there are three segments of 10 seconds, and 5 seconds are
            // added round robin until the extra is used up; for 47 the extra of 17 gives {20, 15,
            // 15}, 50 seconds in all, since the last step may overshoot by up to 4.
            int length = 3;
            farAwayTime = new int[length];
            for (int i = 0; i < length; i++) {
                farAwayTime[i] = 10;
            }
            int extra = mainExerciseDuration - 30;
            cycle:
            while (true) {

                for (int i = 0; i < farAwayTime.length; i++) {
                    if (extra <= 0) break cycle;
                    farAwayTime[i] += 5;
                    extra -= 5;
                }
            }
        } else {
            // Under 40 seconds there is one 10-second segment per full ten seconds, with at least
            // one: 25 gives {10, 10} and 5 gives {10}.
            int length = tens10;
            farAwayTime = new int[length];
            for (int i = 0; i < length; i++) {
                farAwayTime[i] = 10;
            }
        }
    }

    /**
     * Hidden views are set to GONE, so they take no room in the layout.
     */
    void VisibilityUpdate(boolean isVisible, View... views) {
        int state = isVisible ? View.VISIBLE : View.GONE;
        for (View v : views) {
            v.setVisibility(state);
        }
    }

    /**
     * Starts a countdown from duration seconds; clearing the handler first cancels every other
     * timer, so a caller that also posts its own timers must do so afterwards.
     */
    void countdown(TextView txtCountdown, int duration, boolean playSound, Runnable finish) {
        h.removeCallbacksAndMessages(null);
        countdownCounter = duration;
        countdown(txtCountdown, playSound, finish);
    }

    /**
     * One tick per second: show the counter, lower it, post the next tick. With duration 2 the
     * ticks show 2, 1 and 0, the finish sound plays at 0, and the finish runnable runs on the
     * following tick, about 3 seconds after the start; N seconds take N + 1 ticks.
     */
    void countdown(final TextView txtCountdown, final boolean playSound, final Runnable finish) {
        if (countdownCounter == 0 && playSound) {
            mySoundPoolWrap.PlayFinish();
        }
        // A negative counter means the 0 tick has already been shown, so the countdown ends here
        // without posting again.
        if (countdownCounter < 0) {
            finish.run();
            return;
        }

        txtCountdown.setText(Helper.getTimeString(countdownCounter, false));
        countdownCounter--;

        Runnable r = new Runnable() {
            @Override
            public void run() {
                countdown(txtCountdown, playSound, finish);
            }
        };
        h.postDelayed(r, ONE_SECOND);
    }

    /**
     * Chooses the exercise order and a time weight for each entry, index-aligned with it, from the
     * session type and the vision flags. Fast-blinking entries always get weight 0 because their
     * length is fixed. Myopia is tested before farsightedness, so with both flags set the myopia
     * set is used; myopia sets use FarAway, farsighted sets use MagicDot, and the others use both.
     */
    private class DefineExercises {
        private ExerciseType t;
        private double[] timePercent;
        private Exercise[] exercisesSet;

        public DefineExercises(ExerciseType t) {
            this.t = t;
        }

        public double[] getTimePercent() {
            return timePercent;
        }

        public Exercise[] getExercisesSet() {
            return exercisesSet;
        }

        /**
         * Returns this so the call can be chained with the getters.
         */
        public DefineExercises invoke() {

            switch (t) {
                // Morning sets open with fast blinking and repeat it between the main exercises.
                case Morning:
                    if (isMyopia) {
                        exercisesSet = new Exercise[]{
                                Exercise.BlinkingFast,
                                Exercise.Movements,
                                Exercise.BlinkingFast,
                                Exercise.FarAway,
                                Exercise.BlinkingFast
                        };
                        timePercent = new double[]{
                                0,
                                0.5,
                                0,
                                0.5,
                                0,
                        };
                    } else if (isFarsightedness) {
                        exercisesSet = new Exercise[]{
                                Exercise.BlinkingFast,
                                Exercise.Movements,
                                Exercise.BlinkingFast,
                                Exercise.MagicDot,
                                Exercise.BlinkingFast

                        };
                        timePercent = new double[]{
                                0,
                                0.5,
                                0,
                                0.5,
                                0

                        };
                    } else {
                        exercisesSet = new Exercise[]{
                                Exercise.BlinkingFast,
                                Exercise.Movements,
                                Exercise.BlinkingFast,
                                Exercise.FarAway,
                                Exercise.BlinkingFast,
                                Exercise.MagicDot,
                        };
                        timePercent = new double[]{
                                0,
                                0.45,
                                0,
                                0.35,
                                0,
                                0.2
                        };
                    }
                    break;
                // Evening sets begin and end with Relax.
                case Evening:
                    if (isMyopia) {
                        exercisesSet = new Exercise[]{
                                Exercise.Relax,
                                Exercise.Movements,
                                Exercise.BlinkingFast,
                                Exercise.FarAway,
                                Exercise.BlinkingFast,
                                Exercise.Relax
                        };
                        timePercent = new double[]{
                                0.10,
                                0.2,
                                0,
                                0.5,
                                0,
                                0.1
                        };
                    } else if (isFarsightedness) {
                        exercisesSet = new Exercise[]{
                                Exercise.Relax,
                                Exercise.Movements,
                                Exercise.BlinkingFast,
                                Exercise.MagicDot,
                                Exercise.BlinkingFast,
                                Exercise.Relax
                        };
                        timePercent = new double[]{
                                0.10,
                                0.2,
                                0,
                                0.5,
                                0,
                                0.1
                        };
                    } else {
                        exercisesSet = new Exercise[]{
                                Exercise.Relax,
                                Exercise.Movements,
                                Exercise.BlinkingFast,
                                Exercise.FarAway,
                                Exercise.BlinkingFast,
                                Exercise.MagicDot,
                                Exercise.Relax
                        };
                        timePercent = new double[]{
                                0.1,
                                0.3,
                                0,
                                0.25,
                                0,
                                0.15,
                                0.1
                        };
                    }
                    break;
                // Midday sets give the largest weights to the far-away or magic dot entry and to
                // movements, with short Relax entries at both ends.
                case MidDay:
                    if (isMyopia) {
                        exercisesSet = new Exercise[]{
                                Exercise.Relax,
                                Exercise.FarAway,
                                Exercise.BlinkingFast,
                                Exercise.Movements,
                                Exercise.Relax
                        };
                        timePercent = new double[]{
                                0.05,
                                0.5,
                                0,
                                0.4,
                                0.05,
                        };
                    } else if (isFarsightedness) {
                        exercisesSet = new Exercise[]{
                                Exercise.Relax,
                                Exercise.MagicDot,
                                Exercise.BlinkingFast,
                                Exercise.Movements,
                                Exercise.Relax
                        };
                        timePercent = new double[]{
                                0.05,
                                0.5,
                                0,
                                0.4,
                                0.05,
                        };
                    } else {
                        exercisesSet = new Exercise[]{
                                Exercise.Relax,
                                Exercise.FarAway,
                                Exercise.BlinkingFast,
                                Exercise.Movements,
                                Exercise.BlinkingFast,
                                Exercise.MagicDot,
                                Exercise.Relax
                        };
                        timePercent = new double[]{
                                0.05,
                                0.35,
                                0,
                                0.45,
                                0,
                                0.1,
                                0.05,
                        };
                    }
                    break;


                // Break sets weight Relax more heavily than the midday sets do.
                case Break:
                    if (isMyopia) {
                        exercisesSet = new Exercise[]{
                                Exercise.Relax,
                                Exercise.FarAway,
                                Exercise.BlinkingFast,
                                Exercise.Movements,
                                Exercise.Relax
                        };
                        timePercent = new double[]{
                                0.15,
                                0.45,
                                0,
                                0.25,
                                0.1,
                        };
                    } else if (isFarsightedness) {
                        exercisesSet = new Exercise[]{
                                Exercise.Relax,
                                Exercise.MagicDot,
                                Exercise.BlinkingFast,
                                Exercise.Movements,
                                Exercise.Relax
                        };
                        timePercent = new double[]{
                                0.15,
                                0.45,
                                0,
                                0.25,
                                0.1,
                        };
                    } else {
                        exercisesSet = new Exercise[]{
                                Exercise.Relax,
                                Exercise.FarAway,
                                Exercise.BlinkingFast,
                                Exercise.Movements,
                                Exercise.Relax
                        };
                        timePercent = new double[]{
                                0.15,
                                0.4,
                                0,
                                0.3,
                                0.1,
                        };
                    }
                    break;
            }
            return this;
        }
    }

    /**
     * Receives events from the magic dot view, which was given magicDotTime as its length.
     */
    class MagicDotCallbacks extends MagicDotCallbacksAndData{

        public MagicDotCallbacks(int magicDotTime) {
            super(magicDotTime);
        }

        @Override
        public void onRotationRequired(boolean isToLandscape) {
            // Shows the picture matching the requested rotation direction and waits for the view
            // to report that it is done.
            imgOrientationChangeInstruction.setImageResource(isToLandscape ? R.drawable.ic_portrait_to_lanscape : R.drawable.ic_landscape_to_portrait);
            llChangeOrientationContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onRotationComplete() {
            llChangeOrientationContainer.setVisibility(View.GONE);
        }

        @Override
        public void onFinish() {
            // The view is removed from the container before Next, so it does not stay on screen
            // under later exercises; the finish sound plays after the name screen is shown.
            llLeftRightContainer.removeView(magicDotSurfaceView);
            Next();
            mySoundPoolWrap.PlayFinish();
        }
    }
}
