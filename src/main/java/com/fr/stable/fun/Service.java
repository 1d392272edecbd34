package com.fr.stable.fun;

/**
 * Plug-in point named by the WebService tag of extra.xml.
 */
public interface Service {
}
