/*
 * STAND-IN for Wikipedia Miner, which no package registry serves: only the members that the
 * project's wikiextractor classes call, working on a small plain-text file of articles
 * (stubs/wikipedia-miner/wikipedia-sample.txt) in place of a Wikipedia dump.
 */
package org.wikipedia.miner.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Article {

    /**
     * A text that names the article.
     */
    public static class Label {
        private final String text;

        Label(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    final Wikipedia wikipedia;
    private final String title;
    final List<String> labelTexts;
    private final List<String> categoryTitles;
    final List<String> linkTitles;
    private final Map<String, String> translations;
    private final String firstParagraph;

    Article(Wikipedia wikipedia, String title, List<String> labelTexts, List<String> categoryTitles,
            List<String> linkTitles, Map<String, String> translations, String firstParagraph) {
        this.wikipedia = wikipedia;
        this.title = title;
        this.labelTexts = labelTexts;
        this.categoryTitles = categoryTitles;
        this.linkTitles = linkTitles;
        this.translations = translations;
        this.firstParagraph = firstParagraph;
    }

    protected Article(Article article) {
        this(article.wikipedia, article.title, article.labelTexts, article.categoryTitles, article.linkTitles,
                article.translations, article.firstParagraph);
    }

    public String getTitle() {
        return title;
    }

    public String getFirstParagraphMarkup() {
        return firstParagraph;
    }

    public Label[] getLabels() {
        return labelTexts.stream().map(Label::new).toArray(Label[]::new);
    }

    public Category[] getParentCategories() {
        return categoryTitles.stream().map(Category::new).toArray(Category[]::new);
    }

    /**
     * The title of the same article in the given language (two-letter code); in the language of
     * this Wikipedia that is its own title. Null when there is none.
     */
    public String getTranslation(String languageCode) {
        return languageCode.equals(wikipedia.getLanguage()) ? title : translations.get(languageCode);
    }

    /**
     * The articles this one links to; links to titles missing from the data are left out.
     */
    public Article[] getLinksOut() {
        List<Article> links = new ArrayList<>();
        for (String linkTitle : linkTitles) {
            Article article = wikipedia.getArticleByTitle(linkTitle);
            if (article != null) {
                links.add(article);
            }
        }
        return links.toArray(new Article[0]);
    }
}
