package app.workspace2;

import com.evmerel.launcher2.data.info.ScreenInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The default workspace parser: screen ids shared by every container, folder contents and default spans. */
@RunWith(RobolectricTestRunner.class)
public class DefaultWorkspaceRulesTest {
    @org.junit.After
    public void letStartUpFinish() throws InterruptedException {
        com.evmerel.launcher2.Wait.forStartUp();
    }

    /** An OEM workspace whose hotseat, first page and folder all ask for screen 0. */
    private static final String XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<favorites xmlns:launcher=\"http://schemas.android.com/apk/res/com.evmerel.launcher2\">"
            + "<favorite launcher:packageName=\"com.android.mms\" launcher:className=\"com.android.mms.ui.ConversationList\""
            + " launcher:container=\"-101\" launcher:screen=\"0\" launcher:x=\"0\" launcher:y=\"0\"/>"
            + "<favorite launcher:packageName=\"com.android.settings\" launcher:className=\"com.android.settings.Settings\""
            + " launcher:container=\"-100\" launcher:screen=\"0\" launcher:x=\"0\" launcher:y=\"0\"/>"
            + "<userfolder launcher:folderid=\"5\" launcher:title=\"Tools\" launcher:container=\"-100\""
            + " launcher:screen=\"0\" launcher:x=\"1\" launcher:y=\"0\"/>"
            + "<favorite launcher:packageName=\"com.android.calculator2\" launcher:className=\"com.android.calculator2.Calculator\""
            + " launcher:container=\"5\" launcher:screen=\"1\" launcher:x=\"0\" launcher:y=\"0\"/>"
            + "</favorites>";

    private DefaultWorkspaceManager workspace;

    @Before
    public void loadTheOemWorkspace() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "oem_workspace.xml");
        Files.write(file.toPath(), XML.getBytes(StandardCharsets.UTF_8));
        workspace = LauncherEnvironmentManager.getInstance().getDefaultWorkspaceManager();
        workspace.mClassicWorkspacePath = file.getPath();
        workspace.loadWorkspace(RuntimeEnvironment.getApplication(), true);
    }

    private ItemInfo2 item(String packageOrTitle) {
        for (ItemInfo2 item : workspace.getClassicFavorites()) {
            if (packageOrTitle.equals(item.getPackageName()) || packageOrTitle.equals(item.getTitle())) {
                return item;
            }
        }
        throw new AssertionError(packageOrTitle + " not parsed: " + workspace.getClassicFavorites());
    }

    @Test
    public void aContainerAskingForAnotherContainersScreenMovesToTheNextId() {
        assertEquals(0, item("com.android.mms").getScreen());
        assertEquals(1, item("com.android.settings").getScreen());
        assertEquals(1, item("Tools").getScreen());
        assertEquals(2, item("com.android.calculator2").getScreen());
        Map<Long, Long> containerOfScreen = new HashMap<>();
        for (ScreenInfo layout : workspace.getClassicLayouts()) {
            assertEquals(null, containerOfScreen.put(layout.getScreen(), layout.getContainer()));
        }
        assertEquals(Long.valueOf(-101), containerOfScreen.get(0L));
        assertEquals(Long.valueOf(-100), containerOfScreen.get(1L));
        assertEquals(Long.valueOf(5), containerOfScreen.get(2L));
    }

    @Test
    public void folderContentsKeepTheFolderIdAndFavoritesWithoutSpansReadZero() {
        assertEquals(5, item("Tools").getFolderId());
        assertEquals(item("Tools").getFolderId(), item("com.android.calculator2").getContainer());
        assertEquals(0, item("com.android.settings").getSpanX());
        assertEquals(0, item("com.android.settings").getSpanY());
        assertEquals(1, item("Tools").getSpanX());
    }
}
