/*
 * Rotates an arrow view with RotateAnimation. Its static fields hold the current angle, the last
 * timestamp and a single pending target, and all instances share them. rotate drops calls older
 * than the last timestamp. While an animation runs, each call overwrites the pending target, and
 * when the animation ends the pending target is replayed through rotate.
 */
package com.ixvoza.meteo.ui;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class CompasArrow
{
	private View arrow;
	public static final String TAG = "CompasArrow";
	/**
	 * Static, so every CompasArrow instance shares the same angle; the constructor resets it to
	 * 90.
	 */
	public static int angle = -1;

	/**
	 * Animation length per degree of turn.
	 */
	public static int miliseconds_degree = 10;
	public static int newAngle;
	public static long newTimestamp;
	public static long timestamp;
	public static boolean animationStarted;

	public CompasArrow(View view)
	{
		Log.d(TAG, "init compass"); // just to mark in log that compass was
									// successfully started
		this.arrow = view;
		angle = 90;
		newAngle = -1;

		animationStarted = false;
		
	}
	
	public void rotate(final long timestamp, final int toAngle)
	{
		// this.timestamp is the static field, because the parameter hides the name. A call with an
		// older timestamp is ignored, while an equal timestamp passes.
		if (this.timestamp > timestamp)
		{
			Log.d(TAG,"already updated to last timestamp");
			
		}
		else if (animationStarted == true)
		{

			Log.d(TAG,"animation already started save new last angle");
			// Only the latest target is kept. Two calls during one animation leave only the second
			// one queued.
			newAngle = toAngle;
			newTimestamp = timestamp;

		} else
		{
			Log.d(TAG,"animation start from"+angle+"to"+toAngle);
			// The turn is measured from 90 and always animates from 0. For example, toAngle 180
			// gives 90 degrees lasting 900 ms.
			int endAngle = toAngle - 90;

			// This compares toAngle with the stored angle, not endAngle, so repeating the current
			// angle starts no animation.
			if ((toAngle - angle) == 0)
				Log.d(TAG,"animation will not run same angle");

			else
			{
				
				Log.d(TAG,"animation willt run  with difference"+endAngle);
			
				RotateAnimation rotateAnimation = new RotateAnimation(0, endAngle, // start-end angle
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				rotateAnimation.setRepeatCount(0);
				
				// Math.abs covers negative turns. For example, toAngle 45 gives -45, which lasts
				// 450 ms.
				rotateAnimation.setDuration(Math.abs(miliseconds_degree * endAngle));
	       
				rotateAnimation.setInterpolator(new LinearInterpolator());
				rotateAnimation.setFillEnabled(true);
				// Fill-after keeps the arrow at its final rotation once the animation ends.
				rotateAnimation.setFillAfter(true);
				
				rotateAnimation.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
						Log.d(TAG,"animation started ");
						animationStarted = true;
						CompasArrow.timestamp = timestamp;
						// The angle and timestamp are recorded only when the animation actually
						// starts.
						CompasArrow.angle = toAngle;

					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						Log.d(TAG,"animation stopped");
						animationStarted = false;

						// A newAngle of -1 means nothing is queued.
						if (newAngle != -1)
						{
							Log.d(TAG,"animation enqueued");
							CompasArrow.this.rotate(newTimestamp, newAngle);
						} else
						{
							newAngle = -1;
							newTimestamp = -1;
						}

					}

				});
				arrow.startAnimation(rotateAnimation);
			}
		}
	}
}
