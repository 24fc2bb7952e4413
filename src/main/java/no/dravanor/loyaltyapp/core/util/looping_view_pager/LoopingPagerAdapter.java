/*
 * Adapts a PagerAdapter of n pages into a looping one. For n greater than 1 it reports n + 2
 * positions: position 0 shows a copy of the last page and position n + 1 a copy of the first.
 * toWrappedPosition maps each scroll position back to a wrapped index, and most calls are
 * forwarded to the wrapped adapter. When boundaryCaching is set, destroyItem keeps the first and
 * last real pages in a position-keyed cache, and instantiateItem hands them back. Any data change
 * from the wrapped adapter clears that cache.
 */
package no.dravanor.loyaltyapp.core.util.looping_view_pager;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wrapper that adds a boundary page at each end of the wrapped adapter so the pager can loop.
 */
public final class LoopingPagerAdapter extends PagerAdapter {
    PagerAdapter wrappedAdapter;
    /**
     * Set by LoopingViewPager; when true, destroyItem caches the pages at the two boundary
     * positions rather than destroying them.
     */
    boolean boundaryCaching;
    /**
     * Keyed by scroll position, not wrapped position; each entry is removed when it is reused.
     */
    private SparseArray<CachedItem> cachedItems = new SparseArray<>();

    LoopingPagerAdapter(PagerAdapter adapter) {
        wrappedAdapter = adapter;
        // Forwards changes in the wrapped adapter, so the pager recounts and the cache is cleared.
        DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        };
        wrappedAdapter.registerDataSetObserver(observer);
    }

    private int leadingOffset() {
        // Scroll index of the first real page: 1, after the leading copy, or 0 for a single page,
        // which gets no copies; an empty adapter gives 1.
        return wrappedAdapter.getCount() == 1 ? 0 : 1;
    }

    // converts a scrollable view position into a wrapped one
    final int toWrappedPosition(int scrollPosition) {
        // A single page passes through unchanged because it has no boundary copies.
        if (wrappedAdapter.getCount() != 1) {
            int count = wrappedAdapter.getCount();
            if (count == 0) {
                scrollPosition = 0;
            } else {
                // Example with 3 pages: scroll positions 0 to 4 map to 2, 0, 1, 2, 0, so 0 shows
                // the last page and 4 the first.
                int i = (scrollPosition - 1) % count;
                // Java's % keeps the sign of the dividend, so (0 - 1) % 3 is -1 and needs count
                // added.
                if (i < 0) {
                    i += count;
                }
                scrollPosition = i;
            }
        }
        return scrollPosition;
    }

    @Override
    public final Parcelable saveState() {
        return wrappedAdapter.saveState();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        int wrappedPosition = position;

        // Adapters of type FragmentPagerAdapter or FragmentStatePagerAdapter get the raw scroll position; all others get the wrapped one.
        if (!(wrappedAdapter instanceof FragmentPagerAdapter)
                && !(wrappedAdapter instanceof FragmentStatePagerAdapter)) {
            wrappedPosition = toWrappedPosition(position);
        }

        // A cached boundary page is returned once and removed, so the wrapped adapter is not asked
        // to build it again.
        if (boundaryCaching) {
            CachedItem cachedItem = cachedItems.get(position);
            if (cachedItem != null) {
                cachedItems.remove(position);

                return cachedItem.item;
            }
        }

        return wrappedAdapter.instantiateItem(container, wrappedPosition);
    }

    @Override
    public final void restoreState(Parcelable savedState, ClassLoader loader) {
        wrappedAdapter.restoreState(savedState, loader);
    }

    @Override
    public final void finishUpdate(ViewGroup container) {
        wrappedAdapter.finishUpdate(container);
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        int leadingBoundary = leadingOffset();
        // With 3 pages these are positions 1 and 3, the first and last real pages, not the copies
        // at 0 and 4.
        int trailingBoundary = leadingOffset() + wrappedAdapter.getCount() - 1;
        int wrappedPosition = position;

        if (!(wrappedAdapter instanceof FragmentPagerAdapter)
                && !(wrappedAdapter instanceof FragmentStatePagerAdapter)) {
            wrappedPosition = toWrappedPosition(position);
        }

        if (boundaryCaching && (position == leadingBoundary || position == trailingBoundary)) {
            // Kept instead of destroyed, so instantiateItem can return the item for the same
            // position.
            cachedItems.put(position, new CachedItem(container, wrappedPosition, object));
        } else {
            wrappedAdapter.destroyItem(container, wrappedPosition, object);
        }
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return wrappedAdapter.isViewFromObject(view, object);
    }

    // the wrapped pages plus one boundary page on each side
    @Override
    public final int getCount() {
        // No page or a single page gets no boundary copies, so it does not loop.
        return wrappedAdapter.getCount() > 1 ? wrappedAdapter.getCount() + 2 : wrappedAdapter.getCount();
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        wrappedAdapter.setPrimaryItem(container, position, object);
    }

    @Override
    public final void notifyDataSetChanged() {
        // Cached items may belong to stale data, so they are dropped before the pager re-reads
        // counts and items.
        cachedItems = new SparseArray<>();
        super.notifyDataSetChanged();
    }

    /**
     * Holds a page withheld from destroyItem; instantiateItem reads only its item.
     */
    static final class CachedItem {
        int position;
        ViewGroup container;
        Object item;

        public CachedItem(ViewGroup container, int position, Object item) {
            this.container = container;
            this.position = position;
            this.item = item;
        }
    }
}
