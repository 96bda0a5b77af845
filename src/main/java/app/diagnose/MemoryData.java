/*
 * Holds ten integer memory figures for a diagnosis, each written by its own setter without
 * validation and left at zero until set.
 */
package app.diagnose;

public class MemoryData implements DiagnoseData {
    /**
     * No unit is fixed here; whatever the caller passes is stored and printed unchanged.
     */
    public int javaHeap;
    public int nativeHeap;
    public int code;
    public int stack;
    public int graphics;
    public int privateOther;
    public int system;
    public int views;
    public int context;
    public int activities;

    public void setActivities(int newActivities) {
        activities = newActivities;
    }

    public void setCode(int newCode) {
        code = newCode;
    }

    public void setContext(int newContext) {
        context = newContext;
    }

    public void setGraphics(int newGraphics) {
        graphics = newGraphics;
    }

    public void setJavaHeap(int newJavaHeap) {
        javaHeap = newJavaHeap;
    }

    public void setNativeHeap(int newNativeHeap) {
        nativeHeap = newNativeHeap;
    }

    public void setPrivateOther(int newPrivateOther) {
        privateOther = newPrivateOther;
    }

    public void setStack(int newStack) {
        stack = newStack;
    }

    public void setSystem(int newSystem) {
        system = newSystem;
    }

    public void setViews(int newViews) {
        views = newViews;
    }

    @Override
    public String toString() {
        // Prints the first seven values under a Heap label, then a bar, then views, context and
        // activities under an Object label, so anything parsing this log depends on this field
        // order.
        return "MemoryData{ Heap: JavaHeap:" + javaHeap + ", NativeHeap:" + nativeHeap
                + ", Code:" + code + ", Stack:" + stack + ", Graphics:"
                + graphics + ", PrivateOther:" + privateOther + ", System:" + system
                + "| Object: Views:" + views + ", Context:" + context + ", Activities:" + activities
                + "}";
    }
}
