/*
 * Tests WikiExtractor and WikiKeywordsExtractor on a sample Wikipedia data file loaded once for
 * the class. They cover keywords against a threshold, sense choice by context, related topics with
 * a limit, descriptors, categories, senses, short descriptions and translation. They also fix the
 * null-versus-empty results for unknown terms.
 */
package pl.edu.pw.passim.harvester.extractor.wikiextractor.extraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.wikipedia.miner.util.WikipediaConfiguration;

/**
 * The jobs of WikiExtractor on the sample articles of the Wikipedia Miner stand-in.
 */
public class WikiExtractorTest {

    private static final String TEXT = "Data mining combines machine learning and statistics with database systems.";

    private static WikiExtractor wiki;

    @BeforeClass
    public static void load() throws Exception {
        wiki = new WikiExtractor(new WikipediaConfiguration(new File("stubs/wikipedia-miner/wikipedia-sample.txt")));
    }

    @Test
    public void keywordsOfATextAreTheTopicsAtOrAboveTheThreshold() throws Exception {
        Map<String, Double> keywords = wiki.getKeywordsFromText(TEXT, 0.8);

        // Of the four topics found, Database falls below 0.8, which leaves three.
        assertEquals(3, keywords.size());
        assertEquals(1.0, keywords.get("Data mining"), 1e-9);
        assertEquals(5.0 / 6, keywords.get("Machine learning"), 1e-9);
        assertEquals(5.0 / 6, keywords.get("Statistics"), 1e-9);
        // retrieveAllTopics returns all four topics in order, with no threshold.
        assertEquals(Arrays.asList("Data mining", "Machine learning", "Statistics", "Database"),
                new WikiKeywordsExtractor(wiki.getWikipedia()).retrieveAllTopics(TEXT));
    }

    @Test
    public void topicsTakeTheSenseThatFitsTheTextAndKeywordsDropTheQualifier() throws Exception {
        WikiKeywordsExtractor keywordsExtractor = new WikiKeywordsExtractor(wiki.getWikipedia());
        String text = "Mercury is a liquid metal, a chemical element.";

        assertEquals(Arrays.asList("Mercury (element)", "Chemical element"), keywordsExtractor.retrieveAllTopics(text));
        // The same word takes a different article depending on the rest of the text.
        assertEquals(Arrays.asList("Mercury (planet)", "Sun"), keywordsExtractor.retrieveAllTopics("Mercury orbits the Sun."));
        // The keyword is expected without its "(element)" qualifier.
        assertTrue(wiki.getKeywordsFromText(text, 0.0).containsKey("Mercury"));
    }

    @Test
    public void relatedTopicsAreTheMostRelatedLinksUpToTheLimit() {
        Map<String, Double> related = wiki.getRelatedTopicsForTerm("data mining", 2);

        // Limit 2 keeps the two highest relatedness values.
        assertEquals(2, related.size());
        assertEquals(4.0 / 6, related.get("Association rule learning"), 1e-9);
        assertEquals(3.0 / 6, related.get("Database"), 1e-9);
        // A limit below 1 or an unknown term gives null, not an empty map.
        assertNull(wiki.getRelatedTopicsForTerm("data mining", 0));
        assertNull(wiki.getRelatedTopicsForTerm("unknown term", 2));
    }

    @Test
    public void descriptorsCategoriesAndSensesOfATerm() {
        assertEquals(Arrays.asList("data mining", "knowledge discovery in databases", "KDD"), wiki.getDescriptorsForTerm("KDD"));
        assertEquals(Arrays.asList("Data mining", "Formal sciences"), wiki.getCategoriesForTerm("Data mining"));
        Map<String, String> senses = wiki.getPossibleSensesForTerm("Mercury");
        assertEquals(2, senses.size());
        assertTrue(senses.get("Mercury (planet)").contains("smallest planet"));
        // Unknown terms give empty senses and descriptors, unlike the null from related topics.
        assertTrue(wiki.getPossibleSensesForTerm("unknown term").isEmpty());
        assertTrue(wiki.getDescriptorsForTerm("unknown term").isEmpty());
    }

    @Test
    public void shortDescriptionIsStrictOnlyWhenAsked() {
        // In strict mode, KDD yields "" while the non-strict call falls back to the Data mining
        // article's text; the strict call with the article's own title still returns it.
        assertEquals("", wiki.getShortDescriptionForTerm("KDD", true));
        assertTrue(wiki.getShortDescriptionForTerm("KDD", false).startsWith("'''Data mining''' is the process"));
        assertTrue(wiki.getShortDescriptionForTerm("Data mining", true).startsWith("'''Data mining'''"));
    }

    @Test
    public void translatesToPolishAndEnglish() {
        // Lookup ignores letter case, and a synonym such as quicksilver resolves to the same
        // article.
        assertEquals("Eksploracja danych", wiki.translate("POL", "Data Mining"));
        assertEquals("Merkury", wiki.translate("POL", "mercury"));
        assertEquals("Machine learning", wiki.translate("ENG", "statistical learning"));
        assertEquals("Rt\u0119\u0107", wiki.translate("POL", "quicksilver"));
        // KDD comes back unchanged; an unknown term gives null.
        assertEquals("KDD", wiki.translate("POL", "KDD"));
        assertNull(wiki.translate("POL", "unknown term"));
    }
}
