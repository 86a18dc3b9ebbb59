/*
 * Stand-in for the host platform's log: writes to standard error.
 */
package kd.bos.logging;

public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void warn(String message, Throwable e) {
        System.err.println("WARN " + name + ": " + message + ": " + e);
    }
}
