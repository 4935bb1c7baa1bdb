/*
 * Tests OSJClassifier in two ways. A tiny multinomial naive Bayes model is trained and serialized
 * in the test and then used to classify texts. Separately, journal lookups run against the
 * generated workbook with no model path at all.
 */
package pl.edu.pw.passim.harvester.extractor.osj.classifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.edu.pw.passim.TestSupport;
import weka.classifiers.bayes.NaiveBayesMultinomial;
import weka.classifiers.meta.FilteredClassifier;
import weka.core.Attribute;
import weka.core.DenseInstance;
import weka.core.Instances;
import weka.core.SerializationHelper;
import weka.filters.unsupervised.attribute.StringToWordVector;

public class OSJClassifierTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A naive Bayes model over word counts, trained on a few texts and saved as Weka saves one. */
    private String trainModel() throws Exception {
        List<Attribute> attributes = new ArrayList<>();
        // A string attribute holds the raw text; the nominal class attribute lists the two OSJ
        // names the model can return.
        attributes.add(new Attribute("text", (List<String>) null));
        attributes.add(new Attribute("class", Arrays.asList("Computer and Information Sciences", "Linguistics")));
        Instances train = new Instances("osj", new ArrayList<>(attributes), 0);
        train.setClassIndex(1);
        String[][] texts = {
            {"mining frequent patterns in large databases", "Computer and Information Sciences"},
            {"a classifier learns from data with algorithms", "Computer and Information Sciences"},
            {"indexing and retrieval of documents in databases", "Computer and Information Sciences"},
            {"dialects and grammar of the Polish language", "Linguistics"},
            {"loanwords and vocabulary of newspapers", "Linguistics"},
            {"phonology and grammar of Slavic languages", "Linguistics"},
        };
        for (String[] text : texts) {
            // addStringValue returns the index of the stored text, and indexOfValue returns the
            // class position; both become the instance's values, with weight 1.0.
            train.add(new DenseInstance(1.0, new double[] {train.attribute(0).addStringValue(text[0]), train.attribute(1).indexOfValue(text[1])}));
        }
        FilteredClassifier classifier = new FilteredClassifier();
        // StringToWordVector turns the text into word counts inside the FilteredClassifier, so raw
        // text can be classified directly.
        classifier.setFilter(new StringToWordVector());
        classifier.setClassifier(new NaiveBayesMultinomial());
        classifier.buildClassifier(train);
        String path = new File(folder.getRoot(), "osj.model").getPath();
        // new Instances(train, 0) keeps the attribute definitions with no rows, and it is written
        // next to the model.
        SerializationHelper.writeAll(path, new Object[] {classifier, new Instances(train, 0)});
        return path;
    }

    @Test
    public void classifiesTextsWithTheSavedModel() throws Exception {
        OSJClassifier classifier = new OSJClassifier(TestSupport.newOsjWorkbook(folder.getRoot()).getPath(), trainModel());

        // "frequent", "patterns", "mining" and "databases" appear only in the computing texts, so
        // that class wins.
        assertEquals("Computer and Information Sciences", classifier.classify("frequent patterns mining in databases"));
        assertEquals("Linguistics", classifier.classify("the grammar of Polish dialects"));
    }

    @Test
    public void looksUpJournalsInTheWorkbook() throws Exception {
        // With a null model path, journal lookups are still expected to work.
        OSJClassifier classifier = new OSJClassifier(TestSupport.newOsjWorkbook(folder.getRoot()).getPath(), null);

        assertEquals("Sztuczna inteligencja", classifier.getClassificationForJournalTitle("Information Sciences").getPlLevel2());
        assertEquals("Languages and Literature", classifier.getClassificationForJournalIssn(" 2080-6566").getEnLevel1());
        // An ISSN absent from the workbook gives null.
        assertNull(classifier.getClassificationForJournalIssn("0000-0000"));
    }
}
