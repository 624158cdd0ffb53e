/*
 * Turns raw touch events into rotation steps. The owner feeds every event to onTouchEvent, which
 * notes the angle of the line between the pointers when the second finger goes down. On each move
 * with two or more pointers, it stores the change in getAngle and then calls the listener. The
 * last line angle and the in-progress flag carry state between events, and each move overwrites
 * getAngle.
 */
package com.template.text.on.pics.customComponents;

import android.view.MotionEvent;

/**
 * Follows the line through the first two pointers, from the second finger down until a finger goes
 * up, and reports at each move how many degrees it turned since the last report, counter-clockwise
 * on screen positive.
 */
public class RotateGestureDetector
{
	private OnRotationGestureListener _Listener;
	private boolean _InProgress = false;
	private float _LineAngle;
	private float _Angle;

	public interface OnRotationGestureListener
	{
		boolean OnRotation(RotateGestureDetector detector);
	}

	public RotateGestureDetector(OnRotationGestureListener listener)
	{
		_Listener = listener;
	}

	public float getAngle()
	{
		return _Angle;
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_POINTER_DOWN:
			_LineAngle = lineAngle(event);
			_InProgress = true;
			break;

		case MotionEvent.ACTION_MOVE:
			if (_InProgress && event.getPointerCount() > 1)
			{
				float angle = lineAngle(event);
				// Screen y grows downwards, so a counter-clockwise turn lowers the line's angle.
				_Angle = _LineAngle - angle;
				// Wrapping keeps each step within -180 to 180: a line going from 179 to -179
				// degrees gives 179 - (-179) = 358, which becomes -2 rather than nearly a full
				// turn.
				if (_Angle > 180)
				{
					_Angle -= 360;
				}
				else if (_Angle < -180)
				{
					_Angle += 360;
				}
				// Keeping the newest angle makes every report a change since the previous move,
				// not since the second finger went down.
				_LineAngle = angle;
				if (_Listener != null)
				{
					_Listener.OnRotation(this);
				}
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Any finger lifting ends the gesture, and moves are ignored until another second
			// pointer goes down.
			_InProgress = false;
			break;
		}
		return true;
	}

	private static float lineAngle(MotionEvent event)
	{
		// atan2 yields -180 to 180 degrees for the line from pointer 0 to pointer 1, so the event
		// must hold at least two pointers.
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0),
				event.getX(1) - event.getX(0)));
	}
}
