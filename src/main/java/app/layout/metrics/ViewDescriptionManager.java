/*
 * Keeps one lazily created, process-wide instance that owns one description object per launcher
 * part. The constructor calls initialize, which creates each missing description from
 * Launcher.getInstance(). refreshAll later asks each existing description to recompute from the
 * same source. Descriptions are public fields, also exposed through getters, so callers see
 * whatever the last initialize or refreshAll produced.
 */
package app.layout.metrics;

import com.evmerel.launcher2.Launcher;

import log2.Logger;

public final class ViewDescriptionManager {
    private static final String TAG = "Launcher.ViewDescriptionManager";

    public static volatile ViewDescriptionManager instance;


    /**
     * Uses double-checked locking. The volatile field lets the unsynchronized first check see only
     * a fully constructed instance, and the second check inside the lock stops two racing threads
     * from each creating one.
     */
    public static ViewDescriptionManager getInstance() {
        if (instance == null) {
            synchronized (ViewDescriptionManager.class) {
                if (instance == null) {
                    instance = new ViewDescriptionManager();
                    Logger.debug(TAG, "mViewDescriptionManager is "
                            + instance.hashCode());
                }
            }
        }
        return instance;
    }

    /**
     * Some field names differ from their types, for example animation holds an
     * AllWidgetDescription. The getters return each field as it is.
     */
    public AllWidgetDescription animation;

    public AllWidgetDescription getAnimation() {
        return animation;
    }

    public FolderPreviewDescription getBubble() {
        return bubble;
    }

    public FolderDescription getPageIndicator() {
        return pageIndicator;
    }

    public DockDescription getDragLayer() {
        return dragLayer;
    }

    public FolderPreviewDescription bubble;
    public ShortcutDescription shortcut;
    public LabelDescription widget;
    public SpacingDescription appIcon;
    public ScaleConfig title;
    public DockViewDescription dock;
    public WorkspaceViewDescription workspace;
    public CellLayoutDescription cellLayout;
    public DragDescription folder;
    public FolderDescription pageIndicator;
    public DockDescription dragLayer;
    public SearchBarDescription searchBar;

    public ShortcutDescription getShortcut() {
        return shortcut;
    }

    public LabelDescription getWidget() {
        return widget;
    }

    public HotseatDescription getHotseat() {
        return hotseat;
    }

    public SpacingDescription getAppIcon() {
        return appIcon;
    }

    public DragDescription getFolder() {
        return folder;
    }

    public HotseatDescription hotseat;

    public SearchBarDescription getSearchBar() {
        return searchBar;
    }

    public OverflowViewDescription getOverflow() {
        return overflow;
    }

    public OverflowViewDescription overflow;

    public DockViewDescription getDock() {
        return dock;
    }

    public WorkspaceViewDescription getWorkspace() {
        return workspace;
    }


    public CellLayoutDescription getCellLayout() {
        return cellLayout;
    }

    public ViewDescriptionManager() {
        initialize();
    }

    /**
     * Only null fields are filled, so a repeat call keeps existing descriptions and creates just
     * the missing ones. If Launcher.getInstance() is null, each description receives a null
     * context. In that case the cell layout, dock, overflow and workspace descriptions return
     * early and keep their field defaults.
     */
    public void initialize() {
        Launcher ctx = Launcher.getInstance();
        if (cellLayout == null) {
            cellLayout = new CellLayoutDescription(ctx);
        }
        if (hotseat == null) {
            hotseat = new HotseatDescription(ctx);
        }
        if (overflow == null) {
            overflow = new OverflowViewDescription(ctx);
        }
        if (folder == null) {
            folder = new DragDescription(ctx);
        }
        if (searchBar == null) {
            searchBar = new SearchBarDescription(ctx);
        }
        if (pageIndicator == null) {
            pageIndicator = new FolderDescription(ctx);
        }
        if (dragLayer == null) {
            dragLayer = new DockDescription(ctx);
        }
        if (workspace == null) {
            workspace = new WorkspaceViewDescription(ctx);
        }
        if (shortcut == null) {
            shortcut = new ShortcutDescription(ctx);
        }
        if (widget == null) {
            widget = new LabelDescription(ctx);
        }
        if (appIcon == null) {
            appIcon = new SpacingDescription(ctx);
        }
        if (dock == null) {
            dock = new DockViewDescription(ctx);
        }
        if (title == null) {
            title = new ScaleConfig(ctx);
        }
        if (animation == null) {
            animation = new AllWidgetDescription(ctx);
        }
        if (bubble == null) {
            bubble = new FolderPreviewDescription(ctx);
        }
    }

    /**
     * Recomputes descriptions in place, so references already held by callers stay valid and see
     * the new values. Null fields are skipped rather than created, so initialize must have run for
     * a description to be refreshed. The cell layout, workspace and dock descriptions use reload,
     * overflow uses reloadDimensions, and the rest use initParam.
     */
    public void refreshAll() {
        Launcher ctx = Launcher.getInstance();
        // The order here differs from initialize: the workspace is refreshed second, and the dock
        // near the end.
        if (cellLayout != null) {
            cellLayout.reload(ctx);
        }
        if (workspace != null) {
            workspace.reload(ctx);
        }
        if (hotseat != null) {
            hotseat.initParam(ctx);
        }
        if (overflow != null) {
            overflow.reloadDimensions(ctx);
        }
        if (folder != null) {
            folder.initParam(ctx);
        }
        if (searchBar != null) {
            searchBar.initParam(ctx);
        }
        if (pageIndicator != null) {
            pageIndicator.initParam(ctx);
        }
        if (dragLayer != null) {
            dragLayer.initParam(ctx);
        }
        if (widget != null) {
            widget.initParam(ctx);
        }
        if (shortcut != null) {
            shortcut.initParam(ctx);
        }
        if (appIcon != null) {
            appIcon.initParam(ctx);
        }
        if (dock != null) {
            dock.reload(ctx);
        }
        if (title != null) {
            title.initParam(ctx);
        }
        if (animation != null) {
            animation.initParam(ctx);
        }
        if (bubble != null) {
            bubble.initParam(ctx);
        }
    }

}
