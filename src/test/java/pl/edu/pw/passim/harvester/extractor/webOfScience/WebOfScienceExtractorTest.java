/*
 * Tests WebOfScienceExtractor against the local services. It checks the records listed for an
 * author, paging past ten records, an empty search, and the times-cited count looked up by title
 * and year.
 */
package pl.edu.pw.passim.harvester.extractor.webOfScience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import pl.edu.pw.passim.TestSupport;
import pl.edu.pw.passim.harvester.dataModel.GoogleScholarPublication;

public class WebOfScienceExtractorTest {

    private final WebOfScienceExtractor extractor = new WebOfScienceExtractor();

    @BeforeClass
    public static void startServices() throws Exception {
        TestSupport.startServices();
    }

    @Test
    public void givesAllRecordsOfAnAuthorOnOnePage() {
        // A null topic asks for all of the author's records.
        List<GoogleScholarPublication> pubs = extractor.getAllPublicationsForAuthor("\u0141ukasz", "Wr\u00f3bel", null);

        assertEquals(3, pubs.size());
        GoogleScholarPublication latest = pubs.get(0);
        // Records are expected newest first, with the title in lower case and the author as
        // "surname initial" without diacritics.
        assertEquals("wyszukiwanie semantyczne w repozytoriach", latest.getTitle());
        assertEquals("wrobel l", latest.getMainAuthors());
        assertEquals(Long.valueOf(2014), latest.getPubYear());
    }

    @Test
    public void pagesThroughMoreThanTenRecords() {
        // 21 records: pages from documents 1, 11 and 21.
        assertEquals(21, extractor.getAllPublicationsForAuthor("Anna", "Nowak", null).size());
        // A topic text narrows the same author's 21 records to one.
        assertEquals(1, extractor.getAllPublicationsForAuthor("Anna", "Nowak", "text clustering").size());
    }

    @Test
    public void aSearchWithNoArticlesGivesAnEmptyList() {
        // A search with no articles gives an empty list, not null.
        assertEquals(0, extractor.getAllPublicationsForAuthor("Jan", "Nieznany", null).size());
    }

    @Test
    public void givesTimesCitedOfATitleAndYear() {
        assertEquals("7", extractor.getCitationsCounterForPublication("\u0141\u0105czenie rekord\u00f3w bibliograficznych", 2011, "\u0141ukasz Wr\u00f3bel"));
        // The year must match as well as the title: the same title with 2012 gives null.
        assertNull(extractor.getCitationsCounterForPublication("\u0141\u0105czenie rekord\u00f3w bibliograficznych", 2012, "\u0141ukasz Wr\u00f3bel"));
        assertNull(extractor.getCitationsCounterForPublication("Unknown title", 2011, "\u0141ukasz Wr\u00f3bel"));
    }
}
