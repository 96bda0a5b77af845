/*
 * Screen table stored as screen_simple, with widget type 2 and table style 2. Its own
 * addScreensFromConfig always reads the folder model's classic layouts and keeps only screens
 * whose style is 2. It inserts each of them through the inherited insertScreen and shares the
 * maxScreenId counter with other tables.
 */
package app.workspace.table;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.evmerel.launcher2.data.info.ScreenInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import log2.Logger;

import java.util.HashSet;

public class SimpleScreenTable extends ScreenTable {
    @Override
    public String getBaseName() {
        return "marScreen";
    }

    @Override
    public int getWidgetType() {
        return 2;
    }

    @Override
    public int getTableStyle() {
        return 2;
    }

    @Override
    public int getDefaultValue() {
        return 0;
    }

    /**
     * The layout set is fixed to the classic layouts. Screens are filtered by style 2, and ids are
     * assigned the same way as in ScreenTable.
     */
    @Override
    public void addScreensFromConfig(SQLiteDatabase db) {
        HashSet<ScreenInfo> screenInfos = LauncherEnvironmentManager.getInstance()
                .getFolderModel().getClassicLayouts();
        ContentValues values = new ContentValues();
        int tableType = getTableStyle();
        Logger.debug("ScreenSimpleTable", "loadScreenInfoFromConfig screenInfos length:" + screenInfos.size() + ":" + tableType);
        for (ScreenInfo screenInfo : screenInfos) {
            // ScreenInfo对应的screen_style是否与当前的tableType匹配
            if (tableType == screenInfo.getStyle()) {
                String tableName = getTableName();
                long screenContainer = screenInfo.getContainer();
                int rank = screenInfo.getRank();
                int screenId = (int) screenInfo.getScreenId();
                // A negative config id takes the next counter value; for example, with maxScreenId
                // at 5 it becomes 6.
                if (screenId < 0) {
                    // invalid ids get the next free screen id
                    maxScreenId++;
                    screenId = (int) maxScreenId;
                    Logger.error("ScreenSimpleTable", "errorScreenId < 0 in pre_config.xml please modify!!!");
                }
                Logger.debug("ScreenSimpleTable", "loadScreenInfoFromConfig:" + screenId + " rank is " + rank
                        + ":screenContainer:" + screenContainer + ":tableStyle:" + tableType + " tableName:" + tableName);
                // The id is written back into the ScreenInfo only when the row is inserted.
                if (insertScreen(db, values, screenId, rank, screenContainer, tableName)) {
                    screenInfo.setId(screenId);
                    Logger.debug("ScreenSimpleTable", "loadScreenInfoFromConfig:screen success");
                }
                // The counter is raised even when the insert fails, so the next negative id still
                // goes above this one.
                maxScreenId = Math.max(screenId, maxScreenId);
            }
        }
    }

    @Override
    public String getTableName() {
        return "screen_simple";
    }
}
