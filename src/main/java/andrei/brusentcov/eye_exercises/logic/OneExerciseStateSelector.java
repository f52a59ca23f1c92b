/*
 * Turns the three exercise rows of the host activity into a single-choice selector: clicking a row
 * stores its code and restyles every row so only the chosen one looks selected. The constructor
 * looks up the rows, attaches the click handler and starts with movements chosen; callers read the
 * choice with GetSelection.
 */
package andrei.brusentcov.eye_exercises.logic;

import andrei.brusentcov.eye_exercises.ExerciseActivity;
import andrei.brusentcov.eye_exercises.R;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * Highlights one of three rows. The selection codes are ExerciseActivity's screen indexes for
 * movements, far away and magic dot, not row indexes.
 */
public class OneExerciseStateSelector
{
	

	
	public final Activity Host;
	
	int selected;
	final TextView movements; 
	final TextView farAway;
	final TextView magicDot;
	final TextView[] allRows;
	final int Padding;
	
	public OneExerciseStateSelector(Activity activity)
	{
		Host = activity;
		
		Padding = Host.getResources().getDimensionPixelSize(R.dimen.one_exercise_padding);
		movements = (TextView)Host.findViewById(R.id.txtMovementsExercise);
		farAway = (TextView)Host.findViewById(R.id.txtFarAwayExercise);
		magicDot = (TextView)Host.findViewById(R.id.txtMagicDotExercise);
		allRows = new TextView[]{movements, farAway, magicDot};
		
		for(TextView
			t
			:
			allRows
			)
		{
			// rowClick is a field initializer, which runs before the constructor body, so it is
			// already set here.
			t.setOnClickListener(rowClick);
		}
		
		SetSelection(ExerciseActivity.MOVEMENTS);
	}
	
	View.OnClickListener rowClick = 
			new View.OnClickListener() 
			{
			@Override
			public void onClick(View v) 
				{
				int clickedID = v.getId();
				
				if(clickedID == R.id.txtMovementsExercise) 	SetSelection(ExerciseActivity.MOVEMENTS);
				else if(clickedID == R.id.txtFarAwayExercise) 		SetSelection(ExerciseActivity.FAR_AWAY);
				else if(clickedID == R.id.txtMagicDotExercise) 	SetSelection(ExerciseActivity.MAGIC_DOT);
				}
			}
	;
	
	void SetSelection(int selection)
	{
		// An unknown code is still stored but leaves every row unhighlighted.
		selected = selection;
		

		for(TextView
			t
			:
			allRows
			)
		{
			// Rows are reset first so the previous choice loses its highlight; padding is set
			// again because a new background drawable can replace the view's padding.
			t.setBackgroundResource(R.drawable.vision_state_normal);
			t.setTextColor(0xFF858585);
			t.setPadding(Padding,Padding,Padding,Padding);
		}		
		
		switch(selected)
		{
			case ExerciseActivity.MOVEMENTS:
				movements.setBackgroundResource(R.drawable.vision_state_selected);
				
				movements.setTextColor(0xFF000000);
				movements.setPadding(Padding,Padding,Padding,Padding);

				break;
			case ExerciseActivity.FAR_AWAY:
				farAway.setBackgroundResource(R.drawable.vision_state_selected);
				
				farAway.setTextColor(0xFF000000);
				farAway.setPadding(Padding,Padding,Padding,Padding);

				break;
			case ExerciseActivity.MAGIC_DOT:
				magicDot.setBackgroundResource(R.drawable.vision_state_selected);
				magicDot.setTextColor(0xFF000000);
				magicDot.setPadding(Padding,Padding,Padding,Padding);
				break;
		}
	}
	
	public int GetSelection()
	{
		return selected;
	}
}
