/*
 * Runs a batch harvest of Google Scholar publications for scientist names read from a file, stores
 * the results in SQLite, and reports progress to an InfoView. A caller first gets the names from
 * initListOfFullNames, then calls extractPubsForOnePerson for each one with a 1-based index and
 * the total count. Names already in the database are skipped. Collaborators come through the
 * four-argument constructor or the setters. The no-argument constructor sets only the extractor,
 * so the data access, view, path and filters must be set before use.
 */
package pl.edu.pw.passim.harvester.controller;

import com.google.common.base.Joiner;
import com.google.common.base.Throwables;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

import pl.edu.pw.passim.harvester.dataModel.GoogleScholarPublication;
import pl.edu.pw.passim.harvester.extractor.scholar.GoogleScholarExtractor;
import pl.edu.pw.passim.harvester.persistence.DbSQLiteDataAccessLayer;
import pl.edu.pw.passim.harvester.ui.InfoView;

public class ExtractionController {

    private GoogleScholarExtractor scholarPubExtractor;
    private DbSQLiteDataAccessLayer dataAccessLayer;
    private InfoView infoView;
    private String fileWithNamesPath;
    /**
     * Comma-separated filter list; it is split for each extraction call and stored unsplit with
     * the saved publications.
     */
    private String filters;

    /**
     * The name and publication count of the last person processed, used for the log line.
     */
    private String name;
    private Integer no;

    public DbSQLiteDataAccessLayer getDataAccessLayer() {
        return dataAccessLayer;
    }

    public void setDataAccessLayer(DbSQLiteDataAccessLayer dataAccessLayer) {
        this.dataAccessLayer = dataAccessLayer;
    }

    public InfoView getInfoView() {
        return infoView;
    }

    public void setInfoView(InfoView infoView) {
        this.infoView = infoView;
    }

    public String getFileWithNamesPath() {
        return fileWithNamesPath;
    }

    public void setFileWithNamesPath(String fileWithNamesPath) {
        this.fileWithNamesPath = fileWithNamesPath;
    }

    public String getFilters() {
        return filters;
    }

    public void setFilters(String filters) {
        this.filters = filters;
    }

    public GoogleScholarExtractor getScholarPubExtractor() {
        return scholarPubExtractor;
    }

    public void setScholarPubExtractor(GoogleScholarExtractor scholarPubExtractor) {
        this.scholarPubExtractor = scholarPubExtractor;
    }

    public ExtractionController() {
        this.scholarPubExtractor = new GoogleScholarExtractor();
    }

    public ExtractionController(GoogleScholarExtractor extractor, DbSQLiteDataAccessLayer dataAccessLayer, String fileWithNamesPath, String filters) {
        this.scholarPubExtractor = extractor;
        this.dataAccessLayer = dataAccessLayer;
        this.fileWithNamesPath = fileWithNamesPath;
        this.filters = filters;
    }

    /**
     * Reads the file as UTF-8 lines and rethrows any read failure unchecked. Tab-separated parts
     * become one space-separated name, e.g. "Jan\tKowalski" becomes "Jan Kowalski". The view must
     * be set, because the count is logged.
     */
    public List<String> initListOfFullNames() {
        List<String> searchedScientistsFullNames = new ArrayList<String>();

        try (InputStream stream = new FileInputStream(new File(fileWithNamesPath))) {
            searchedScientistsFullNames = IOUtils.readLines(stream, "utf-8");

        } catch (Exception ex) {
            Throwables.propagate(ex);
        }

        List<String> fullNames = new ArrayList<String>();
        for (String name : searchedScientistsFullNames){
            fullNames.add(Joiner.on(" ").join(name.split("\t")));
        }
        infoView.setInfoInLogArea(String.format("Process is taken for %d persons", fullNames.size()));
        return fullNames;
    }

    /**
     * returns number of extracted PUBLICATIONS
     */
    public Integer extractPubsForOnePerson(String fullName, int index, int size) throws SQLException {
        name = fullName;
        dataAccessLayer.open();

        // An existing person closes the connection and returns null, with no statistics update,
        // which callers must tell apart from a count.
        if (dataAccessLayer.personExists(fullName)) {
            System.out.println(String.format("%s%s", fullName, " exists in db"));
            dataAccessLayer.close();
            return null;
        }
        // The first index resets the Scholar statistics to zero before any extraction.
        if (index == 1){
            this.infoView.setStatistics(ProcessName.Scholar, "Running",0,0);
        }

        List<GoogleScholarPublication> results = scholarPubExtractor.getAllPublicationsForAuthor(fullName, filters.split(","));
        // -1 marks a null result from the extractor, distinct from 0 publications found.
        Integer noOfExtractedPubs = results == null ? -1 : results.size();
        no = noOfExtractedPubs;
        System.out.println(String.format("%d/%d) %s%s%d", index, size, fullName, " - Number of extracted publications: ", noOfExtractedPubs));
        this.infoView.setInfoInLogArea(String.format("%s%s%d", this.name, " - Number of extracted publications: ", this.no));
        // The last index reports the process as stopped, and every other index as still running.
        if (index == size) {
            this.infoView.setStatistics(ProcessName.Scholar, "Stop", no, 1);
        }   else {
            this.infoView.setStatistics(ProcessName.Scholar, "Running", no, 1);
        }
        // Called even when results is null. The connection is closed even when the save throws,
        // so a failed commit holds no lock on the database.
        try {
            dataAccessLayer.savePublicationsForPerson(fullName, filters, results);
        } finally {
            dataAccessLayer.close();
        }
     
        return noOfExtractedPubs;
    }

}
