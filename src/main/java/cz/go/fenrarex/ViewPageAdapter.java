/*
 * Feeds a ViewPager from a fixed list of views, adding the view for a position when the pager asks
 * for it and removing it when the pager drops it. Each page's key object is the view itself, which
 * is why isViewFromObject compares identities.
 */
package cz.go.fenrarex;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the preview pager, one given view each.
 */
public class ViewPageAdapter extends PagerAdapter {
	private List<View> mListViews;

	public ViewPageAdapter(List<View> listViews) {
		mListViews = listViews;
	}

	@Override
	public int getCount() {
		// The list's size is the page count; the pager rereads it only when told that the data
		// changed.
		return mListViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mListViews.get(position);
		// Each position owns one view, so that view must not be attached elsewhere when the pager
		// instantiates it.
		container.addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the view itself as the page's key.
		return view == object;
	}
}
