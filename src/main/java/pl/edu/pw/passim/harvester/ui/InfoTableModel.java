/*
 * Adapts a vector of TableRowData to Swing's table model, so the statistics table shows process
 * name, status and the publication and person counts. Reads and writes go straight to the row
 * objects by column index, and every write fires a cell-update event so the JTable repaints that
 * cell.
 */
package pl.edu.pw.passim.harvester.ui;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class InfoTableModel extends AbstractTableModel {
    private static final String[] m_colNames = {"Process Name", "Status",  "No of processed publications", "No of processed persons"};
    private  static final Class[] m_colTypes = {String.class, String.class, Integer.class, Integer.class, String.class};

    /**
     * The rows are held by reference, so updates change the same TableRowData objects MainForm
     * created.
     */
    private Vector<TableRowData> m_rowDataVector;

    public InfoTableModel(Vector<TableRowData> rowDataVector) {
        m_rowDataVector = rowDataVector;
    }

    public int getColumnCount() {
        return m_colNames.length;
    }

    public int getRowCount() {
        return m_rowDataVector.size();
    }

    /**
     * The value must match its column: a String for columns 0 and 1, an Integer for 2 and 3, or
     * the cast throws ClassCastException.
     */
    public void setValueAt(Object value, int row, int col) {
        TableRowData rowData = m_rowDataVector.elementAt(row);
        switch (col) {
            case 0:
                rowData.setProcessName((String) value);
                break;
            case 1:
                rowData.setStatus((String) value);
                break;
            case 2:
                rowData.setNoProcPublications((Integer) value);
                break;
            case 3:
                rowData.setNoProcPersons((Integer) value);
                break;

        }
        fireTableCellUpdated(row, col);
    }

    public String getColumnName(int col) {
        return m_colNames[col];
    }

    public Class getColumnClass(int col) {
        return m_colTypes[col];
    }

    /**
     * InfoView reads a count here, say 5, adds 3 and writes 8 back through setValueAt.
     */
    public Object getValueAt(int row, int col) {

        TableRowData rowData = m_rowDataVector.elementAt(row);
        switch (col) {
            case 0:
                return rowData.getProcessName();
            case 1:
                return rowData.getStatus();
            case 2:
                return rowData.getNoProcPublications();
            case 3:
                return rowData.getNoProcPersons();

            default:
                return new String();
        }
    }


}
