package com.fr.stable.fun;

/**
 * Plug-in point named by the ExcelExportCellValueProvider tag of extra.xml.
 */
public interface ExcelExportCellValueProvider {
}
