/*
 * Writes log lines through android.util.Log under the tag sTag and appends each one to the shared
 * sbAllLogs buffer; setParams changes the tag and can switch both off. Every level method funnels
 * into log, which joins place and message and, when a throwable is given, adds its stack trace.
 */
package mobi.teldebex.gamelib.IO;

import android.util.Log;

/**
 * The game's log: writes through android.util.Log under one tag while enabled, and keeps every
 * line in sbAllLogs (sent with error reports).
 */
public class MyLog
{
    public static final StringBuilder sbAllLogs = new StringBuilder();
    public static String  sTag = "MyLog";
    public static boolean bEnabled = true;

    public static void setParams(String tag, boolean enabled) {sTag = tag; bEnabled = enabled;}

    public static void e(String place, String msg) {log(Log.ERROR, place, msg, null);}
    public static void e(String place, String msg, Throwable t) {log(Log.ERROR, place, msg, t);}
    public static void w(String place, String msg) {log(Log.WARN, place, msg, null);}
    public static void i(String place, String msg) {log(Log.INFO, place, msg, null);}
    public static void d(String place, String msg) {log(Log.DEBUG, place, msg, null);}
    public static void v(String place, String msg) {log(Log.VERBOSE, place, msg, null);}

    private static void log(int priority, String place, String msg, Throwable t) {
        // While disabled, nothing reaches Logcat or sbAllLogs, so lines logged then are lost from
        // the buffer too.
        if( !bEnabled ) return;
        String line = place + ": " + msg + (t != null ? "\n" + Log.getStackTraceString(t) : "");
        Log.println(priority, sTag, line);
        // The buffer is locked because StringBuilder is not synchronized. Each line ends with a
        // newline, so a search can match a whole line.
        synchronized (sbAllLogs) {sbAllLogs.append(line).append('\n');}
    }
}
