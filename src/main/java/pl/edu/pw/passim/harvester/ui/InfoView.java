package pl.edu.pw.passim.harvester.ui;

import javax.swing.JTable;
import javax.swing.JTextArea;

import pl.edu.pw.passim.harvester.controller.ProcessName;

public class InfoView {

    /**
     * Table with crawling statistics.
     */
    private JTable statTable;

    /**
     * Dashboard for info and logs.
     */

    private JTextArea logArea;


    public InfoView(JTable table, JTextArea area) {
        this.statTable = table;
        this.logArea = area;
    }

    /**
     *
     * @param processName
     * @param status
     * @param noOfProcPubs
     * @param noOfProcPersons
     *
     * Sets a given status and specified number of published elements and processed persons for a given process type.
     *
     */
    public void setStatistics(ProcessName processName, String status, Integer noOfProcPubs, Integer noOfProcPersons) {

        // Rows follow the order in which MainForm.createTable adds them: Scholar, Academic,
        // CitedBy, Zotero. Any other process name falls through to row 0.
        int rowNo = 0;

        if (processName == ProcessName.Scholar) {
            rowNo = 0;
        } else if (processName == ProcessName.Academic) {
            rowNo = 1;
        } else if (processName == ProcessName.CitedBy) {
            rowNo = 2;
        } else if (processName == ProcessName.Zotero) {
            rowNo = 3;
        }

        //set new status info
        statTable.getModel().setValueAt(status, rowNo, 1);

        //incremental update of number of processed publications and persons
        int currentNoOfPub = (int) statTable.getModel().getValueAt(rowNo, 2);
        int currentNoOfPer = (int) statTable.getModel().getValueAt(rowNo, 3);

        // Counts are added to the current cell values, not replaced. For example, a row at 10
        // publications given 3 shows 13. A null count throws NullPointerException on intValue.
        statTable.getModel().setValueAt(currentNoOfPub + noOfProcPubs.intValue(), rowNo, 2);
        statTable.getModel().setValueAt(currentNoOfPer + noOfProcPersons.intValue(), rowNo, 3);
    }

    /**
     * Each message is appended as its own line.
     */
    public void setInfoInLogArea(String info) {
        this.logArea.append(info + "\n");
    }
}
