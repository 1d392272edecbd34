package com.fr.stable;

/**
 * Told when GeneralContext's environment folder changes.
 */
public interface EnvChangedListener {
    void envChanged();
}
