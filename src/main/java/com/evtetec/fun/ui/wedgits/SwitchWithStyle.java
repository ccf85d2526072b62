package com.evtetec.fun.ui.wedgits;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.widget.Checkable;
import android.widget.ImageButton;

import com.evtetec.fun.R;

/**
 * An ImageButton that toggles between two image and background drawable pairs and reports changes
 * to one listener.
 */
public class SwitchWithStyle extends ImageButton implements Checkable {

	public interface OnCheckedChangeListener {
		/**
		 * Called when the checked state of a compound button has changed.
		 * 
		 * @param buttonView
		 *            The compound button view whose state has changed.
		 * @param isChecked
		 *            The new checked state of buttonView.
		 */
		void onCheckedChanged(SwitchWithStyle buttonView, boolean isChecked);
	}

	boolean mChecked;

	boolean mBroadcasting;

	OnCheckedChangeListener mOnCheckedChangeListener;

	int highlight = Color.WHITE;

	Drawable onImage, offImage;
	Drawable onBackgroundImage, offBackgroundImage;

	public SwitchWithStyle(Context context) {
		this(context, null);
	}

	public SwitchWithStyle(Context context, AttributeSet attrs) {
		 this(context, attrs, 0);
	}


	public SwitchWithStyle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Attributes are read by position: 0 is checked, 1 and 2 are the off and on images, and 3
		// and 4 are the off and on backgrounds.
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchWithStyle, defStyle, 0);

		boolean checked = a.getBoolean(0, false);

		onImage = a.getDrawable(2);
		offImage = a.getDrawable(1);
		onBackgroundImage = a.getDrawable(4);
		offBackgroundImage = a.getDrawable(3);

		setChecked(checked);

		a.recycle();

		// setChecked does nothing when the value stays false, so the drawables are applied here
		// explicitly.
		updateSwitch();

		setClickable(true);
	}

	/**
	 * Change the checked state of the view
	 * 
	 * @param checked
	 *            The new checked state
	 */
	@Override
	public void setChecked(boolean checked) {
		if (mChecked != checked) {
			mChecked = checked;
			updateSwitch();
			// Avoid infinite recursions if setChecked() is called from a
			// listener
			if (mBroadcasting) {
				return;
			}

			// A listener that calls setChecked still changes the state, but it does not receive a
			// nested callback.
			mBroadcasting = true;
			if (mOnCheckedChangeListener != null) {
				mOnCheckedChangeListener.onCheckedChanged(SwitchWithStyle.this, mChecked);
			}

			mBroadcasting = false;
		}
	}

	/**
	 * @return The current checked state of the view
	 */
	@Override
	@ViewDebug.ExportedProperty
	public boolean isChecked() {
		return mChecked;
	}

	/**
	 * Change the checked state of the view to the inverse of its current state
	 */
	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	/** {@inheritDoc} */
	@Override
	public boolean performClick() {
		// Toggles before super.performClick, so click listeners see the new state.
		toggle();
		return super.performClick();
	}

	/**
	 * Register a callback to be invoked when the checked state of this button
	 * changes.
	 * 
	 * @param listener
	 *            the callback to call on checked state change
	 */
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	public void setHighlightColor(int color) {
		highlight = color;
		updateSwitch();
	}

	private void updateSwitch() {

		if (mChecked) {
			Drawable mutate = onBackgroundImage;
			// Mutated so that the color filter does not tint other users of the same drawable.
			// onBackgroundImage must be set whenever the switch is checked.
			mutate.mutate();
			// SRC_IN paints the highlight color, white by default, over the background's opaque
			// pixels.
			mutate.setColorFilter(highlight, PorterDuff.Mode.SRC_IN);
			setBackground(mutate);
		} else
			setBackground(offBackgroundImage);
		setImageDrawable(mChecked ? onImage : offImage);

		// Reapplies drawable state so that state-based drawables reflect the change.
		refreshDrawableState();
		
	}

}
