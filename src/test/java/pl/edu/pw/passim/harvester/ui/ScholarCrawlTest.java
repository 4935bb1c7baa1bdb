/*
 * Runs the Scholar crawl end to end against local HTTP services that are started once for the
 * class. Before each test a fresh setup is built: a names file of three tab-separated persons, a
 * new SQLite database, and a Swing table and text area wrapped in an InfoView, all joined in one
 * controller. The crawl tests drive that controller through ExtractionTask or TaskRunner and then
 * read the database by SQL and the window by its table cells and log text. The other tests call
 * GoogleScholarExtractor directly, reach private methods by reflection, and in one case use a
 * server of their own that fails on purpose.
 */
package pl.edu.pw.passim.harvester.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import com.sun.net.httpserver.HttpServer;

import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.edu.pw.passim.TestSupport;
import pl.edu.pw.passim.harvester.controller.ExtractionController;
import pl.edu.pw.passim.harvester.dataModel.GoogleScholarPublication;
import pl.edu.pw.passim.harvester.extractor.scholar.GoogleScholarExtractor;
import pl.edu.pw.passim.harvester.persistence.DbSQLiteDataAccessLayer;
import pl.edu.pw.passim.harvester.taskRunner.ExtractionTask;
import pl.edu.pw.passim.harvester.taskRunner.TaskRunner;

/**
 * The Scholar Crawling tab's job: names file, controller, extractor, stand-in, database, and the
 * statistics table and log area of the window.
 */
public class ScholarCrawlTest {

    /**
     * Affiliation filters, comma-separated and ending in a space, given to the controller and also
     * stored with the person saved beforehand.
     */
    private static final String FILTERS = "pw.edu.pl, Warsaw University of Technology ";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String db;
    private JTable table;
    private JTextArea log;
    private ExtractionController controller;

    @BeforeClass
    public static void startServices() throws Exception {
        // The citations-link check builds its expected value from the scholar.url system property,
        // which must point at the services started here.
        TestSupport.startServices();
    }

    @Before
    public void setUp() throws Exception {
        db = TestSupport.newDatabase(folder.getRoot());
        File names = folder.newFile("names.txt");
        // Each line holds a first name and a surname separated by a tab, one person per line,
        // written in UTF-8 because of the Polish letters.
        Files.write(names.toPath(), Arrays.asList("Anna\tNowak", "Jan\tKowalski", "\u0141ukasz\tWr\u00f3bel"), StandardCharsets.UTF_8);
        Vector<TableRowData> rows = new Vector<>();
        // Row 0 is the Scholar process; the crawl tests read its status from column 1 and its two
        // counters from columns 2 and 3.
        for (String process : new String[] {"Scholar", "Academic", "CitedBy", "Zotero"}) {
            rows.add(new TableRowData(process, "Stop", 0, 0));
        }
        table = new JTable(new InfoTableModel(rows));
        log = new JTextArea();
        controller = new ExtractionController(new GoogleScholarExtractor(false),
                new DbSQLiteDataAccessLayer("jdbc:sqlite:" + db), names.getAbsolutePath(), FILTERS);
        controller.setInfoView(new InfoView(table, log));
    }

    /**
     * Saves one of the three names beforehand so the crawl can be seen to skip it. The layer is
     * opened and closed here, so it is closed again when the controller starts.
     */
    private void storeAnnaNowak() throws Exception {
        DbSQLiteDataAccessLayer dal = controller.getDataAccessLayer();
        dal.open();
        GoogleScholarPublication pub = new GoogleScholarPublication();
        pub.setHref("http://springer.com/papers/n01.pdf");
        pub.setTitle("Association rules mining with constraints");
        dal.savePublicationsForPerson("Anna Nowak", FILTERS, Collections.singletonList(pub));
        dal.close();
    }

    @Test
    public void crawlsTheNamesFileIntoTheDatabaseAndTheWindow() throws Exception {
        storeAnnaNowak();

        // run is called on the test thread, so the whole pass has ended before the checks.
        new ExtractionTask(controller).run();

        // Three persons are expected: the one saved beforehand and the two crawled ones, while the
        // log names only the crawled two.
        assertEquals(3, TestSupport.count(db, "select count(*) from persons"));
        // Jan Kowalski has 15 records that name the faculty, Łukasz Wróbel 3.
        assertEquals(15, TestSupport.count(db, "select count(*) from persons_publications p_p join persons p on p.person_id = p_p.person_id where p.full_name = 'Jan Kowalski'"));
        assertEquals(3, TestSupport.count(db, "select count(*) from persons_publications p_p join persons p on p.person_id = p_p.person_id where p.full_name = '\u0141ukasz Wr\u00f3bel'"));
        assertTrue(log.getText().startsWith("Process is taken for 3 persons\n"));
        assertTrue(log.getText().contains("Jan Kowalski - Number of extracted publications: 15\n"));
        assertFalse(log.getText().contains("Anna Nowak"));
        assertEquals("Stop", table.getValueAt(0, 1));
        // 18 is the crawled persons' 15 plus 3 publications; column 3 is expected to read 2.
        assertEquals(18, table.getValueAt(0, 2));
        assertEquals(2, table.getValueAt(0, 3));
    }

    @Test
    public void stopByTaskNameEndsThePassAfterTheNameInProgress() throws Exception {
        TaskRunner runner = new TaskRunner(controller);
        // The wrapped log stops the runner from inside the crawl as soon as the first person's
        // count is logged, so the pass ends after that name.
        controller.setInfoView(new InfoView(table, log) {
            @Override
            public void setInfoInLogArea(String info) {
                super.setInfoInLogArea(info);
                if (info.contains("Number of extracted publications")) {
                    runner.stop("scholar");
                }
            }
        });

        runner.start("scholar");
        // The test expects start to run the task on a thread named scholar. It finds that thread
        // among all live threads and waits for it for up to 60 seconds.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("scholar")) {
                thread.join(60000);
            }
        }

        // Only the first name is stored, and the status cell still reads Running after a stop of
        // this kind.
        assertEquals(1, TestSupport.count(db, "select count(*) from persons"));
        assertEquals("Running", table.getValueAt(0, 1));
    }

    @Test
    public void queriesByAuthorAndFiltersAndPagesPastTwenty() {
        GoogleScholarExtractor extractor = new GoogleScholarExtractor(false);

        // The filters narrow the author's records to those that name one of them: two hits, the
        // first of them a book.
        List<GoogleScholarPublication> lodz = extractor.getAllPublicationsForAuthor("Jan Kowalski", new String[] {"University of \u0141\u00f3d\u017a", "uni.lodz.pl"});
        assertEquals(2, lodz.size());
        GoogleScholarPublication book = lodz.get(0);
        assertEquals("Polish dialects of the nineteenth century", book.getTitle());
        assertTrue(book.getIsBookVersion());
        assertEquals("J Kowalski", book.getMainAuthors());
        assertEquals(Long.valueOf(2009), book.getPubYear());
        assertEquals(Long.valueOf(5), book.getCitationsCounter());
        // The link is expected with the page's &amp; entities left as they are written in the
        // href.
        assertEquals(System.getProperty("scholar.url") + "/scholar?cites=l1&amp;as_sdt=2005&amp;hl=pl", book.getCitationsLink());

        // 21 records: "Około 21 wyników" and a second page from start=20.
        assertEquals(21, extractor.getAllPublicationsForAuthor("Anna Nowak", null).size());
        // A filter that none of the author's records names gives an empty list, not null.
        assertEquals(0, extractor.getAllPublicationsForAuthor("Anna Nowak", new String[] {"uni.lodz.pl"}).size());
    }

    /**
     * Calls a private extractor method on a new extractor. The parameter types must match exactly,
     * with boolean.class for a primitive.
     */
    private static Object invoke(String method, Class<?>[] types, Object... args) throws Exception {
        Method declared = GoogleScholarExtractor.class.getDeclaredMethod(method, types);
        declared.setAccessible(true);
        return declared.invoke(new GoogleScholarExtractor(false), args);
    }

    @Test
    public void readsAResultCountWithGroupSeparators() throws Exception {
        // A no-break space separates the thousands, so the count must read as 1230.
        assertEquals(1230, invoke("getNoOfPubs", new Class<?>[] {String.class}, "<div id=\"gs_ab_md\">Oko\u0142o 1\u00a0230 wynik\u00f3w (0,05 s)</div>"));
    }

    @Test
    public void aFailedLaterPageFailsTheQuery() throws Exception {
        // This test's own server: a first page that counts 25 results, then a dropped connection.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Only the first request, the one without start=, gets a page. That page claims 25
        // results, so a further page is requested, and that exchange is closed with no response
        // sent.
        server.createContext("/", exchange -> {
            if (!exchange.getRequestURI().getQuery().contains("start=")) {
                byte[] page = "Oko\u0142o 25 wynik\u00f3w <div class=\"gs_r\"><div class=\"gs_ri\"><a href=\"http://x/1\">Paper</a><div class=\"gs_a\">A Author - Venue, 2010 - x.pl</div></div></div>".getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
                exchange.sendResponseHeaders(200, page.length);
                exchange.getResponseBody().write(page);
            }
            exchange.close();
        });
        server.start();
        try {
            // A later page that fails must make the whole result null rather than a partial list.
            assertNull(invoke("getAllPublicationsForHttpCommand", new Class<?>[] {String.class, boolean.class},
                    "http://localhost:" + server.getAddress().getPort() + "/scholar?q=x", true));
        } finally {
            // stop(0) runs in finally, so the port is freed even when the assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void aFailedRequestGivesNullAndStoresNothing() throws Exception {
        // This name is expected to make the request fail, which the extractor reports as null.
        assertNull(new GoogleScholarExtractor(false).getAllPublicationsForAuthor("Jan <Kowalski>", null));

        // The controller turns that failure into -1 and stores no person.
        assertEquals(Integer.valueOf(-1), controller.extractPubsForOnePerson("Jan <Kowalski>", 1, 1));
        assertEquals(0, TestSupport.count(db, "select count(*) from persons"));
    }
}
