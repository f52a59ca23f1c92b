/*
 * Drives the eye-movement exercise as a state machine: each Next call advances one step and
 * returns an Info with the text resource to show and how long to show it. After two intro
 * messages, each move type in movesList runs MovementsNumber rounds of move, center and blink
 * toward one end, then the same toward the other; the next type's name is shown between types, and
 * after the last type the machine stays at Finish. The constructor reads step durations from
 * integer resources and fits MovementsNumber to the requested seconds, storing the total in
 * duration.
 */
package andrei.brusentcov.eye_exercises.logic;

import andrei.brusentcov.eye_exercises.R;

import android.app.Activity;
import android.content.res.Resources;

public class MovementsFSM {
	
	// States
	enum State 
	{ 
		Start, MessageDistance, MessageStart, 
		Center1, Center2,
		Blink1, Blink2,
		Move1, Move2,
		Finish, Change};
	enum Move { NO, LR, TB, LT_RB, RT_LB };
	
	// Members
	int MovementsNumber;
	State CurrentState = State.Start;
	/**
	 * Finish is terminal: once reached, Next keeps returning the finish message.
	 */
	public boolean IsFinished() { return CurrentState == State.Finish; }
	Move CurrentMove = Move.NO;
	final Activity Host;
	
	// Times
	final int blinkDuration;
	final int movementDuration;
	final int signDuration;
	final int exerciseNameDuration;
	final int centerDuration;
	final int finishDuration;	
	int duration;
	public int GetDuration()
	{
		return duration;
	}

	// info
	public class Info
	{
		public Info(int stringID, int durationMilliseconds)
		{
			StringID = stringID;
			DurationMilliseconds = durationMilliseconds;
		}
		
		public final int StringID;
		public final int DurationMilliseconds;
	}
	
	// logic
	public Info Next()
	{
		// Start -> Show message "Hold the device at a distance of reading"
		if(CurrentState == State.Start)
		{
			CurrentState = State.MessageDistance;
			return new Info(R.string.hold_the_device_at_a_distance_of_reading, 
					signDuration);
		}

		// msgDistance -> msgStart
		if(CurrentState == State.MessageDistance)
		{
			CurrentState = State.MessageStart;
			return new Info(R.string.starting, signDuration);
		}
		
		// msgStart  -> m0
		if(CurrentState == State.MessageStart)
		{			
			// The move type must be picked and the state set to Move1 before GetStringForMovement
			// reads both, so the first prompt is left.
			NextMovementType();
			CurrentState = State.Move1;
			movementsCounter = 0;
			return new Info(GetStringForMovement(), movementDuration);
		}

		// m0 -> c0
		if(CurrentState == State.Move1)
		{
			CurrentState = State.Center1;
			return new Info(R.string.center, centerDuration);
		}		
		
		// c0 -> bl0
		if(CurrentState == State.Center1)
		{
			CurrentState = State.Blink1;
			return new Info(R.string.blink, blinkDuration);
		}
		
		// bl0 -> m1
		if(CurrentState == State.Blink1)
		{
			CurrentState = State.Move2;
			// Only this transition counts, so one round is a Move1 and Move2 pair; with
			// MovementsNumber 3 each type goes back and forth three times.
			movementsCounter++;
			return new Info(GetStringForMovement(), movementDuration);
		}
		
		// m1 -> c1
		if(CurrentState == State.Move2)
		{
			CurrentState = State.Center2;
			return new Info(R.string.center, centerDuration);
		}
		
		// c1 -> bl1
		if(CurrentState == State.Center2)
		{
			CurrentState = State.Blink2;
			return new Info(R.string.blink, blinkDuration);
		}
		
		// bl1 -> m0, or change / finish when enough movements are done
		if(CurrentState == State.Blink2)
		{
			// When the rounds are done NextMovementType picks the next type or, after all four,
			// sets Finish; otherwise the new type's name is shown and the following call reaches
			// the Change case at the end.
			if(movementsCounter >= MovementsNumber)
			{
				movementsCounter = 0;
				CurrentState = State.Change;
				NextMovementType();
				if(CurrentState == State.Finish) 
					return new Info(R.string.finish, 
							finishDuration);
				else
					return new Info(GetChangeStringID(), 
							exerciseNameDuration);				
			}
			else
			{
				CurrentState = State.Move1;
				return new Info(GetStringForMovement(), movementDuration);				
			}
		}		
		
		// ended
		if(CurrentState == State.Finish)
		{
			return new Info(R.string.finish, finishDuration);
		}
		  
		// if we got here then it is change
		CurrentState = State.Move1;
		return new Info(GetStringForMovement(), movementDuration);
	}

	/**
	 * Labels the type just selected; both diagonals share one string.
	 */
	int GetChangeStringID()
	{
		if(CurrentMove == Move.LR) return R.string.left_to_right;
		if(CurrentMove == Move.TB) return R.string.top_to_bottom;
		if(CurrentMove == Move.LT_RB) return R.string.diagonal;
		if(CurrentMove == Move.RT_LB) return R.string.diagonal;
		return R.string.diagonal;
	}
	
	/**
	 * Order of move types; moveCounter is the index of the next one to use.
	 */
	final Move[] movesList = { Move.LR, Move.TB, Move.LT_RB , Move.RT_LB };
	int moveCounter;
	
	void NextMovementType()
	{
		if(moveCounter == movesList.length)
		{
			CurrentState = State.Finish;
			return;
		}
		
		CurrentMove = movesList[moveCounter];
		moveCounter++;
	}
	
	int movementsCounter;
	
	int GetStringForMovement()
	{
		
		// Move1 selects the first end and any other state the second, so callers set CurrentState
		// before calling.
		boolean first = CurrentState == State.Move1;
		
		if(CurrentMove == Move.LR) return first ? R.string.left : R.string.right;
		if(CurrentMove == Move.TB) return first ? R.string.top : R.string.bottom;
		if(CurrentMove == Move.LT_RB) return first ? R.string.left_top : R.string.right_bottom;
		if(CurrentMove == Move.RT_LB) return first ? R.string.right_top : R.string.left_bottom;
		return R.string.center;
	}	
	
	
	/**
	 * Move.values().length - 1 is 4 because NO is excluded; a move's name shows between moves,
	 * three times. With movement 1000, blink 500, center 500, sign 2000, name 1000 and finish 2000
	 * ms, a move takes 16000 and the overhead is 9000. So 60 s gives (60000 - 9000) / 16000 = 3
	 * and a duration of 57000. The minimum of 1 can make the duration exceed the requested time.
	 */
	int fitMovementsInTime(int numberOfSeconds)
	{

		int timePerClick = movementDuration*2 + blinkDuration*2 + centerDuration*2; // time for left and right movements
		int movesTime = timePerClick*(Move.values().length - 1);

		int additional_time = 
		    signDuration*2 + exerciseNameDuration*(Move.values().length - 2) + finishDuration;

		int numberOfMoves = (numberOfSeconds*1000 - additional_time)/movesTime; 
		if(numberOfMoves < 1)
			numberOfMoves = 1;
		
		// This is the value GetDuration returns, so the run's length is known only once this has
		// run.
		duration = additional_time
		 +
		movesTime*numberOfMoves;
		
		return numberOfMoves;
	}
	
	public MovementsFSM(int seconds, Activity activity)
	{
		Host = activity;
		Resources resources = Host.getResources();
		// All durations must be read before fitMovementsInTime below, which uses every one of
		// them.
		blinkDuration = resources.getInteger(R.integer.eye_blink_duration);
		movementDuration = resources.getInteger(R.integer.eye_movement_duration_total);
		signDuration = resources.getInteger(R.integer.movements_information_sign_duration);
		exerciseNameDuration = resources.getInteger(R.integer.movements_exercise_name_duration);
		centerDuration = resources.getInteger(R.integer.movements_center_duration);
		finishDuration = resources.getInteger(R.integer.movements_finish_duration);
		
		MovementsNumber = fitMovementsInTime(seconds);
	}
	

}
