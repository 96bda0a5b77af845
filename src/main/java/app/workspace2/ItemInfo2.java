/*
 * Holds one workspace item: its identity, where it sits (container, screen, grid cell and span),
 * and the intent data that names its app. Most members are plain fields with setters and getters,
 * but four setters write more than one field: setId also fills originalId, setFolderIdRaw also
 * fills folderId, setItemType picks typeLabel, and setIntent parses the intent into packageName
 * and className. setIntent branches on itemType, so setItemType must be called first for a
 * shortcut's intent to be parsed the shortcut way. toString gives a one-line summary of placement
 * and identity.
 */
package app.workspace2;

import android.content.ComponentName;
import android.os.Bundle;

public class ItemInfo2 {

    /**
     * Assigning id directly leaves originalId unchanged; only setId keeps the two equal.
     */
    public long id;
    public String title;
    public int itemType;
    public long container;
    /**
     * 在容器中的排序标识
     */
    public int rank;
    /**
     * Screen id within the container; ScreenDataChecker rewrites it when it moves an item to
     * another screen.
     */
    public long screen;

    /**
     * 所在网格的x坐标
     */
    public int x;
    /**
     * 所在网格的y坐标
     */
    public int y;
    /**
     * 横向占几格
     */
    public int spanX;
    /**
     * 纵向占几格
     */
    public int spanY;
    public int sequence;
    public long folderId;
    public Bundle extras;
    /**
     * Starts at -1 and has no setter or getter here.
     */
    public int pendingIndex = -1;
    public String defaultTag = "NONE";

    /**
     * Written only by setId, so it holds the last id passed to that setter.
     */
    public long originalId;
    /**
     * setFolderIdRaw writes both this and folderId, while setFolderId writes only folderId, so the
     * two can differ after a later setFolderId call.
     */
    public long folderIdRaw;
    public int state = 0;
    public int stateCode = 0;
    public int visibility;
    public long timestamp;
    public String intent;
    public String className;
    public String uniqueKey;
    public String packageName;
    public long componentId;
    // Shortcut
    public String shortcutIntent;
    /**
     * Derived from the type code in setItemType, though setTypeLabel can overwrite it.
     */
    public String typeLabel;
    public String label;
    /** Web address a shortcut of the default layout opens; empty when it opens an app. */
    public String url;
    public int mode;
    public int flags = 0;
    public int flags2 = 0;

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setComponentId(long componentId) {
        this.componentId = componentId;
    }

    public void setContainer(long container) {
        this.container = container;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Calling setFolderId after this changes folderId only; folderIdRaw keeps the raw value.
     */
    public void setFolderIdRaw(long folderIdRaw) {
        this.folderIdRaw = folderIdRaw;
        this.folderId = folderIdRaw;
    }

    /**
     * The raw string is always kept in intent; package and class names are only replaced when a
     * component can be parsed out of it, and a null intent changes nothing else.
     */
    public void setIntent(String intent) {
        this.intent = intent;
        if (intent != null) {
            ComponentName componentName = null;
            // For type 40 the intent is read as parts separated by semicolons, and only a part
            // starting with "component=" names the component.
            if (this.itemType == 40) {
                this.setShortcutIntent(intent);
                String[] parts = intent.split(";");
                // The check matters because a string made only of semicolons splits into an empty
                // array.
                int length = parts.length;
                if (length > 0) {
                    String[] partArray = parts;
                    int partCount = parts.length;

                    // The loop does not stop at the first match, so the last "component=" part
                    // wins; if that last part cannot be parsed, the result is null even when an
                    // earlier part parsed. For example "x;component=com.a/.Main;y" leaves
                    // packageName com.a and className com.a.Main.
                    for(int index = 0; index < partCount; ++index) {
                        String part = partArray[index];
                        if (part.startsWith("component=")) {
                            // The part after its "component=" prefix is passed to
                            // unflattenFromString. If that returns null, the package and class
                            // names are not updated.
                            componentName = ComponentName.unflattenFromString(
                                    part.substring("component=".length()));
                        }
                    }
                }
            } else {
                // For every other type, the whole intent must be a flattened component such as
                // "com.a/com.a.Main"; any other form yields null and the names stay as they were.
                componentName = ComponentName.unflattenFromString(intent);
            }

            if (componentName != null) {
                this.packageName = componentName.getPackageName();
                this.className = componentName.getClassName();
            }
        }

    }

    /**
     * Codes outside the listed ones, such as 0, have no default branch, so typeLabel keeps
     * whatever value it had before the call.
     */
    public void setItemType(int itemType) {
        this.itemType = itemType;
        switch (itemType) {
            case 10:
                this.typeLabel = "userfolder";
                break;
            case 20:
            case 50:
                this.typeLabel = "appwidget";
                break;
            case 30:
            case 31:
                this.typeLabel = "favorite";
                break;
            case 36:
                this.typeLabel = "component";
                break;
            case 40:
            case 41:
                this.typeLabel = "shortcut";
        }

    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Copies the id into originalId as well, so the two agree right after this call.
     */
    public void setId(long id) {
        this.id = id;
        this.originalId = id;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setScreen(long screen) {
        this.screen = screen;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setSpanX(int spanX) {
        this.spanX = spanX;
    }

    public void setSpanY(int spanY) {
        this.spanY = spanY;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTypeLabel(String typeLabel) {
        this.typeLabel = typeLabel;
    }

    /**
     * The bundle is created before the pair is checked, so after any call getExtras returns a
     * non-null bundle, even when the key or value was null or empty and nothing was stored.
     */
    public void putExtra(String key, String value) {
        if (this.extras == null) {
            this.extras = new Bundle();
        }

        if (key != null && value != null && key.length() > 0 && value.length() > 0) {
            this.extras.putString(key, value);
        }

    }

    /**
     * No check is made here, so any string, including null, is stored.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setShortcutIntent(String shortcutIntent) {
        this.shortcutIntent = shortcutIntent;
    }

    public int getVisibility() {
        return this.visibility;
    }

    public void setX(int x) {
        this.x = x;
    }

    public String getUniqueKey() {
        return this.uniqueKey;
    }

    public void setY(int y) {
        this.y = y;
    }

    public String getClassName() {
        return this.className;
    }

    public long getComponentId() {
        return this.componentId;
    }

    public long getContainer() {
        return this.container;
    }

    public int getState() {
        return this.state;
    }

    public int getMode() {
        return this.mode;
    }

    public Bundle getExtras() {
        return this.extras;
    }

    public int getFlags() {
        return this.flags;
    }

    public long getFolderId() {
        return this.folderId;
    }

    public String getLabel() {
        return this.label;
    }

    public long getFolderIdRaw() {
        return this.folderIdRaw;
    }

    public String getIntent() {
        return this.intent;
    }

    public int getItemType() {
        return this.itemType;
    }

    public long getId() {
        return this.id;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public int getRank() {
        return this.rank;
    }

    public long getScreen() {
        return this.screen;
    }

    public int getSequence() {
        return this.sequence;
    }

    /**
     * Only package, class, type, container, screen, cell, span, title, folder, rank and component
     * id are printed; id, intent, label and the other fields are left out.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("pkgName:");
        builder.append(this.packageName);
        builder.append(" className:");
        builder.append(this.className);
        builder.append(" itemType:");
        builder.append(this.itemType);
        builder.append(" container:");
        builder.append(this.container);
        builder.append(" screen:");
        builder.append(this.screen);
        builder.append(" x:");
        builder.append(this.x);
        builder.append(" y:");
        builder.append(this.y);
        builder.append(" spanX:");
        builder.append(this.spanX);
        builder.append(" spanY:");
        builder.append(this.spanY);
        builder.append(" title:");
        builder.append(this.title);
        builder.append(" folderId:");
        builder.append(this.folderId);
        builder.append(" rank:");
        builder.append(this.rank);
        builder.append(" componentId:");
        builder.append(this.componentId);
        return builder.toString();
    }

    public int getSpanX() {
        return this.spanX;
    }

    public int getSpanY() {
        return this.spanY;
    }

    public int getStateCode() {
        return this.stateCode;
    }

    public String getTitle() {
        return this.title;
    }

    public String getTypeLabel() {
        return this.typeLabel;
    }

    public String getShortcutIntent() {
        return this.shortcutIntent;
    }
}
