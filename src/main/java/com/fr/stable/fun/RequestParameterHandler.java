package com.fr.stable.fun;

/**
 * Plug-in point named by the RequestParameterHandler tag of extra.xml.
 */
public interface RequestParameterHandler {
}
