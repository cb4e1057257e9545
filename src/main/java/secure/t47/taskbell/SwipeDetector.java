/*
 * Touch listener that classifies a drag as a left, right, up or down swipe once it moves more than
 * MIN_DISTANCE pixels from where it began, and keeps the result for callers to read through
 * swipeDetected and getAction. ACTION_DOWN records the start point and clears the previous result;
 * the result then stays set after the finger lifts until the next press.
 */
package secure.t47.taskbell;

import android.view.MotionEvent;
import android.view.View;

public class SwipeDetector implements View.OnTouchListener{

	private static final int MIN_DISTANCE = 100;
	private float downX, downY, upX, upY;
 
	public enum Action
	{
	    LR, // Left to Right
	    RL, // Right to Left
	    TB, // Top to bottom
	    BT, // Bottom to Top
	    None // when no action was detected
	}
 
	private Action mSwipeDetected = Action.None;
 
	public boolean swipeDetected()
	{
	    return mSwipeDetected != Action.None;
	}
 
	public Action getAction()
	{
	    return mSwipeDetected;
	}
 
	@Override
	public boolean onTouch(View v, MotionEvent event) {
	    switch (event.getAction()) 
	    {
	    case MotionEvent.ACTION_DOWN:
	    {
	        downX = event.getX();
	        downY = event.getY();
	        mSwipeDetected = Action.None;
	        break;
	    }
	    case MotionEvent.ACTION_MOVE:
	    {
	        upX = event.getX();
	        upY = event.getY();
	 
	        // Deltas are start minus current, so a negative deltaX means the finger moved right:
	        // down at x=300 and a move at x=150 gives 150, over 100, so RL.
	        float deltaX = downX - upX;
	        float deltaY = downY - upY;
	 
	        // horizontal swipe detection
	        if (Math.abs(deltaX) > MIN_DISTANCE)
	        {
	            // left or right
	            if (deltaX < 0) 
	            { 
	                mSwipeDetected = Action.LR;
	            }
	            if (deltaX > 0) 
	            { 
	                mSwipeDetected = Action.RL;
	            }
	        }
	        else
	 
	        // vertical swipe detection
	        if (Math.abs(deltaY) > MIN_DISTANCE)
	        {
	            // top or down
	            if (deltaY < 0) 
	            {
	                // Vertical swipes are tested only when horizontal travel is 100 or less, so a
	                // diagonal drag counts as horizontal; a vertical swipe returns false, leaving
	                // the move to the view's own touch handling.
	                mSwipeDetected = Action.TB; 
	                return false;
	            }
	            if (deltaY > 0) 
	            { 
	                mSwipeDetected = Action.BT; 
	                return false;
	            }
	        }
	        // Moves return true unless a vertical swipe was found; down and every other action
	        // fall through to false.
	        return true; 
	    }
	    }
	    return false;
	}
	
}
