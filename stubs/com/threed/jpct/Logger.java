// Stand-in for jPCT-AE (3-D engine, not served here): the engine's log.
package com.threed.jpct;

public class Logger {
    public static final int ERROR = 0;
    public static final int WARNING = 1;
    public static final int MESSAGE = 2;

    public static void log(String message, int level) {
        System.out.println("[jPCT] " + message);
    }
}
