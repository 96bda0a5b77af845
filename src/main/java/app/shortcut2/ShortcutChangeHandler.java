/*
 * Turns a queued "add shortcut" request into a launcher shortcut item and places it on the
 * workspace. The request is first routed by mode through handle, and only adds do any work. An add
 * then resolves the target package, builds an ItemAttribute (title, intent, user, item type,
 * icon), rejects duplicates found in the model's widget cells, and finally sends the new item to
 * the workspace and shows a result toast. Icons come from the request's bitmap, its icon resource,
 * or its pin request, with a default drawable as the last fallback.
 */
package app.shortcut2;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Parcelable;
import android.os.UserHandle;
import android.text.TextUtils;
import android.widget.Toast;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.changed.shortcutchanged.PinItemRequestCompat;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ShortcutInfoCompat;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.data.info.UndefineItemInfoManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;

import app.launcher.LauncherModel;
import app.launcher.base.ResponsibilityChainManager;
import app.launcher.changed.AppChangedHandleQueue;
import app.clone.CloneAppManager;
import app.collection.VersionedList;
import app.shortcut.ShortcutChangedRequest;
import app.util3.CommonUtils2;
import app.util3.CopyableBitmapDrawable;
import app.util3.LauncherUtilities;
import launcher.message.LauncherMessage;
import launcher.message.WidgetMessage;
import icon.IconProcessUtil;
import log2.Logger;
import sysutil.SystemServices;

import java.util.List;

/**
 * Registered with AppChangedHandleQueue as a ChangedHandler; the queue tells handlers apart by the
 * value returned from getType.
 */
public class ShortcutChangeHandler implements AppChangedHandleQueue.ChangedHandler {
    public Context context;
    /**
     * Set to 4 in the constructor and returned unchanged by getType.
     */
    public int kind;

    public ShortcutChangeHandler(Context context) {
        this.context = context;
        this.kind = 4;
    }

    @Override
    public int getType() {
        return this.kind;
    }

    @Override
    public void handle(AppChangedHandleQueue.ChangedRequest request) {
        // Requests are dropped while there is no Launcher instance, and also when they are not
        // ShortcutChangedRequest objects.
        if (Launcher.getInstance() == null) return;
        if (!(request instanceof ShortcutChangedRequest)) return;
        ShortcutChangedRequest shortcutChangedRequest = (ShortcutChangedRequest) request;
        // Mode 1 adds a shortcut and mode 2 goes to handleShortcutUpdate; any other mode is
        // ignored.
        switch (shortcutChangedRequest.getMode()) {
            case 1:
                handleShortcutAdd(shortcutChangedRequest);
                return;
            case 2:
                handleShortcutUpdate(shortcutChangedRequest);
                return;
            default:
                break;
        }
    }

    /**
     * Tries the sources in order of precision: the explicit component, then the intent's package,
     * then a package-manager query. Returns null for a null intent or when none of them settles on
     * a package.
     */
    public final String resolvePackageName(Intent intent) {
        if (intent == null) {
            return null;
        }
        if (intent.getComponent() != null) {
            return intent.getComponent().getPackageName();
        }
        String packageName = intent.getPackage();
        if (packageName != null) {
            return packageName;
        }
        List<ResolveInfo> intentActivities = SystemServices.getPackageManager().queryIntentActivities(intent, 0);
        // A query with exactly one match is taken as it is; when isSupportedFeature is true, the
        // first of several matches is taken too. With two matches and the feature off, no package
        // is chosen.
        if (intentActivities.size() == 1 || (LauncherEnvironmentManager.getInstance().isSupportedFeature() && intentActivities.size() > 0)) {
            return intentActivities.get(0).activityInfo.packageName;
        }
        if (Logger.DEBUG) {
            Logger.warn("Launcher.ShortcutChangedHandler", "error can not found packageName accurately !");
            // packageName is always null at this point, so both branches return null and the debug
            // branch only adds a warning.
            return packageName;
        }
        return packageName;
    }

    @TargetApi(23)
    public final Bitmap createIconBitmap(Context context, Parcelable iconParcelable, Parcelable pinItemRequest, ItemAttribute infoMessage) {
        Bitmap iconBitmap = null;
        if (context == null) return null;
        PinItemRequestCompat mPinItemRequest = new PinItemRequestCompat(pinItemRequest);
        if (iconParcelable != null && (iconParcelable instanceof Icon)) {
            Icon icon = (Icon) iconParcelable;
            iconBitmap = IconProcessUtil.redrawDefaultIcon(context, icon.loadDrawable(context));
            infoMessage.setIconDrawable(icon.loadDrawable(context));
        } else if (iconParcelable == null && pinItemRequest != null) {
            ShortcutInfo shortcutInfo = mPinItemRequest.getShortcutInfo();
            // Loads the pinned shortcut's icon at the current display's density before it is
            // redrawn.
            iconBitmap = IconProcessUtil.redrawDefaultIcon(context, loadShortcutIcon(new ShortcutInfoCompat(shortcutInfo), LauncherApplication.getInstance().getResources().getDisplayMetrics().densityDpi));
        }
        return iconBitmap;
    }

    @TargetApi(25)
    public Drawable loadShortcutIcon(ShortcutInfoCompat shortcutInfo2, int density) {
        return SystemServices.getLauncherApps().getShortcutIconDrawable(shortcutInfo2.getShortcutInfo(), density);
    }

    public final void handleShortcutAdd(ShortcutChangedRequest request) {
        Logger.debug("Launcher.ShortcutChangedHandler", "handleShortcutAdd");
        String packageName = resolvePackageName(request.getShortcutIntent());
        String label = request.getLabel();
        // Without a package the shortcut can neither be checked for duplicates nor attributed, so
        // the user gets a failure toast and nothing is added.
        if (TextUtils.isEmpty(packageName)) {
            Toast.makeText(this.context, this.context.getResources().getString(R.string.add_desktop_shortcut_failed), Toast.LENGTH_SHORT).show();
            Logger.warn("Launcher.ShortcutChangedHandler", "handleShortcutAdd label:" + label + " packageName is null,return.");
            return;
        }
        ItemAttribute infoMessage = buildShortcutInfo(request);
        if (hasShortcutAlreadyExists(packageName, infoMessage)) {
            Logger.warn("Launcher.ShortcutChangedHandler", "handleShortcutAdd label:" + label + " has already exists.");
            // Create mode "1" suppresses the "already exists" toast, so a duplicate is dropped
            // silently.
            if ("1".equals(request.getCreateMode())) {
                return;
            }
            Toast.makeText(this.context, this.context.getResources().getString(R.string.add_desktop_shortcut_exist), Toast.LENGTH_SHORT).show();
            return;
        }
        ShortcutItemInfo shortcutItemInfo = new ShortcutItemInfo();
        // The attribute has to be copied into the new item before the item is sent anywhere,
        // because later steps read the item's attributes.
        shortcutItemInfo.updateAttributeInModel(this.context, infoMessage);
        VersionedList<ItemInfo2> newItemList = new VersionedList<>();
        // Version 0 is passed for the single new item in the payload list.
        newItemList.addIfVersion(shortcutItemInfo, 0L);
        WidgetMessage newMessage = new WidgetMessage(21, LauncherMessage.Target.WORKSPACE);
        newMessage.setCaller("handleShortcutAdd");
        newMessage.setPayload(null, newItemList);
        // Message 21 carries the item to the WORKSPACE target through the responsibility chain.
        // The same item is then registered with UndefineItemInfoManager.
        ResponsibilityChainManager.getInstance().sendRequest(newMessage);
        UndefineItemInfoManager.getInstance().addUndefineItem(shortcutItemInfo);
        // For this single package, create mode "1" also suppresses the success toast. Every other
        // package always gets it.
        if ("com.vivo.hybrid".equals(packageName)) {
            if (!"1".equals(request.getCreateMode())) {
                Toast.makeText(this.context, this.context.getResources().getString(R.string.add_desktop_shortcut_sucess), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this.context, this.context.getResources().getString(R.string.add_desktop_shortcut_sucess), Toast.LENGTH_SHORT).show();
        }
        VCodeDataReport.getInstance(this.context).reportShortcutInstall(shortcutItemInfo);
    }

    public final void handleShortcutUpdate(ShortcutChangedRequest request) {
    }

    /**
     * Duplicate check against the model's widget cells. A match needs the same item type, title,
     * component, user and an intent judged equal by isSameIntent. A shortcut that differs only in
     * title counts as new. Returns false when either argument is null.
     */
    public final boolean hasShortcutAlreadyExists(String packageName, ItemAttribute attributeMessage) {
        if (packageName != null) {
            if (attributeMessage != null) {
                VersionedList<ShortcutItemInfo> widgetCellDatas = LauncherModel.getInstance(this.context).getWidgetCells();
                int widgetCellCount = widgetCellDatas.size();
                for (int i = 0; i < widgetCellCount; i++) {
                    // Null entries in the list are skipped rather than treated as a match.
                    ItemInfo2 shortcutItemInfo = (ShortcutItemInfo) widgetCellDatas.get(i);
                    if (shortcutItemInfo != null) {
                        ItemAttribute attributeMessage2 = shortcutItemInfo.getAttribute();
                        if (attributeMessage2.getItemType() == attributeMessage.getItemType() && CommonUtils2.equalsNullable(attributeMessage2.getTitle(), attributeMessage.getTitle()) && CommonUtils2.equalsNullable(attributeMessage2.getComponentName(), attributeMessage.getComponentName()) && CommonUtils2.equalsNullable(attributeMessage2.getUser(), attributeMessage.getUser()) && CommonUtils2.isSameIntent(attributeMessage2.getIntent(), attributeMessage.getIntent())) {
                            return true;
                        }
                    }
                }
                return false;
            }
            Logger.warn("Launcher.ShortcutChangedHandler", "hasShortcutAlreadyExists check, but packageName or attributeMessage so, return.");
            return false;
        }
        Logger.warn("Launcher.ShortcutChangedHandler", "hasShortcutAlreadyExists check, but packageName or attributeMessage so, return.");
        return false;
    }

    /**
     * Returns null when the request or its user is missing. Otherwise it expects both getIntent
     * and getShortcutIntent to be non-null, since it dereferences them directly.
     */
    public final ItemAttribute buildShortcutInfo(ShortcutChangedRequest request) {
        if (request == null) {
            Logger.warn("Launcher.ShortcutChangedHandler", "intActivityAttributeMessage but LauncherActivityInfo is null.");
            return null;
        }
        UserHandle userInfo = request.getUser();
        if (userInfo == null) {
            Logger.warn("Launcher.ShortcutChangedHandler", "intActivityAttributeMessage but user is null.");
            return null;
        }
        ItemAttribute infoMessage = new ItemAttribute();
        Intent intent = request.getIntent();
        Intent shortcutIntent = request.getShortcutIntent();
        // The component comes from the shortcut intent (the one that gets launched), not from the
        // outer intent that carries the icon extras.
        infoMessage.setComponentName(shortcutIntent.getComponent());
        infoMessage.setTitle(request.getLabel());
        infoMessage.setIntent(shortcutIntent);
        infoMessage.setUser(UserHandleCompat.fromUserHandle(userInfo));
        // Clone-app requests get item type 41 and all others get 40. This keeps clones apart from
        // the originals in the duplicate check.
        if (request.isCloneApp()) {
            infoMessage.setItemType(41);
        } else {
            infoMessage.setItemType(40);
        }
        // A bitmap icon extra wins over an icon resource, and the resource is read only when no
        // bitmap is present. In both cases the raw bitmap is kept, and a redrawn copy becomes the
        // drawable.
        Parcelable parcelableExtra = intent.getParcelableExtra("android.intent.extra.shortcut.ICON");
        if (parcelableExtra instanceof Bitmap) {
            Bitmap bitmapIcon = (Bitmap) parcelableExtra;
            infoMessage.setIconBitmap2(bitmapIcon);
            infoMessage.setIconDrawable(new CopyableBitmapDrawable(this.context.getResources(), IconProcessUtil.redrawDefaultIcon(this.context, new CopyableBitmapDrawable(this.context.getResources(), bitmapIcon))));
        } else {
            Parcelable parcelableExtra2 = intent.getParcelableExtra("android.intent.extra.shortcut.ICON_RESOURCE");
            if (parcelableExtra2 instanceof Intent.ShortcutIconResource) {
                Intent.ShortcutIconResource shortcutIconResource = (Intent.ShortcutIconResource) parcelableExtra2;
                infoMessage.setShortcutIconResource(shortcutIconResource);
                Bitmap iconBitmap = IconProcessUtil.getShortcutIcon(shortcutIconResource, this.context);
                infoMessage.setIconBitmap2(iconBitmap);
                infoMessage.setIconDrawable(new CopyableBitmapDrawable(this.context.getResources(), IconProcessUtil.redrawDefaultIcon(this.context, new CopyableBitmapDrawable(this.context.getResources(), iconBitmap))));
            }
        }
        Parcelable parcelableExtra3 = intent.getParcelableExtra("android.content.pm.extra.PIN_ITEM_REQUEST");
        // The ICON extra is passed as iconParcelable. If it was a Bitmap, createIconBitmap returns
        // null, so the bitmap chosen above stays in place.
        Bitmap iconBitmap2 = createIconBitmap(this.context, parcelableExtra, parcelableExtra3, infoMessage);
        // The pin-request icon replaces the bitmap only when the feature is enabled, a pin request
        // exists and an icon was actually produced.
        if (LauncherUtilities.FeatureSupport.isEnabled() && parcelableExtra3 != null && iconBitmap2 != null) {
            infoMessage.setIconBitmap2(iconBitmap2);
        }
        // Guarantees a non-null icon bitmap: requests that carry no usable icon get the default
        // custom icon.
        if (infoMessage.getIconBitmap() == null) {
            Logger.debug("Launcher.ShortcutChangedHandler", "Shortcut IconBitmap is null");
            infoMessage.setIconBitmap2(IconProcessUtil.drawableToBitmap(this.context.getResources().getDrawable(R.drawable.default_icon_custom, null)));
        }
        if (request.isCloneApp()) {
            PackageManager pm = SystemServices.getPackageManager();
            // For clones, the current drawable is handed to CloneAppManager, with empty strings
            // for its two string arguments. A non-null result replaces the bitmap, and the title
            // is rewritten from the original label.
            Bitmap iconBitmap3 = CloneAppManager.getCloneAppIconFromPackageManager(this.context, pm, "", "", infoMessage.getIconDrawable(), userInfo);
            if (iconBitmap3 != null) {
                infoMessage.setIconBitmap2(iconBitmap3);
            }
            infoMessage.setTitle(CloneAppManager.getInstance().getCloneTitle(request.getLabel()));
        }
        return infoMessage;
    }
}
