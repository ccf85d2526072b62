/*
 * A ViewPager that can be locked so that no swipes, all swipes, or all but one horizontal
 * direction reach paging. Both touch handling and interception pass through the same check, so a
 * blocked move is neither consumed nor stolen from children.
 */
package com.evtetec.fun.ui.wedgits;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class OneDirectionViewPager extends ViewPager
{
	/**
	 * The left and right values name the blocked direction: "left" refuses drags where the finger
	 * moves leftward.
	 */
	public enum SwipeDirection
	{
		all, left, right, none
	};

	private float initialXValue;
	private SwipeDirection direction = SwipeDirection.all;

	public OneDirectionViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (this.IsSwipeAllowed(event))
		{
			return super.onTouchEvent(event);
		}

		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (this.IsSwipeAllowed(event))
		{
			return super.onInterceptTouchEvent(event);
		}

		return false;
	}

	private boolean IsSwipeAllowed(MotionEvent event)
	{
		if (this.direction == SwipeDirection.all)
			return true;

		if (this.direction == SwipeDirection.none)
			return false;

		// The down event records the baseline x that later moves are measured against.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			this.initialXValue = event.getX();
			return true;
		}

		if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			try
			{
				float diffX = event.getX() - this.initialXValue;
				if (diffX > 0 && this.direction == SwipeDirection.right)
				{
					// swipe from left to right detected
					return false;
				} else if (diffX < 0 && this.direction == SwipeDirection.left)
				{
					// swipe from right to left detected
					return false;
				} else
				{
					// Moving the baseline to this move means each move is compared with the last
					// allowed one, not with the down point.
					this.initialXValue = event.getX();
					return true;
				}
			} catch (Exception exception)
			{
				exception.printStackTrace();
			}
		}

		// Up, cancel and other actions always pass.
		return true;
	}

	public void setAllowedSwipeDirection(SwipeDirection direction)
	{
		this.direction = direction;
	}
}
