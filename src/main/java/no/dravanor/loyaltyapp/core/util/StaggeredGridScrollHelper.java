package no.dravanor.loyaltyapp.core.util;

import android.widget.AbsListView;

import com.etsy.android.grid.StaggeredGridView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public final class StaggeredGridScrollHelper {
    /**
     * The view is held weakly, so the helper does not keep it alive. The view must still be
     * reachable when these methods run.
     */
    public final WeakReference<StaggeredGridView> viewRef;
    private Field columnTopsField = null;

    public StaggeredGridScrollHelper(StaggeredGridView view) {
        viewRef = new WeakReference<>(view);
    }

    public final void setOnScrollListener2(AbsListView.OnScrollListener listener) {
        viewRef.get().setOnScrollListener(listener);
    }

    /**
     * Reads the private field mColumnBottoms of the grid (where each column ends) by reflection and caches the Field after the first
     * lookup. Returns an empty array if the field is missing, is not an array, or cannot be read.
     */
    final int[] getColumnTops() {
        try {
            if(columnTopsField == null) {
                columnTopsField = StaggeredGridView.class.getDeclaredField("mColumnBottoms");
                columnTopsField.setAccessible(true);
            }

            if (columnTopsField.getType().isArray()) {
                return (int[]) columnTopsField.get(viewRef.get());
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return new int[0];
    }
}
