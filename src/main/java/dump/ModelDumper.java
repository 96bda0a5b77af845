package dump;

import java.io.FileDescriptor;
import java.io.PrintWriter;

import app.collection.VersionedList;
import app.launcher.LauncherModel;

/**
 * Writes the launcher model into a dump (dumpsys activity): the workspace screens, the workspace
 * items, the widgets and the download items, one line per entry under a header with its size.
 */
public class ModelDumper {
    public final LauncherModel model;

    public ModelDumper(LauncherModel model) {
        this.model = model;
    }

    /**
     * The sections always print in this order, each with its header even when it is empty.
     */
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        dumpList(prefix, writer, "Workspace screens", model.getWorkspaceScreens());
        dumpList(prefix, writer, "Workspace items", model.getWorkspaceItems());
        dumpList(prefix, writer, "Widgets", model.getWidgetItems());
        dumpList(prefix, writer, "Download items", model.getDownloadItems());
    }

    private static void dumpList(String prefix, PrintWriter writer, String title, VersionedList<?> list) {
        // A null list prints as size=0 with no entries.
        int size = list == null ? 0 : list.size();
        writer.println(prefix + title + ": size=" + size);
        for (int i = 0; i < size; i++) {
            Object item = list.get(i);
            // Null entries are skipped but still counted in the header's size.
            if (item != null) {
                writer.println(prefix + "   " + item);
            }
        }
    }
}
