/*
 * Turns the myopia, normal and hyperopia rows of the host activity into a single-choice selector.
 * Clicking a row stores its GeneralInfo state code, restyles every row so only that one looks
 * selected, and passes the code to the OnSelectedListener. The constructor starts from
 * GeneralInfo.VisionState, so the listener is called once during construction.
 */
package andrei.brusentcov.eye_exercises.logic;

import andrei.brusentcov.eye_exercises.R;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

public class VisionStateSelector 
{
	public interface OnSelectedListener
	{
		/**
		 * Called after the rows are restyled, with the code that was set.
		 */
		void OnSelected(int selected);
	}
	
	final OnSelectedListener onSelectedListener;
	
	public final Activity Host;
	
	int selected;
	final TextView myopia; 
	final TextView normal;
	final TextView hyperopia;
	final TextView[] allRows;
	final int Padding;
	
	public VisionStateSelector(Activity activity, OnSelectedListener onSelectedListener, GeneralInfo generalInfo)
	{
		Host = activity;
		// Must be assigned before SetSelection below, which calls the listener at once.
		this.onSelectedListener = onSelectedListener;
		Padding = activity.getResources().getDimensionPixelSize(R.dimen.one_exercise_padding);
		myopia = (TextView)Host.findViewById(R.id.txtMyopia);
		normal = (TextView)Host.findViewById(R.id.txtNormal);
		hyperopia = (TextView)Host.findViewById(R.id.txtHyperopia);
		allRows = new TextView[]{myopia, normal, hyperopia};
		
		for(TextView
			t
			:
			allRows
			)
		{
			// rowClick is a field initializer, run before the constructor body, so it is already
			// set here.
			t.setOnClickListener(rowClick);
		}
		
		SetSelection(generalInfo.VisionState);
	}
	
	View.OnClickListener rowClick = 
			new View.OnClickListener() 
			{
			@Override
			public void onClick(View v) 
				{
				int clickedID = v.getId();
				
				// Clicking the row that is already selected still notifies the listener.
				if(clickedID == R.id.txtMyopia) 		SetSelection(GeneralInfo.STATE_MYOPIA);
				else if(clickedID == R.id.txtNormal) 	SetSelection(GeneralInfo.STATE_NORMAL);
				else if(clickedID == R.id.txtHyperopia) SetSelection(GeneralInfo.STATE_HYPEROPIA);
				}
			}
	;
	
	void SetSelection(int selection)
	{
		// An unknown code highlights no row but is still stored and reported.
		selected = selection;
		
		// reset all
		for(TextView
			t
			:
			allRows
			)
		{
			// Padding is set again because a new background drawable can replace the view's
			// padding.
			t.setBackgroundResource(R.drawable.vision_state_normal);
			t.setTextColor(0xFF858585);
			t.setPadding(Padding,Padding,Padding,Padding);
		}		
		
		switch(this.selected)
		{
			case GeneralInfo.STATE_NORMAL:
				normal.setBackgroundResource(R.drawable.vision_state_selected);
				normal.setTextColor(0xFF000000);
				normal.setPadding(Padding,Padding,Padding,Padding);
				break;
			case GeneralInfo.STATE_MYOPIA:
				myopia.setBackgroundResource(R.drawable.vision_state_selected);
				myopia.setTextColor(0xFF000000);
				myopia.setPadding(Padding,Padding,Padding,Padding);
				break;
			case GeneralInfo.STATE_HYPEROPIA:
				hyperopia.setBackgroundResource(R.drawable.vision_state_selected);
				hyperopia.setTextColor(0xFF000000);
				hyperopia.setPadding(Padding,Padding,Padding,Padding);
				break;
		}
		
		onSelectedListener.OnSelected(selection);
	}
	
	public int GetSelection()
	{
		return selected;
	}
}
