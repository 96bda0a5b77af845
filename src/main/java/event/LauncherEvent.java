package event;

/**
 * An event sent to the launcher's parts (workspace, folders, menu, drawer): a type code and the
 * scope of parts that should see it.
 */
public class LauncherEvent {

    public enum Scope {
        ALL,
        WORKSPACE,
        FOLDER,
        MENU,
        DRAWER
    }

    /**
     * Names the scope an event is sent to; the same values as Scope.
     */
    public static final class Target {
        /**
         * Aliases, so Target.ALL == Scope.ALL and either can be compared by identity.
         */
        public static final Scope ALL = Scope.ALL;
        public static final Scope WORKSPACE = Scope.WORKSPACE;
        public static final Scope FOLDER = Scope.FOLDER;
        public static final Scope MENU = Scope.MENU;
        public static final Scope DRAWER = Scope.DRAWER;

        private Target() {
        }
    }

    public final int type;
    public final Scope scope;

    public LauncherEvent(int type, Scope scope) {
        // The type code is not checked.
        this.type = type;
        // A null scope means every part sees the event.
        this.scope = scope == null ? Scope.ALL : scope;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "LauncherEvent{type=" + type + ", scope=" + scope + "}";
    }
}
