/*
 * Page sizing and free-space lookup, returning CellLayout pages by index.
 */
package app.launcher.contract;

import com.evmerel.launcher2.ui.CellLayout;

public interface PageLayoutBase {

    boolean isFull();

    int findSpace(int spanX, int spanY, int[] position);

    CellLayout getCellLayout(int page);

    int getDesiredHeight();

    int getDesiredWidth();
}
