/*
 * Wraps one java.util.logging Logger named "com.fr" in a single shared instance; both error
 * methods log at SEVERE, and the second also passes the exception so its stack trace is logged.
 */
package com.fr.general;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The one shared logger, on java.util.logging.
 */
public class FRLogger {
    private static final FRLogger LOGGER = new FRLogger();

    private final Logger logger = Logger.getLogger("com.fr");

    public static FRLogger getLogger() {
        return LOGGER;
    }

    public void error(String message) {
        logger.log(Level.SEVERE, message);
    }

    public void error(String message, Throwable e) {
        logger.log(Level.SEVERE, message, e);
    }
}
