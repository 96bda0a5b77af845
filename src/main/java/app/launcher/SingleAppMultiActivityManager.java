/*
 * Maps the dialer's TwelveKeyDialer activity between the com.android.dialer and
 * com.android.contacts packages when the contacts and dialer apps are combined. A lazily created
 * singleton reads that combined flag once at construction, and every method returns early or
 * unchanged when it is false. replaceDialerInIntent and getActivityPackageName rewrite only the
 * package side of the pair. getActivityClassName gives the reverse lookup from package to class.
 * replaceDialerPackage rewrites stored drawer rows and the in-memory item so that they point at
 * the new component.
 */
package app.launcher;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;

import app.workspace.table.DbTable;
import app.workspace.table.TableManager;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;

import app.util3.LauncherUtilities;

import log2.Logger;

public class SingleAppMultiActivityManager {
    public static final String TAG = "k";
    public static volatile SingleAppMultiActivityManager instance;

    /**
     * Read once in the constructor, so this instance does not see a later change to the combined
     * setting.
     */
    public boolean mIsTogether = true;

    public SingleAppMultiActivityManager() {

        mIsTogether = LauncherUtilities.isContactsCombined(LauncherApplication.getInstance());
        Logger.d(TAG,"SingleAppMultiActivityManager" + " mIsTogether:" + mIsTogether);

    }

    public static SingleAppMultiActivityManager getInstance() {
        if (instance == null) {
            synchronized (SingleAppMultiActivityManager.class) {

                if (instance == null) {
                    instance = new SingleAppMultiActivityManager();
                }
            }
        }
        return instance;
    }

    /**
     * Description： 桌面API Intent中替换多activity的拨号器
     */
    public void replaceDialerInIntent(Intent intent) {
        if (intent == null || !isTogether()) return;

        String badgeCountPkg = intent.getStringExtra("badge_count_package_name");
        String badgeCountCls = intent.getStringExtra("badge_count_class_name");
        // Badge extras take precedence: when both are present, the plain package and class extras
        // are left untouched. Only package extras are rewritten; the class extras keep naming
        // TwelveKeyDialer.
        if (badgeCountPkg != null && badgeCountCls != null) {
            intent.putExtra("badge_count_package_name", getActivityPackageName(badgeCountPkg, badgeCountCls));
        } else {
            String pkg = intent.getStringExtra("package");
            String cls = intent.getStringExtra("class");
            if (pkg != null && cls != null) {
                intent.putExtra("package", getActivityPackageName(pkg, cls));
            }
        }
    }

    /**
     * Description： 获取多activity的包名
     * <p>
     * 合并后，拨号器的TwelveKeyDialer使用com.android.contacts作为包名
     */
    public String getActivityPackageName(String pkg, String cls) {
        String pkgName = pkg;

        if (!isTogether()) return pkgName;

        // Both values must match. For example, (com.android.dialer,
        // com.android.dialer.TwelveKeyDialer) becomes com.android.contacts, while any other pair,
        // including null arguments, returns pkg unchanged.
        if ("com.android.dialer.TwelveKeyDialer".equals(cls) && "com.android.dialer".equals(pkg)) {
            Logger.d(TAG,"getActivityPackageName：" + pkg + ":activityName:" + cls);
            pkgName = "com.android.contacts";
        }
        return pkgName;
    }

    /**
     * Description： 合并后com.android.contacts对应的拨号器Activity类名
     */
    public String getActivityClassName(String pkg) {
        // Returns null both when the apps are not combined and for any package other than
        // com.android.contacts.
        if (!isTogether()) return null;

        String cls = null;

        if ("com.android.contacts".equals(pkg)) {
            cls = "com.android.dialer.TwelveKeyDialer";
        }

        return cls;
    }

    public boolean isTogether() {
        return mIsTogether;
    }

    public boolean replaceDialerPackage(ItemInfo2 itemInfo2) {
        boolean result = false;
        try {

            // Reads the flag through the singleton rather than this instance.
            if (getInstance().isTogether() == false) {
                return result;
            }
            if ("com.android.dialer".equals(itemInfo2.getPackageName3()) == false) {
                return result;
            }
            // Works on a clone, so the item's current attribute is left as is until
            // updateAttributeInModel applies the edited copy.
            ItemAttribute attr = itemInfo2.getAttribute().clone();
            ComponentName cn = attr.getComponentName();
            if (cn == null || !"com.android.dialer.TwelveKeyDialer".equals(cn.getClassName())) {
                return result;
            }
            ComponentName newCn = new ComponentName("com.android.contacts", cn.getClassName());
            ContentValues values = new ContentValues();
            ContentResolver cr = LauncherApplication.getInstance().getContentResolver();
            String where = "intent=?";
            String[] whereArge = new String[]{"com.android.dialer/com.android.dialer.TwelveKeyDialer"};
            // flattenToShortString keeps the full class name because it does not start with the
            // new package, so matching rows become
            // com.android.contacts/com.android.dialer.TwelveKeyDialer.
            values.put("intent", newCn.flattenToShortString());
            // Each drawer table gets the same exact-match where clause; a table with no matching
            // row is left unchanged.
            for (DbTable table : TableManager.getDrawerTableSet()) {
                cr.update(table.getContentUri(), values, where, whereArge);
            }
            attr.setComponentName(newCn);
            attr.setIntent(AppInfo.createLaunchIntent(newCn));
            itemInfo2.updateAttributeInModel(LauncherApplication.getInstance(), attr);
            result = true;
            return result;
        } catch (Exception e) {

            // Any exception, including one from a null item or attribute, is logged and reported
            // as false.
            Logger.d(TAG,"replaceDialerPkg failed");

            return false;
        }
    }
}
