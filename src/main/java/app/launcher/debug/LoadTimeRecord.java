/*
 * Times one launcher reload in two phases, the first screen and then the remaining screens, using
 * static state shared by every caller. start opens a session by storing the start time and a
 * loading type. setFirstScreenReady and setOtherScreenReady arm each phase, and finishFirstScreen
 * and finishOtherScreen measure a phase and log its cost only when it is armed. A loadingType of
 * -1 means no session is open, and the ready setters are ignored then.
 */
package app.launcher.debug;

import app.util3.TraceHelper;

import log2.Logger;

public class LoadTimeRecord {
    public static String TAG = "LoadTimeRecord";
    public static long startTime;
    public static long firstScreenEndTime;
    public static long otherScreenEndTime;
    public static int loadingType = -1;
    public static boolean firstScreenReady;
    public static boolean otherScreenReady;
    public static boolean firstScreenFinished;

    /**
     * Maps the type codes 0 to 4 to names; -1 and any other value give INVALID.
     */
    public static String loadingTypeName(int loadingType){
        switch (loadingType){
            case  0: return "LAYOUT_SWITCH";
            case  1: return "DESK_STYLE_CHANGE";
            case  2: return "THEME_CHANGE";
            case  3: return "FONT_CHANGE";
            case  4: return "PROCESS_RESTART";
            default: return "INVALID";
        }
    }
    /**
     * Resets both end times but not the ready flags or firstScreenFinished, so a flag armed in an
     * earlier session still counts.
     */
    public static void start(long time, int type) {
        Logger.info(TAG, "start :" + loadingTypeName(type) + ". ");
        TraceHelper.INSTANCE.beginTraceWithResult("LoadTimeRecord start");
        TraceHelper.INSTANCE.endTraceInstance();
        startTime = time;
        firstScreenEndTime = 0;
        otherScreenEndTime = 0;
        loadingType = type;
    }

    public static void setFirstScreenReady(boolean ready, String caller){
        if(loadingType == -1)
            return;
        if(ready) Logger.info(TAG, "finishFirstScreenReady. caller:" + caller);
        firstScreenReady = ready;
    }

    /**
     * The cost is time minus startTime: start(1000, 4) followed by finishFirstScreen(1600, c) logs
     * 600. The log runs before the type-0 reset so that the name still shows LAYOUT_SWITCH.
     */
    public static void finishFirstScreen(long time, String caller) {
        if (!firstScreenReady) return;
        firstScreenEndTime = time;

        logFirstScreenCost(caller);

        firstScreenReady = false;
        firstScreenFinished = true;
        // a layout switch (type 0) ends with the first screen
        if (loadingType == 0) {
            loadingType = -1;
        }
    }

    public static void setOtherScreenReady(boolean ready, String caller){
        if(loadingType == -1)
            return;
        if(ready) Logger.info(TAG, "finishOtherScreenReady. caller:" + caller);
        otherScreenReady = ready;
    }

    /**
     * When this phase was not armed, the method only clears firstScreenFinished and the session
     * stays open. Otherwise the cost is measured from firstScreenEndTime: continuing the example,
     * a finish at 2100 logs 500, and the session then ends.
     */
    public static void finishOtherScreen(long time, String caller) {
        if (!otherScreenReady) {
            firstScreenFinished = false;
            return;
        }
        otherScreenEndTime = time;

        logOtherScreenCost(caller);

        otherScreenReady = false;
        loadingType = -1;
        firstScreenFinished = false;
    }

    public static boolean isProcessRestart(){
        // 4 is PROCESS_RESTART
        return loadingType == 4;
    }

    public static void logFirstScreenCost(String caller) {
        long time = firstScreenEndTime - startTime;
        Logger.info(TAG, "LoadTimeRecord finishFirstScreen caller:" + caller + ". loading type:" + loadingTypeName(loadingType) + ", cost time:" + time);
        TraceHelper.INSTANCE.beginTraceWithResult("LoadTimeRecord finishFirstScreen caller:" + caller + ". loading type:" + loadingTypeName(loadingType) + ", cost time:" + time);
        TraceHelper.INSTANCE.endTraceInstance();
    }

    public static void logOtherScreenCost(String caller) {
        if(loadingType == -1)
            return;
        long time = otherScreenEndTime - firstScreenEndTime;
        Logger.info(TAG, "LoadTimeRecord finishOtherScreen caller:" + caller + ". loading type:" + loadingTypeName(loadingType) + ", cost time:" + time);
        TraceHelper.INSTANCE.beginTraceWithResult("LoadTimeRecord finishOtherScreen caller:" + caller + ". loading type:" + loadingTypeName(loadingType) + ", cost time:" + time);
        TraceHelper.INSTANCE.endTraceInstance();
    }

    public static void record(long time, int type) {
        start(time, type);
    }
}
