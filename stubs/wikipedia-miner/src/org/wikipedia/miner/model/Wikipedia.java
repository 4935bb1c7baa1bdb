/*
 * STAND-IN for Wikipedia Miner, which no package registry serves: only the members that the
 * project's wikiextractor classes call, working on a small plain-text file of articles
 * (stubs/wikipedia-miner/wikipedia-sample.txt) in place of a Wikipedia dump.
 */
package org.wikipedia.miner.model;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.wikipedia.miner.util.WikipediaConfiguration;

/**
 * The articles of the data file. Blocks of "key: value" lines, separated by blank lines, each
 * describe one article (title, labels, categories, links, translations, paragraph; lists
 * separated by "|"); a "language:" line names the language of the whole file.
 */
public class Wikipedia {

    private final Map<String, Article> articlesByTitle = new LinkedHashMap<>();
    private final Map<String, List<Article>> articlesByLabel = new HashMap<>();
    private final Map<String, Integer> inLinks = new HashMap<>();
    private String language = "en";

    public Wikipedia(WikipediaConfiguration configuration, boolean threadedCache) {
        List<String> lines;
        try {
            lines = Files.readAllLines(configuration.getDataFile().toPath(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        Map<String, String> block = new HashMap<>();
        for (String line : lines) {
            if (line.startsWith("#")) {
                continue;
            }
            if (line.isBlank()) {
                addArticle(block);
                block = new HashMap<>();
            } else if (line.startsWith("language:")) {
                language = line.substring(9).trim();
            } else {
                int colon = line.indexOf(':');
                block.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        addArticle(block);
        for (Article article : articlesByTitle.values()) {
            for (String link : article.linkTitles) {
                inLinks.merge(link, 1, Integer::sum);
            }
        }
        // The most likely sense of a label is the article that most others link to.
        for (List<Article> senses : articlesByLabel.values()) {
            senses.sort(Comparator.comparing((Article a) -> inLinks.getOrDefault(a.getTitle(), 0)).reversed());
        }
    }

    private void addArticle(Map<String, String> block) {
        if (!block.containsKey("title")) {
            return;
        }
        Map<String, String> translations = new HashMap<>();
        for (String pair : list(block.get("translations"))) {
            translations.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        Article article = new Article(this, block.get("title"), list(block.get("labels")), list(block.get("categories")),
                list(block.get("links")), translations, block.getOrDefault("paragraph", ""));
        articlesByTitle.put(article.getTitle(), article);
        for (String label : article.labelTexts) {
            articlesByLabel.computeIfAbsent(normalize(label), k -> new ArrayList<>()).add(article);
        }
    }

    private static List<String> list(String value) {
        return value == null || value.isBlank() ? new ArrayList<>() : Arrays.asList(value.split("\\s*\\|\\s*"));
    }

    static String normalize(String text) {
        return text.toLowerCase().replaceAll("\\s+", " ").trim();
    }

    String getLanguage() {
        return language;
    }

    /**
     * The label of this text: the articles that it names, most likely first.
     */
    public Label getLabel(String text) {
        return new Label(articlesByLabel.getOrDefault(normalize(text), new ArrayList<>()));
    }

    /**
     * The article of this exact title; as in Wikipedia, the first letter's case doesn't count.
     */
    public Article getArticleByTitle(String title) {
        if (title == null || title.isEmpty()) {
            return null;
        }
        return articlesByTitle.get(Character.toUpperCase(title.charAt(0)) + title.substring(1));
    }

    /**
     * The most likely sense of the term taken as a label, or null. The text processor is not
     * used by the stand-in: labels are compared in lower case.
     */
    public Article getMostLikelyArticle(String term, Object textProcessor) {
        List<Article> senses = articlesByLabel.get(normalize(term));
        return senses == null || senses.isEmpty() ? null : senses.get(0);
    }
}
