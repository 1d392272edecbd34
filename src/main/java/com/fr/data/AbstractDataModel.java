/*
 * Declares the read calls of a table of data; each may throw TableDataException, so a caller must
 * handle a load that fails at any of them.
 */
package com.fr.data;

import com.fr.general.data.TableDataException;

/**
 * A table of rows and named columns.
 */
public abstract class AbstractDataModel {
    public abstract int getColumnCount() throws TableDataException;

    public abstract String getColumnName(int columnIndex) throws TableDataException;

    public abstract int getRowCount() throws TableDataException;

    public abstract Object getValueAt(int rowIndex, int columnIndex) throws TableDataException;

    public abstract void release() throws Exception;
}
