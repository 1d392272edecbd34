package com.fr.stable.fun;

/**
 * Plug-in point named by the EmailProvider tag of extra.xml.
 */
public interface EmailProvider {
}
