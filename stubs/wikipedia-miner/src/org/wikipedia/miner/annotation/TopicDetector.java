/*
 * STAND-IN for Wikipedia Miner, which no package registry serves: only the members that the
 * project's wikiextractor classes call, working on a small plain-text file of articles
 * (stubs/wikipedia-miner/wikipedia-sample.txt) in place of a Wikipedia dump.
 */
package org.wikipedia.miner.annotation;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.wikipedia.miner.annotation.preprocessing.PreprocessedDocument;
import org.wikipedia.miner.model.Article;
import org.wikipedia.miner.model.Label;
import org.wikipedia.miner.model.Wikipedia;

/**
 * Finds the labels in a text (the longest first, up to four words), lets the disambiguator pick
 * each one's sense, and weighs each topic by how often the text names it and by how many of the
 * other topics it links with: the mean of the two shares.
 */
public class TopicDetector {

    private static final int MAX_LABEL_WORDS = 4;

    private final Wikipedia wikipedia;
    private final Disambiguator disambiguator;

    public TopicDetector(Wikipedia wikipedia, Disambiguator disambiguator) {
        this.wikipedia = wikipedia;
        this.disambiguator = disambiguator;
    }

    static String[] words(String text) {
        return text.toLowerCase().replaceAll("^[^\\p{L}\\p{N}]+", "").split("[^\\p{L}\\p{N}]+");
    }

    /**
     * Topics in the order the text first names them. The relatedness cache is not used by the
     * stand-in.
     */
    public Vector<Topic> getTopics(PreprocessedDocument document, Object relatednessCache) {
        String[] words = words(document.getPreprocessedText());
        Set<String> textWords = new HashSet<>(Arrays.asList(words));
        Map<String, Article> articles = new LinkedHashMap<>();
        Map<String, Integer> occurrences = new LinkedHashMap<>();
        for (int i = 0; i < words.length; i++) {
            for (int n = Math.min(MAX_LABEL_WORDS, words.length - i); n > 0; n--) {
                Label label = wikipedia.getLabel(String.join(" ", Arrays.copyOfRange(words, i, i + n)));
                if (label.exists()) {
                    Article sense = disambiguator.disambiguate(label.getSenses(), textWords);
                    articles.putIfAbsent(sense.getTitle(), sense);
                    occurrences.merge(sense.getTitle(), 1, Integer::sum);
                    i += n - 1;
                    break;
                }
            }
        }
        int maxOccurrences = occurrences.values().stream().max(Integer::compare).orElse(1);
        Vector<Topic> topics = new Vector<>();
        for (Article article : articles.values()) {
            int related = 0;
            for (Article other : articles.values()) {
                if (other != article && (linksTo(article, other) || linksTo(other, article))) {
                    related++;
                }
            }
            double frequency = occurrences.get(article.getTitle()) / (double) maxOccurrences;
            double relatedness = articles.size() > 1 ? related / (double) (articles.size() - 1) : 0.0;
            topics.add(new Topic(article, (frequency + relatedness) / 2));
        }
        return topics;
    }

    private static boolean linksTo(Article from, Article to) {
        return Arrays.stream(from.getLinksOut()).anyMatch(link -> link.getTitle().equals(to.getTitle()));
    }
}
