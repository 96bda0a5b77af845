/*
 * Static helpers for views: read a RecyclerView's cached view holders, set a view's height or top
 * or bottom margin, and set or refresh an outline provider. The layout helpers return without
 * effect on a null view or on unsuitable layout params.
 */
package app.grid;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import log2.Logger;

public class ViewUtils {

    @Nullable
    public static ArrayList<RecyclerView.ViewHolder> getCachedViews(@Nullable RecyclerView recyclerView) {
        if (recyclerView == null) {
            Logger.warn("ViewUtils", "recyclerView is null.");
            return null;
        }
        try {
            Field declaredField = RecyclerView.class.getDeclaredField("mRecycler");
            declaredField.setAccessible(true);
            RecyclerView.Recycler recycler = (RecyclerView.Recycler) declaredField.get(recyclerView);
            Field declaredField2 = RecyclerView.Recycler.class.getDeclaredField("mCachedViews");
            declaredField2.setAccessible(true);
            return (ArrayList) declaredField2.get(recycler);
        } catch (Throwable th) {
            Logger.warn("ViewUtils", "getCachedViews :" + th);
            return null;
        }
    }

    public static void setViewHeight(View view, int height) {
        // A view with no layout params yet is skipped rather than given new ones.
        if (view == null || view.getLayoutParams() == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    public static void setBottomMargin(View view, int bottomMargin) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Returning early on an unchanged margin avoids a needless layout pass.
        if (marginLayoutParams.bottomMargin == bottomMargin) {
            return;
        }
        marginLayoutParams.setMargins(marginLayoutParams.leftMargin, marginLayoutParams.topMargin, marginLayoutParams.rightMargin, bottomMargin);
        view.requestLayout();
    }

    public static void setTopMargin(View view, int topMargin) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (marginLayoutParams.topMargin == topMargin) {
            return;
        }
        marginLayoutParams.setMargins(marginLayoutParams.leftMargin, topMargin, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
        view.requestLayout();
    }

    public static void updateOutlineProvider(View view, ViewOutlineProvider viewOutlineProvider) {
        if (view == null) {
            return;
        }
        // If the provider is already installed, the outline is only recomputed from it; a
        // different provider is set in its place.
        if (viewOutlineProvider == view.getOutlineProvider()) {
            view.invalidateOutline();
        } else {
            view.setOutlineProvider(viewOutlineProvider);
        }
    }
}
