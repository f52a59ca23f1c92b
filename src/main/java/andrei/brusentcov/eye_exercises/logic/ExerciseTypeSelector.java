/*
 * Drives the four exercise-type rows (morning, day, evening, break) on the host activity: each row
 * click selects a type, the selected row gets the highlight foreground and colour while the others
 * are reset, and the listener is told the new type. The constructor pads the row labels to equal
 * length and selects Helper's initial type, so the listener already fires once during
 * construction. Update re-applies and re-reports the stored selection.
 */
package andrei.brusentcov.eye_exercises.logic;

import andrei.brusentcov.eye_exercises.R;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

public class ExerciseTypeSelector {


    public final Activity Host;

    public interface OnSelectedListener {
        void OnSelected(ExerciseType type);
    }

    final OnSelectedListener onSelectedListener;
    ExerciseType selected;

    final LinearLayout morning;
    final LinearLayout day;
    final LinearLayout evening;
    final LinearLayout mBreak;

    /**
     * Row order matches the ExerciseType cases handled in SetSelection; every loop over it visits
     * all four rows.
     */
    final LinearLayout[] allRows;

    /**
     * ARGB colour: alpha 0x85 (133 of 255) over white, a half-transparent white veil for
     * unselected rows.
     */
    final int normalForegroundColor = 0x85FFFFFF;
    final Drawable normalForeground;
    final Drawable selectedForeground;

    final int selectionColor;



    public ExerciseTypeSelector(Activity host, OnSelectedListener onSelectedListener) {
        Host = host;
        this.onSelectedListener = onSelectedListener;

        selectionColor = ContextCompat.getColor(host, R.color.colorPrimaryLight);


        morning = (LinearLayout) Host.findViewById(R.id.rowMorning);
        day = (LinearLayout) Host.findViewById(R.id.rowDay);
        evening = (LinearLayout) Host.findViewById(R.id.rowEvening);
        mBreak = (LinearLayout) Host.findViewById(R.id.rowBrake);

        allRows = new LinearLayout[] { morning, day, evening, mBreak };

        normalForeground = new ColorDrawable(normalForegroundColor);
        selectedForeground = ContextCompat.getDrawable(host, R.drawable.complex_selected_foreground);



        // One shared listener serves all rows and tells them apart by view id.
        for (LinearLayout row : allRows) row.setOnClickListener(rowClick);

        // pad all row texts with spaces to the same length
        int maxLength = 0;
        // Each row must have a TextView tagged "text"; a missing one makes findViewWithTag return
        // null and getText throw.
        for (LinearLayout row : allRows) {
            TextView mText = (TextView)row.findViewWithTag("text");
            int length = mText.getText().length();
            if (length > maxLength) maxLength = length;
        }

        // Right-pads each label with spaces to the longest length, e.g. labels of 7 and 5
        // characters become 7 and 7 ("Break" gains two spaces).
        for (LinearLayout row : allRows) {
            TextView mText = (TextView)row.findViewWithTag("text");
            String text = mText.getText().toString();
            while (text.length() < maxLength) text += " ";
            mText.setText(text);
        }

        // The starting type comes from Helper, not from GetInitialType below.
        SetSelection(Helper.GetInitialExerciseType());
    }


    View.OnClickListener rowClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.rowMorning) SetSelection(ExerciseType.Morning);
            else if (id == R.id.rowDay) SetSelection(ExerciseType.MidDay);
            else if (id == R.id.rowEvening) SetSelection(ExerciseType.Evening);
            else if (id == R.id.rowBrake) SetSelection(ExerciseType.Break);
        }
    };

    /**
     * Picks a type from the local hour: 5 to 11 is Morning, 13 to 18 is MidDay, and every other
     * hour, including 12 and 0 to 4, is Evening. For example, Wednesday at 14:00 gives Break and
     * Saturday at 14:00 gives MidDay.
     */
    ExerciseType GetInitialType() {

        Calendar calendar = Calendar.getInstance();
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int DayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        boolean morning = hours > 4 && hours < 12;
        boolean midDay = hours > 12 && hours < 19;
        boolean evening = !(morning || midDay);
        // Monday to Friday afternoons become Break, as in Helper; weekend afternoons stay MidDay.
        boolean mBreak = midDay && DayOfWeek >= Calendar.MONDAY && DayOfWeek <= Calendar.FRIDAY;

        // Clearing midDay makes the checks below fall through to Break; evening stays false here
        // because it was fixed before this change.
        if (mBreak) midDay = false;

        if (morning) return ExerciseType.Morning;
        if (midDay) return ExerciseType.MidDay;
        if (evening) return ExerciseType.Evening;
        if (mBreak) return ExerciseType.Break;

        return ExerciseType.Evening;
    }


    /**
     * type must not be null, since the switch on a null enum throws; every row is reset first so
     * only one stays highlighted.
     */
    void SetSelection(ExerciseType type) {
        selected = type;

        for (LinearLayout row : allRows) SetForeground(row, normalForeground);
        for (LinearLayout row : allRows) row.setBackgroundResource(R.drawable.vision_state_normal);

        switch (selected) {
            case Morning:
                SetForeground(morning, selectedForeground);
                morning.setBackgroundColor(selectionColor);
                break;
            case MidDay:
                SetForeground(day, selectedForeground);
                day.setBackgroundColor(selectionColor);
                break;
            case Evening:
                SetForeground(evening, selectedForeground);
                evening.setBackgroundColor(selectionColor);
                break;
            case Break:
                SetForeground(mBreak, selectedForeground);
                mBreak.setBackgroundColor(selectionColor);
                break;
        }

        // Called on every selection, including repeats from Update and the one from the
        // constructor.
        onSelectedListener.OnSelected(type);
    }

    void SetForeground(LinearLayout layout, Drawable foreground) {

        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);

            // Only a child whose runtime class is FrameLayout itself passes this check; a subclass
            // of FrameLayout does not.
            if (child.getClass().isAssignableFrom(FrameLayout.class)) {
                FrameLayout frameLayout = (FrameLayout)child;
                frameLayout.setForeground(foreground);
            }
        }
    }

    /**
     * Repaints the rows with the current selection and notifies the listener again.
     */
    public void Update() {
        SetSelection(selected);
    }

    public ExerciseType GetSelection() {
        return selected;
    }
}
