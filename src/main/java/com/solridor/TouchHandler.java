/*
 * Queues touch events from the UI thread into a shared flat float array, four floats per event:
 * pointer id, native state code, scaled x and scaled y. A consumer drains the queue with
 * copyTouches. Both sides lock on the array.
 */
package com.solridor;

import android.util.Log;
import android.view.MotionEvent;

/**
 * Handles and passes touch events to solridor
 * 
 */
public class TouchHandler {
	public static final int MaxTouchEvents = 256;
	public static int noTouchEvents = 0;
	public static float [] touchEvents = new float [ MaxTouchEvents * 4]; // 4 values per event: id, state, x, y
	public static float scaleX = 1.0f; 
	public static float scaleY = 1.0f;
	public static boolean blockingMode = true;
	
	public static boolean getBlockingMode () { return blockingMode; }
	public static void setBlockingMode ( boolean value ) { blockingMode = value; }
	
	/**
	 * Returns how many events were copied and resets the count. touchTarget must hold noTouches*4
	 * floats, up to 1024. The unlocked zero check can miss an event being added; that event is
	 * returned on the next call.
	 */
	public static int copyTouches ( float [] touchTarget ) {
		int noTouches = 0;
		if ( noTouchEvents != 0 ) {
			synchronized (touchEvents) {
				noTouches = noTouchEvents; 
				System.arraycopy(touchEvents, 0, touchTarget, 0, noTouches * 4);
				noTouchEvents = 0; // All processed.
			}
		}
		return noTouches;
	}

    private static native void reportTouch(int id, int action, float x, float y);
	
	public static void handleTouchEvent(MotionEvent ev )
	{
	    final int pointerCount = ev.getPointerCount();
	
	    synchronized ( touchEvents )
	    {
			// Each pointer of the event gets its own entry. Entries beyond 256 pending are dropped
			// until copyTouches drains the queue.
			for (int p = 0; p < pointerCount && noTouchEvents < MaxTouchEvents; p++) {
					
			    	 // Touch state as expected by native code:
			    	 // 0 down, 1 moved, 2 pointer up, 3 cancelled, 10 up
			    	 int action = -1;
			    	 int id = ev.getPointerId(p);

			         final int actionCode = ev.getAction() & ~MotionEvent.ACTION_POINTER_ID_MASK;
			         if (actionCode == MotionEvent.ACTION_POINTER_DOWN ||
			        	 actionCode == MotionEvent.ACTION_POINTER_UP)
			        {
		            	// Only the pointer at this index gets state 0 or 2, and the others are
		            	// reported as moved. Example: with two pointers and a pointer-up at index
		            	// 1, pointer 0 gets 1 and pointer 1 gets 2.
		            	final int index = (ev.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;

		            	if (p == index) {
		            		if (actionCode == MotionEvent.ACTION_POINTER_DOWN)
		            			action = 0;
		            		else
		            			action = 2;
		            	}
		            	else
		            		action = 1;
			        }
			        else
			        {
			        	switch ( actionCode ) {
			        	case MotionEvent.ACTION_DOWN: action = 0; break;
			        	case MotionEvent.ACTION_UP: action = 10; break;
			        	case MotionEvent.ACTION_MOVE: action = 1; break;
			        	case MotionEvent.ACTION_CANCEL: action = 3; break;
			        	case MotionEvent.ACTION_OUTSIDE: action = 1; break;
			        	}
			        }
			        
			        // Unmapped codes are passed on raw.
			        if ( action == -1 ) {
			        	action = actionCode;
			        	Log.i("CE","Touch action not handled : " + actionCode);
			        }
					touchEvents[ noTouchEvents*4 + 0 ] = id;
					touchEvents[ noTouchEvents*4 + 1 ] = action;
					touchEvents[ noTouchEvents*4 + 2 ] = ev.getX(p) * scaleX;
					touchEvents[ noTouchEvents*4 + 3 ] = ev.getY(p) * scaleY;
					++noTouchEvents;
			} 
			if ( blockingMode ) // Wait until the touch is handled...
			{
				try {
					// wait releases the lock so copyTouches can run, and it returns within about a
					// second unless notified sooner.
					touchEvents.wait(1000);
				} catch (InterruptedException e) {
				}
			}
	    }
	}
}
