/*
 * Static helpers that connect launcher items to the suggestion engine and to the suggest (OblaLin)
 * and copilot widgets. Items flow out through toItemType and buildItemInfo into RequestData built
 * by buildNewListRequest or buildRequestWithLongKeys. Engine results flow back through
 * commInfoToLauncherInfo and createAppInfoWithClass, which resolve a component and write
 * container, screen and rank into the model. Clicks, dislikes and uninstalls are sent through
 * VipcManager; dislike and uninstall first call ensureAiEngineInit so the connection, callbacks
 * and switch flags exist before the invoke. Launch helpers turn a service jump into an intent or a
 * wx_jump request, and loadIconByUri downloads icons on the SuggestUpdateThread, sharing that
 * thread's retry flag; the one mutable field is the lazily loaded copilot communication setting.
 */
package app.suggest.util;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.Nullable;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.data.info.LocalShortcutInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.oblalin.view.OblaLinView;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetView;
import com.vivo.assistant.vcorewdsdk.entity.ItemInfo;
import com.vivo.assistant.vcorewdsdk.entity.JumpInfo;
import com.vivo.assistant.vcorewdsdk.entity.RequestData;
import com.vivo.assistant.vcorewdsdk.entity.ScreenInfo;
import com.vivo.assistant.vcorewdsdk.entity.ServiceInfo;
import com.vivo.assistant.vcorewdsdk.entity.VCoreJump;
import com.vivo.assistant.vcorewdsdk.entity.WidgetInfo;

import app.badge.NotificationBadgeSwitchManager;
import callback.CallbackRegistry;
import app.card.CachedSubIconInfo;
import app.clone.CloneAppManager;
import app.collection.VersionedList;
import app.collection.VersionedSparseArray;
import app.launcher.compat.LauncherActivityWrapper;
import app.launcher.compat.LauncherAppsCompat2;
import app.copilot.AieResponseState;
import app.copilot.CopilotState;
import app.copilot.ResponseData2;
import app.copilot.ShortcutServiceInfo;
import app.copilot.SuggestWidgetsModel;
import dispatch.SugWidgetReporter;
import app.grid.RegionPointUtil;
import app.oblalin.BitmapReceiver;
import iconstyle.VivoAnimationUtils;
import app.util.JsonUtil;
import app.launcher.contract.CellGridView;
import log2.Logger;
import app.launcher.LauncherModel;
import app.http.OkHttpManager;
import app.suggest.widget.SugWidgetRefreshControl;
import ffpm.StatsReporter;
import app.request.StatusResult;
import app.servicecard.ServiceItemInfo;
import sysutil.SystemServices;
import app.util3.AppWidgetUtils;
import app.util3.LauncherSpecialConstants;
import app.util3.LauncherUtilities;
import app.util3.SpProxy;
import vipc.VipcManager;

import com.evmerel.launcher2.oblalin.thread.SuggestUpdateThread;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Request;
import okhttp3.Response;

public class OblaLinUtils {
    private static final String TAG = "OblaLinUtils";

    /**
     * Cached communication setting read from the copilot widget receiver's metadata: -1 means not
     * yet loaded (or the last load failed), 1 enables copilot communication, and any other value
     * counts as disabled. It is shared static state that isCopilotCommunicationEnabled fills
     * lazily on first use and initCopilot reloads on demand.
     */
    public static int sCopilotCommunicateSolution = -1;

    public static boolean isCopilotAvailable() {
        // Both conditions must hold: the metadata setting must equal 1 and the environment manager
        // must report copilot as available; the first check may trigger a package-manager lookup
        // on its first call.
        return isCopilotCommunicationEnabled() && LauncherEnvironmentManager.getInstance().isCopilotAvailable();
    }

    public static boolean hasSuggestWidgets() {
        // Counts the model's widget item cache, so any cached entry makes this true, whether or
        // not it is currently shown.
        return LauncherModel.getInstance(LauncherApplication.getInstance()).getWidgetItemCache().size() > 0;
    }

    public static boolean isCopilotProvider(Object provider) {
        // Delegates to isSameComponent, so the argument may be any of the types that method
        // resolves to a provider component; any other object yields false.
        return isSameComponent(provider, AppWidgetUtils.copilotWidgetProvider);
    }

    public static boolean isEasyShareEnabled() {
        // Reads the transfer flag through SpProxy with false passed in; createAppInfoWithClass
        // uses the result to suppress its stats reports while a transfer is running.
        return SpProxy.isEasyShareTransferring(false);
    }

    public static boolean isSameJump(JumpInfo jumpInfo1, JumpInfo jumpInfo2) {
        // A null on either side ends the check with false, so even two null jumps are not treated
        // as the same.
        if (jumpInfo1 == null || jumpInfo2 == null) {
            return false;
        }
        // Equality is judged on the serialized JSON strings rather than on JumpInfo.equals, so two
        // jumps match only when every serialized field matches.
        String jumpJson1 = JsonUtil.toJson(jumpInfo1);
        String jumpJson2 = JsonUtil.toJson(jumpInfo2);
        // A failed serialization of the first jump (a null string) also counts as no match.
        return jumpJson1 != null && jumpJson1.equals(jumpJson2);
    }

    public static boolean hasSuggestItems() {
        VersionedList<LauncherAppWidgetInfo> hotseatWidgetList = LauncherModel.getInstance(LauncherApplication.getInstance()).getHotseatWidgets();
        boolean hasSuggestItems = false;
        // Stops at the first hotseat widget whose listener reports a non-empty shown set; null
        // widgets, null listeners and null shown sets are skipped instead of failing, and an empty
        // hotseat list gives false.
        for (int i = 0; i < hotseatWidgetList.size(); i++) {
            LauncherAppWidgetInfo widgetInfo3 = hotseatWidgetList.get(i);
            if (widgetInfo3 != null && widgetInfo3.getListener() != null && widgetInfo3.getListener().getShownWidgets() != null &&
                    widgetInfo3.getListener().getShownWidgets().size() != 0) {
                hasSuggestItems = true;
                break;
            }
        }
        return hasSuggestItems;
    }

    public static boolean isSpecialWidgetType(LocalShortcutInfo controller) {
        // getType() is read again for each comparison; only the four values 16, 15, 22 and 23
        // return true, and every other type returns false.
        return controller.getType() == 16
                || controller.getType() == 15
                || controller.getType() == 22
                || controller.getType() == 23;
    }

    public static boolean isOblaLinProvider(Object provider) {
        return isSameComponent(provider, AppWidgetUtils.oblaLinProvider);
    }

    /** The item (a widget info, provider info, component or widget view) is the suggest widget. */
    public static boolean isOblaLin(Object item) {
        // Same component comparison as isOblaLinProvider, against AppWidgetUtils.oblaLinProvider.
        return isOblaLinProvider(item);
    }

    public static boolean isNoOblaLinShown() {
        // Returns false, not true, while the engine connection is uninitialized, so the answer
        // reads as nothing shown only once the connection is up.
        if (!VipcManager.getInstance().isInitialized()) {
            return false;
        }

        // A null hotseat list is also answered with false.
        VersionedList<LauncherAppWidgetInfo> hotseat = LauncherModel.getInstance(LauncherApplication.getInstance()).getHotseatWidgets();
        if (hotseat == null) {
            return false;
        }
        // Each hotseat widget is followed through host view, widget view and suggest view, and any
        // missing link becomes an empty Optional. One suggest view in the normal state is enough
        // to return false; an empty hotseat list, or one where no view is normal, returns true.
        for (int i = 0; i < hotseat.size(); i++) {
            LauncherAppWidgetInfo widgetInfo = hotseat.get(i);
            Optional<OblaLinView> oblaLinView = Optional.ofNullable(widgetInfo)
                    .map(LauncherAppWidgetInfo::getHostView)
                    .map(LauncherAppWidgetHostView::getLauncherAppWidgetView)
                    .map(LauncherAppWidgetView::getOblaLinView);
            if (oblaLinView.isPresent() && oblaLinView.get().isNormal()) {
                return false;
            }
        }
        return true;
    }

    public static boolean isCopilotCommunicationEnabled() {
        // A failed load or one without metadata leaves the value at -1, so the receiver lookup is
        // retried on the next call instead of being cached as disabled.
        if (sCopilotCommunicateSolution == -1) {
            loadCopilotCommunicateSolution();
        }
        return sCopilotCommunicateSolution == 1;
    }

    public static boolean isPointInSuggestView(LauncherAppWidgetHostView hostView, float x, float y) {
        // Items marked external-local accept every point without any bounds test.
        LauncherAppWidgetInfo widgetInfo3 = hostView.getInfo();
        if (widgetInfo3 != null && widgetInfo3.isExternalLocal()) {
            return true;
        }

        View suggestWidgetsView = null;
        // Only excluded-provider widgets have an icon container to test; for any other widget the
        // view stays null and the method returns false, as it does when the container is hidden or
        // gone.
        if (widgetInfo3 != null && widgetInfo3.isExcludedProvider()) {
            suggestWidgetsView = CopilotViews.getCopilotShownIconContainer(hostView.mAppWidgetHostView);
        }
        if (suggestWidgetsView == null || suggestWidgetsView.getVisibility() != View.VISIBLE) {
            return false;
        }

        // View bounds from getLeft, getTop, getRight and getBottom are relative to the view's
        // parent, so the host-view point is converted in place before the contains test.
        int[] location = new int[] {(int) x, (int) y};
        RegionPointUtil.toParentCoordinates(suggestWidgetsView, hostView, location);

        Rect rect = new Rect(suggestWidgetsView.getLeft(), suggestWidgetsView.getTop(),
                suggestWidgetsView.getRight(), suggestWidgetsView.getBottom());
        return rect.contains(location[0], location[1]);
    }

    public static int toItemType(int launcherItemType) {
        // Maps launcher item types to the engine's item kinds: 30, 31 and 32 become 1, 40, 41, 70
        // and 71 become 2, and 20 becomes 3; for example type 41 gives 2. Any other type yields
        // -1, which buildItemInfo treats as unsupported and answers with null.
        switch (launcherItemType) {
            case 30:
            case 31:
            case 32:
                return 1;

            case 40:
            case 41:
            case 70:
            case 71:
                return 2;

            case 20:
                return 3;
        }
        return -1;
    }

    public static ItemInfo toItemInfo(ItemInfo2 itemInfo2) {
        return buildItemInfo(itemInfo2, false);
    }

    public static ItemInfo buildItemInfo(ItemInfo2 itemInfo2, boolean useWidgetInfo) {
        // Items without a component are dropped before any mapping, and items whose type has no
        // engine kind are dropped just below.
        if (itemInfo2 == null || itemInfo2.getComponent2() == null) {
            return null;
        }

        int itemType = toItemType(itemInfo2.getType());
        if (itemType < 0) {
            return null;
        }

        ItemInfo itemInfo = new ItemInfo();
        itemInfo.setPackageName(itemInfo2.getPackageName3());
        itemInfo.setType(itemType);
        //用户信息类型 // 0: 主屏用户，999:分身用户
        int userId = (itemInfo2.getType() == 31
                || itemInfo2.getType() == 41) ? 999 : 0;
        // Only launcher types 31 and 41 are marked 999; for example type 30 or 40 gives 0.
        itemInfo.setUserId(userId);

        // Kind 1 uses the flattened component as unique id with card size 11, and kind 3 uses the
        // component's short string form. Kind 2 depends on the concrete class: a plain shortcut
        // keeps only its shortcut id, shortcut services set card size 2, service items copy their
        // own card size, and any other class leaves unique id and card size unset.
        switch (itemType) {
            case 1:
                itemInfo.setCardSize(11);
                itemInfo.setUniqueId(itemInfo2.getComponent2().flattenToString());
                break;
            case 2:
                if (itemInfo2 instanceof ShortcutItemInfo) {
                    itemInfo.setUniqueId(((ShortcutItemInfo) itemInfo2).getShortcutId());
                } else if (itemInfo2 instanceof ShortcutServiceInfo) {
                    String shortcutId = ((ShortcutServiceInfo) itemInfo2).getServiceId();
                    itemInfo.setUniqueId(shortcutId);
                    itemInfo.setCardSize(2);
                } else if (itemInfo2 instanceof ServiceItemInfo) {
                    ServiceItemInfo serviceItemInfo = (ServiceItemInfo) itemInfo2;
                    itemInfo.setUniqueId(serviceItemInfo.getServiceId());
                    itemInfo.setCardSize(serviceItemInfo.getCardSize());
                }
                break;
            case 3:
                itemInfo.setUniqueId(itemInfo2.getComponent2().toShortString());
                break;
            default:
                break;
        }

        // A null or empty title becomes an empty string, so the request never carries a null
        // title.
        itemInfo.setTitle(TextUtils.isEmpty(itemInfo2.getTitle()) ? "" : itemInfo2.getTitle().toString());
        // Widget fields are filled only on request: toItemInfo passes false, while clicks, dislike
        // block lists and shown items in buildNewListRequest pass true. The screen id is narrowed
        // from long to int.
        if (useWidgetInfo) {
            itemInfo.setScreenId((int) itemInfo2.getScreenId());
            if (itemInfo2.getAttribute() != null) {
                int appWidgetId = itemInfo2.getAttribute().getAppWidgetId();
                itemInfo.setWidgetId(appWidgetId);
                // The widget type comes from looking the id up in SuggestWidgetsModel; a null
                // lookup result matches neither provider and gives -1.
                itemInfo.setWidgetType(getWidgetType(SuggestWidgetsModel.getInstance().findWidgetById(appWidgetId)));

                int slotIndex = findSlotId(appWidgetId, itemInfo2);
                // findSlotId returns the item's SparseArray key among the widget's shown items, or
                // -1. Keys 0 to 7 become slots 1 to 8 (key 2 gives slot 3); anything outside that
                // range leaves the slot unset.
                if (slotIndex >= 0 && slotIndex < 8) {
                    // 服务推荐接口中，slotId是从1开始计数的
                    itemInfo.setSlotId(1 + slotIndex);
                }
            }
        }
        return itemInfo;
    }

    public static void loadCopilotCommunicateSolution() {
        PackageManager packageManager = SystemServices.getPackageManager();
        try {
            // Reads an int metadata entry from the copilot widget receiver; when the key is absent
            // the default 0 is stored, which counts as disabled and stops further reloads through
            // isCopilotCommunicationEnabled.
            Bundle bundle = packageManager.getReceiverInfo(AppWidgetUtils.copilotWidgetProvider, PackageManager.GET_META_DATA).metaData;
            if (bundle != null) {
                sCopilotCommunicateSolution = bundle.getInt("com.vivo.copilot.aie.communication_solution", 0);
            }
        } catch (Exception e) {
            // A missing receiver, which makes getReceiverInfo throw NameNotFoundException, or any
            // other failure resets the value to -1 so the next isCopilotCommunicationEnabled call
            // tries again.
            sCopilotCommunicateSolution = -1;
            Logger.d(TAG, "OblaLinUtils loadCopilotCommunicateSolution e:" + e);
        }
        Logger.d(TAG, "OblaLinUtils loadCopilotCommunicateSolution sCopilotCommunicateSolution:" + sCopilotCommunicateSolution);
    }


    /**
     * 将Json解析的Map放入intent的extra中
     *
     * @param intent 给Intent的数据集
     * @param jsonStringExtras 给Intent的数据(json)
     * @return 添加数据后的intent
     */
    public static Intent putExtrasFromJson(Intent intent, String jsonStringExtras) {
        // A null intent or empty JSON returns the argument unchanged, so a null intent comes back
        // as null.
        if (intent == null || TextUtils.isEmpty(jsonStringExtras)) {
            return intent;
        }

        // The JSON object becomes a map whose values keep whatever Java types JsonUtil produces; a
        // null or empty map leaves the intent untouched.
        Map<String, Object> jsonExtras = JsonUtil.fromJsonMap(jsonStringExtras, Object.class);
        if (jsonExtras == null || jsonExtras.isEmpty()) {
            return intent;
        }

        // Each value is added under its key with the putExtra overload matching its boxed type, so
        // the receiving activity must read it with that same type. A value of any other type,
        // including null, is logged and skipped while the loop continues with the next key.
        for (String key : jsonExtras.keySet()) {
            Object value = jsonExtras.get(key);
            if (value instanceof Integer) {
                intent.putExtra(key, ((Integer) value).intValue());
            } else if (value instanceof Float) {
                intent.putExtra(key, ((Float) value).floatValue());
            } else if (value instanceof Byte) {
                intent.putExtra(key, ((Byte) value).byteValue());
            } else if (value instanceof Short) {
                intent.putExtra(key, ((Short) value).shortValue());
            } else if (value instanceof Long) {
                intent.putExtra(key, ((Long) value).longValue());
            } else if (value instanceof Double) {
                intent.putExtra(key, ((Double) value).doubleValue());
            } else if (value instanceof Boolean) {
                intent.putExtra(key, ((Boolean) value).booleanValue());
            } else if (value instanceof Character) {
                intent.putExtra(key, ((Character) value).charValue());
            } else if (value instanceof String) {
                intent.putExtra(key, (String) value);
            } else {
                Logger.e(TAG, "unsupported data type");
            }
        }

        // The same intent instance that was passed in is returned, now holding the extras.
        return intent;
    }


    /**
     * 将一个Info放入二维数组表示的网格中
     * @param grid 二维数组表示的网格, true为占位
     * @param spanX info X方向的间距
     * @param spanY info Y方向的间距
     * @param info 需要被放入网格的info
     * @param infoMap 放入网格中的info需要同时被写入该infoMap, 使用一维索引作为key
     */
    public static void placeItemOnGrid(boolean[][] grid, int spanX, int spanY,
            ItemInfo2 info, SparseArray<ItemInfo2> infoMap) {
        // Nothing is placed when the grid is empty, when infoMap is null or empty, or when info is
        // null; in those cases info keeps its old position and span.
        if (grid == null || grid.length == 0 || grid[0].length == 0) {
            return;
        }
        if (infoMap == null || infoMap.size() == 0) {
            return;
        }
        if (info == null) {
            return;
        }

        // The grid is indexed as grid[y][x], so the row count is the height and the first row's
        // length is the width; every row must be at least as long as the first.
        int height = grid.length;
        int width = grid[0].length;
        int size = width * height;
        // Cells are tried in row-major order with key = y * width + x; in a 4-wide grid key 6 is x
        // 2, y 1. The first origin whose whole span fits and is free wins, so items pack toward
        // the top-left.
        for (int key = 0; key < size; key++) {
            int x = key % width;
            int y = key / width;
            // Origins where the span would run past the right or bottom edge are skipped; for
            // example spanX 2 in a 4-wide grid only tries x 0 to 2.
            if (x + spanX <= width && y + spanY <= height) {
                boolean available = true;
                for (int j = y; j < y + spanY; j++) {
                    for (int i = x; i < x + spanX; i++) {
                        // A single occupied cell rejects this origin, and the outer break below
                        // ends the row scan early.
                        if (grid[j][i]) {
                            available = false;
                            break;
                        }
                    }
                    if (!available) {
                        break;
                    }
                }
                if (available) {
                    // Marks the whole span as occupied in the caller's grid, so a later call for
                    // another item sees these cells as taken.
                    for (int j = y; j < y + spanY; j++) {
                        for (int i = x; i < x + spanX; i++) {
                            grid[j][i] = true;
                        }
                    }
                    // The free cell found becomes the widget's position, with the span it needs.
                    info.setCellPosition(x, y);
                    info.setSpan(spanX, spanY);
                    // indexOfValue compares with == rather than equals, so info must be the same
                    // object that was stored in infoMap.
                    int index = infoMap.indexOfValue(info);
                    if (index >= 0 && index < infoMap.size()) {
                        // The entry is moved to the new one-dimensional key only when its key
                        // differs; an info not found in the map still gets its new position but no
                        // map entry, and only a log line.
                        if (infoMap.keyAt(index) != key) {
                            infoMap.removeAt(index);
                            infoMap.put(key, info);
                        }
                        Logger.d(TAG, "placeBlock info：title: " + info.getTitle() + " width " + spanX + " height " + spanY + " CellX " + x + " CellY " + y + " key " + infoMap.keyAt(index));
                    } else {
                        Logger.d(TAG, "placeBlock: i: " + index + "size: " + infoMap.size());
                    }
                    // Returns after the first placement; if no origin fits anywhere, the method
                    // ends without changing info, the grid or the map.
                    return;
                }
            }
        }
    }

    public static void releaseCopilotService() {
        // Release and callback unregistration happen only when the connection is initialized, so
        // an uninitialized connection is left alone.
        if (VipcManager.getInstance().isInitialized()) {
            VipcManager.getInstance().release(LauncherApplication.getInstance());
            CallbackRegistry.release();
        }
    }

    public static void sendWxShortcutRequest(String username, String path) {
        StatusResult result;
        // Both username and path must be non-empty; otherwise nothing is sent and nothing is
        // logged.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(path)) {
            return;
        }

        VCoreJump vCoreJump = new VCoreJump(username, path, "");
        // Sent through VipcManager with the wx_jump key and an empty third VCoreJump argument; the
        // returned status is only logged, with its message shown as the request id, and never
        // checked.
        result = VipcManager.getInstance().invoke(1, "wx_jump", vCoreJump);
        Logger.d(TAG, "sendWxShortcutServiceRequest: request result: code = " + result.getCode() + " ,requestId = " + result.getMessage());
    }

    /**
     * 根据url加载Bitmap
     */
    public static void loadIconByUri(String uri, BitmapReceiver bitmapReceiver) {
        // When the user disallows suggestions no download starts, and the retry flag is set on
        // SuggestUpdateThread so a request is made again later.
        if (!LauncherEnvironmentManager.getInstance().isUserAllowSuggest()) {
            Logger.i(TAG, "setBitmapByUri, but user not allow!");
            SuggestUpdateThread.setShouldRequestAgain(true);
            return;
        }
        final Launcher launcher = Launcher.getInstance();
        // A null or empty uri, or a missing Launcher instance, aborts without touching the retry
        // flag.
        if (uri == null || uri.length() == 0 || launcher == null) {
            Logger.d(TAG, "failed to setBitmapByUri, uri is null");
            return;
        }

        // While a retry is pending, new icon loads are skipped until that flag is cleared.
        if (SuggestUpdateThread.shouldRequestAgain()) {
            Logger.d(TAG, "failed to setBitmapByUri, isShouldRequestAgain = " +
                    SuggestUpdateThread.shouldRequestAgain());
            return;
        }

        // The download and decode run on the SuggestUpdateThread, and the receiver is called from
        // that thread as well, not from the UI thread.
        Runnable loadIconTask = () -> {
            // Foreground here means dragging is disabled on the Launcher; the value only appears
            // in the log.
            final boolean isForeground = !launcher.isDragEnabled();
            Bitmap bitmap = null;
            InputStream in = null;
            try {
                final Request request = new Request.Builder().url(uri).build();
                // execute() is a blocking network call; the task is run on or posted to the update
                // thread below, never on the caller's thread unless that already is the update
                // thread.
                final Response response = OkHttpManager.getInstance().getClient()
                        .newCall(request).execute();
                if (response.body() != null) {
                    // Length is converted to kilobytes by integer division; OkHttp reports an
                    // unknown length as -1, which becomes 0, so such icons are decoded at full
                    // size.
                    long size = response.body().contentLength() / 1024;
                    Logger.d(TAG, "setBitmapByUri Request icon from url success, url is " + uri
                            + ", isLauncherForeGround: " + isForeground + ", size: " + size + "Kb");
                    in = response.body().byteStream();
                    float sizeKb = size;
                    // Icons over 200 KB are subsampled with ratio = sizeKb / 200: below 4 the
                    // sample size is 2 * sqrt(ratio), from 4 up it is sqrt(ratio), truncated. So
                    // 300 KB gives 2 * 1.22 = 2, 800 KB gives 1 * 2 = 2, and 3200 KB gives 4.
                    if (sizeKb > 200.0F) {
                        // 加载大icon: 使用缩略图
                        Rect outPadding = new Rect(0, 0, 0, 0);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Bounds-only decoding stays off so decodeStream returns real pixels;
                        // outPadding only receives any nine-patch padding.
                        options.inJustDecodeBounds = false;
                        float ratio = sizeKb / 200.0F;
                        options.inSampleSize = (int) ((ratio < 4.0F ? 2 : 1) * Math.sqrt(ratio));
                        bitmap = BitmapFactory.decodeStream(in, outPadding, options);
                    } else {
                        // 不超过200kb的icon直接设置
                        bitmap = BitmapFactory.decodeStream(in);
                    }

                    // A CachedSubIconInfo that asked for its dark icon URL stores the bitmap as
                    // its dark icon, and also gets onBitmapLoaded only when its normal and dark
                    // URLs are identical, so the dark image never replaces a separate light icon.
                    // Every other receiver, or a light-icon URL, gets onBitmapLoaded directly; a
                    // failed decode passes null.
                    if (bitmapReceiver instanceof CachedSubIconInfo && Objects.equals(uri, ((CachedSubIconInfo) bitmapReceiver).getIconDarkUrl())) {
                        if (Objects.equals(((CachedSubIconInfo) bitmapReceiver).getIconUrl(), ((CachedSubIconInfo) bitmapReceiver).getIconDarkUrl())) {
                            bitmapReceiver.onBitmapLoaded(bitmap);
                        }
                        ((CachedSubIconInfo) bitmapReceiver).setDarkIconBitmap(bitmap);
                    } else {
                        bitmapReceiver.onBitmapLoaded(bitmap);
                    }

                } else {
                    // A response without a body, like any exception below, sets the retry flag
                    // instead of calling the receiver.
                    Logger.d(TAG, "setBitmapByUri failed,response.body() is null");
                    SuggestUpdateThread.setShouldRequestAgain(true);
                }
            } catch (Exception e) {
                Logger.w(TAG, "setBitmapByUri failed to get icon, url is: " + uri, e);
                SuggestUpdateThread.setShouldRequestAgain(true);
            } finally {
                // The body stream is closed on every path; it is still null when no body was read.
                LauncherUtilities.closeQuietly(in);
            }
        };

        // Runs inline when already on the update thread, so it is not queued behind other work;
        // otherwise it is posted to that thread's handler.
        if (SuggestUpdateThread.getLooper2().isCurrentThread()) {
            loadIconTask.run();
        } else {
            SuggestUpdateThread.getHandler().post(loadIconTask);
        }
    }

    public static ArrayList<String> splitLongString(String text) {
        // Splits text into 3000-character chunks for logging: 7000 characters give pieces of 3000,
        // 3000 and 1000, and exactly 3000 stays one piece. Null or empty input gives an empty
        // list.
        ArrayList<String> arrayList = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return arrayList;
        }

        while (text.length() > 3000) {
            arrayList.add(text.substring(0, 3000));
            text = text.substring(3000);
        }
        arrayList.add(text);
        return arrayList;

    }

    public static void startActivitySafely(Intent intent) {
        // Without a Launcher instance nothing starts; failures from startActivity, such as an
        // ActivityNotFoundException, are logged and swallowed, so the caller gets neither an
        // exception nor a result.
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            Logger.w(TAG, "Launcher is null !");
            return;
        }

        try {
            launcher.startActivity(intent);
        } catch (Exception e) {
            Logger.e(TAG, "startActivity error", e);
        }
    }

    public static void startActivityWithAnim(Intent intent, int enterAnim, int exitAnim) {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            Logger.w(TAG, "Launcher is null !");
            return;
        }

        try {
            launcher.startActivity(intent);
            // overridePendingTransition must follow startActivity directly for the given
            // animations to apply to that launch; it is skipped if startActivity throws.
            launcher.overridePendingTransition(enterAnim, exitAnim);
        } catch (Exception e) {
            Logger.e(TAG, "startActivity error", e);
        }
    }

    public static boolean startShortcutService(ItemInfo2 itemInfo) {
        // Passes withAnim false, so a service item launches with its main jump rather than its
        // sub-icon jump.
        return startShortcutServiceActivity(itemInfo, false);
    }

    /**
     * 外部调用服务卡片快捷服务跳转
     *
     * @param itemInfo 需要处理的item
     */
    public static boolean startShortcutServiceActivity(ItemInfo2 itemInfo, boolean withAnim) {
        // Only service items and shortcut services can be launched here; any other item returns
        // false before any click is reported.
        if (!(itemInfo instanceof ServiceItemInfo) && !(itemInfo instanceof ShortcutServiceInfo)) {
            return false;
        }

        boolean res;
        JumpInfo jumpInfo;
        String pkgName;
        // Shortcut services always use their own jump. For service items, withAnim selects the
        // sub-icon jump from the extra zone when the whole chain is present, and otherwise the
        // item's main jump.
        if (itemInfo instanceof ShortcutServiceInfo) {
            pkgName = ((ShortcutServiceInfo) itemInfo).getServicePackageName();
            jumpInfo = ((ShortcutServiceInfo) itemInfo).getJumpInfo();
        } else {
            pkgName = ((ServiceItemInfo) itemInfo).getPkgName2();
            if (withAnim && ((ServiceItemInfo) itemInfo).getExtraZoneInfo() != null
                    && ((ServiceItemInfo) itemInfo).getExtraZoneInfo().getSubIconInfo() != null
                    && ((ServiceItemInfo) itemInfo).getExtraZoneInfo().getSubIconInfo().getJumpInfo() != null){
                jumpInfo = ((ServiceItemInfo) itemInfo).getExtraZoneInfo().getSubIconInfo().getJumpInfo();
            } else {
                jumpInfo = ((ServiceItemInfo) itemInfo).getJumpInfo();
            }

        }

        // The service's package must equal the item's component package, or nothing is launched
        // and no click is reported.
        if (!pkgName.equals(itemInfo.getComponent2().getPackageName())) {
            Logger.d(TAG, "startShortcutServiceActivity: packageName not equal, abort. shortcut service = "
                    + pkgName + " ,info = " + itemInfo.getComponent2().getPackageName());
            return false;
        }

        if (jumpInfo == null) {
            Logger.d(TAG, "startShortcutServiceActivity: itemInfo = " + itemInfo +
                    " ,jumpInfo is null");
            return false;
        }

        Logger.d(TAG, "startShortcutServiceActivity: itemInfo = " + itemInfo + " ,itemInfoClass = " + itemInfo.getClass().getSimpleName() + " ,jumpInfo type = " + jumpInfo.getType());
        // Records the clicked view for the launch animation: the item icon for shortcut services
        // and the suggest icon for service items.
        if (itemInfo instanceof ShortcutServiceInfo) {
            VivoAnimationUtils.getInstance().setClickedAppView(itemInfo.getItemIcon());
        } else {
            VivoAnimationUtils.getInstance().setClickedAppView(((ServiceItemInfo) itemInfo).getSuggestIcon());
        }
        // 各种item level的点击事件处理
        handleItemClick(itemInfo);
        // The click is reported to the engine and the clicked item recorded before the jump type
        // is examined, so an unsupported type still counts as a click even though false is
        // returned.
        VivoAnimationUtils.getInstance().setClickedItemInfoWithEvent(itemInfo, 2);
        // native builds and starts an intent, wxsdk sends a wx_jump request through VipcManager,
        // and any other type returns false.
        switch (jumpInfo.getType()) {
            case "native":
                res = startShortcutServiceNative(itemInfo, withAnim);
                break;

            case "wxsdk":
                res = startShortcutServiceWxSdk(jumpInfo);
                break;
            default:
                res = false;
                break;
        }
        return res;
    }

    public static boolean startShortcutServiceNative(ItemInfo2 itemInfo, boolean withAnim) {
        // Repeats the class check and jump selection of startShortcutServiceActivity, so it can
        // also be called directly without the package check or click reporting.
        if (!(itemInfo instanceof ServiceItemInfo) && !(itemInfo instanceof ShortcutServiceInfo)) {
            return false;
        }

        Intent intent;
        JumpInfo.NativeApp nativeApp;
        JumpInfo jumpInfo;
        if (itemInfo instanceof ShortcutServiceInfo) {
            jumpInfo = ((ShortcutServiceInfo) itemInfo).getJumpInfo();
        } else {
            if (withAnim) {
                if (((ServiceItemInfo) itemInfo).getExtraZoneInfo() != null
                        && ((ServiceItemInfo) itemInfo).getExtraZoneInfo().getSubIconInfo() != null
                        && ((ServiceItemInfo) itemInfo).getExtraZoneInfo().getSubIconInfo().getJumpInfo() != null){
                    jumpInfo = ((ServiceItemInfo) itemInfo).getExtraZoneInfo().getSubIconInfo().getJumpInfo();
                } else {
                    jumpInfo = ((ServiceItemInfo) itemInfo).getJumpInfo();
                }
            } else {
                jumpInfo = ((ServiceItemInfo) itemInfo).getJumpInfo();
            }
        }
        if (jumpInfo == null) {
            return false;
        }

        // A jump without native app data, or native data without a package name, cannot be
        // launched and returns false.
        nativeApp = jumpInfo.getNativeApp();
        if (nativeApp == null) {
            return false;
        }

        String pkgName = nativeApp.getPkgName();
        String className = nativeApp.getClassName();
        String action = nativeApp.getAction();
        String extras = nativeApp.getExtras();
        String url = nativeApp.getUrl();

        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }

        // The intent is chosen by priority: a URL gives a package-limited ACTION_VIEW intent, else
        // a class name gives an explicit component, else an action gives a package-limited action
        // intent carrying the JSON extras. Only when all three are empty is the item's own intent
        // used; for example, with both url and className set, className is ignored.
        if (!TextUtils.isEmpty(url)) {
            intent = new Intent();
            Uri uri = Uri.parse(url);
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(pkgName);
            intent.setData(uri);
        } else if (!TextUtils.isEmpty(className)) {
            intent = new Intent();
            ComponentName componentName = new ComponentName(pkgName, className);
            intent.setComponent(componentName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (!TextUtils.isEmpty(action)) {
            Intent actionIntent = new Intent();
            actionIntent.setPackage(pkgName);
            actionIntent.setAction(action);
            // Extras from JSON apply only on the action path; the URL and component paths ignore
            // them.
            intent = putExtrasFromJson(actionIntent, extras);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            // The new-task flag is added to whatever intent getIntent returns.
            intent = itemInfo.getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Returns true only when startActivity does not throw; whether the target actually opened
        // is not known here.
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            Logger.d(TAG, "startShortcutServiceNative: launcher is null");
            return false;
        }
        try {
            launcher.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "startShortcutServiceNative: exception = ", e);
        }
        return false;
    }

    public static boolean hasLauncherShortcuts() {
        // True when the model's queued widget list holds any entry; findSlotId searches the same
        // list.
        return LauncherModel.getInstance(LauncherApplication.getInstance()).getQueuedWidgets().size() > 0;
    }

    public static boolean startShortcutServiceWxSdk(JumpInfo jumpInfo) {
        Logger.d(TAG, "startShortcutServiceWxSdk: ");
        // Each missing piece, the jump, its wx data, the username or the path, is logged and
        // returns false; true only means the request was sent, not that it succeeded.
        if (jumpInfo == null) {
            Logger.d(TAG, "startShortcutServiceWxSdk: jumpInfo is null");
            return false;
        }
        JumpInfo.WxSdk wxSdk = jumpInfo.getWxSdk();
        if (wxSdk == null) {
            Logger.d(TAG, "startShortcutServiceWxSdk: wxSdk is null");
            return false;
        }
        String username = wxSdk.getUserName();
        String path = wxSdk.getPath();
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(path)) {
            Logger.d(TAG, "startShortcutServiceWxSdk: userName or path is null");
            return false;
        }
        OblaLinUtils.sendWxShortcutRequest(username, path);
        return true;
    }

    public static RequestData fillBlockList(RequestData request, List<ItemInfo2> blockList, boolean useWidgetInfo) {
        // A null request is returned as null, and a null or empty block list leaves the request
        // unchanged.
        if (request == null || blockList == null || blockList.isEmpty()) {
            return request;
        }

        ArrayList<ItemInfo> infoList = new ArrayList<>();
        // Null entries and items buildItemInfo cannot map are skipped; the resulting list replaces
        // any block list already on the request, even when it ends up empty.
        for (ItemInfo2 itemInfo2 : blockList) {
            if (itemInfo2 == null) {
                continue;
            }
            ItemInfo itemInfo = buildItemInfo(itemInfo2, useWidgetInfo);
            if (itemInfo != null) {
                infoList.add(itemInfo);
            }
        }

        request.setBlockList(infoList);
        return request;
    }

    public static void updateAllOblaLinUiState() {
        // The UI state is read once and the same value is posted to every suggest view.
        final int uiState = LauncherEnvironmentManager.getInstance().getSuggestUiState();
        VersionedList<LauncherAppWidgetInfo> hotseatWidgetList
                = LauncherModel.getInstance(LauncherApplication.getInstance()).getHotseatWidgets();
        for (int i = 0; i < hotseatWidgetList.size(); i++) {
            LauncherAppWidgetInfo widgetInfo3 = hotseatWidgetList.get(i);
            Optional<OblaLinView> suggestView = Optional.ofNullable(widgetInfo3)
                    .map(LauncherAppWidgetInfo::getHostView)
                    .map(LauncherAppWidgetHostView::getLauncherAppWidgetView)
                    .map(LauncherAppWidgetView::getOblaLinView);
            if (suggestView.isPresent()) {
                final OblaLinView widgetView = suggestView.get();
                // View.post queues the update onto the view's UI thread, so this method can be
                // called from a background thread.
                widgetView.post(new Runnable() {
                    @Override
                    public void run() {
                        widgetView.setContentPage(uiState);
                    }
                });
            } else {
                // Hotseat widgets without a suggest view are only logged.
                Logger.w(TAG, "updateAllOblaLinUiState info error so continue");
            }
        }
    }

    /**
     * Builds the full suggestion request: hotseat items become the dock list, and each screen
     * becomes a ScreenInfo whose suggest (and, in the temporary solution, copilot) widgets become
     * WidgetInfos with their shown items, while all other mappable items form the screen's filter
     * list.
     */
    public static RequestData buildNewListRequest(HashSet<ItemInfo2> hotSeatInfoSet,
                                                  HashMap<CellGridView, HashSet<ItemInfo2>> infoSetMap,
                                                  Map<String, Object> dataExtra,
                                                  boolean isTemporarySolution) {
        RequestData request = new RequestData();
        // Without caller extras the request starts with needService 0; a caller-supplied map is
        // changed in place when needService is raised to 1 below.
        if (dataExtra == null) {
            dataExtra = new HashMap<>();
            dataExtra.put("needService", 0);
        }

        ArrayList<ItemInfo> dockInfoList = new ArrayList<>();
        // Dock items go through toItemInfo, so they carry no widget fields; null and unmappable
        // items are skipped.
        for (ItemInfo2 itemInfo2 : hotSeatInfoSet) {
            if (itemInfo2 == null) {
                continue;
            }
            ItemInfo itemInfo = toItemInfo(itemInfo2);
            if (itemInfo != null) {
                dockInfoList.add(itemInfo);
            }
        }
        request.setDockInfoList(dockInfoList);

        ArrayList<ScreenInfo> allScreenInfoList = new ArrayList<>();
        // Null screens and screens without an item set are skipped, so the screen list may be
        // shorter than the map.
        for (CellGridView screen : infoSetMap.keySet()) {
            if (screen == null) {
                continue;
            }
            // 统计该屏幕上的所有info
            HashSet<ItemInfo2> infoSet = infoSetMap.get(screen);
            if (infoSet == null) {
                Logger.d(TAG, "buildRequestNewListData: info set is null ,break; screenId = " + screen.getScreenId());
                continue;
            }

            ScreenInfo screenInfo = new ScreenInfo();
            screenInfo.setScreenId((int) screen.getScreenId());

            List<ItemInfo> filterInfoList = new ArrayList<>();
            List<WidgetInfo> widgetInfoList = new ArrayList<>();
            ArrayList<ItemInfo2> aiWidgetInfoSet = new ArrayList<>();
            StringBuilder stringBuilder = new StringBuilder();
            for (ItemInfo2 info : infoSet) {
                if (info == null) {
                    continue;
                }
                // Suggest widgets always count as AI widgets; copilot widgets count only in the
                // temporary solution and otherwise are treated like ordinary items.
                if (isOblaLinProvider(info) ||
                        (isTemporarySolution && isCopilotProvider(info))) {
                    //组织ai相关widgetInfo
                    aiWidgetInfoSet.add(info);
                    // 日志输出
                    int widgetId = (info instanceof LauncherAppWidgetInfo) ? ((LauncherAppWidgetInfo) info).getWidgetId() : -1;
                    stringBuilder.append("aiWidget = ")
                            .append(info.getComponent2() == null ? "" : info.getComponent2().flattenToShortString())
                            .append((widgetId > 0) ? " widgetId = " + widgetId : "");
                } else {
                    //组织filterList
                    ItemInfo itemInfo = toItemInfo(info);
                    // Items with no engine kind are skipped and leave no entry in the log summary.
                    if (itemInfo == null) {
                        continue;
                    }
                    filterInfoList.add(itemInfo);
                    // 日志输出
                    stringBuilder.append("cmp = ")
                            .append(info.getComponent2() == null ? "" : info.getComponent2().flattenToShortString());
                }
                stringBuilder.append(" ;");
            }

            // AI widgets are ordered by creation, so the oldest gets priority 1 and priorities
            // rise by one. Item ids grow as items are added, so id order is creation order.
            aiWidgetInfoSet.sort(new Comparator<ItemInfo2>() {
                @Override
                public int compare(ItemInfo2 info1, ItemInfo2 info2) {
                    if (info1 == null || info2 == null) {
                        return 0;
                    }
                    return Long.compare(info1.getItemId(), info2.getItemId());
                }
            });

            // Priority restarts at 1 on each screen, so the first-created AI widget of every
            // screen gets 1.
            int priority = 1;
            for (ItemInfo2 info : aiWidgetInfoSet) {
                // Relies on every suggest or copilot provider item being a LauncherAppWidgetInfo; any other
                // type throws ClassCastException.
                LauncherAppWidgetInfo widgetInfo3 = (LauncherAppWidgetInfo) info;
                ArrayList<ItemInfo> segmentedItemList = new ArrayList<>();
                WidgetInfo widgetInfo = new WidgetInfo();
                widgetInfo.setWidgetId(widgetInfo3.getWidgetId());
                widgetInfo.setPriority(priority);
                priority++;
                // Size is written rows first: spanY 2 and spanX 4 give "2*4".
                widgetInfo.setSize(widgetInfo3.getSpanY() + "*" + widgetInfo3.getSpanX());

                int widgetType = getWidgetType(widgetInfo3);
                widgetInfo.setWidgetType(widgetType);
                Logger.d(TAG, "buildRequestNewListData: widgetId = " + widgetInfo3.getWidgetId()
                        + " ,screenId = " + screenInfo.getScreenId() + " ,type = " + widgetType);
                Optional<OblaLinView> suggestView = Optional.ofNullable(widgetInfo3)
                        .map(LauncherAppWidgetInfo::getHostView)
                        .map(LauncherAppWidgetHostView::getLauncherAppWidgetView)
                        .map(LauncherAppWidgetView::getOblaLinView);
                OblaLinView widgetView = suggestView.isPresent() ? suggestView.get() : null;
                AieResponseState listener = widgetInfo3.getListener();
                if (listener != null) {
                    // Shown items are converted with buildItemInfo(..., true), so each carries
                    // screen, widget id, widget type and slot; the shown set must be non-null
                    // whenever a listener is present.
                    SparseArray<ItemInfo2> shownInfoSet = listener.getShownWidgets();
                    for (int j = 0; j < shownInfoSet.size(); j++) {
                        ItemInfo2 shownInfo = shownInfoSet.valueAt(j);
                        ItemInfo itemInfo = buildItemInfo(shownInfo, true);
                        if (itemInfo != null) {
                            segmentedItemList.add(itemInfo);
                        }
                    }
                }
                // needService goes to 1 when an AI widget has nothing shown while its view exists
                // and is not in the no-suggestions state; a widget without a view, or one showing
                // no suggestions, leaves the flag as it was. Once set, later widgets or screens
                // never reset it to 0.
                if (segmentedItemList.size() == 0
                        && widgetView != null && !widgetView.isNoSuggestions()) {
                    dataExtra.put("needService", 1);
                }
                widgetInfo.setItemInfoList(segmentedItemList);
                widgetInfoList.add(widgetInfo);
            }
            screenInfo.setWidgetInfoList(widgetInfoList);
            screenInfo.setFilterList(filterInfoList);
            allScreenInfoList.add(screenInfo);

            // The per-screen item summary is logged in 3000-character pieces.
            ArrayList<String> longStringList = splitLongString(stringBuilder.toString());
            Logger.d(TAG, "buildRequestNewListData: screenId = " + screenInfo.getScreenId());
            for (String string : longStringList) {
                Logger.d(TAG, "buildRequestNewListData: item:" + string);
            }
        }
        //edit dataExtra
        request.setDataExtra(mergeDataExtra(request.getDataExtra(), dataExtra));
        request.setScreenInfoList(allScreenInfoList);
        // The returned request carries the merged extras, where the caller's keys override keys
        // already on the new RequestData, and one ScreenInfo per usable screen.
        return request;
    }

    public static void updateSwitchStateManual() {
        // Without an initialized connection the three switch flags keep their previous values.
        if (!VipcManager.getInstance().isInitialized()) {
            Logger.d(TAG, "updateSwitchStateManual: vipc not init, return");
            return;
        }

        // Each capability is queried by its numeric id and counts as supported only when
        // getSupportType returns exactly 1; the three results go to the high, mid and low switch
        // flags in that order.
        boolean isCrossServiceSupport = VipcManager.getInstance().getSupportType(1048576) == 1;
        LauncherEnvironmentManager.getInstance().setSwitchFlagHigh(isCrossServiceSupport);

        boolean isExcludedSupport = VipcManager.getInstance().getSupportType(65536) == 1;
        LauncherEnvironmentManager.getInstance().setSwitchFlagMid(isExcludedSupport);

        boolean isProtectionSupport = VipcManager.getInstance().getSupportType(16) == 1;
        LauncherEnvironmentManager.getInstance().setSwitchFlagLow(isProtectionSupport);
    }

    public static RequestData buildRequest(HashSet<ItemInfo2> hotSeatInfoSet,
                                           HashMap<CellGridView, HashSet<ItemInfo2>> infoSetMap,
                                           boolean isTemporarySolution) {
        // Passes null extras, so the request starts with needService 0 and the rest follows
        // buildNewListRequest.
        return buildNewListRequest(hotSeatInfoSet, infoSetMap, null, isTemporarySolution);
    }

    /**
     * Same assembly as buildNewListRequest, but screens are keyed by their id instead of by grid
     * view, and shown widget items are mapped differently, as noted below.
     */
    public static RequestData buildRequestWithLongKeys(HashSet<ItemInfo2> hotSeatInfoSet, HashMap<Long, HashSet<ItemInfo2>> infoSetMap, Map<String, Object> dataExtra, boolean isTemporarySolution) {
        RequestData request = new RequestData();
        if (dataExtra == null) {
            dataExtra = new HashMap<>();
            dataExtra.put("needService", 0);
        }

        ArrayList<ItemInfo> dockInfoList = new ArrayList<>();
        for (ItemInfo2 itemInfo2 : hotSeatInfoSet) {
            if (itemInfo2 == null) {
                continue;
            }
            ItemInfo itemInfo = toItemInfo(itemInfo2);
            if (itemInfo != null) {
                dockInfoList.add(itemInfo);
            }
        }
        request.setDockInfoList(dockInfoList);

        ArrayList<ScreenInfo> allScreenInfoList = new ArrayList<>();
        for (Long screenId : infoSetMap.keySet()) {
            if (screenId == null) {
                continue;
            }
            HashSet<ItemInfo2> infoSet = infoSetMap.get(screenId);
            if (infoSet == null) {
                Logger.d(TAG, "buildRequestNewListData: info set is null ,break; screenId = " + screenId);
                continue;
            }

            ScreenInfo screenInfo = new ScreenInfo();
            // The Long screen id is narrowed to int for the request; null keys and null item sets
            // are skipped.
            screenInfo.setScreenId((int) screenId.longValue());

            List<ItemInfo> filterInfoList = new ArrayList<>();
            List<WidgetInfo> widgetInfoList = new ArrayList<>();
            ArrayList<ItemInfo2> aiWidgetInfoSet = new ArrayList<>();
            StringBuilder stringBuilder = new StringBuilder();
            for (ItemInfo2 info : infoSet) {
                if (info == null) {
                    continue;
                }
                if (isOblaLinProvider(info) || (isTemporarySolution && isCopilotProvider(info))) {
                    aiWidgetInfoSet.add(info);
                    int widgetId = (info instanceof LauncherAppWidgetInfo) ? ((LauncherAppWidgetInfo) info).getWidgetId() : -1;
                    stringBuilder.append("aiWidget = ").append(info.getComponent2() == null ? "" : info.getComponent2().flattenToShortString());
                    stringBuilder.append(widgetId > 0 ? " widgetId = " + widgetId : "");
                } else {
                    ItemInfo itemInfo = toItemInfo(info);
                    if (itemInfo == null) {
                        continue;
                    }
                    filterInfoList.add(itemInfo);
                    stringBuilder.append("cmp = ").append(info.getComponent2() == null ? "" : info.getComponent2().flattenToShortString());
                }
                stringBuilder.append(" ;");
            }
            aiWidgetInfoSet.sort(new Comparator<ItemInfo2>() {
                @Override
                public int compare(ItemInfo2 info1, ItemInfo2 info2) {
                    if (info1 != null && info2 != null) {
                        return Long.compare(info1.getItemId(), info2.getItemId());
                    }
                    return 0;
                }
            });
            int priority = 1;
            for (ItemInfo2 info : aiWidgetInfoSet) {
                LauncherAppWidgetInfo widgetInfo3 = (LauncherAppWidgetInfo) info;
                ArrayList<ItemInfo> segmentedItemList = new ArrayList<>();
                WidgetInfo widgetInfo = new WidgetInfo();
                widgetInfo.setWidgetId(widgetInfo3.getWidgetId());
                widgetInfo.setPriority(priority);
                // Size is again written rows first, such as "2*4" for spanY 2 and spanX 4.
                widgetInfo.setSize(info.getSpanY() + "*" + info.getSpanX());
                int widgetType = getWidgetType(widgetInfo3);
                widgetInfo.setWidgetType(widgetType);
                Optional<OblaLinView> suggestView = Optional.ofNullable(widgetInfo3).map(LauncherAppWidgetInfo::getHostView).map(LauncherAppWidgetHostView::getLauncherAppWidgetView).map(LauncherAppWidgetView::getOblaLinView);
                priority++;
                OblaLinView widgetView = suggestView.isPresent() ? suggestView.get() : null;
                Logger.d(TAG, "buildRequestNewListData: widgetId = " + widgetInfo3.getWidgetId() + " ,screenId = " + screenInfo.getScreenId() + " ,type = " + widgetType);
                AieResponseState listener = widgetInfo3.getListener();
                if (listener != null) {
                    SparseArray<ItemInfo2> shownInfoSet = listener.getShownWidgets();
                    for (int j = 0; j < shownInfoSet.size(); j++) {
                        // Unlike buildNewListRequest, shown items here go through toItemInfo, so
                        // they carry no screen, widget id, widget type or slot fields.
                        ItemInfo itemInfo = toItemInfo(shownInfoSet.valueAt(j));
                        if (itemInfo != null) {
                            segmentedItemList.add(itemInfo);
                        }
                    }
                }
                // Same needService rule as buildNewListRequest: raised to 1 for a widget with a
                // view, nothing shown and no no-suggestions state, and never lowered.
                if (segmentedItemList.size() == 0 && widgetView != null && !widgetView.isNoSuggestions()) {
                    dataExtra.put("needService", 1);
                }
                widgetInfo.setItemInfoList(segmentedItemList);
                widgetInfoList.add(widgetInfo);
            }
            screenInfo.setWidgetInfoList(widgetInfoList);
            screenInfo.setFilterList(filterInfoList);
            allScreenInfoList.add(screenInfo);

            ArrayList<String> longStringList = splitLongString(stringBuilder.toString());
            Logger.d(TAG, "buildRequestNewListData: screenId = " + screenInfo.getScreenId());
            for (String string : longStringList) {
                Logger.d(TAG, "buildRequestNewListData: item:" + string);
            }
        }
        request.setScreenInfoList(allScreenInfoList);
        request.setDataExtra(mergeDataExtra(request.getDataExtra(), dataExtra));
        return request;
    }

    @Nullable
    public static ItemInfo2 commInfoToLauncherInfo(ItemInfo commInfo, ServiceInfo serviceInfo) {
        ItemInfo2 itemInfo2 = null;
        // Null input, or a null or empty package name, returns null before any lookup.
        if (commInfo == null) {
            Logger.d(TAG, "commInfo2LauncherInfo: comInfo is null");
            return null;
        }
        if (commInfo.getPackageName() == null || "".equals(commInfo.getPackageName())) {
            Logger.d(TAG, "commInfo2LauncherInfo: comInfo.getPackageName is null");
            return null;
        }
        // Kind 2 (a service) needs service info with a non-empty title and an app that
        // createAppInfoWithClass can resolve; widget type 0 then gives a ServiceItemInfo and 1 a
        // ShortcutServiceInfo, each flagged as a clone when the user id equals the clone user id.
        // Kind 1 becomes an app from createAppInfo, and every other kind or failed step gives
        // null.
        switch (commInfo.getType()) {
            case 2:
                if (serviceInfo == null) {
                    Logger.d(TAG, "commInfo2LauncherInfo: serviceInfo is null, can't resolve, break");
                    break;
                }
                if (TextUtils.isEmpty(serviceInfo.getTitle())) {
                    Logger.d(TAG, "commInfo2LauncherInfo: title is null, can't resolve, break");
                    break;
                }
                AppInfo appInfoByCommInfo = createAppInfoWithClass(commInfo, serviceInfo.getClassName());
                if (null == appInfoByCommInfo) {
                    Logger.w(TAG, "commInfo2LauncherInfo: appInfoByCommInfo is null, can't resolve, break");
                    break;
                }
                switch (commInfo.getWidgetType()) {
                    case 0:
                        itemInfo2 = new ServiceItemInfo(appInfoByCommInfo, serviceInfo, commInfo.getUserId() == CloneAppManager.getInstance().getCloneUserId(LauncherApplication.getInstance()));
                        break;
                    case 1:
                        itemInfo2 = new ShortcutServiceInfo(appInfoByCommInfo, serviceInfo, commInfo.getUserId() == CloneAppManager.getInstance().getCloneUserId(LauncherApplication.getInstance()));
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                itemInfo2 = createAppInfo(commInfo);
                break;
        }
        return itemInfo2;
    }

    public static boolean isSameComponent(Object object, ComponentName component) {
        // A null object or a null component gives false.
        if (object == null || component == null) {
            return false;
        }

        ComponentName objectComp = null;
        // The provider component is taken from whichever of the five supported types the object
        // is; any other type leaves it null, and since component is non-null, equals(null) gives
        // false.
        if (object instanceof LauncherAppWidgetInfo) {
            objectComp = ((LauncherAppWidgetInfo) object).getProvider();
        } else if (object instanceof AppWidgetProviderInfo) {
            objectComp = ((AppWidgetProviderInfo) object).provider;
        } else if (object instanceof ComponentName) {
            objectComp = (ComponentName) object;
        } else if (object instanceof LauncherAppWidgetView) {
            AppWidgetProviderInfo info = ((LauncherAppWidgetView) object).getAppWidgetInfo();
            objectComp = info != null ? info.provider : null;
        } else if (object instanceof LauncherAppWidgetHostView) {
            // The platform host view inside the launcher host view may be absent, which also
            // leaves no component.
            AppWidgetHostView hostView = ((LauncherAppWidgetHostView) object).mAppWidgetHostView;
            if (hostView != null) {
                AppWidgetProviderInfo info = hostView.getAppWidgetInfo();
                objectComp = info != null ? info.provider : null;
            }
        }
        return component.equals(objectComp);
    }

    public static HashMap<Integer, ResponseData2> copyWidgetMap(ConcurrentHashMap<Integer, AieResponseState> map) {
        // Each state becomes a ResponseData2 with its response id and a new SparseArray holding
        // the same keys and item objects, so later changes to a state's array do not alter the
        // copy, although the items themselves are shared. A null map gives an empty result, and
        // null states are skipped.
        HashMap<Integer, ResponseData2> copyMap = new HashMap<>();
        if (map == null) {
            return copyMap;
        }

        for (Integer widgetId : map.keySet()) {
            if (widgetId == null) {
                continue;
            }
            AieResponseState state = map.get(widgetId);
            if (state == null) {
                continue;
            }

            ResponseData2 copiedData = new ResponseData2();
            copiedData.setResponseCount(state.getWidgetId());
            copiedData.setResponseId(state.getResponseId());
            SparseArray<ItemInfo2> copiedWidgets = new SparseArray<>();
            for (int i = 0; i < state.getWidgets().size(); i++) {
                copiedWidgets.put(state.getWidgets().keyAt(i), (ItemInfo2) state.getWidgets().valueAt(i));
            }
            copiedData.setWidgets(copiedWidgets);
            copyMap.put(widgetId, copiedData);
        }
        return copyMap;
    }

    public static AppInfo createAppInfo(ItemInfo commInfo) {
        // Passes an empty class name, so for kind 2 the component is not built from a class and
        // falls back to the package lookup.
        return createAppInfoWithClass(commInfo, "");
    }

    public static AppInfo createAppInfoWithClass(ItemInfo commInfo, String className) {
        AppInfo appInfo = null;
        // A null class name is treated as empty.
        className = className != null ? className : "";
        boolean isAppGroup = false;
        UserHandleCompat userHandleCompat;
        Context context = LauncherApplication.getInstance();
        // A user id equal to the clone user id selects the clone user handle and marks the item as
        // an app group; every other id uses the current user.
        if (commInfo.getUserId() == CloneAppManager.getInstance().getCloneUserId(context)) {
            isAppGroup = true;
            userHandleCompat = CloneAppManager.getInstance().getCloneUserHandle();
        } else {
            userHandleCompat = UserHandleCompat.getMyUser();
        }

        String commInfo2ComponentName = null;
        // Kind 1 takes its component from the unique id, and kind 2 with a class builds
        // "package/class". Otherwise the package is looked up: first an app on screen using one of
        // the two special activities, then the package's first launcher activity.
        if (commInfo.getType() == 1) {
            commInfo2ComponentName = commInfo.getUniqueId();
        } else if (commInfo.getType() == 2
                && !TextUtils.isEmpty(className)) {
            commInfo2ComponentName = commInfo.getPackageName() + "/" + className;
        }

        ComponentName componentName;
        if (commInfo2ComponentName == null) {
            String packageName = commInfo.getPackageName();
            ItemInfo2 copilotInfo = findCopilotAppInfo(packageName, isAppGroup);
            if (copilotInfo == null) {
                componentName = findLauncherActivity(packageName, isAppGroup);
            } else {
                componentName = new ComponentName(copilotInfo.getPackageName3(), copilotInfo.getComponent2().getClassName());
            }
        } else {
            // unflattenFromString returns null for a string without a slash, which ends the method
            // with null below.
            componentName = ComponentName.unflattenFromString(commInfo2ComponentName);
        }
        Logger.d(TAG, "createAppInfoByCommInfo: componentName is " + (componentName == null ? "null" : componentName));
        if (null == componentName) {
            return null;
        }

        // A matching app already in the model, with the same component and clone flag, is wrapped
        // in a new AppInfo rather than used directly.
        AppInfo chosenAppInfo = findAppInfoByName(componentName, isAppGroup);
        if (null != chosenAppInfo) {
            appInfo = new AppInfo(chosenAppInfo);
        } else {
            LauncherActivityWrapper launcherActivityInfo = LauncherAppsCompat2.
                    getInstance(LauncherApplication.getInstance()).getLauncherActivityInfo(componentName, userHandleCompat);
            boolean isEasyShare = isEasyShareEnabled();
            // With no launcher activity in the package manager the app cannot be built, and stat
            // 10015_29 is reported unless isEasyShareEnabled is true.
            if (launcherActivityInfo == null) {
                Logger.d(TAG, "createAppInfoByCommInfo: icon not in pms, report aie error, componentName = " + componentName + " ,isEasyShare = " + isEasyShare);
                if (!isEasyShare) {
                    StatsReporter.report("SugWidgetCreateAppInfo", commInfo, "10015_29");
                }
                return null;
            } else {
                boolean isDrawerStyle = LauncherEnvironmentManager.getInstance().isDrawerStyleOn();
                Logger.d(TAG, "createAppInfoByCommInfo: icon not show in launcher model, report lost icon, componentName = " + componentName +
                        " , drawerStyle = " + isDrawerStyle + " ,isEasyShare = " + isEasyShare);
                // An app that exists but is not in the launcher model is built from the activity
                // info and added as a pending icon; stat 10015_28 is reported only outside drawer
                // style and outside a transfer.
                if (!isDrawerStyle && !isEasyShare) {
                    StatsReporter.report("SugWidgetCreateAppInfo", commInfo, "10015_28");
                }
                appInfo = new AppInfo(launcherActivityInfo, userHandleCompat, false, isAppGroup, false);
                SuggestWidgetsModel.getInstance().addPendingIcon(appInfo);
            }
        }
        // Attribute and location are cloned, edited, and written back only through
        // updateAttributeInModel and updateLocationInModel at the end.
        ItemAttribute itemAttribute = appInfo.getAttribute().clone();
        ItemLocation itemLocation = appInfo.getLocation().clone();

        // Item type 31 for clone apps and 30 otherwise, values that toItemType maps back to kind
        // 1.
        itemAttribute.setItemType(isAppGroup ?
                31 : 30);
        itemAttribute.setAppWidgetId(commInfo.getWidgetId());
        if (commInfo.getType() == 2) {
            // Service items (kind 2) get their flags cleared to 0.
            itemAttribute.setFlags(0);
        }
        // Notifications are hidden when the badge switch manager reports no badge for this package
        // and clone flag.
        itemAttribute.setHideNotification(
                NotificationBadgeSwitchManager.getInstance().isShowBadge(
                        appInfo.getPackageName3(), appInfo.isAppGroup()) ? false : true);
        // Widget type 0 places the item in container -120 and any other type in -121; the span is
        // fixed at 1 by 1 and the screen comes from the engine item.
        int containerId = commInfo.getWidgetType() == 0 ?
                -120 : -121;
        itemLocation.setContainer(containerId);
        itemLocation.setScreen(commInfo.getScreenId());
        itemLocation.setSpan(1, 1);
        // 服务推荐接口中，slotId是从1开始计数的
        itemAttribute.setRank(commInfo.getSlotId());

        // The rank takes the slot id as delivered, and initId is given -2147483648L, the smallest
        // int value, instead of an id from the model.
        appInfo.initId(-2147483648L);
        // Only kind 1 takes its label from getAppInfo.
        if (commInfo.getType() == 1) {
            appInfo.setLabel(commInfo.getAppInfo());
        }
        appInfo.updateAttributeInModel(LauncherApplication.getInstance(), itemAttribute);
        appInfo.updateLocationInModel(LauncherApplication.getInstance(), itemLocation);
        return appInfo;
    }

    /**
     * 创建intent
     *
     * @param packageName 包名
     * @param url 路径
     * @return Intent
     */
    public static Intent buildViewIntent(String packageName, String url) {
        // Builds the same package-limited ACTION_VIEW intent as the URL branch of
        // startShortcutServiceNative; Uri.parse does not validate, so a malformed url only fails
        // when the intent is started.
        Intent intent = new Intent();
        Uri uri = Uri.parse(url);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(packageName);
        intent.setData(uri);
        return intent;
    }

    /**
     * 比较要操作的info与original是否相等
     *
     * @param itemInfo 需要操作的主屏图标item
     * @param serviceInfo 主屏图标item对应的服务信息
     * @return 返回找到的相同的Item或null
     */
    @Nullable
    public static ItemInfo2 findMatchingItem(AieResponseState state, ItemInfo itemInfo, ServiceInfo serviceInfo) {
        int type;
        String packageName;
        String uniqueId;
        int userId = 0;
        int slotIndex;
        int widgetType;

        // A service item (kind 2) without service info cannot be matched, and neither can a null
        // state.
        if (itemInfo == null || (itemInfo.getType() == 2 && serviceInfo == null)) {
            return null;
        }

        if (state == null) {
            return null;
        }

        SparseArray<ItemInfo2> shownWidgets = new SparseArray<>();
        // For a CopilotState the candidates come from its copilot widget list, keyed by list
        // position; other states use their shown-items array directly.
        boolean isAmsSolution = state instanceof CopilotState;
        if (isAmsSolution) {
            ArrayList<ItemInfo2> copilotWidgets = ((CopilotState) state).getCopilotWidgets();
            for (int i = 0; i < copilotWidgets.size(); i++) {
                shownWidgets.append(i, copilotWidgets.get(i));
            }
        } else {
            shownWidgets = state.getShownWidgets();
        }
        if (shownWidgets == null || shownWidgets.size() == 0) {
            return null;
        }
        type = itemInfo.getType();
        packageName = itemInfo.getPackageName();
        uniqueId = itemInfo.getUniqueId();
        slotIndex = itemInfo.getSlotId();
        widgetType = itemInfo.getWidgetType();

        // Candidates are scanned in key order and the first match is returned; each must share the
        // requested package.
        for (int i = 0; i < shownWidgets.size(); i++) {
            ItemInfo2 item = shownWidgets.valueAt(i);
            if (item == null || item.getComponent2() == null || !item.getComponent2().getPackageName().equals(packageName)) {
                continue;
            }
            // For kind 1 (an app) service items are skipped, and a non-empty unique id must equal
            // the flattened component, while an empty id accepts any app of the package. The user
            // must match, 0 for the current user and 999 otherwise, and for a CopilotState the
            // item's rank must also equal the requested slot id.
            if (type == 1) {
                if (item instanceof ShortcutServiceInfo
                        || item instanceof ServiceItemInfo
                        || !TextUtils.isEmpty(uniqueId) && !uniqueId.equals(item.getComponent2().flattenToString())) {
                    continue;
                }
                // 用户信息类型 // 0: 主屏用户，999:分身用户
                userId = item.getUserHandle().equals(UserHandleCompat.getMyUser()) ? 0 : 999;
                if (itemInfo.getUserId() == userId) {
                    if (isAmsSolution) {
                        int originId = item.getAttribute().getRank();
                        if (originId == slotIndex) {
                            return item;
                        }
                    } else {
                        return item;
                    }
                }
            } else if (type == 2) {
                // For kind 2, widget type 1 matches only shortcut services and 0 only service
                // items; service id, package and serialized jump must all match, plus the user.
                // Any other widget type matches nothing.
                if (widgetType == 1) {
                    if (item instanceof ShortcutServiceInfo) {
                        if (((ShortcutServiceInfo) item).getServiceId().equals(serviceInfo.getServiceId())
                                && ((ShortcutServiceInfo) item).getServicePackageName().equals(serviceInfo.getPkgName())
                                && isSameJump(((ShortcutServiceInfo) item).getJumpInfo(), serviceInfo.getJumpInfo())) {
                            // 用户信息类型 // 0: 主屏用户，999:分身用户
                            userId = item.getUserHandle().equals(UserHandleCompat.getMyUser()) ? 0 : 999;
                            if (itemInfo.getUserId() == userId) {
                                return item;
                            }
                        }
                    }
                } else if (widgetType == 0) {
                    if (item instanceof ServiceItemInfo) {
                        if (((ServiceItemInfo) item).getServiceId().equals(serviceInfo.getServiceId())
                                && ((ServiceItemInfo) item).getPkgName2().equals(serviceInfo.getPkgName())
                                && isSameJump(((ServiceItemInfo) item).getJumpInfo(), serviceInfo.getJumpInfo())) {
                            // 用户信息类型 // 0: 主屏用户，999:分身用户
                            userId = item.getUserHandle().equals(UserHandleCompat.getMyUser()) ? 0 : 999;
                            if (itemInfo.getUserId() == userId) {
                                return item;
                            }
                        }
                    }

                } else {
                    continue;
                }
            }
        }
        return null;
    }

    public static Map<ItemInfo2, Integer[]> diffAddedItems(Map<ItemInfo2, Integer> mOldMap, Map<ItemInfo2, Integer> mNewMap) {
        // Keys present only in the new map, each paired as {null, new value}; old {A:1, B:2} and
        // new {B:3, C:4} give C -> {null, 4}.
        Map<ItemInfo2, Integer[]> result = new HashMap<ItemInfo2, Integer[]>();
        for (Map.Entry<ItemInfo2, Integer> entry : mNewMap.entrySet()) {
            ItemInfo2 key = entry.getKey();
            Integer newValue = entry.getValue();

            if (!mOldMap.containsKey(key)) {
                result.put(key, new Integer[]{null, newValue});
            }
        }
        return result;
    }

    // 分身判定AppInfo
    @Nullable
    public static AppInfo findAppInfoByName(ComponentName componentName, boolean isAppGroup) {
        // A null component or one without a package name gives null.
        if (componentName == null || TextUtils.isEmpty(componentName.getPackageName())) {
            return null;
        }
        // With drawer style on, the all-apps list is searched, otherwise the model's item cache;
        // either way the first app with the same component and clone flag wins.
        boolean isDrawerStyle = LauncherEnvironmentManager.getInstance().isDrawerStyleOn();
        if (!isDrawerStyle) {
            VersionedSparseArray<ItemInfo2> itemCache = LauncherModel.getInstance(LauncherApplication.getInstance()).getItemCache();
            for (int i = 0; i < itemCache.size(); i++) {
                ItemInfo2 item = itemCache.valueAt(i);
                if (item instanceof AppInfo && componentName.equals(item.getComponent2()) && item.isAppGroup() == isAppGroup) {
                    return (AppInfo) item;
                }
            }
        } else {
            VersionedList<AppInfo> mAllAppViewItemList = LauncherModel.getInstance(LauncherApplication.getInstance()).getAllAppViewItemList();
            for (int i = 0; i < mAllAppViewItemList.size(); i++) {
                AppInfo appInfo = mAllAppViewItemList.get(i);
                if (appInfo == null) {
                    continue;
                }
                if (componentName.equals(appInfo.getComponent2()) && appInfo.isAppGroup() == isAppGroup) {
                    return appInfo;
                }
            }
        }
        return null;
    }

    public static Map<ItemInfo2, Integer[]> diffChangedItems(Map<ItemInfo2, Integer> mOldMap, Map<ItemInfo2, Integer> mNewMap) {
        // Keys in both maps whose values differ, as {old, new}; with the maps above, B -> {2, 3}.
        // A key whose old value is null is not reported, and A, missing from the new map, is left
        // to diffRemovedItems.
        Map<ItemInfo2, Integer[]> result = new HashMap<ItemInfo2, Integer[]>();
        for (Map.Entry<ItemInfo2, Integer> entry : mNewMap.entrySet()) {
            ItemInfo2 key = entry.getKey();
            Integer newValue = entry.getValue();
            Integer oldValue = mOldMap.get(key);

            if (oldValue != null && !oldValue.equals(newValue)) {
                result.put(key, new Integer[]{oldValue, newValue});
            }
        }
        return result;
    }

    /**
     * 根据包名获取对应的ComponentName
     */
    public static ComponentName findLauncherActivity(String packageName, boolean isAppGroup) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        LauncherAppsCompat2 launcherAppsCompat = LauncherAppsCompat2.getInstance(LauncherApplication.getInstance());
        // Activities are listed for the clone user for clone apps and for the current user
        // otherwise; the first entry whose component has a non-empty package name is returned, and
        // an empty list gives null.
        for (LauncherActivityInfo info : launcherAppsCompat.getActivityList(packageName,
                isAppGroup ? CloneAppManager.getInstance().getCloneUserHandle() : UserHandleCompat.getMyUser())) {
            if (info == null) {
                continue;
            }
            if (info.getComponentName() == null || TextUtils.isEmpty(info.getComponentName().getPackageName())) {
                continue;
            }
            return info.getComponentName();// 仅首个包名匹配，仅首个activity
        }
        return null;
    }

    public static Map<ItemInfo2, Integer[]> diffRemovedItems(Map<ItemInfo2, Integer> mOldMap, Map<ItemInfo2, Integer> mNewMap) {
        // Keys only in the old map, as {old, null}; with the maps above, A -> {1, null}.
        Map<ItemInfo2, Integer[]> result = new HashMap<ItemInfo2, Integer[]>();
        for (Map.Entry<ItemInfo2, Integer> entry : mOldMap.entrySet()) {
            ItemInfo2 key = entry.getKey();
            Integer oldValue = entry.getValue();

            if (!mNewMap.containsKey(key)) {
                result.put(key, new Integer[]{oldValue, null});
            }
        }
        return result;
    }

    /**
     * 在主屏上查找包名对应、且为指定activity之一的应用
     */
    public static AppInfo findCopilotAppInfo(String packageName, boolean isAppGroup) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        ArrayList<String> activityList = new ArrayList<>();
        // Only the two special activity class names count, and the model search is limited to the
        // same clone flag.
        activityList.add(LauncherSpecialConstants.cameraPacketActivity.getClassName());
        activityList.add(LauncherSpecialConstants.cameraPacketShortcutActivity.getClassName());
        return LauncherModel.getInstance(LauncherApplication.getInstance())
                .findMainAppOnScreen(packageName, activityList, isAppGroup);
    }

    public static String mergeDataExtra(String srcData, Map<String, Object> dataExtra) {
        // A null source or a null parse result starts from an empty map, and the caller's extras
        // are copied over it, so equal keys take the new value. For example a source with a 1 and
        // needService 0 merged with needService 1 keeps a 1 and gives needService 1.
        Map<String, Object> srcMap = new HashMap<>();
        if (srcData != null) {
            srcMap = JsonUtil.fromJsonMap(srcData, Object.class);
        }
        if (srcMap == null) {
            srcMap = new HashMap<>();
        }
        srcMap.putAll(dataExtra);
        return JsonUtil.toJson(srcMap);
    }

    public static int findSlotId(int widgetId, ItemInfo2 item) {
        if (item == null) {
            return -1;
        }

        // Searches the model's queued widget list for the widget with this id; a missing widget or
        // listener gives -1.
        VersionedList<LauncherAppWidgetInfo> hotseatWidgetList = LauncherModel.getInstance(LauncherApplication.getInstance()).getQueuedWidgets();
        LauncherAppWidgetInfo widgetInfo = null;

        for (int i = 0; i < hotseatWidgetList.size(); i++) {
            if (hotseatWidgetList.get(i) != null && hotseatWidgetList.get(i).getWidgetId() == widgetId) {
                widgetInfo = hotseatWidgetList.get(i);
                break;
            }
        }
        if (widgetInfo == null) {
            return -1;
        }

        AieResponseState listener = widgetInfo.getListener();
        if (listener == null) {
            return -1;
        }

        // Returns the key of the first shown item equal to item by equals, or -1; that 0-based key
        // is what buildItemInfo turns into a 1-based slot.
        SparseArray<ItemInfo2> suggestViewSet = listener.getShownWidgets();
        for (int j = 0; j < suggestViewSet.size(); j++) {
            ItemInfo2 suggestItem = suggestViewSet.valueAt(j);
            if (item.equals(suggestItem)) {
                return suggestViewSet.keyAt(j);
            }
        }
        return -1;
    }

    public static int getWidgetType(Object provider) {
        // Suggest is checked first, giving 0; copilot gives 1 and anything else -1.
        if (isOblaLinProvider(provider)) {
            return 0;

        } else if (isCopilotProvider(provider)) {
            return 1;
        }

        return -1;
    }

    public static void handleItemClick(ItemInfo2 itemInfo) {
        if (itemInfo == null) {
            return;
        }
        StatusResult result;
        Logger.d(TAG, "handleItemClick:  send click info = " + itemInfo.getComponent2() + " ,type = " + itemInfo.getType());
        // The click is sent with widget fields filled (buildItemInfo with true), then reported by
        // the URI's last path segment with the returned message and code. Unlike dislike and
        // uninstall, this path does not call ensureAiEngineInit first.
        result = VipcManager.getInstance().invoke(1, "content://com.vivo.aiengine.decision/AppSuggestConvener/APP_SUGGEST_CLICK", buildItemInfo(itemInfo, true));
        Logger.d(TAG, "handleItemClick: request result: code = " + result.getCode() + " ,requestId = " + result.getMessage());
        SugWidgetReporter.getInstance().reportRequestResult(SugWidgetReporter.getLastPathSegment("content://com.vivo.aiengine.decision/AppSuggestConvener/APP_SUGGEST_CLICK"), result.getMessage(), result.getCode());
    }

    public static void handleItemDislike(ItemInfo2 itemInfo) {
        if (itemInfo == null) {
            return;
        }

        Logger.d(TAG, "handleItemDislike: send dislike info = " + itemInfo.getComponent2() + " ,type = " + itemInfo.getType());
        // Dislike first brings the connection up, then builds a full layout request without the
        // temporary solution and adds the disliked item as a one-item block list with widget
        // fields.
        ensureAiEngineInit();

        StatusResult result;
        HashSet<ItemInfo2> hotSet = SugWidgetRefreshControl.getInstance().getSuggestionInfos();
        HashMap<CellGridView, HashSet<ItemInfo2>> infoSetMap = SugWidgetRefreshControl.getInstance().getCellLayoutMapCopy();
        RequestData requestData = OblaLinUtils.buildRequest(hotSet, infoSetMap, false);

        ArrayList<ItemInfo2> blockList = new ArrayList<>();
        blockList.add(itemInfo);
        requestData = OblaLinUtils.fillBlockList(requestData, blockList, true);
        result = VipcManager.getInstance().invoke(1, "content://com.vivo.aiengine.decision/AppSuggestConvener/APP_SUGGEST_LOSE_INTEREST"
                , requestData);
        Logger.d(TAG, "handleItemDislike: request result: code = " + result.getCode() + " ,requestId = " + result.getMessage());
        // Only code 0 results are recorded, together with the request, under the returned message.
        if (result.getCode() == 0) {
            RequestResultRecorder.getInstance().recordResult(result.getMessage(), requestData);
        }
        SugWidgetReporter.getInstance().reportRequestResult(SugWidgetReporter.getLastPathSegment("content://com.vivo.aiengine.decision/AppSuggestConvener/APP_SUGGEST_LOSE_INTEREST"), result.getMessage(), result.getCode());
    }

    public static void handleUninstall(List<ItemInfo2> blockList) {
        if (blockList == null || blockList.isEmpty()) {
            return;
        }
        ensureAiEngineInit();

        int uiState = LauncherEnvironmentManager.getInstance().getSuggestUiState();
        // Any suggest UI state other than 0 skips the uninstall request and only refreshes the
        // suggest views with that state.
        if (uiState != 0) {
            updateAllOblaLinUiState();
            return;
        }

        StatusResult statusResult;
        LauncherAppWidgetView launcherAppWidgetView = SuggestWidgetsModel.getInstance().getPrimaryWidgetView();
        // The temporary solution applies when a primary suggest widget view exists and copilot is
        // available; copilot widgets are then counted as AI widgets, and the request goes through
        // that view instead of VipcManager.
        boolean isTemporarySolution = launcherAppWidgetView != null && isCopilotAvailable();

        HashSet<ItemInfo2> hotSet = SugWidgetRefreshControl.getInstance().getSuggestionInfos();
        HashMap<CellGridView, HashSet<ItemInfo2>> allItems = SugWidgetRefreshControl.getInstance().getCellLayoutMapCopy();

        RequestData requestData = OblaLinUtils.buildRequest(hotSet, allItems, isTemporarySolution);
        // Uninstalled items are blocked without widget fields.
        requestData = OblaLinUtils.fillBlockList(requestData, blockList, false);

        if (isTemporarySolution) {
            Logger.d(TAG, "handleUninstall isTemporarySolution");
            // json序列化结果
            String jsonRequestData = JsonUtil.toJson(requestData);
            // The request is sent as JSON in a bundle with request code 601 and business key
            // request_uninstall; nothing is recorded or reported on this path.
            Bundle bundle = new Bundle();
            bundle.putString("ai_widget_rd", jsonRequestData);
            bundle.putString("request_business_key", "request_uninstall");
            launcherAppWidgetView.dispatchCopilotRequest(601, bundle);

        } else {
            statusResult = VipcManager.getInstance().invoke(1, "content://com.vivo.aiengine.decision/AppSuggestConvener/APP_SUGGEST_BATCH_UNINSTALL", requestData);
            Logger.d(TAG, "handleUninstall:  request result: code = " + statusResult.getCode() + " ,requestId = " + statusResult.getMessage());
            // As with dislike, only a code 0 result is recorded with its request.
            if (statusResult.getCode() == 0) {
                RequestResultRecorder.getInstance().recordResult(statusResult.getMessage(), requestData);
            }
            SugWidgetReporter.getInstance().reportRequestResult(SugWidgetReporter.getLastPathSegment("content://com.vivo.aiengine.decision/AppSuggestConvener/APP_SUGGEST_BATCH_UNINSTALL"), statusResult.getMessage(), statusResult.getCode());
        }
    }

    public static void ensureAiEngineInit() {
        // Runs only while the connection is uninitialized, in order: init, callback registration,
        // then the switch flags, which updateSwitchStateManual reads only from an initialized
        // connection, and finally a UI refresh.
        if (!VipcManager.getInstance().isInitialized()) {
            VipcManager.getInstance().init(LauncherApplication.getInstance());
            CallbackRegistry.register();
            OblaLinUtils.updateSwitchStateManual();
            OblaLinUtils.updateAllOblaLinUiState();
        }
    }

    /**
     * The copilot widget: the model keeps these in its preview widget list, which the secondary
     * widget view and the shown-items check read.
     */
    public static boolean isPreviewWidget(Object item) {
        return isCopilotProvider(item);
    }

    /**
     * The suggest (OblaLin) widget: the model keeps these in the widget cache whose size tells
     * whether a suggest widget exists (hasSuggestWidgets).
     */
    public static boolean isSwitchSettingWidget(Object item) {
        return isOblaLinProvider(item);
    }

    public static boolean isSuggestOrCopilot(Object provider) {
        return isOblaLinProvider(provider) || isCopilotProvider(provider);
    }

    // ------------------------------------------------------------------ names the callers use

    /** A suggest (OblaLin) widget exists on the workspace. */
    public static boolean isOblaLinExist() {
        return hasSuggestWidgets();
    }

    public static void initVipc() {
        // Same as ensureAiEngineInit, which does nothing once the connection is initialized.
        ensureAiEngineInit();
    }

    /** Reads from the copilot widget's metadata whether it talks to the AI engine. */
    public static void initCopilot() {
        // Always reloads, even when a value is cached, unlike isCopilotCommunicationEnabled.
        loadCopilotCommunicateSolution();
    }

    public static boolean isCopilotAieCommunicate() {
        // Triggers the lazy metadata load on first use and reports true only for the value 1.
        return isCopilotCommunicationEnabled();
    }
}
