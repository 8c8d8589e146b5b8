/*
 * Writes messages to Logcat with the configured priority and tag; errors are always written at
 * warning level with their stack trace.
 */
package app.billing.sizetree;

import android.util.Log;

public final class LogcatLogger implements LogSink {
    public final int priority;
    public final String tag;

    public LogcatLogger(int priority, String tag) {
        this.priority = priority;
        this.tag = tag;
    }

    @Override public void log(String message) { Log.println(priority, tag, message); }

    @Override public void logError(Exception e) { Log.w(tag, e.getMessage(), e); }
}
