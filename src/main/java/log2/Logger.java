/*
 * Static logging front end over VLog. Debug and verbose output depend on isLoggable, which is true
 * on an eng build, when persist.sys.log.ctrl reads yes, or when VLog allows the Launcher tag at
 * level 3. refreshLogFlag re-reads that state and copies it into the alias flags that callers
 * read. Apart from infoIfLoggable, the error, warn and info methods ignore isLoggable; at most
 * they check isDisabled, which returns false. Most short names forward their arguments unchanged
 * to a few main methods, the record variants also call logToFile, and the StringBuilder methods
 * gather several messages into one entry.
 */
package log2;

import android.os.Build;
import android.os.Debug;

import sysutil.SystemPropertiesUtils;
import app.util3.LauncherUtilities;
import vivo.util.VLog;

public final class Logger {
    /**
     * Compared once at class load and final, so it never changes at run time.
     */
    public final static boolean isEngBuild = Build.TYPE.equals("eng");
    /**
     * Read once at class load; refreshLogFlag reads the property again rather than using this
     * field.
     */
    public final static boolean isLogCtrl = ((String) SystemPropertiesUtils.get(
            "persist.sys.log.ctrl", "no")).equals("yes");
    /**
     * Level 3 is the value of Android's Log.DEBUG; not final, because refreshLogFlag overwrites
     * it.
     */
    public static boolean isLoggable = isEngBuild || isLogCtrl
            || VLog.isLoggable("Launcher", 3);

    /**
     * True only when persist.log.ratelimit reads exactly "0", and read once at class load;
     * debugRateLimited logs only while it is true.
     */
    public static final boolean isRateLimited = ((String) SystemPropertiesUtils.get(
            "persist.log.ratelimit", "")).equals("0");



    /**
     * The flags other callers read under their own names; they follow isLoggable and are
     * refreshed with it.
     */
    public static boolean DEBUG = isLoggable;
    public static boolean sIsLoggable = isLoggable;
    public static boolean isDebug = isLoggable;
    public static boolean ISDEBUG = isLoggable;
    public static boolean ENABLE_DEBUG = isLoggable;
    public static boolean debugEnabled = isLoggable;
    public static boolean enabled = isLoggable;
    public static boolean traceEnabled = isLoggable;
    public static boolean DEBUG_TRACE = isLoggable;

    /**
     * Must run after every change to isLoggable, since the aliases are plain copies that do not
     * follow it by themselves.
     */
    private static void syncFlags() {
        DEBUG = isLoggable;
        sIsLoggable = isLoggable;
        isDebug = isLoggable;
        ISDEBUG = isLoggable;
        ENABLE_DEBUG = isLoggable;
        debugEnabled = isLoggable;
        enabled = isLoggable;
        traceEnabled = isLoggable;
        DEBUG_TRACE = isLoggable;
    }

    public static String lastTag = null;
    public static boolean isThrottling = false;



    /**
     * Reads the property again at call time, so a changed persist.sys.log.ctrl takes effect
     * without a restart; isLogCtrl keeps its class-load value.
     */
    public static void refreshLogFlag() {
        isLoggable = ((String) SystemPropertiesUtils.get("persist.sys.log.ctrl", "no")).equals("yes")
                || VLog.isLoggable("Launcher", 3) || isEngBuild;
        syncFlags();
    }

    /**
     * On a false condition writes an error with the caller chain first, then kills this process
     * through LauncherUtilities, so the message is in the log before the process ends; a true
     * condition does nothing.
     */
    public static void assertTrue(boolean assertTrue){
        if(isDisabled()) return ;
        if(!assertTrue){
            errorWithCallers("Launcher.Logit","something is wrong , should kill launcher !");
            LauncherUtilities.killProcess(android.os.Process.myPid(), "Logit.asserts");
        }
    }

    public static void error(String tag,String msg){
        if(isDisabled()) return ;
        // The string concatenation turns a null msg into the text null rather than passing null to
        // VLog.
        VLog.e(tag, "" + msg);
    }

    public static void error(String tag, String msg, Throwable throwable) {
        errorWithThrowable(tag, msg, throwable);
    }

    /**
     * The logged tag is subTag, an underscore, then tag; tag Load with subTag Folder logs under
     * Folder_Load.
     */
    public static void errorTagged(String tag,String subTag,String msg){
        if(isDisabled()) return ;
        VLog.e(subTag + "_" + tag, "" + msg);
    }

    public static void errorWithThrowable(String tag,String msg, Throwable throwable){
        if(isDisabled()) return ;
        VLog.e(tag, "" + msg, throwable);
    }

    public static void errorWithCallers(String tag,String msg){
        // The text from Debug.getCallers(5) is appended with no separator, unlike
        // debugWithCallers, which inserts a comma.
        error(tag, msg + Debug.getCallers(5));
    }

    /**
     * Logs at error level, then passes the plain message to logToFile with level E.
     */
    public static void errorAndRecord(String tag,String msg,boolean alwaysWrite){
        if(isDisabled()) return ;
        error(tag, "" + msg);
        logToFile("E", tag, msg, alwaysWrite);
    }

    public static void errorAndRecordThrowable(String tag,String msg,Throwable throwable,boolean alwaysWrite){
        if(isDisabled()) return ;
        errorWithThrowable(tag, "" + msg, throwable);
        logToFile("W", tag, msg, alwaysWrite);
    }

    /**
     * isLoggable is read on every call, so a refreshLogFlag change applies to the next message.
     */
    public static void debug(String tag,String msg){
        if(isDisabled()) return ;
        if (isLoggable) {
            VLog.d(tag, "" + msg);
        }
    }

    public static void debugTagged(String tag,String subTag,String msg){
        if(isDisabled()) return ;
        if (isLoggable) {
            VLog.d(subTag + "_" + tag, "" + msg);
        }
    }

    public static void debugWithThrowable(String tag,String msg, Throwable throwable){
        if(isDisabled()) return ;
        if (isLoggable) {
            VLog.d(tag, "" + msg, throwable);
        }
    }

    public static void debugWithCallers(String tag,String msg){
        debug(tag, msg + "," + Debug.getCallers(5));
    }

    /**
     * Batches messages into one debug entry. If the buffer plus str would reach 4000 characters,
     * the buffer is logged and emptied first; then a non-empty str is added with a trailing
     * semicolon, and printLog logs and empties whatever is gathered. A 3990-character buffer and a
     * 20-character str make 4010, so the 3990 are logged alone and str starts the next batch.
     */
    public static void appendToBuffer(String tag, StringBuilder stringBuilder, String str,
            boolean printLog) {
        if(isDisabled()) return ;
        if (stringBuilder == null) {
            return;
        }
        if (stringBuilder.length() + str.length() >= 4000) {
            debug(tag, stringBuilder.toString());
            stringBuilder.delete(0, stringBuilder.length());
            stringBuilder.setLength(0);
        }
        if (str.length() > 0) {
            stringBuilder.append(str + ";");
        }
        if (printLog && stringBuilder.length() > 0) {
            debug(tag, stringBuilder.toString());
            stringBuilder.delete(0, stringBuilder.length());
            stringBuilder.setLength(0);
        }
    }

    /**
     * Same batching as appendToBuffer, but logs under tag and subTag joined with no separator and
     * ends each part with a semicolon and a space.
     */
    public static void appendToBufferWithTag(String tag,String subTag, StringBuilder stringBuilder, String str,
            boolean printLog) {
        if(isDisabled()) return ;
        if (stringBuilder == null) {
            return;
        }
        if (stringBuilder.length() + str.length() >= 4000) {
            debug(tag+subTag, stringBuilder.toString());
            stringBuilder.delete(0, stringBuilder.length());
            stringBuilder.setLength(0);
        }
        if (str.length() > 0) {
            stringBuilder.append(str + "; ");
        }
        if (printLog && stringBuilder.length() > 0) {
            debug(tag+subTag, stringBuilder.toString());
            stringBuilder.delete(0, stringBuilder.length());
            stringBuilder.setLength(0);
        }
    }

    /**
     * Returns false in every case, so each isDisabled guard lets its call through.
     */
    public static boolean isDisabled() {
        return false;
    }

    /**
     * Passes to debug, so the message still needs isLoggable as well as isRateLimited.
     */
    public static void debugRateLimited(String tag,String str){
        if (isRateLimited) {
            debug(tag, str);
        }
    }

    public static void debugAndRecord(String tag,String msg,boolean alwaysWrite){
        if(isDisabled()) return ;
        debug(tag, "" + msg);
        logToFile("D", tag, msg, alwaysWrite);
    }

    /**
     * Checks isLoggable but not isDisabled, and writes to VLog directly instead of through debug.
     */
    public static void debugIfLoggable(String tag,String msg){
        if (isLoggable) {
            VLog.d(tag, "" + msg);
        }
    }

    /**
     * Unlike info2, has no isDisabled check and hands msg to VLog as it is, without turning null
     * into text.
     */
    public static void info(String tag,String msg){
        VLog.i(tag, msg);
    }

    public static void info2(String tag,String msg){
        if(isDisabled()) return ;
        VLog.i(tag, "" + msg);
    }

    public static void infoTagged(String tag,String subTag,String msg){
        if(isDisabled()) return ;
        VLog.i(subTag + "_" + tag, "" + msg);
    }

    public static void infoWithThrowable(String tag,String msg, Throwable throwable){
        if(isDisabled()) return ;
        VLog.i(tag, "" + msg, throwable);
    }

    public static void infoWithCallers(String tag,String msg){
        info2(tag, msg + Debug.getCallers(5));
    }

    public static void infoAndRecord(String tag,String msg,boolean alwaysWrite){
        if(isDisabled()) return ;
        info2(tag, "" + msg);
        logToFile("I", tag, msg, alwaysWrite);
    }

    public static void infoIfLoggable(String tag,String msg){
        if (isLoggable) {
            VLog.i(tag, "" + msg);
        }
    }

    public static void warn(String tag,String msg){
        if(isDisabled()) return ;
        VLog.w(tag, "" + msg);
    }

    public static void warnTagged(String tag,String subTag,String msg){
        if(isDisabled()) return ;
        VLog.w(subTag + "_" + tag, "" + msg);
    }

    public static void warnWithThrowable(String tag,String msg, Throwable throwable){
        if(isDisabled()) return ;
        VLog.w(tag, "" + msg, throwable);
    }

    public static void warnWithCallers(String tag,String msg){
        warn(tag, msg + Debug.getCallers(5));
    }

    public static void warnAndRecord(String tag,String msg,boolean alwaysWrite){
        if(isDisabled()) return ;
        warn(tag, "" + msg);
        logToFile("W", tag, msg, alwaysWrite);
    }

    public static void warnAndRecordThrowable(String tag,String msg,Throwable throwable,boolean alwaysWrite){
        if(isDisabled()) return ;
        warnWithThrowable(tag, "" + msg, throwable);
        logToFile("W", tag, msg, alwaysWrite);
    }

    /**
     * Empty body: messages sent here are dropped.
     */
    public static void debugDisabled(String tag,String msg){
    }

    public static void verbose(String tag,String msg){
        if(isDisabled()) return ;
        if (isLoggable) {
            VLog.v(tag, "" + msg);
        }
    }

    public static void verboseWithThrowable(String tag,String msg, Throwable throwable){
        if(isDisabled()) return ;
        if (isLoggable) {
            VLog.v(tag, "" + msg, throwable);
        }
    }

    /**
     * Empty body, so each record variant ends with its VLog entry alone; prefix, message and
     * alwaysWrite have no further effect.
     */
    public static void logToFile(String prefix, String tag, String message, boolean alwaysWrite) {
    }

    public static final StringBuilder logBuffer = new StringBuilder();

    /**
     * Warns only when more than 2000 ms have passed since timestamp: 2500 ms later logs Slow
     * operation: 2500ms so far, while exactly 2000 stays quiet. It writes through VLog.w directly,
     * so isLoggable does not apply.
     */
    public static void checkSlowOperation(long timestamp, String operation) {
        if(isDisabled()) return ;
        long currentTime = System.currentTimeMillis();
        long threshold = 2000;
        long deltaTime = currentTime - timestamp;

        if (deltaTime > threshold) {
            String logTag = "Launcher.Logit ANR warning";
            String logMessage = "Slow operation: " + deltaTime + "ms so far,now at " + operation;
            VLog.w(logTag, logMessage);
        }
    }

    // The short forms the callers use.

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    /**
     * Throwable overloads go through the WithThrowable methods, so VLog gets the throwable along
     * with msg.
     */
    public static void d(String tag, String msg, Throwable throwable) {
        debugWithThrowable(tag, msg, throwable);
    }

    /**
     * In three-string overloads the second argument is the subTag, logged as subTag_tag.
     */
    public static void d(String tag, String subTag, String msg) {
        debugTagged(tag, subTag, msg);
    }

    /**
     * Gathers msg into buffer, one line each; with flush, logs all that was gathered as one debug
     * entry and empties the buffer, so a loop writes one log entry instead of one per item.
     */
    public static void d(String tag, StringBuilder buffer, String msg, boolean flush) {
        // A null or empty msg adds nothing, but a flush still logs what was gathered; the newline
        // goes only between entries, so a then b then flush logs a and b on two lines in one
        // entry.
        if (msg != null && !msg.isEmpty()) {
            if (buffer.length() > 0) {
                buffer.append('\n');
            }
            buffer.append(msg);
        }
        if (flush && buffer.length() > 0) {
            debug(tag, buffer.toString());
            buffer.setLength(0);
        }
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        errorWithThrowable(tag, msg, throwable);
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void w(String tag, String msg, Throwable throwable) {
        warnWithThrowable(tag, msg, throwable);
    }

    public static void w(String tag, String subTag, String msg) {
        warnTagged(tag, subTag, msg);
    }

    public static void i(String tag, String msg) {
        // i maps to info2, which has the isDisabled check and the null-to-text step, not to info.
        info2(tag, msg);
    }

    public static void i(String tag, String msg, Throwable throwable) {
        infoWithThrowable(tag, msg, throwable);
    }

    /**
     * Verbose output is gated by isLoggable just like debug.
     */
    public static void v(String tag, String msg) {
        verbose(tag, msg);
    }

    public static void v(String tag, String msg, Throwable throwable) {
        verboseWithThrowable(tag, msg, throwable);
    }

    public static void d2(String tag, String msg) {
        // d2, dd, dc, di and the two-argument dr, ds and dt all go straight to debug with no extra
        // filtering.
        debug(tag, msg);
    }

    public static void dd(String tag, String msg) {
        debug(tag, msg);
    }

    public static void dc(String tag, String msg) {
        debug(tag, msg);
    }

    public static void di(String tag, String msg) {
        debug(tag, msg);
    }

    public static void dr(String tag, String msg) {
        debug(tag, msg);
    }

    public static void dr(String tag, String msg, boolean alwaysWrite) {
        // The three-argument dr logs and records through debugAndRecord, unlike the two-argument
        // dr.
        debugAndRecord(tag, msg, alwaysWrite);
    }

    public static void ds(String tag, String msg) {
        debug(tag, msg);
    }

    public static void ds(String tag, String subTag, String msg) {
        debugTagged(tag, subTag, msg);
    }

    public static void dt(String tag, String msg) {
        debug(tag, msg);
    }

    public static void dt(String tag, String msg, Throwable throwable) {
        debugWithThrowable(tag, msg, throwable);
    }

    public static void dNoNC(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String tag, String msg, Throwable throwable) {
        debugWithThrowable(tag, msg, throwable);
    }

    public static void print(String tag, String msg) {
        debug(tag, msg);
    }

    public static void collectd(String tag, String msg) {
        debug(tag, msg);
    }

    public static void dWithThrowable(String tag, String msg, Throwable throwable) {
        debugWithThrowable(tag, msg, throwable);
    }

    public static void dWithCallers(String tag, String msg) {
        debugWithCallers(tag, msg);
    }

    public static void dRateLimited(String tag, String msg) {
        debugRateLimited(tag, msg);
    }

    public static void dTagged(String tag, String subTag, String msg) {
        debugTagged(tag, subTag, msg);
    }

    public static void debugWithTag(String tag, String subTag, String msg) {
        debugTagged(tag, subTag, msg);
    }

    public static void moduleDebug(String tag, String subTag, String msg) {
        debugTagged(tag, subTag, msg);
    }

    public static void logBusiness(String tag, String subTag, String msg) {
        debugTagged(tag, subTag, msg);
    }

    public static void debugIf(String tag, boolean condition, String msg) {
        // condition is tested before debug, which still applies the isLoggable gate.
        if (condition) {
            debug(tag, msg);
        }
    }

    public static void dAndRecord(String tag, String msg, boolean alwaysWrite) {
        debugAndRecord(tag, msg, alwaysWrite);
    }

    public static void dfr(String tag, String msg, boolean alwaysWrite) {
        debugAndRecord(tag, msg, alwaysWrite);
    }

    public static void logWithFlag(String tag, String msg, boolean alwaysWrite) {
        debugAndRecord(tag, msg, alwaysWrite);
    }

    public static void drt(String tag, String msg, Throwable throwable, boolean alwaysWrite) {
        // Debug-level counterpart of the record methods: logs with the throwable, then calls
        // logToFile with level D.
        if(isDisabled()) return ;
        debugWithThrowable(tag, "" + msg, throwable);
        logToFile("D", tag, msg, alwaysWrite);
    }

    public static void i2(String tag, String msg) {
        info2(tag, msg);
    }

    public static void it(String tag, String msg) {
        info2(tag, msg);
    }

    public static void swi(String tag, String msg) {
        info2(tag, msg);
    }

    public static void notice(String tag, String msg) {
        info2(tag, msg);
    }

    public static void important(String tag, String msg) {
        info2(tag, msg);
    }

    public static void logAlways(String tag, String msg) {
        // Goes through info2, so it logs regardless of isLoggable.
        info2(tag, msg);
    }

    public static void ia(String tag, String msg, boolean alwaysWrite) {
        infoAndRecord(tag, msg, alwaysWrite);
    }

    public static void logForced(String tag, String msg, boolean alwaysWrite) {
        infoAndRecord(tag, msg, alwaysWrite);
    }

    public static void iTagged(String tag, String subTag, String msg) {
        infoTagged(tag, subTag, msg);
    }

    public static void moduleInfo(String tag, String subTag, String msg) {
        infoTagged(tag, subTag, msg);
    }

    public static void logSpecial(String tag, String subTag, String msg) {
        infoTagged(tag, subTag, msg);
    }

    public static void logWithPrefix(String tag, String prefix, String msg) {
        // prefix is joined to msg with no separator; a null prefix becomes the text null.
        info2(tag, prefix + msg);
    }

    public static void wNoNC(String tag, String msg) {
        warn(tag, msg);
    }

    public static void warnAlways(String tag, String msg) {
        warn(tag, msg);
    }

    public static void wt(String tag, String msg, Throwable throwable) {
        warnWithThrowable(tag, msg, throwable);
    }

    public static void logWarning(String tag, String msg, Throwable throwable) {
        warnWithThrowable(tag, msg, throwable);
    }

    public static void warnWithStack(String tag, String msg, Throwable throwable) {
        warnWithThrowable(tag, msg, throwable);
    }

    public static void warnWithException(String tag, String msg, Throwable throwable) {
        warnWithThrowable(tag, msg, throwable);
    }

    public static void warnException(String tag, String msg, Throwable throwable) {
        warnWithThrowable(tag, msg, throwable);
    }

    public static void wTagged(String tag, String subTag, String msg) {
        warnTagged(tag, subTag, msg);
    }

    public static void warnWithTag(String tag, String subTag, String msg) {
        warnTagged(tag, subTag, msg);
    }

    public static void war(String tag, String msg, boolean alwaysWrite) {
        // Warning plus logToFile with level W, through warnAndRecord.
        warnAndRecord(tag, msg, alwaysWrite);
    }

    public static void de(String tag, String msg, boolean alwaysWrite) {
        errorAndRecord(tag, msg, alwaysWrite);
    }

    public static void eAndRecord(String tag, String msg, boolean alwaysWrite) {
        errorAndRecord(tag, msg, alwaysWrite);
    }

    public static void logErrorWithFlag(String tag, String msg, boolean alwaysWrite) {
        errorAndRecord(tag, msg, alwaysWrite);
    }

    public static void severe(String tag, String msg) {
        error(tag, msg);
    }

    public static void wtf(String tag, String msg) {
        // Logs at plain error level through error, with no separate wtf handling.
        error(tag, msg);
    }

    public static void printError(String tag, String msg) {
        error(tag, msg);
    }

    public static void logError(String tag, String msg) {
        error(tag, msg);
    }

    public static void logError(String tag, String msg, Throwable throwable) {
        errorWithThrowable(tag, msg, throwable);
    }

    public static void et(String tag, String msg, Throwable throwable) {
        errorWithThrowable(tag, msg, throwable);
    }

    public static void exception(String tag, String msg, Throwable throwable) {
        errorWithThrowable(tag, msg, throwable);
    }

    public static void logException(String tag, String msg, Throwable throwable) {
        errorWithThrowable(tag, msg, throwable);
    }

    public static void printException(String tag, String msg, Throwable throwable) {
        errorWithThrowable(tag, msg, throwable);
    }

    public static void errorWithException(String tag, String msg, Throwable throwable) {
        errorWithThrowable(tag, msg, throwable);
    }

    public static void eWithCallers(String tag, String msg) {
        // Appends the caller chain as errorWithCallers does, with no separator.
        errorWithCallers(tag, msg);
    }

    public static void errorWithTag(String tag, String subTag, String msg) {
        // Logs under subTag_tag, like errorTagged.
        errorTagged(tag, subTag, msg);
    }
}
