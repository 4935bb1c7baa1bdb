/*
 * STAND-IN for Wikipedia Miner, which no package registry serves: only the members that the
 * project's wikiextractor classes call, working on a small plain-text file of articles
 * (stubs/wikipedia-miner/wikipedia-sample.txt) in place of a Wikipedia dump.
 */
package org.wikipedia.miner.model;

import java.util.List;

/**
 * A text and the articles it may name (its senses), most likely first.
 */
public class Label {

    /**
     * One article that a label may name.
     */
    public static class Sense extends Article {
        Sense(Article article) {
            super(article);
        }
    }

    private final List<Article> senses;

    Label(List<Article> senses) {
        this.senses = senses;
    }

    public boolean exists() {
        return !senses.isEmpty();
    }

    public Sense[] getSenses() {
        return senses.stream().map(Sense::new).toArray(Sense[]::new);
    }
}
