/*
 * Holds one row of the statistics table: a process label, a status text and two counts.
 * InfoTableModel reads and writes these fields by column index, and InfoView adds to the counts
 * through that model, so the objects MainForm creates are updated in place.
 */
package pl.edu.pw.passim.harvester.ui;

class TableRowData {
    private String processName;
    private String status;
    /**
     * These are boxed counts; InfoView unboxes them before adding, so they must not be null.
     */
    private Integer noProcPublications;
    private Integer noProcPersons;

    public TableRowData(String processName, String status, Integer noProcPublications, Integer noProcPersons) {
        this.processName = processName;
        this.status = status;
        this.noProcPersons = noProcPersons;
        this.noProcPublications = noProcPublications;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getNoProcPublications() {
        return noProcPublications;
    }

    public void setNoProcPublications(Integer noProcPublications) {
        this.noProcPublications = noProcPublications;
    }

    public Integer getNoProcPersons() {
        return noProcPersons;
    }

    public void setNoProcPersons(Integer noProcPersons) {
        this.noProcPersons = noProcPersons;
    }
}
