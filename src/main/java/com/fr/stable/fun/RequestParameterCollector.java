package com.fr.stable.fun;

/**
 * Plug-in point named by the RequestParameterCollector tag of extra.xml.
 */
public interface RequestParameterCollector {
}
