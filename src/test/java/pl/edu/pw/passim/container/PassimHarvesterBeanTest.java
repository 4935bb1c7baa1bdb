/*
 * Tests PassimHarvesterBean against the shared local services and a fresh SQLite database and OSJ
 * workbook for every test. They cover journal classification lookups, the Scholar queue as it is
 * stored and later drained by the bean's timer, person meta info fetched from the web and then
 * served from the database, and the default cited-by counter. Assertions on table counts depend on
 * each test starting from the empty tables that setUp creates.
 */
package pl.edu.pw.passim.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.edu.pw.passim.TestSupport;
import pl.edu.pw.passim.harvester.dataModel.AcademicSearchPerson;
import pl.edu.pw.passim.harvester.dataModel.AcademicSearchPublication;
import pl.edu.pw.passim.harvester.dataModel.CitedBy;
import pl.edu.pw.passim.harvester.dataModel.OSJClassification;

public class PassimHarvesterBeanTest {

    private static final String[] FILTERS = {"pw.edu.pl"};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String db;
    private File workbook;

    @BeforeClass
    public static void startServices() throws Exception {
        TestSupport.startServices();
    }

    @Before
    public void setUp() throws Exception {
        // A new database per test keeps rows left by one test from changing the counts asserted in
        // another.
        db = TestSupport.newDatabase(folder.getRoot());
        workbook = TestSupport.newOsjWorkbook(folder.getRoot());
    }

    private PassimHarvesterBean newBean() throws Exception {
        return new PassimHarvesterBean(db, workbook.getPath(), FILTERS, 60, 10);
    }

    static List<AcademicSearchPublication> titles(String title) {
        // Builds the one-title publication list that the meta-info lookups take; the list is
        // immutable.
        AcademicSearchPublication pub = new AcademicSearchPublication();
        pub.setTitle(title);
        return Collections.singletonList(pub);
    }

    @Test
    public void classifiesJournalsByTitleAndIssn() throws Exception {
        PassimHarvesterBean bean = newBean();

        // The test expects title lookup to ignore surrounding spaces and letter case, and to fill
        // in the Polish names from the names sheet.
        OSJClassification byTitle = bean.getClassificationForJournalTitle(" information SCIENCES ");
        assertEquals("Artificial Intelligence", byTitle.getEnLevel2());
        assertEquals("Nauki przyrodnicze", byTitle.getPlLevel0());
        assertEquals("Informatyka", byTitle.getPlLevel1());
        // A trailing space on the ISSN is expected to be ignored as well.
        OSJClassification byIssn = bean.getClassificationForJournalIssn("2080-6566 ");
        assertEquals("Humanities", byIssn.getEnLevel0());
        assertEquals("J\u0119zykoznawstwo", byIssn.getPlLevel2());
        assertNull(bean.getClassificationForJournalTitle("Nature"));
    }

    /** Slow: the queue's Scholar request waits 2 to 4 minutes, as the bean's extractor does. */
    @Test(timeout = 330000)
    public void queuedAuthorIsHarvestedByTheTimerAfterARestart() throws Exception {
        PassimHarvesterBean bean = newBean();
        Thread.sleep(500); // the first timer run, on an empty queue, is over
        // Names that differ only in leading or trailing spaces count as one entry, so three adds
        // give two rows.
        bean.addAuthorToUpdateScholarQueue("\u0141ukasz Wr\u00f3bel ");
        bean.addAuthorToUpdateScholarQueue(" \u0141ukasz Wr\u00f3bel");
        bean.addAuthorToUpdateScholarQueue("Jan Nieznany");
        assertEquals(2, TestSupport.count(db, "select count(*) from passim_queue"));

        // A new bean reloads the queue, and its timer's first run asks Scholar for one name, the
        // first in the set's order (Łukasz Wróbel); a name queued during that run waits.
        PassimHarvesterBean restarted = new PassimHarvesterBean(db, workbook.getPath(), FILTERS, 60, 1);
        Thread.sleep(500);
        restarted.addAuthorToUpdateScholarQueue("Anna Nowak");
        // The loop polls until the timer's run removes a row. The test's 330 s timeout bounds it,
        // since a run can take up to 4 minutes.
        while (TestSupport.count(db, "select count(*) from passim_queue") > 2) {
            Thread.sleep(1000);
        }

        // The three rows are the publications the local services return for the harvested author.
        assertEquals(3, TestSupport.count(db, "select count(*) from publications"));
        CitedBy citedBy = restarted.getCitedByCounter("\u0141\u0105czenie rekord\u00f3w bibliograficznych", "\u0141ukasz Wr\u00f3bel", 2011);
        assertEquals(Integer.valueOf(7), citedBy.getCounter());
        // The stored counter is expected to carry today's date in yyyy-MM-dd form.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), citedBy.getLastUpdateFormatted());
    }

    /** Slow: the Academic Search lookup waits 10 to 40 seconds. */
    @Test
    public void personMetaInfoComesFromTheWebOnceThenFromTheDatabase() throws Exception {
        PassimHarvesterBean bean = newBean();
        // The trailing exclamation mark checks that the title still matches the service's record
        // despite the punctuation.
        List<AcademicSearchPublication> pubs = titles("Mining patterns in bibliographic data!");

        AcademicSearchPerson fromWeb = bean.getPersonMetaInfoWithCache("Jan Kowalski", "Warsaw University of Technology", pubs);
        assertEquals(Long.valueOf(7), fromWeb.getNoPub());
        assertEquals(Long.valueOf(4), fromWeb.gethIndex());
        assertEquals(Long.valueOf(2), fromWeb.getNoCitedBy());
        assertEquals("http://ii.pw.edu.pl/~kowalski", fromWeb.getHomePage());
        // The first lookup stored exactly one row.
        assertEquals(1, TestSupport.count(db, "select count(*) from meta_infos"));

        AcademicSearchPerson cached = bean.getPersonMetaInfoWithCache("Jan Kowalski", "Warsaw University of Technology", pubs);
        // This null h-index, as against 4 from the web, is what shows the second result came from
        // the database.
        assertNull(cached.gethIndex()); // the database keeps no h-index
        assertEquals(fromWeb.getKeywords(), cached.getKeywords());
        assertEquals(Long.valueOf(7), cached.getNoPub());

        fromWeb.setNoPub(8L);
        // The update is expected to overwrite the stored row, not add one: the count stays 1 and
        // the number of publications reads back as 8.
        bean.updateMetaInfoUsingWeb(fromWeb, pubs);
        assertEquals(Long.valueOf(8), bean.getPersonMetaInfoWithCache("Jan Kowalski", "Warsaw University of Technology", pubs).getNoPub());
        assertEquals(1, TestSupport.count(db, "select count(*) from meta_infos"));
    }

    @Test
    public void getCitedByCounterOfAnUnknownPublicationIsZeroWithoutDate() throws Exception {
        CitedBy citedBy = newBean().getCitedByCounter("Unknown", "Jan Kowalski", 2000);
        assertNotNull(citedBy);
        // An unknown publication still yields a CitedBy object, with counter 0 and a null date.
        assertEquals(Integer.valueOf(0), citedBy.getCounter());
        assertNull(citedBy.getLastUpdate());
    }
}
