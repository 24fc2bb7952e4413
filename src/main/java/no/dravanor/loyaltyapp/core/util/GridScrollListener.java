/*
 * Measures, once a staggered grid is scrolled to its last item, how far apart the bottoms of its
 * first two columns are, and stores that as gap so a filler view can be sized to close it. attach
 * makes this listener the scroll listener of a helper that getColumns builds lazily from the
 * host's grid. bindContent keeps the filler weakly, sets its height to half the gap and makes it
 * transparent. onScroll subtracts the filler's own height from its column before comparing, and
 * notifies the host when the stored gap changes so items are rebound.
 */
package no.dravanor.loyaltyapp.core.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;

import com.etsy.android.grid.StaggeredGridView;

import java.lang.ref.WeakReference;

import no.dravanor.loyaltyapp.core.R;

public final class GridScrollListener implements AbsListView.OnScrollListener {

    /**
     * Built on the first getColumns call; stays null while host is null.
     */
    public StaggeredGridScrollHelper columns;
    /**
     * Held weakly so this listener does not keep a detached filler view alive.
     */
    public WeakReference<View> contentRef;
    /**
     * Pixels; 0 means no gap has been stored yet.
     */
    private int gap = 0;
    private int screenWidth = 0;
    public GridHost host;

    public interface GridHost {
        StaggeredGridView getGridView();
        void notifyDataSetChanged();
    }

    public GridScrollListener(GridHost host) {
        this.host = host;
    }

    private StaggeredGridScrollHelper getColumns() {
        if (columns == null && host != null) {
            columns = new StaggeredGridScrollHelper(host.getGridView());
        }
        return columns;
    }

    public final void attach() {
        getColumns().setOnScrollListener(this);
    }

    public final void bindContent(View view) {
        View contentView = view.findViewById(R.id.content);

        contentRef = new WeakReference<>(contentView);

        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // Integer division happens before Math.round: a gap of 45 gives a height of 22.
        layoutParams.height = Math.round(this.gap / 2);

        contentView.requestLayout();
        contentView.setAlpha(0.0f);
    }

    public final void detach() {
        if (columns != null) {
            this.columns.setOnScrollListener(null);
        }
    }

    public final boolean hasGap() {
        return this.gap > 0;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisible, int visibleItemCount, int
            totalItemCount) {
        // True only when the last item is on screen, e.g. 10 + 6 >= 16.
        if (firstVisible + visibleItemCount >= totalItemCount) {
            StaggeredGridScrollHelper helper = getColumns();

            if (helper.getColumnBottoms().length >= 2) {
                int[] positions = {helper.getColumnBottoms()[0], helper.getColumnBottoms()[1]};

                View contentView = contentRef != null ? contentRef.get() : null;
                if (contentView != null) {
                    int[] coordinates = new int[2];
                    contentView.getLocationInWindow(coordinates);

                    double x = coordinates[0];
                    Context context = contentView.getContext();

                    // Screen width is read once and cached.
                    if (screenWidth <= 0) {
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                                .getDefaultDisplay()
                                .getMetrics(displayMetrics);
                        screenWidth = displayMetrics.widthPixels;
                    }

                    // screenWidth / 2 is integer division; with width 1080, a filler at x = 540
                    // counts as column 1, at x = 539 as column 0.
                    int column = x >= Math.floor((double) (screenWidth / 2)) ? 1 : 0;

                    // Removing the filler's height keeps the filler itself from counting toward
                    // the difference.
                    positions[column] -= contentView.getHeight();
                }

                // Column bottoms of 1200 and 900 give 300.
                int gap = Math.abs(positions[0] - positions[1]);

                // Updates when no gap is stored yet, or when the gap shrinks or exceeds the grid's
                // height. The item margin is subtracted, and the host is notified only on a real
                // change.
                if (!hasGap() || this.gap > gap || gap > helper.viewRef.get().getMeasuredHeight()) {
                    // The stored gap is net of the item margin: 300 with a 16px margin stores 284,
                    // while the comparison above uses the raw value.
                    gap = gap - (int) getColumns().viewRef.get().getResources()
                            .getDimension(R.dimen.grid_item_margin);
                    if (gap != this.gap) {
                        this.gap = gap;
                        if (this.host != null) {
                            this.host.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }
}
