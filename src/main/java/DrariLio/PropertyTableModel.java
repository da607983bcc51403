/*
 * Presents a list of PropertyRow objects as a two-column table, with the row's name in column 0
 * and its value in column 1. The list passed in is kept by reference, so row changes made
 * elsewhere show up in the table.
 */
package DrariLio;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * A simple TableModel for properties.
 */
class PropertyTableModel extends AbstractTableModel {
    private final ArrayList<PropertyRow> rows;
    private final String[] columnNames = new String[]{
            "11",
            "111"};

    public PropertyTableModel(ArrayList<PropertyRow> rows) {
        this.rows = rows;
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        PropertyRow row = rows.get(rowIndex);
        if (columnIndex == 0)
            return row.getName();
        else if (columnIndex == 1)
            return row.getValue();
        else
            return null;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only the value column can be edited, and setValueAt writes the edit into the row object
        // itself.
        return columnIndex == 1;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (columnIndex == 1)
            rows.get(rowIndex).setValue(aValue);
    }

    public Object getRow(int rowIndex) {
        return rows.get(rowIndex);
    }
}
