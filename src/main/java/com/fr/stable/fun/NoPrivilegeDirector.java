package com.fr.stable.fun;

/**
 * Plug-in point named by the NoPrivilegeDirector tag of extra.xml.
 */
public interface NoPrivilegeDirector {
}
