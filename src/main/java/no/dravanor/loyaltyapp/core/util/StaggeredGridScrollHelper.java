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
    private Field columnBottomsField = null;

    public StaggeredGridScrollHelper(StaggeredGridView view) {
        viewRef = new WeakReference<>(view);
    }

    public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
        viewRef.get().setOnScrollListener(listener);
    }

    /**
     * Reads the private field mColumnBottoms of the grid (where each column ends) by reflection and caches the Field after the first
     * lookup. Returns an empty array if the field is missing, is not an array, or cannot be read.
     */
    final int[] getColumnBottoms() {
        try {
            if(columnBottomsField == null) {
                columnBottomsField = StaggeredGridView.class.getDeclaredField("mColumnBottoms");
                columnBottomsField.setAccessible(true);
            }

            if (columnBottomsField.getType().isArray()) {
                return (int[]) columnBottomsField.get(viewRef.get());
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return new int[0];
    }
}
