package com.fr.data.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A table held in memory: column names, and rows that are each a List of cell values.
 */
public class EmbeddedTableData implements Serializable {
    private List<String> columnNames = new ArrayList<String>();
    private List<List> rows = new ArrayList<List>();

    public int getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(int columnIndex) {
        return columnNames.get(columnIndex);
    }

    public int getRowCount() {
        return rows.size();
    }

    public List getRowData() {
        return rows;
    }

    public void addColumn(String name) {
        columnNames.add(name);
    }

    public void addRow(List row) {
        rows.add(row);
    }
}
