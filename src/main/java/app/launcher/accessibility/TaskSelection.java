/*
 * Plain holder for a task selection: an active flag, primary and secondary item lists whose
 * entries pair an id with item info and location, and a set of selected ids.
 */
package app.launcher.accessibility;

import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TaskSelection {
    public boolean active;
    public List<SelectionItem> items = new ArrayList<>();
    public List<SelectionItem> secondaryItems = new ArrayList<>();
    public Set<Long> selectedIds = new HashSet<>();

    public static class SelectionItem {
        public long id;
        public ItemInfo2 info;
        public ItemLocation itemLocation;
    }
}
