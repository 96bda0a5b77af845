/*
 * Title view tied to an ItemInfo2, with setters for visibility, color, selection, size and index,
 * and getters for its title and info.
 */
package app.launcher.contract;

import com.evmerel.launcher2.data.info.ItemInfo2;

public interface TitledView {

    void setVisible(boolean visible);

    void setColor(int color);

    ItemInfo2 getInfo();

    void setTitleSelected(boolean selected);

    void clearSelection();

    void hideTitle();

    void setSize(int width, int height);

    void setIndex(int index);

    String getTitle();

    void setEnabled2(boolean enabled);
}
