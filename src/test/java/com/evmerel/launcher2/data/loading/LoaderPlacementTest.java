package com.evmerel.launcher2.data.loading;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.Start;
import com.evmerel.launcher2.Wait;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ScreenInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import app.collection.IterableSparseArray;
import app.launcher.debug.DataItem;
import app.launcher.debug.LauncherLoadDataCollection;
import app.grid.GridOccupancy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The loader's placement rules (a 4x6 workspace, a 4-cell hotseat) and its sorting of items into bind lists. */
@RunWith(RobolectricTestRunner.class)
public class LoaderPlacementTest {
    @org.junit.After
    public void letStartUpFinish() throws InterruptedException {
        com.evmerel.launcher2.Wait.forStartUp();
    }

    private LauncherLoadManager manager;
    private LauncherLoadManager.LoaderTask task;
    private final IterableSparseArray<GridOccupancy> occupied = new IterableSparseArray<>();
    private final ArrayList<ScreenInfo> screens = new ArrayList<>(Arrays.asList(
            new ScreenInfo(1, 0, -100, 0), new ScreenInfo(2, 1, -100, 0)));

    @Before
    public void startTheLoader() {
        manager = LauncherLoadManager.getInstance(RuntimeEnvironment.getApplication());
        task = manager.new LoaderTask(false, false);
    }

    private static ItemInfo2 item(long container, long screen, int x, int y, int spanX, int spanY) {
        ItemInfo2 item = new ItemInfo2();
        item.setContainer(container);
        item.setScreenId(screen);
        item.setCellPosition(x, y);
        item.setSpanX(spanX);
        item.setSpanY(spanY);
        return item;
    }

    @Test
    public void aSecondItemInATakenHotseatCellIsRefused() {
        assertTrue(task.checkItemPlacement(occupied, item(-101, 0, 1, 0, 1, 1), screens));
        assertTrue(task.checkItemPlacement(occupied, item(-101, 0, 2, 0, 1, 1), screens));
        assertFalse(task.checkItemPlacement(occupied, item(-101, 0, 1, 0, 1, 1), screens));
    }

    @Test
    public void anItemOverlappingAnotherOnTheSameScreenIsRefused() {
        assertTrue(task.checkItemPlacement(occupied, item(-100, 1, 0, 0, 2, 2), screens));
        assertFalse(task.checkItemPlacement(occupied, item(-100, 1, 1, 1, 1, 1), screens));
        assertTrue(task.checkItemPlacement(occupied, item(-100, 2, 1, 1, 1, 1), screens));
        assertTrue(task.checkItemPlacement(occupied, item(-100, 1, 2, 0, 1, 1), screens));
    }

    @Test
    public void anItemOutsideTheGridOrOnAnUnknownScreenIsRefused() {
        assertFalse(task.checkItemPlacement(occupied, item(-100, 1, 3, 0, 2, 1), screens));
        assertFalse(task.checkItemPlacement(occupied, item(-100, 1, 0, 5, 1, 2), screens));
        assertFalse(task.checkItemPlacement(occupied, item(-100, 9, 0, 0, 1, 1), screens));
        assertTrue(task.checkItemPlacement(occupied, item(-100, 1, 3, 5, 1, 1), screens));
    }

    @Test
    public void itemsAreSortedIntoBindListsByContainerAndADuplicateIsIgnored() {
        ItemInfo2 hotseat = item(-101, 0, 0, 0, 1, 1);
        ItemInfo2 workspace = item(-100, 1, 0, 0, 1, 1);
        ItemInfo2 inFolder = item(7, 3, 0, 0, 1, 1);
        for (ItemInfo2 info : Arrays.asList(hotseat, workspace, inFolder, hotseat, workspace, inFolder)) {
            task.addToBindList(info);
        }
        assertEquals(1, Collections.frequency(manager.hotseatItems, hotseat));
        assertEquals(1, Collections.frequency(manager.workspaceItems, workspace));
        assertEquals(1, Collections.frequency(manager.loadedItems, inFolder));
        assertFalse(manager.workspaceItems.contains(hotseat) || manager.loadedItems.contains(workspace)
                || manager.hotseatItems.contains(inFolder));
    }

    @Test
    public void aLockedFirstLoadLeavesTheDesktopContainersWidgetForTheSecondLoad() {
        DataItem widget = new DataItem();
        widget.id = 5;
        widget.container = -107;
        widget.itemType = 32;
        LauncherLoadDataCollection data = new LauncherLoadDataCollection();
        data.dbItems.append(widget.id, widget);
        assertEquals(0, data.getItemsByScreenType(2, true, false, false).size());
        assertEquals(1, data.getItemsByScreenType(2, true, true, false).size());
    }

    @Test
    public void aFolderOfTwentyAppsWithoutScreensGetsTwoPages() throws InterruptedException {
        // the launcher's start creates the tables the new folder pages and positions are saved in
        Start.installApps();
        Wait.forLoadEnd(Robolectric.buildActivity(Launcher.class).setup().get());
        LauncherLoadDataCollection data = new LauncherLoadDataCollection();
        data.dbScreens.add(new ScreenInfo(900, 0, -100, 0));
        for (int i = 0; i < 20; i++) {
            DataItem app = new DataItem();
            app.id = 9000 + i;
            app.container = 7;
            app.itemType = 30;
            app.rank = i;
            data.dbItems.append(app.id, app);
        }
        data.addFolderScreens(RuntimeEnvironment.getApplication());
        assertEquals(2, data.getFolderScreens(7).size());
        assertEquals(901, data.dbItems.get(9015).getScreen());
        assertEquals(902, data.dbItems.get(9019).getScreen());
    }
}
