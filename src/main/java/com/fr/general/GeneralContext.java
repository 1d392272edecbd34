package com.fr.general;

import com.fr.stable.EnvChangedListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the environment folder that settings files are read from, and the listeners told when it
 * changes.
 */
public class GeneralContext {
    private static final List<EnvChangedListener> listeners = new CopyOnWriteArrayList<EnvChangedListener>();

    // The working folder until setEnvPath is called.
    private static volatile String envPath = System.getProperty("user.dir");

    public static void addEnvChangedListener(EnvChangedListener listener) {
        listeners.add(listener);
    }

    public static String getEnvPath() {
        return envPath;
    }

    /**
     * Stores the folder, then calls envChanged on every registered listener.
     */
    public static void setEnvPath(String path) {
        envPath = path;
        for (EnvChangedListener listener : listeners) {
            listener.envChanged();
        }
    }
}
