package com.fr.stable.fun;

/**
 * Plug-in point named by the PrintCellValueProvider tag of extra.xml.
 */
public interface PrintCellValueProvider {
}
