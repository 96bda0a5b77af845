/*
 * Logs load-time milestones under the Launcher.Load tag, using System.currentTimeMillis and a
 * shared start time set by markStart. logStart logs the time since that start and returns its own
 * timestamp. Callers hand that timestamp back to logEnd to log the span between the two. begin,
 * start, end and mark only forward to these.
 */
package log2;

public class LoadTimer {

    /**
     * Stays 0 until markStart runs, so elapsed values logged before that are whole epoch
     * milliseconds.
     */
    public static long startTime = 0;

    public static void markStart(){
        startTime = System.currentTimeMillis();
    }

    public static void logElapsed(String tag){
        if(tag != null) {
            Logger.debug("Launcher.Load", tag+":"+(System.currentTimeMillis()-startTime));
        }
    }
    public static void logEnd(String tag,long time){
        if(tag != null) {
            Logger.debug("Launcher.Load", tag+" end:"+(System.currentTimeMillis()-time));
        }
    }
    /**
     * Returns 0 and logs nothing when tag is null; logEnd also skips a null tag, so that pair
     * stays quiet.
     */
    public static long logStart(String tag){
        long curTime  = 0;
        if(tag != null) {
            curTime = System.currentTimeMillis();
            Logger.debug("Launcher.Load", tag+" start:"+(curTime-startTime));
        }
        return curTime;
    }

    // The short names other callers use.

    public static long begin(String tag) {
        // begin and start both forward to logStart, so either returns the timestamp a later end
        // call expects.
        return logStart(tag);
    }

    public static long start(String tag) {
        return logStart(tag);
    }

    public static void end(String tag, long time) {
        logEnd(tag, time);
    }

    public static void mark(String tag) {
        logElapsed(tag);
    }
}
