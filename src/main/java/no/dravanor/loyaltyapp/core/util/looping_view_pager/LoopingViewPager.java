/*
 * A ViewPager that loops by installing a LoopingPagerAdapter around the adapter it is given, while
 * its public methods work in wrapped page indexes. setCurrentItem adds the leading offset, and
 * getCurrentItem and getAdapter hand back the wrapped index and adapter. An internal page
 * listener, registered through the superclass, watches for the pager resting on a boundary copy
 * and jumps without animation to the matching real page. It also translates positions before
 * passing events on to the one external listener stored by setOnPageChangeListener.
 */
package no.dravanor.loyaltyapp.core.util.looping_view_pager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class LoopingViewPager extends ViewPager {
    /**
     * The only listener that receives the translated events; it is set by setOnPageChangeListener.
     */
    OnPageChangeListener externalPageListener;
    /**
     * Kept so that an adapter set later also receives the flag.
     */
    private boolean boundaryCaching = false;
    private LoopingPagerAdapter loopingAdapter;

    private OnPageChangeListener internalPageListener = new OnPageChangeListener() {
        // Starts at -1 so that the first selection is reported.
        private float lastSelectedPosition = -1;
        // Starts at -1, so a jump in onPageScrolled needs two consecutive callbacks with zero
        // offset.
        private float lastPositionOffset = -1;

        @Override
        public void onPageScrollStateChanged(int state) {
            if (loopingAdapter != null) {
                int position = LoopingViewPager.super.getCurrentItem();
                int wrappedPosition = loopingAdapter.toWrappedPosition(position);

                // Example with 3 pages: resting at scroll 4, the copy of the first page, wraps to
                // 0. setCurrentItem(0, false) then moves to scroll 1, the real first page, with no
                // visible change.
                if (state == ViewPager.SCROLL_STATE_IDLE && (position == 0 || position == loopingAdapter.getCount() - 1)) {
                    setCurrentItem(wrappedPosition, false);
                }
            }

            if (externalPageListener != null) {
                externalPageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (loopingAdapter != null) {
                int newPosition = loopingAdapter.toWrappedPosition(position);

                // A zero offset on this and the previous callback means the pager has settled on
                // the boundary copy rather than passing through it.
                if (positionOffset == 0 && lastPositionOffset == 0 && (position == 0 || position == loopingAdapter.getCount() - 1)) {
                    setCurrentItem(newPosition, false);
                }
                position = newPosition;
            }
            lastPositionOffset = positionOffset;

            if (externalPageListener != null) {
                // Wrapped n - 1 is the last page scrolling toward the copy of the first. Its
                // offset is not passed on, and past halfway page 0 is reported instead, so the
                // external listener gets no offset beyond its last page.
                if (position != loopingAdapter.wrappedAdapter.getCount() - 1) {
                    externalPageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                } else {
                    if (positionOffset > .5) {
                        externalPageListener.onPageScrolled(0, 0, 0);
                    } else {
                        externalPageListener.onPageScrolled(position, 0, 0);
                    }
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            int wrappedPosition = loopingAdapter.toWrappedPosition(position);

            // The jump from a boundary copy to its real page selects the same wrapped index again;
            // this check keeps that from being reported twice.
            if (lastSelectedPosition != wrappedPosition) {
                lastSelectedPosition = wrappedPosition;

                if (externalPageListener != null) {
                    externalPageListener.onPageSelected(wrappedPosition);
                }
            }
        }
    };

    public LoopingViewPager(Context context) {
        super(context);

        initPageListener();
    }

    public LoopingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPageListener();
    }

    /**
     * Index before i in a ring of count items: wrapPrevious(0, 3) gives 2 and wrapPrevious(4, 3)
     * gives 0.
     */
    public static int wrapPrevious(int i, int count) {
        i -= 1;

        if (i < 0) {
            i += count;
        } else {
            i %= count;
        }

        return i;
    }

    private void initPageListener() {
        // Registered on the superclass, because this class's override only stores the external
        // listener.
        super.setOnPageChangeListener(internalPageListener);
    }

    /**
     * Takes a wrapped index; an adapter must already be set, since the wrapped adapter's count is
     * read.
     */
    @Override
    public void setCurrentItem(int position, boolean smoothScroll) {
        // skip the leading boundary page unless the wrapped adapter has a single page
        if (loopingAdapter.wrappedAdapter.getCount() != 1) {
            // Wrapped index 2 with 3 pages becomes scroll position 3.
            position++;
        }

        super.setCurrentItem(position, smoothScroll);
    }

    @Override
    public PagerAdapter getAdapter() {
        // Callers get the adapter they supplied, not the looping wrapper.
        return loopingAdapter != null ? loopingAdapter.wrappedAdapter : null;
    }

    @Override
    public int getCurrentItem() {
        // Gives 0 when no adapter is set.
        return loopingAdapter != null ? loopingAdapter.toWrappedPosition(super.getCurrentItem()) : 0;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Takes the boundaryCaching flag set earlier. The pager then starts on the first real
        // page, scroll position 1 when there is more than one page.
        loopingAdapter = new LoopingPagerAdapter(adapter);
        loopingAdapter.boundaryCaching = boundaryCaching;

        super.setAdapter(loopingAdapter);
        setCurrentItem(0, false);
    }

    public void setBoundaryCaching(boolean flag) {
        boundaryCaching = flag;
        if (loopingAdapter != null) {
            loopingAdapter.boundaryCaching = flag;
        }
    }

    @Override
    public void setCurrentItem(int item) {
        // Compares wrapped indexes, so asking for the current page does nothing; any other page is
        // smooth-scrolled to.
        if (getCurrentItem() != item) {
            setCurrentItem(item, true);
        }
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Replaces any previous external listener; the internal listener stays registered.
        externalPageListener = listener;
    }
}
