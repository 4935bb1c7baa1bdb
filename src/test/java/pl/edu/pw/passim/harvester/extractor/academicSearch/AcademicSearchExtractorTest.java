/*
 * Tests how retrieveMostLikelyPersonWithHIndexForHtmlContent ranks same-named candidates on a
 * search results page from the local services. Each test passes one institution and one
 * publication title, and checks the matching order and which candidate won. Per the class comment,
 * a match on both affiliation and publication beats an affiliation match, which beats a
 * publication match. Ties go to the larger publication count, and a bare name match gives null.
 */
package pl.edu.pw.passim.harvester.extractor.academicSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import pl.edu.pw.passim.TestSupport;
import pl.edu.pw.passim.harvester.dataModel.AcademicSearchPerson;
import pl.edu.pw.passim.harvester.dataModel.AcademicSearchPublication;

/**
 * The matching order, on the stand-in's candidates named Jan Kowalski: p1 (Warsaw University of
 * Technology, 7 papers), p2 (University of Lodz, 2 papers), p3 (Warsaw University of Technology,
 * 2 papers, one of them shared with p1).
 */
public class AcademicSearchExtractorTest {

    private static String searchPage;

    private final AcademicSearchExtractor extractor = new AcademicSearchExtractor();

    @BeforeClass
    public static void fetchSearchPage() throws Exception {
        TestSupport.startServices();
        searchPage = search("jan%20kowalski");
    }

    private static String search(String name) throws Exception {
        // The name must already be URL-encoded; it goes inside the author:( … ) query, written as
        // %3a%28 … %29.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(System.getProperty("academic.url")
                + "/io.ashx?type=9&showSearchTips=0&s=1&query=author%3a%28" + name + "%29")).build(),
                HttpResponse.BodyHandlers.ofString()).body();
    }

    private AcademicSearchPerson match(String institution, String title) {
        return match(searchPage, "Jan Kowalski", institution, title);
    }

    private AcademicSearchPerson match(String page, String name, String institution, String title) {
        AcademicSearchPublication pub = new AcademicSearchPublication();
        pub.setTitle(title);
        List<AcademicSearchPublication> pubs = new ArrayList<>(Collections.singletonList(pub));
        // The single institution is passed as a one-element list of affiliations.
        return extractor.retrieveMostLikelyPersonWithHIndexForHtmlContent(page, name, pubs, Collections.singletonList(institution));
    }

    @Test
    public void thirdOrderWinsOverCommonAffiliation() {
        // Only p1 is both at this institution and credited with this title, so the third order
        // picks p1, with 7 papers.
        AcademicSearchPerson person = match("Warsaw University of Technology", "Keyword extraction with Wikipedia");
        assertEquals(AcademicSearchPersonMatchingOrder.ThirdOrder, person.getMatchingOrder());
        assertEquals(Long.valueOf(7), person.getNoPub());
    }

    @Test
    public void commonAffiliationWinsOverCommonPublications() {
        // The institution matches only p2 and the title matches only p1; the affiliation match
        // wins, so p2's institution and keywords come back.
        AcademicSearchPerson person = match("University of Lodz", "Keyword extraction with Wikipedia");
        assertEquals(AcademicSearchPersonMatchingOrder.SecondOrderCommonAffiliation, person.getMatchingOrder());
        assertEquals("University of Lodz", person.getInstitutionName());
        assertEquals(Arrays.asList("Linguistics", "Dialectology"), person.getKeywords());
    }

    @Test
    public void theLargerPublicationCountWinsATie() {
        // No candidate is at this institution, and both p1 and p3 have the shared title; the tie
        // goes to p1 for its 7 papers over p3's 2.
        AcademicSearchPerson person = match("Gdansk University of Technology", "Shared structures of scholarly graphs");
        assertEquals(AcademicSearchPersonMatchingOrder.SecondOrderCommonPublications, person.getMatchingOrder());
        assertEquals(Long.valueOf(7), person.getNoPub());
    }

    @Test
    public void aPageWithOneCandidateAndNoMoreAuthorsIsMatched() throws Exception {
        // A second page, with a single candidate, checks that the diacritics in the given name
        // still match and give the third order.
        AcademicSearchPerson person = match(search("lukasz%20wrobel"), "\u0141ukasz Wr\u00f3bel", "Warsaw University of Technology", "Wyszukiwanie semantyczne w repozytoriach");
        assertEquals(AcademicSearchPersonMatchingOrder.ThirdOrder, person.getMatchingOrder());
    }

    @Test
    public void aFullNameMatchAloneGivesNull() {
        // Neither the institution nor the title matches any candidate, so matching the name alone
        // yields no person.
        assertNull(match("Gdansk University of Technology", "Unknown paper"));
    }
}
