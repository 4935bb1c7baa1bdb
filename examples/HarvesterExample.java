/*
 * Builds the library's harvester bean, Wikipedia extractor, Web of Science extractor and OSJ
 * classifier from four command-line paths, calls each public job once and prints every result
 * through print and describe. The workbook path is used twice: by the bean's journal lookups and
 * again by the standalone classifier. The meta-info calls are chained. The person fetched from the
 * web is written back with updateMetaInfoUsingWeb and then read again through the cached lookup,
 * so the last line shows what the database kept. The explicit exit at the end is needed, or the
 * JVM would stay up after main returns.
 */
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.wikipedia.miner.util.WikipediaConfiguration;

import pl.edu.pw.passim.container.PassimHarvesterBean;
import pl.edu.pw.passim.harvester.dataModel.AcademicSearchPerson;
import pl.edu.pw.passim.harvester.dataModel.AcademicSearchPublication;
import pl.edu.pw.passim.harvester.dataModel.CitedBy;
import pl.edu.pw.passim.harvester.dataModel.GoogleScholarPublication;
import pl.edu.pw.passim.harvester.dataModel.OSJClassification;
import pl.edu.pw.passim.harvester.extractor.osj.classifier.OSJClassifier;
import pl.edu.pw.passim.harvester.extractor.webOfScience.WebOfScienceExtractor;
import pl.edu.pw.passim.harvester.extractor.wikiextractor.extraction.WikiExtractor;
import pl.edu.pw.passim.harvester.extractor.wikiextractor.extraction.WikiKeywordsExtractor;

/**
 * A caller's part and no more: builds the library's classes on the paths it is given, calls each
 * of their jobs once and prints what comes back. Arguments: the database, the OSJ workbook, the
 * OSJ naive Bayes model and the Wikipedia data file; the README gives the command.
 */
public class HarvesterExample {

    public static void main(String[] args) throws Exception {
        // Fewer than four arguments throws ArrayIndexOutOfBoundsException here, before any object
        // is built.
        String db = args[0], workbook = args[1], model = args[2], wikipediaData = args[3];

        // These are the same constructor values that PassimHarvesterBeanTest passes to its beans.
        PassimHarvesterBean bean = new PassimHarvesterBean(db, workbook, new String[] {"pw.edu.pl"}, 60, 10);
        print("OSJ of the journal Information Sciences", describe(bean.getClassificationForJournalTitle("Information Sciences")));
        print("OSJ of ISSN 2080-6566", describe(bean.getClassificationForJournalIssn("2080-6566")));
        // Queuing only records the name, so the next line prints a fixed message rather than a
        // harvested result.
        bean.addAuthorToUpdateScholarQueue("\u0141ukasz Wr\u00f3bel");
        print("Queued for the Scholar update", "\u0141ukasz Wr\u00f3bel (the bean's timer asks Scholar on its next run)");
        CitedBy citedBy = bean.getCitedByCounter("Mining patterns in bibliographic data", "Jan Kowalski", 2008);
        // A null last-update date is how the counter reports a publication that is not stored; the
        // bean test expects a counter of 0 in that case.
        print("Cited-by counter of 'Mining patterns in bibliographic data'",
                citedBy.getCounter() + (citedBy.getLastUpdate() == null ? " (not stored)" : ", updated " + citedBy.getLastUpdateFormatted()));

        AcademicSearchPublication pub = new AcademicSearchPublication();
        pub.setTitle("Mining patterns in bibliographic data");
        // This one-title list is the person's known publications, which each meta-info lookup uses
        // to choose among people of the same name.
        List<AcademicSearchPublication> pubs = Collections.singletonList(pub);
        // On an empty database this goes to the web and stores the person; a repeated call reads
        // the stored row instead.
        print("Meta info with cache", describe(bean.getPersonMetaInfoWithCache("Jan Kowalski", "Warsaw University of Technology", pubs)));
        AcademicSearchPerson fromWeb = bean.getPersonMetaInfoFromWeb("Jan Kowalski", "Warsaw University of Technology", pubs);
        print("Meta info from the web", describe(fromWeb));
        // The person returned from the web is written back for the same publications, and the
        // cached lookup on the next line shows the stored result.
        bean.updateMetaInfoUsingWeb(fromWeb, pubs);
        print("Meta info after the update", describe(bean.getPersonMetaInfoWithCache("Jan Kowalski", "Warsaw University of Technology", pubs)));

        WebOfScienceExtractor webOfScience = new WebOfScienceExtractor();
        // A null topic asks for all of the author's records; the tests show that a topic text
        // narrows the list.
        for (GoogleScholarPublication found : webOfScience.getAllPublicationsForAuthor("\u0141ukasz", "Wr\u00f3bel", null)) {
            print("Web of Science record", found.getTitle() + " (" + found.getPubYear() + ")");
        }
        print("Times cited", webOfScience.getCitationsCounterForPublication("\u0141\u0105czenie rekord\u00f3w bibliograficznych", 2011, "\u0141ukasz Wr\u00f3bel"));

        // The Wikipedia model is loaded once, and getWikipedia hands the same model to the
        // keywords extractor below.
        WikiExtractor wiki = new WikiExtractor(new WikipediaConfiguration(new File(wikipediaData)));
        String text = "Data mining combines machine learning and statistics with database systems.";
        // Only topics weighted at 0.8 or above are kept; retrieveAllTopics on the next line
        // applies no threshold.
        print("Keywords at 0.8", wiki.getKeywordsFromText(text, 0.8));
        print("All topics", new WikiKeywordsExtractor(wiki.getWikipedia()).retrieveAllTopics(text));
        print("Related topics of data mining", wiki.getRelatedTopicsForTerm("data mining", 3));
        print("Descriptors of KDD", wiki.getDescriptorsForTerm("KDD"));
        print("Categories of machine learning", wiki.getCategoriesForTerm("machine learning"));
        for (Map.Entry<String, String> sense : wiki.getPossibleSensesForTerm("mercury").entrySet()) {
            print("Sense of mercury", sense.getKey() + ": " + sense.getValue());
        }
        // The quotes make an empty strict result visible; the tests expect "" for KDD in strict
        // mode but the article text when not strict.
        print("Short description of KDD, strict", "'" + wiki.getShortDescriptionForTerm("KDD", true) + "'");
        print("Short description of KDD", wiki.getShortDescriptionForTerm("KDD", false));
        // The first argument names the target language, either POL or ENG.
        print("Data mining in Polish", wiki.translate("POL", "data mining"));
        print("Statistical learning in English", wiki.translate("ENG", "statistical learning"));

        // The workbook here is the same file the bean read; the model path adds the text
        // classifier.
        OSJClassifier classifier = new OSJClassifier(workbook, model);
        print("OSJ class of a text", classifier.classify("frequent patterns in large databases"));
        print("OSJ of the journal Physica A", describe(classifier.getClassificationForJournalTitle("Physica A")));

        // The bean's timer thread is not a daemon.
        System.exit(0);
    }

    private static void print(String what, Object result) {
        // String concatenation turns a null result into "null" instead of failing.
        System.out.println(what + ": " + result);
    }

    private static String describe(OSJClassification c) {
        // A null classification stays null, and a null level name inside it is printed as "null"
        // by String.join.
        return c == null ? null : String.join(" / ", c.getEnLevel0(), c.getEnLevel1(), c.getEnLevel2())
                + " = " + String.join(" / ", c.getPlLevel0(), c.getPlLevel1(), c.getPlLevel2());
    }

    private static String describe(AcademicSearchPerson p) {
        // Boxed counts that were never set, such as an h-index the database does not keep, print
        // as "null".
        return p == null ? null : p.getFullName() + ", " + p.getInstitutionName() + ", publications " + p.getNoPub()
                + ", cited by " + p.getNoCitedBy() + " authors, h-index " + p.gethIndex() + ", keywords " + p.getKeywords()
                + ", updated " + p.getUpdateDate();
    }
}
