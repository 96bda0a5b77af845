package foldername;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;

import com.evmerel.launcher2.Callers;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.Wait;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.shakeanddeletebar.CreateFolderDropTarget;

import app.drag.DragObject;
import app.drag.InfoItemView;
import app.launcher.MultiPickManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A folder made of two home-screen apps is named from the folder-title tables the launcher loads at start. */
@RunWith(RobolectricTestRunner.class)
public class FolderNameSuggestionTest {
    private static final String GALLERY = "com.android.gallery3d";
    private static final String SETTINGS = "com.android.settings";

    @Test
    public void newFolderOfTwoAppsGetsTheSuggestedTitle() throws Exception {
        Callers.installLauncherApp(new ComponentName(GALLERY, GALLERY + ".app.GalleryActivity"), 10101);
        Callers.installLauncherApp(new ComponentName(SETTINGS, SETTINGS + ".Settings"), 10102);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        View home = launcher.findViewById(R.id.drag_layer);
        ItemInfo2[] icons = new ItemInfo2[2];
        Wait.until(() -> find(home, GALLERY, icons, 0) && find(home, SETTINGS, icons, 1));
        assertNotNull(icons[0]);
        assertNotNull(icons[1]);
        launcher.getWindow().getDecorView().invalidate(); // the first drawn frame lets the loader finish
        assertTrue("the start's load ends", Wait.forLoadEnd(launcher));

        // The user picks Gallery, then Settings, and drops them on the bar's "create folder" target.
        List<ItemInfo2> picked = new ArrayList<>(List.of(icons));
        ((CreateFolderDropTarget) launcher.findViewById(R.id.create_folder_target_bar)).createFolder(picked, false);
        FolderIcon[] folder = new FolderIcon[1];
        Wait.until(() -> (folder[0] = folderOn(launcher.getWorkspace())) != null);

        assertNotNull(folder[0]);
        // Gallery's classification in the asset's tables is "photo", whose folder title is "Photo".
        assertEquals("Photo", folder[0].getTitle());
    }

    /** In the edit menu, two picked apps dragged onto the "create folder" target are taken while their page has room left. */
    @Test
    public void thePickedAppsAreTakenByTheCreateFolderTarget() throws Exception {
        Callers.installLauncherApp(new ComponentName(GALLERY, GALLERY + ".app.GalleryActivity"), 10101);
        Callers.installLauncherApp(new ComponentName(SETTINGS, SETTINGS + ".Settings"), 10102);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        View home = launcher.findViewById(R.id.drag_layer);
        ItemInfo2[] icons = new ItemInfo2[2];
        Wait.until(() -> find(home, GALLERY, icons, 0) && find(home, SETTINGS, icons, 1));
        launcher.getWindow().getDecorView().invalidate();
        assertTrue(Wait.forLoadEnd(launcher));
        launcher.setState(Launcher.LauncherState.MENU, null); // the edit menu, where the bar shows
        DragObject drag = DragObject.getInstance();
        drag.dragItems = new InfoItemView[2];
        for (int i = 0; i < 2; i++) {
            MultiPickManager.getInstance().addItem(icons[i]);
            drag.dragItems[i] = (InfoItemView) icons[i].getPresenter();
        }
        drag.dragInfos = icons;
        drag.multiDrag = true;
        assertTrue(((CreateFolderDropTarget) launcher.findViewById(R.id.create_folder_target_bar)).acceptsDrop(drag));
    }

    /** Stores in out[i] the info of the home-screen icon the loader bound for the package. */
    private static boolean find(View v, String pkg, ItemInfo2[] out, int i) {
        if (v instanceof MorphItemIcon && ((MorphItemIcon) v).getPresenter() != null) {
            ItemInfo2 item = ((MorphItemIcon) v).getPresenter().getInfo();
            if (item instanceof AppInfo && pkg.equals(item.getPackageName())) {
                out[i] = item;
                return true;
            }
        } else if (v instanceof ViewGroup) {
            for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) {
                if (find(((ViewGroup) v).getChildAt(c), pkg, out, i)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static FolderIcon folderOn(View v) {
        if (v instanceof FolderIcon) {
            return (FolderIcon) v;
        } else if (v instanceof ViewGroup) {
            for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) {
                FolderIcon f = folderOn(((ViewGroup) v).getChildAt(c));
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
