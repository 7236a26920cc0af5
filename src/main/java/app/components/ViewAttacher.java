package app.components;

import android.view.View;
import android.view.ViewGroup;

/** Moves its view into a parent, taking it out of any previous one. */
public class ViewAttacher {
	public final View view;

	public ViewAttacher(View view) {
		this.view = view;
	}

	public void attachTo(ViewGroup parent) {
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup)view.getParent()).removeView(view);
		}
		parent.addView(view);
	}
}
