/*
 * Pairs a citation count with the time it was last refreshed; both can be replaced through
 * setters.
 */
package pl.edu.pw.passim.harvester.dataModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CitedBy {

    private Integer counter;
    private Date lastUpdate;

    public CitedBy(Integer counter, Date lastUpdate) {
        this.counter = counter;
        this.lastUpdate = lastUpdate;
    }

    public Integer getCounter() {
        return counter;
    }

    public void setCounter(Integer counter) {
        this.counter = counter;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    /**
     * Builds a new SimpleDateFormat on each call because that class keeps mutable state and is not
     * safe to share across threads. Output is year-month-day with zero-padded month and day, in
     * the JVM default time zone.
     */
    public String getLastUpdateFormatted() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(lastUpdate);
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
