package com.fr.stable.fun;

/**
 * Plug-in point named by the WebFileImporter tag of extra.xml.
 */
public interface WebFileImporter {
}
