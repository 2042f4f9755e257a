/*
 * Forces every ViewPager scroll to run for mDuration ms by overriding both startScroll overloads
 * and dropping any duration the caller passes.
 */
package cz.go.fenrarex;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose scrolls all take the same time, whatever duration the pager asks for.
 */
public class FixedSpeedScroller extends Scroller {
	/**
	 * Fixed length of each scroll in milliseconds.
	 */
	private int mDuration = 600;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	/**
	 * The four-argument overload would otherwise use the Scroller's default duration, so it is
	 * redirected as well.
	 */
	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
