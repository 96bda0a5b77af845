/*
 * Keeps a desktopStyle table and a per-user system setting that each hold a code for the current
 * desktop and launcher style. updateDesktopTable and updateCurrentDesktopSetting both read the
 * desktop index and style from SpProxy and map them the same way. Desktop index 0 gives 1000 for
 * style 0 and 1002 for style 1; any other index gives 1001 when the second style is 1 and 1003
 * otherwise. updateDesktopTable writes on a HeavyWorker thread, updating existing rows when
 * hasRecord finds one and inserting otherwise.
 */
package app.workspace.table;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Trace;
import android.provider.Settings;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.provider.interf.BaseColumn;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;

import app.deform.DoubleDesktopManager;
import app.launcher.util.HeavyWorker;
import app.util3.LauncherUtilities;
import app.util3.SpProxy;
import log2.Logger;

public class DesktopStyleTable extends DbTable implements BaseColumn {

    /**
     * True only when the query succeeds and returns at least one row; a query error counts as no
     * record, which sends updateDesktopTable down the insert path.
     */
    public final boolean hasRecord(SQLiteDatabase db) {
        boolean hasRecord = false;
        Cursor cursor = null;
        try {
            cursor = db.query("desktopStyle", (String[]) null, (String) null, (String[]) null, (String) null, (String) null, (String) null);
            if (cursor.getCount() > 0) {
                hasRecord = true;
            }
        } catch (Exception ex) {
            Logger.e("Launcher.DesktopStyleTable", "check package name exist error", ex);
        } finally {
            LauncherUtilities.closeQuietly(cursor);
        }
        return hasRecord;
    }

    /**
     * Static helper that lets the anonymous Runnable reach the enclosing instance's hasRecord.
     */
    public static boolean isCurrentDesktopPresent(DesktopStyleTable desktopStyleTable, SQLiteDatabase db) {
        return desktopStyleTable.hasRecord(db);
    }

    /**
     * Returns at once; the read, mapping and write run later on HeavyWorker, so the row may not be
     * written yet when this returns.
     */
    public void updateDesktopTable(final SQLiteDatabase db) {
        HeavyWorker.post2(new Runnable() {

            @Override // java.lang.Runnable
            public void run() {
                Trace.traceBegin(8, "updateDesktopTable");
                ContentValues styleValue = new ContentValues();
                int desktopIndex = SpProxy.getDesktopIndex(0);
                // desktopIndex1 is only logged and does not affect the stored code.
                int desktopIndex1 = DoubleDesktopManager.getInstance().getCurrentDesktopType();
                Logger.d("Launcher.DesktopStyleTable", "updateDesktopTable desktopIndex ==  " + desktopIndex + ", desktopIndex1 = " + desktopIndex1);
                // With desktop index 0 and a style other than 0 or 1, nothing is put, and the
                // write below receives empty values.
                if (desktopIndex == 0) {
                    int desktopIndex2 = SpProxy.getLauncherStyle(0);
                    Logger.d("Launcher.DesktopStyleTable", "updateDesktopTable desktopIndex ==  " + desktopIndex + ", 333\uff1a" + LauncherEnvironmentManager.getInstance().getDesktopStateInfo());
                    Logger.d("Launcher.DesktopStyleTable", "updateDesktopTable style ==  " + desktopIndex2);
                    if (desktopIndex2 == 1) {
                        styleValue.put("currentDesktop", 1002);
                    } else if (desktopIndex2 == 0) {
                        styleValue.put("currentDesktop", 1000);
                    }
                } else {
                    int style = SpProxy.getLauncherStyle2(1);
                    Logger.d("Launcher.DesktopStyleTable", "getLauncherStyleTwo style :" + style);
                    if (style == 1) {
                        styleValue.put("currentDesktop", 1001);
                    } else {
                        styleValue.put("currentDesktop", 1003);
                    }
                }
                // The presence check and the write are separate statements, not one transaction.
                if (DesktopStyleTable.isCurrentDesktopPresent(DesktopStyleTable.this, db)) {
                    Logger.d("Launcher.DesktopStyleTable", "existCurrentDesktop");
                    try {
                        // No where clause, so every row gets the new code; failures are logged
                        // with the database path and its open and read-only state.
                        db.update("desktopStyle", styleValue, null, null);
                    } catch (Exception ex) {
                        Logger.e("Launcher.DesktopStyleTable", "db.path: " + db.getPath() + ", isOpen: " + db.isOpen() + ", isReadOnly: " + db.isReadOnly(), ex);
                    }
                } else {
                    Logger.d("Launcher.DesktopStyleTable", "not existCurrentDesktop");
                    try {
                        db.insert("desktopStyle", null, styleValue);
                    } catch (Exception ex2) {
                        Logger.e("Launcher.DesktopStyleTable", "db.path: " + db.getPath() + ", isOpen: " + db.isOpen() + ", isReadOnly: " + db.isReadOnly(), ex2);
                    }
                }
                Trace.traceEnd(8);
            }
        });
    }

    @Override
    public void onCreateTable(Context context, SQLiteDatabase db, boolean ifNotExists) {
        // Always uses IF NOT EXISTS, whatever the ifNotExists flag says.
        db.execSQL("CREATE TABLE IF NOT EXISTS desktopStyle (_id INTEGER PRIMARY KEY AUTOINCREMENT,currentDesktop INTEGER );");
    }

    @Override
    public String getTableName() {
        return "desktopStyle";
    }

    /**
     * Writes the same code as updateDesktopTable to the currentDesktop key of Settings.System for
     * the current user, synchronously on the caller's thread.
     */
    public static void updateCurrentDesktopSetting() {
        int desktopIndex;
        ContentResolver resolver = LauncherApplication.getInstance().getContentResolver();
        // The user handle's hashCode serves as the user id when a handle exists; otherwise the
        // resolver's user id is used.
        if (UserHandleCompat.getMyUser().getUserHandle() != null) {
            desktopIndex = UserHandleCompat.getMyUser().getUserHandle().hashCode();
        } else {
            desktopIndex = resolver.getUserId();
        }
        int desktopIndex2 = SpProxy.getDesktopIndex(0);
        int desktopIndex1 = DoubleDesktopManager.getInstance().getCurrentDesktopType();
        Logger.d("Launcher.DesktopStyleTable", "updateCurrentDesktopForAppWidget desktopIndex ==  " + desktopIndex2 + ", desktopIndex1 = " + desktopIndex1 + "userId " + resolver.getUserId() + "; " + desktopIndex);
        // As in updateDesktopTable, desktop index 0 with a style other than 0 or 1 writes nothing.
        if (desktopIndex2 == 0) {
            int desktopIndex3 = SpProxy.getLauncherStyle(0);
            Logger.d("Launcher.DesktopStyleTable", "updateCurrentDesktopForAppWidget desktopIndex ==  " + desktopIndex2 + ", 333\uff1a" + LauncherEnvironmentManager.getInstance().getDesktopStateInfo() + ";style " + desktopIndex3);
            if (desktopIndex3 == 1) {
                Settings.System.putIntForUser(resolver, "currentDesktop", 1002, desktopIndex);
            } else if (desktopIndex3 == 0) {
                Settings.System.putIntForUser(resolver, "currentDesktop", 1000, desktopIndex);
            }
        } else {
            int desktopIndex4 = SpProxy.getLauncherStyle2(1);
            Logger.d("Launcher.DesktopStyleTable", "updateCurrentDesktopForAppWidget getLauncherStyleTwo style :" + desktopIndex4);
            if (desktopIndex4 == 1) {
                Settings.System.putIntForUser(resolver, "currentDesktop", 1001, desktopIndex);
            } else {
                Settings.System.putIntForUser(resolver, "currentDesktop", 1003, desktopIndex);
            }
        }
    }
}
