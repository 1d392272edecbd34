package com.fr.stable.fun;

/**
 * Plug-in point named by the ReportPretreatment tag of extra.xml.
 */
public interface ReportPretreatment {
}
