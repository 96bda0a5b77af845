/*
 * Static helpers that pass a tag and message straight to VLog at debug, error, info or warn level.
 */
package log3;

import vivo.util.VLog;

public class Logger {


    public static void debug(String tag, String info){
        VLog.d(tag,info);
    }


    public static void error(String tag, String info){

        VLog.e(tag,info);
    }

    public static void info(String tag, String info){
        VLog.i(tag,info);
    }

    public static void warn(String tag, String info){

        VLog.w(tag,info);
    }
}
