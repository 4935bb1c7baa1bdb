/*
 * Answers citation-count, author meta-info and journal-classification lookups from a SQLite store
 * and a classification spreadsheet, and harvests Google Scholar publications for queued author
 * names in the background. The constructor opens two data-access objects on the same database
 * file, loads the spreadsheet into in-memory maps, reloads the pending-author queue from the
 * database, then starts a timer. Requests add names to a synchronized set and to the database
 * queue table together. The timer task fetches up to queueSize names per run, saves their
 * publications through the second access object, and removes them from both places.
 */
package pl.edu.pw.passim.container;

import com.google.common.base.Objects;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import pl.edu.pw.passim.commons.CommonUtils;
import pl.edu.pw.passim.harvester.dataModel.AcademicSearchPerson;
import pl.edu.pw.passim.harvester.dataModel.AcademicSearchPublication;
import pl.edu.pw.passim.harvester.dataModel.CitedBy;
import pl.edu.pw.passim.harvester.dataModel.GoogleScholarPublication;
import pl.edu.pw.passim.harvester.dataModel.OSJClassification;
import pl.edu.pw.passim.harvester.extractor.academicSearch.AcademicSearchExtractor;
import pl.edu.pw.passim.harvester.extractor.scholar.GoogleScholarExtractor;
import pl.edu.pw.passim.harvester.persistence.DbSQLiteDataAccessLayer;

public class PassimHarvesterBean {

    /**
     * Path of the .xls workbook, read once by initOSJCaches during construction.
     */
    private String xlsOSJPath;

    /**
     * In-memory copy of the database queue table, holding trimmed names; synchronized because
     * request threads add to it while the timer thread copies and removes from it.
     */
    private final Set<String> queueOfAuthors = Collections.synchronizedSet(new HashSet<>());
    /**
     * Set by initTimerProcessingAuthorsQueue; its single thread runs every processAuthorsQueue
     * call.
     */
    private Timer timer;

    /**
     * Used by the request-facing methods and the startup queue load, each opening and closing it
     * around its work.
     */
    private DbSQLiteDataAccessLayer dbAccessLayer;
    /**
     * Used only by the timer run, so background saves do not share open/close state with request
     * calls.
     */
    private DbSQLiteDataAccessLayer dbAccessLayerQueued;

    private GoogleScholarExtractor googleScholarExtractor;
    private AcademicSearchExtractor academicSearchExtractor;

    /**
     * Keyed by lowercased, trimmed journal title; filled once in the constructor and only read
     * afterwards.
     */
    private final Map<String, OSJClassification> osjTaxonomyCacheByTitle = new HashMap<>();
    /**
     * Keyed by trimmed ISSN with case kept, sharing the same classification objects as the title
     * map.
     */
    private final Map<String, OSJClassification> osjTaxonomyCacheByIssn = new HashMap<>();
    /**
     * Maps a lowercased, trimmed English category name to its Polish name; it must be filled
     * before the classification rows are read.
     */
    private final Map<String, String> osjTranslations = new HashMap<>();

    /**
     * The order matters: the spreadsheet path is set before initOSJCaches reads it, and the queue
     * is loaded before the timer starts, because the first run fires with no delay. Any exception
     * aborts construction before the timer exists.
     */
    public PassimHarvesterBean(String dbfilePath, String xlsOSJPath,
            String[] filters, int timerLoopInMin, int queueSize) throws Exception {
        // Builds the JDBC URL by prefixing the file path, e.g. "data.db" becomes
        // "jdbc:sqlite:data.db".
        this.dbAccessLayer = new DbSQLiteDataAccessLayer(String.format("%s%s", "jdbc:sqlite:", dbfilePath));
        this.dbAccessLayerQueued = new DbSQLiteDataAccessLayer(String.format("%s%s", "jdbc:sqlite:", dbfilePath));
        this.xlsOSJPath = xlsOSJPath;

        this.googleScholarExtractor = new GoogleScholarExtractor();
        this.academicSearchExtractor = new AcademicSearchExtractor();

        initOSJCaches();
        initQueueAuthors();

        initTimerProcessingAuthorsQueue(filters, timerLoopInMin, queueSize);
    }

    /**
     * Any exception while opening, querying or closing yields null, the same result as when the
     * lookup itself returns null.
     */
    public CitedBy getCitedByCounter(String title, String authors, Integer year) {
        CitedBy citedBy = null;
        try {
            dbAccessLayer.open();
            citedBy = dbAccessLayer.getCitedBy(title, authors, year);
            dbAccessLayer.close();
        } catch (Exception ex) {
            citedBy = null;
        }
        return citedBy;
    }

    /**
     * A null author fails on trim. The name is trimmed the same way for the set, the table and the
     * rollback, so " X" and "X" count as one entry.
     */
    public void addAuthorToUpdateScholarQueue(String author) {
        // TODO: how to sync cache and db ?
        if (queueOfAuthors.add(author.trim())) {  // dont add if already waiting
            try {
                dbAccessLayer.open();
                dbAccessLayer.addFullNameToQueue(author.trim());
                dbAccessLayer.close();
            } catch (SQLException ex) {
                // Undoes the in-memory add so the set does not list a name the table never
                // received, then wraps the SQLException in an unchecked exception.
                queueOfAuthors.remove(author.trim());
                throw new RuntimeException("Nie udany zapis do kolejki oczekuj\u0105cych autor\u00f3w w bazie danych", ex);
            }
        }
    }

    /**
     * Looks in the database first using diacritic-free name and affiliation plus normalized title
     * keys. Only on a miss does it query the web and save the result under the same keys. Any
     * exception returns null.
     */
    public AcademicSearchPerson getPersonMetaInfoWithCache(String fullName, String affiliation, List<AcademicSearchPublication> pubs) {
        String fullNameNormalized = CommonUtils.removeDiacriticalMarksExtended(fullName);
        String affiliationNormalized = CommonUtils.removeDiacriticalMarksExtended(affiliation);

        AcademicSearchPerson person;

        try {
            // TODO: add sync somehow
            dbAccessLayer.open();

            List<String> pubsQTitles = new ArrayList<>();

            if (pubs != null) {
                for (AcademicSearchPublication pub : pubs) {
                    // The key drops every non-word character and lowercases, e.g. "Data Mining: A
                    // Survey" becomes "dataminingasurvey"; a publication with a null title throws
                    // and ends the call.
                    pubsQTitles.add(CommonUtils.removeDiacriticalMarksExtended(pub.getTitle()).replaceAll("\\W", "").toLowerCase().trim());
                }
            }

            person = dbAccessLayer.getPotentialAcademicSearchPerson(fullNameNormalized, affiliationNormalized, pubsQTitles);

            if (person == null) {
                person = getPersonMetaInfoFromWeb(fullNameNormalized, affiliationNormalized, pubs);
                dbAccessLayer.saveMetaInfo(person, pubsQTitles);
            }

            dbAccessLayer.close();
        } catch (Exception ex) {
            person = null;
        }

        return person;
    }

    /**
     * The affiliation becomes a one-element list, holding null when the affiliation is null, so
     * firstNonNull always passes that list on. If retrieval throws, or returns null so that
     * setUpdateDate throws, the exception is swallowed and null is returned.
     */
    public AcademicSearchPerson getPersonMetaInfoFromWeb(String fullName, String affiliation, List<AcademicSearchPublication> pubs) {
        AcademicSearchPerson person = null;
        List<String> institutions = Arrays.asList(affiliation);
        try {
            person = academicSearchExtractor.retrieveMostLikelyPerson(
                    fullName,
                    Objects.firstNonNull(pubs, new ArrayList<AcademicSearchPublication>()),
                    Objects.firstNonNull(institutions, new ArrayList<String>()));

            // The update date is stamped as the current local date in year-month-day form.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

            person.setUpdateDate(df.format(new Date()));
        } catch (Exception ex) {
        }

        return person;
    }

    /**
     * Builds the same title keys as getPersonMetaInfoWithCache and saves only a non-null person.
     * Unlike the lookup methods, it rethrows any failure as an unchecked exception.
     */
    public void updateMetaInfoUsingWeb(AcademicSearchPerson person, List<AcademicSearchPublication> pubs) {
        try {
            dbAccessLayer.open();

            List<String> pubsQTitles = new ArrayList<>();

            if (pubs != null) {
                for (AcademicSearchPublication pub : pubs) {
                    pubsQTitles.add(CommonUtils.removeDiacriticalMarksExtended(pub.getTitle()).replaceAll("\\W", "").toLowerCase().trim());
                }
            }

            if (person != null) {
                dbAccessLayer.saveMetaInfo(person, pubsQTitles);
            }

            dbAccessLayer.close();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public OSJClassification getClassificationForJournalTitle(String title) {
        // Normalizes the title the same way the keys were built; returns null for an unknown
        // title, and a null title throws.
        return osjTaxonomyCacheByTitle.get(title.toLowerCase().trim());
    }

    public OSJClassification getClassificationForJournalIssn(String issn) {
        // Matches the ISSN exactly after trimming, so case differences miss.
        return osjTaxonomyCacheByIssn.get(issn.trim());
    }

    /**
     * Sheet indexes are zero-based, and row 0 of each sheet is skipped as a header. Rows whose
     * first cell is missing are ignored. A row with a missing later cell, or a non-text cell where
     * text is read, throws and fails the constructor.
     */
    private void initOSJCaches() throws Exception {
        InputStream inputStream = new FileInputStream(this.xlsOSJPath);
        HSSFWorkbook workbook = new HSSFWorkbook(inputStream);

        Sheet translationSheet = workbook.getSheetAt(3); // 4th sheet
        Sheet journalClassifSheet = workbook.getSheetAt(2); // 3rd sheet

        // Translations are read first because each classification row below looks up its three
        // level names in them. Column pairs 0-1, 2-3 and 4-5 give English and Polish for levels 0,
        // 1 and 2, and a repeated English name keeps the last Polish value.
        for (Row row : translationSheet) {
            if (row.getRowNum() > 0) {
                if (row.getCell(0) != null) {
                    String enLevel0 = row.getCell(0).getStringCellValue().toLowerCase().trim();
                    String plLevel0 = row.getCell(1).getStringCellValue();
                    osjTranslations.put(enLevel0, plLevel0);

                    String enLevel1 = row.getCell(2).getStringCellValue().toLowerCase().trim();
                    String plLevel1 = row.getCell(3).getStringCellValue();
                    osjTranslations.put(enLevel1, plLevel1);

                    String enLevel2 = row.getCell(4).getStringCellValue().toLowerCase().trim();
                    String plLevel2 = row.getCell(5).getStringCellValue();
                    osjTranslations.put(enLevel2, plLevel2);
                }
            }
        }

        // Columns 0 to 2 hold the English levels, 4 the title and 5 the ISSN; column 3 is not
        // read.
        for (Row row : journalClassifSheet) {
            if (row.getRowNum() > 0) {
                if (row.getCell(0) != null) {
                    String enLevel0 = row.getCell(0).getStringCellValue();
                    String plLevel0 = findOSJTranslation(enLevel0);

                    String enLevel1 = row.getCell(1).getStringCellValue();
                    String plLevel1 = findOSJTranslation(enLevel1);

                    String enLevel2 = row.getCell(2).getStringCellValue();
                    String plLevel2 = findOSJTranslation(enLevel2);

                    String title = row.getCell(4).getStringCellValue();

                    String issn = row.getCell(5).getStringCellValue();

                    // Levels without a translation get null Polish names through
                    // findOSJTranslation.
                    OSJClassification classification = new OSJClassification(enLevel0, enLevel1, enLevel2, plLevel0, plLevel1, plLevel2);

                    // When a title or ISSN appears in several rows, the last row overwrites the
                    // earlier ones.
                    osjTaxonomyCacheByTitle.put(title.toLowerCase().trim(), classification);
                    osjTaxonomyCacheByIssn.put(issn.trim(), classification);
                }

            }
        }
    }

    /**
     * Returns null for a blank name or one missing from the translation map. The name is
     * normalized like the keys, so "  Physics " matches "physics".
     */
    private String findOSJTranslation(String enName) {
        if (StringUtils.isBlank(enName)) {
            return null;
        }

        String enNormalizedName = enName.toLowerCase().trim();

        return osjTranslations.get(enNormalizedName);
    }

    /**
     * Reloads names saved by earlier addAuthorToUpdateScholarQueue calls, so queued work outlasts
     * a restart.
     */
    private void initQueueAuthors() throws Exception {
        dbAccessLayer.open();

        List<String> pendingNames = dbAccessLayer.getAllPendingFullNames();

        queueOfAuthors.addAll(pendingNames);

        dbAccessLayer.close();
    }

    /**
     * minDelay is in minutes. Exceptions are caught inside run because an exception escaping a
     * TimerTask cancels the whole Timer and stops all later runs.
     */
    private void initTimerProcessingAuthorsQueue(final String[] filters, int minDelay, final int queueSize) {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                try {
                    processAuthorsQueue(filters, queueSize);
                } catch (Exception ex) {
                }
            }
        };

        timer = new Timer();
        // The first run starts at once. A period of 5 minutes becomes 5*60*1000 = 300000 ms, and
        // zero or negative minutes make scheduleAtFixedRate throw from the constructor.
        timer.scheduleAtFixedRate(task, 0, minDelay * 60 * 1000);
    }

    // only the first 'offset' queued authors are fetched per run
    private synchronized void processAuthorsQueue(String[] filters, int offset) throws Exception {
        // Publications from every author in this run are gathered so they are saved in one persist
        // call.
        List<GoogleScholarPublication> allPubs = new ArrayList<>();

        List<String> askedAuthors = new ArrayList<>();

        int counter = 0;

        // A copy, taken under the set's lock, is iterated, so names queued by requests meanwhile
        // wait for the next run.
        for (String author : new ArrayList<>(queueOfAuthors)) {
            // With an offset of 3 and 5 names, the counter values 0, 1 and 2 pass, so three names
            // are fetched and the rest wait. The order follows HashSet iteration, not the order
            // names were added.
            if (counter++ < offset) {
                List<GoogleScholarPublication> pubs = googleScholarExtractor.getAllPublicationsForAuthor(author, filters);

                // A name counts as asked even when no publications come back, so it still leaves
                // the queue.
                askedAuthors.add(author);

                if (pubs != null && pubs.size() > 0) {
                    allPubs.addAll(pubs);
                }
            }
        }

        // The connection is opened only after all web fetches. If a fetch throws, nothing is
        // saved, the queue is untouched, and the same names are retried on the next run.
        dbAccessLayerQueued.open();

        try {
            if (allPubs.size() > 0) {
                dbAccessLayerQueued.persistPublications(allPubs);
            }

            // Names are removed only after the persist succeeds; if it throws, they stay queued in
            // memory and in the table.
            for (String askedAuthor : askedAuthors) {
                queueOfAuthors.remove(askedAuthor);
                dbAccessLayerQueued.deleteFullNameToQueue(askedAuthor);
            }
        } finally {
            dbAccessLayerQueued.close();
        }
    }

}
