/*
 * Checks and repairs how workspace items are laid out on screens so that no screen holds more than
 * 16 items. fixScreens runs the steps in order: isValid gates the run, the item list is sorted in
 * place by container, screen and rank, the largest screen id in the set is found, items are
 * grouped by container and then by screen, and each container's groups are then assigned to
 * screens. Within a container, groups whose screen is not in the set get a new ScreenInfo; once
 * one has been created, each later existing screen is given a new id and rank. Items past the
 * sixteenth in any group are gathered and spread over extra new screens on a four by four grid.
 * Both the given item list and the given screen set are changed in place, and new screen ids keep
 * counting up from one container to the next.
 */
package app.workspace2;

import android.text.TextUtils;

import com.evmerel.launcher2.data.info.ScreenInfo;

import log2.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 屏幕内容校验：排序、按容器和屏幕分组，然后通过截断、重排的方式修复超出单屏容量的数据
 */
public class ScreenDataChecker {

    // 待校验的条目数据
    public final List<ItemInfo2> favorites;
    // 屏幕集合
    public final Set<ScreenInfo> screenSet;
    /**
     * Capacity of one screen; the constructor always sets 16, which matches the four by four grid
     * used for overflow items.
     */
    public final int maxFolderScreenItemSize;
    // 新建屏幕时写入的标志
    public final boolean isNewScreen;

    public ScreenDataChecker(List<ItemInfo2> favorites, Set<ScreenInfo> screenSet, boolean isNewScreen) {
        this.favorites = favorites;
        this.screenSet = screenSet;
        this.isNewScreen = isNewScreen;
        this.maxFolderScreenItemSize = 16;
    }

    private static final String TAG = "DataCheckHelper";

    /**
     * The flag named isLockFolder is passed on as isNewScreen, so it only sets the style of
     * created screens.
     */
    public static ScreenDataChecker create(List<ItemInfo2> list, Set<ScreenInfo> set, boolean isLockFolder) {
        return new ScreenDataChecker(list, set, isLockFolder);
    }

    /**
     * Orders by container, then screen, then rank, using comparisons rather than subtraction so
     * large long ids cannot overflow. For example (container 1, screen 5, rank 2) sorts before
     * (container 1, screen 5, rank 7) and after (container 0, screen 9, rank 0).
     */
    public static int compareItems(ItemInfo2 a1, ItemInfo2 a2) {
        if (a1.getContainer() > a2.getContainer()) return 1;
        if (a1.getContainer() < a2.getContainer()) return -1;
        if (a1.getScreen() > a2.getScreen()) return 1;
        if (a1.getScreen() < a2.getScreen()) return -1;
        return Integer.compare(a1.getRank(), a2.getRank());
    }

    /**
     * The key is ignored; it has this shape so it can serve as the mapping function for
     * computeIfAbsent.
     */
    public static List createList(Long aLong) {
        return new ArrayList();
    }

    /**
     * Sorts the caller's list in place; because later steps keep the first 16 items of each group,
     * this order decides which items stay and which overflow.
     */
    public static void sortItems(List<ItemInfo2> favorites) {
        favorites.sort((a1, a2) -> compareItems(a1, a2));
    }

    /**
     * Returns -1 for an empty set, so the first screen created afterwards gets id 0; the joined id
     * list is built only for the debug log.
     */
    public static long findMaxScreenId(Set<ScreenInfo> screens) {
        StringBuilder screenEntries = new StringBuilder();
        long maxScreenId = -1;
        for (ScreenInfo info : screens) {
            screenEntries.append(info.getScreenId()).append(",");
            if (info.getScreenId() > maxScreenId) {
                maxScreenId = info.getScreenId();
            }
        }
        Logger.debug(TAG, "findMaxScreenId = " + maxScreenId + "  in [" + screenEntries + "]");
        return maxScreenId;
    }

    /**
     * Items with a negative container are skipped and keep their screen. The outer map is a
     * HashMap, so containers are handled in no fixed order, while each inner LinkedHashMap keeps
     * screens in the order first met, which after sortItems is ascending screen id.
     */
    public static Map<Long, LinkedHashMap<Long, List<ItemInfo2>>> groupByScreen(List<ItemInfo2> items) {
        Map<Long, LinkedHashMap<Long, List<ItemInfo2>>> result = new HashMap<>();
        for (ItemInfo2 info : items) {
            long containerId = info.getContainer();
            if (containerId > -1) {
                LinkedHashMap<Long, List<ItemInfo2>> map = result.get(containerId);
                if (map == null) {
                    map = new LinkedHashMap<>();
                    List<ItemInfo2> list = new ArrayList<>();
                    list.add(info);
                    map.put(info.getScreen(), list);
                    result.put(containerId, map);
                } else {
                    List<ItemInfo2> list = map.computeIfAbsent(info.getScreen(), ScreenDataChecker::createList);
                    list.add(info);
                }
            }
        }
        return result;
    }

    /**
     * An empty screen set passes; only a null or empty item list or a null set stops the run.
     */
    public final boolean isValid() {
        if (favorites == null) {
            Logger.debug(TAG, "mSourceFavorites is null! so return.");
            return false;
        }
        if (favorites.isEmpty()) {
            Logger.debug(TAG, "mSourceFavorites is empty! so return.");
            return false;
        }
        if (screenSet == null) {
            Logger.debug(TAG, "mSourceScreenSet is null! so return.");
            return false;
        }
        if (maxFolderScreenItemSize < 1) {
            Logger.debug(TAG, "mMaxFolderScreenItemSize is " + maxFolderScreenItemSize + "! so return.");
            return false;
        }
        return true;
    }

    /**
     * 为每个容器分配屏幕，处理屏幕分配和数据溢出
     */
    public final void assignScreenIds(Map<Long, LinkedHashMap<Long, List<ItemInfo2>>> screenGroupedItem, long maxScreenId) {
        // The highest id used so far is carried from one container to the next, so ids given in a
        // later container always come after those of an earlier one.
        Set<Map.Entry<Long, LinkedHashMap<Long, List<ItemInfo2>>>> entrySet = screenGroupedItem.entrySet();
        for (Map.Entry<Long, LinkedHashMap<Long, List<ItemInfo2>>> set : entrySet) {
            maxScreenId = assignScreen(maxScreenId, set.getKey(), set.getValue());
        }
    }

    /**
     * 为一个容器分配屏幕，处理数据溢出和屏幕分配
     */
    public final long assignScreen(long maxId, long containerId, LinkedHashMap<Long, List<ItemInfo2>> optem) {
        // Returns the highest screen id in use when done, for the next container to continue from.
        long maxScreenId = maxId;
        boolean hasNew = false;
        List<ItemInfo2> overList = new ArrayList<>(); // 存储溢出的条目
        Map<Long, ScreenInfo> repetitiveScreenMap = new HashMap<>(); // 存储属于当前容器的屏幕对象
        // Ranks are compared only among this container's screens, so new ranks continue from this
        // container's highest rank, or from 0 if it has none.
        int maxScreenOrder = -1; // 用于排序的最大屏幕标识
        Iterator<ScreenInfo> screenInfoIterator = screenSet.iterator(); // 获取屏幕集合的迭代器

        // 第一次遍历屏幕集合，找到与当前容器关联的所有屏幕，并找出最大的屏幕标识
        while (screenInfoIterator.hasNext()) {
            // Screens of other containers are ignored, so a group whose screen id belongs to
            // another container counts as missing and gets a new screen.
            ScreenInfo screenInfo = screenInfoIterator.next();
            // 如果屏幕的父级id与当前容器的id相同，则认为属于同一容器
            if (screenInfo.getContainer() == containerId) {
                // 更新最大的屏幕标识
                if (screenInfo.getRank() > maxScreenOrder) {
                    maxScreenOrder = screenInfo.getRank();
                }
                // 将属于同一容器的屏幕对象存储到 repetitiveScreenMap
                repetitiveScreenMap.put(screenInfo.getScreenId(), screenInfo);
            }
        }
        // 遍历每个屏幕的数据
        Set<Map.Entry<Long, List<ItemInfo2>>> entries = optem.entrySet();
        // Groups are visited in their first-seen order, so the point where the first new screen
        // appears decides which later existing screens are renumbered.
        for (Map.Entry<Long, List<ItemInfo2>> itemList : entries) {
            long screenId = itemList.getKey();
            List<ItemInfo2> favorites = itemList.getValue();
            int size = favorites.size();
            ScreenInfo screenInfo;
            // 检查屏幕是否已存在
            if (repetitiveScreenMap.containsKey(screenId) && (screenInfo = repetitiveScreenMap.get(screenId)) != null) {
                // 如果条目数量超过最大限制，将多余的条目添加到 overList 中
                if (size > maxFolderScreenItemSize) {
                    // Items from index 16 on are queued for overflow screens; a group of 20 sends
                    // its last 4 items, while the first 16 stay in this group.
                    List<ItemInfo2> newClist = favorites.subList(maxFolderScreenItemSize, size);
                    overList.addAll(newClist);
                }
                // 此前已新建过屏幕时，为已有屏幕重新分配屏幕id，并更新条目的屏幕Id
                if (hasNew) {
                    // 分配新的屏幕id，以及屏幕的排序顺序
                    String a = screenInfo.toString();
                    // An existing screen met before any new screen keeps its id and its items are
                    // left alone; once one has been created, the ScreenInfo object in the set is
                    // given the next id and rank instead.
                    screenInfo.setId(++maxScreenId);
                    screenInfo.setRank(++maxScreenOrder);
                    Logger.debug(TAG, "modify screen, old " + a + " new " + screenInfo);
                    // Only the first 16 items follow the screen to its new id; the rest were
                    // queued above and are placed later.
                    int toIndex = Math.min(maxFolderScreenItemSize, size);
                    // 将条目分配到新的屏幕ID
                    StringBuilder sb = new StringBuilder();
                    for (ItemInfo2 info : favorites.subList(0, toIndex)) {
                        sb.append(info.getTitle()).append(":").append(info.getScreen()).append("；");
                        info.setScreen(maxScreenId);
                    }
                    Logger.debug(TAG, "set screenId = " + maxScreenId + "   》》》" + sb);
                }
            } else {
                // 如果条目数量超过最大限制，将多余的条目添加到 overList 中
                if (size > maxFolderScreenItemSize) {
                    List<ItemInfo2> newClist = favorites.subList(maxFolderScreenItemSize, size);
                    overList.addAll(newClist);
                }
                // 创建新的 ScreenInfo 对象，并分配屏幕标识
                ScreenInfo newScreenInfo2 = new ScreenInfo();
                // The group's screen is missing from this container, so a screen is made with the
                // next free id and rank, and from here on later existing screens are renumbered.
                newScreenInfo2.setId(++maxScreenId);
                newScreenInfo2.setContainer(containerId);
                newScreenInfo2.setStyle(isNewScreen ? 1 : 0);
                newScreenInfo2.setRank(++maxScreenOrder);
                // The new screen is added to the caller's set, so it is also seen when later
                // containers scan the set.
                screenSet.add(newScreenInfo2);
                Logger.debug(TAG, "add new screen = " + newScreenInfo2);
                // 更新当前屏幕中条目的屏幕标识
                hasNew = true;
                // As with existing screens, only the first 16 items of the group are moved to the
                // new id.
                StringBuilder sb = new StringBuilder();
                for (ItemInfo2 info : favorites.subList(0, Math.min(maxFolderScreenItemSize, size))) {
                    sb.append(info.getTitle()).append(":").append(info.getScreen()).append("；");
                    info.setScreen(maxScreenId);
                }
                Logger.debug(TAG, "set screenId = " + maxScreenId + "   》》》" + sb);
            }
        }
        // Overflow from all groups of this container is placed together, in group order and then
        // rank order.
        int overSize = overList.size();
        if (overSize > 0) {
            Logger.debug(TAG, "overList not is empty，so create new screen. size = " + overSize);
            // 将 overList 中的条目重新分配到新的屏幕中
            StringBuilder sb = new StringBuilder();
            // A new screen starts at every sixteenth item; with 20 overflow items, items 0 to 15
            // fill one new screen and items 16 to 19 go on a second.
            for (int i = 0; i < overSize; i++) {
                ItemInfo2 item = overList.get(i);
                // 每 maxFolderScreenItemSize 个条目创建一个新的屏幕
                if (i % maxFolderScreenItemSize == 0) {
                    // 打印当前屏幕的条目信息
                    if (!TextUtils.isEmpty(sb.toString())) {
                        Logger.debug(TAG, "set screenId by over = " + maxScreenId + " 》" + sb.toString());
                    }
                    // 创建新的屏幕信息对象
                    ScreenInfo newScreenInfo2 = new ScreenInfo();
                    // 设置新的屏幕ID
                    newScreenInfo2.setId(++maxScreenId);
                    newScreenInfo2.setContainer(containerId);
                    newScreenInfo2.setStyle(isNewScreen ? 1 : 0);
                    // 设置屏幕排序标识
                    newScreenInfo2.setRank(++maxScreenOrder);
                    screenSet.add(newScreenInfo2);
                    Logger.debug(TAG, "add new screen by over = " + newScreenInfo2);

                    // 清空 sb，为下一个屏幕准备
                    sb = new StringBuilder();
                }
                // 设置条目的屏幕标识为当前创建的屏幕
                item.setScreen(maxScreenId);
                // 计算条目在屏幕上的位置
                int cellX = i % 4;
                // Cells run left to right and then downward on a four by four grid that starts
                // over on each new screen; item 21 lands at x 1, y 1, since 21 % 4 is 1 and (21 /
                // 4) % 4 is 5 % 4, which is 1.
                int cellY = (i / 4) % 4;
                item.setX(cellX);
                item.setY(cellY);
                sb.append(item.getTitle()).append(":").append(item.getX()).append("-").append(item.getY()).append("；");
            }
            // Logs the items of the last overflow screen, which the loop itself never reaches.
            if (!TextUtils.isEmpty(sb.toString())) {
                Logger.debug(TAG, "set screenId by over = " + maxScreenId + " 》" + sb.toString());
            }
        }
        // Includes the ids of any overflow screens, so the next container starts after them.
        return maxScreenId;
    }

    /**
     * 校验并修复屏幕数据
     */
    public void fixScreens() {
        // The order matters: items must be sorted before grouping so each group is in rank order,
        // and the largest id is taken before any new screen is added.
        if (!isValid()) return;
        sortItems(favorites);
        long maxScreenId = findMaxScreenId(screenSet);
        Map<Long, LinkedHashMap<Long, List<ItemInfo2>>> screenGroupedItem = groupByScreen(favorites);
        assignScreenIds(screenGroupedItem, maxScreenId);
    }
}
