/*
 * Holds a process-wide debug flag, on by default, that decides whether contexts run their
 * dependency checks.
 */
package org.wellaren.wellaren;

/**
 * <h1>环境配置</h1>
 */
public class ContextConfig {
    // 是否允许 debug
    private static boolean debug = true;

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        ContextConfig.debug = debug;
    }
}
