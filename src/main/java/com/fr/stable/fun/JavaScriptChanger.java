package com.fr.stable.fun;

/**
 * Plug-in point named by the JavaScriptChanger tag of extra.xml.
 */
public interface JavaScriptChanger {
    /**
     * The JavaScript file that this changer is for.
     */
    String getFileName();
}
