/*
 * Checks the SQLite data access layer against a new database file for every test: the
 * before-method creates the file under the temporary folder and opens the layer on it, and the
 * after-method closes it, so each test body works on an open layer and empty tables. Results are
 * read back both through the layer's own lookups and through raw SQL counts from TestSupport,
 * which show how each save spreads over the persons, publications, link and citation tables.
 */
package pl.edu.pw.passim.harvester.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.edu.pw.passim.TestSupport;
import pl.edu.pw.passim.harvester.dataModel.AcademicSearchPerson;
import pl.edu.pw.passim.harvester.dataModel.CitedBy;
import pl.edu.pw.passim.harvester.dataModel.GoogleScholarPublication;

public class DbSQLiteDataAccessLayerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String db;
    private DbSQLiteDataAccessLayer dal;

    @Before
    public void openDatabase() throws Exception {
        // TemporaryFolder deletes its root after each test, so no rows carry over from one test to
        // the next.
        db = TestSupport.newDatabase(folder.getRoot());
        dal = new DbSQLiteDataAccessLayer("jdbc:sqlite:" + db);
        dal.open();
    }

    @After
    public void closeDatabase() throws Exception {
        dal.close();
    }

    /**
     * Sets only the five fields these tests check; a null href is passed through as given, which
     * one test needs.
     */
    static GoogleScholarPublication pub(String href, String title, String authors, Long year, Long citations) {
        GoogleScholarPublication pub = new GoogleScholarPublication();
        pub.setHref(href);
        pub.setTitle(title);
        pub.setMainAuthors(authors);
        pub.setPubYear(year);
        pub.setCitationsCounter(citations);
        return pub;
    }

    @Test
    public void storesACrawledPersonWithPublicationsAndCitations() throws Exception {
        GoogleScholarPublication cited = pub("http://x/w2", "\u0141\u0105czenie rekord\u00f3w bibliograficznych", "\u0141 Wr\u00f3bel, J Kowalski", 2011L, 7L);
        cited.addCitations(Collections.singletonList(pub("http://x/c1", "Citing work", "A Nowak", 2013L, 0L)));
        dal.savePublicationsForPerson("Jan Kowalski", "pw.edu.pl", Arrays.asList(cited, pub("http://x/k1", "Mining", "J Kowalski", 2008L, 17L)));

        // The lookup is expected to ignore surrounding spaces and letter case.
        assertTrue(dal.personExists("  jan KOWALSKI "));
        assertFalse(dal.personExists("Anna Nowak"));
        // Three rows are expected: the two saved publications plus the citing record attached to
        // the first. Only the two saved ones are linked to the person, so the join counts 2.
        assertEquals(3, TestSupport.count(db, "select count(*) from publications"));
        assertEquals(2, TestSupport.count(db, "select count(*) from persons_publications p_p join persons p on p.person_id = p_p.person_id"));
        // The citing record sits on the cited_by side of exactly one citation row.
        assertEquals(1, TestSupport.count(db, "select count(*) from pubs_citedby_pubs c join publications p on p.pub_id = c.cited_by_id where p.title = 'Citing work'"));

        // Key tags: title and surname without diacritics, so the lookup may name any author.
        CitedBy citedBy = dal.getCitedBy("\u0141\u0105czenie rekord\u00f3w bibliograficznych", "Anna Nowak, \u0141ukasz Wr\u00f3bel", 2011);
        // 7 is the cited record's stored counter, found although the lookup's author list puts a
        // different author first.
        assertEquals(Integer.valueOf(7), citedBy.getCounter());
        // When no author in the list shares a surname with the record, the result is a CitedBy
        // with counter 0 rather than null.
        assertEquals(Integer.valueOf(0), dal.getCitedBy("\u0141\u0105czenie rekord\u00f3w bibliograficznych", "Anna Nowak", 2011).getCounter());
    }

    @Test
    public void skipsPublicationsWithoutHrefAndStoresAnHrefOnce() throws Exception {
        // The record without href is dropped, and the shared href is stored once but linked to
        // both persons: one publication, two link rows.
        dal.savePublicationsForPerson("Jan Kowalski", "", Arrays.asList(pub(null, "No link", "J Kowalski", 2010L, 1L), pub("http://x/a1", "Shared", "J Kowalski", 2015L, 6L)));
        dal.savePublicationsForPerson("Anna Nowak", "", Collections.singletonList(pub("http://x/a1", "Shared", "A Nowak", 2015L, 6L)));

        assertEquals(1, TestSupport.count(db, "select count(*) from publications"));
        assertEquals(2, TestSupport.count(db, "select count(*) from persons_publications"));
    }

    @Test
    public void givesPersonProfilesAndRunsOverAllPublications() throws Exception {
        dal.savePublicationsForPerson("Jan Kowalski", "", Arrays.asList(pub("http://x/k1", "Mining", "J Kowalski", 2008L, 1L), pub("http://x/k2", "Harvesting", "J Kowalski", 2010L, 2L)));
        dal.savePublicationsForPerson("Anna Nowak", "", Collections.singletonList(pub("http://x/n1", "Rules", "A Nowak", 2005L, 0L)));

        Map<String, List<String>> profiles = dal.getPersonProfiles();

        assertEquals(2, profiles.size());
        // Titles come back in the order they were saved for each full name.
        assertEquals(Arrays.asList("Mining", "Harvesting"), profiles.get("Jan Kowalski"));
        assertEquals(Collections.singletonList("Rules"), profiles.get("Anna Nowak"));
        // No assertion follows; this call only has to finish without an exception on a filled
        // table.
        dal.employKeyTagInPublicationsTable();
    }

    @Test
    public void persistPublicationsUpdatesStoredCountersAndInsertsTheRest() throws Exception {
        dal.savePublicationsForPerson("Jan Kowalski", "", Collections.singletonList(pub("http://x/k1", "Mining patterns", "J Kowalski", 2008L, 1L)));

        // Neither href is stored yet, but the first record has the stored record's title, authors
        // and year. It is expected to update that row, keeping the old href and setting the
        // counter to 17, while the second is inserted, giving two rows.
        dal.persistPublications(Arrays.asList(pub("http://y/k1", "Mining patterns", "J Kowalski", 2008L, 17L), pub("http://y/k2", "Harvesting", "J Kowalski", 2010L, 9L)));

        assertEquals(2, TestSupport.count(db, "select count(*) from publications"));
        assertEquals(17, TestSupport.count(db, "select citations_counter from publications where href = 'http://x/k1'"));
        assertEquals(9, TestSupport.count(db, "select citations_counter from publications where href = 'http://y/k2'"));
    }

    @Test
    public void metaInfoCacheMatchesByNameAffiliationAndTitleKey() throws Exception {
        AcademicSearchPerson person = new AcademicSearchPerson();
        person.setFullName("Jan Kowalski");
        person.setInstitutionName("Warsaw University of Technology");
        person.setNoPub(7L);
        person.setNoCitedBy(2L);
        person.setKeywords("Data Mining, Scientometrics");
        // The person's metadata is cached together with the title keys of their publications.
        dal.saveMetaInfo(person, Arrays.asList("miningpatterns", "harvesting"));

        // A match needs the same name and institution and at least one shared title key; here the
        // shared key is harvesting.
        AcademicSearchPerson cached = dal.getPotentialAcademicSearchPerson("Jan Kowalski", "Warsaw University of Technology", Arrays.asList("other", "harvesting"));
        assertEquals(Long.valueOf(7), cached.getNoPub());
        // The stored keywords string comes back split at commas into a list, which addKeyword
        // extends.
        cached.addKeyword("Text Mining");
        assertEquals(Arrays.asList("Data Mining", "Scientometrics", "Text Mining"), cached.getKeywords());
        // Having no shared title key, or naming another institution, gives null.
        assertNull(dal.getPotentialAcademicSearchPerson("Jan Kowalski", "Warsaw University of Technology", Collections.singletonList("other")));
        assertNull(dal.getPotentialAcademicSearchPerson("Jan Kowalski", "University of Lodz", Collections.singletonList("harvesting")));
    }
}
