/*
 * Receives bundle log messages and any errors raised while producing them.
 */
package app.billing.sizetree;

public interface LogSink {
    void log(String message);
    void logError(Exception e);
}
