/*
 * STAND-IN for Wikipedia Miner, which no package registry serves: only the members that the
 * project's wikiextractor classes call, working on a small plain-text file of articles
 * (stubs/wikipedia-miner/wikipedia-sample.txt) in place of a Wikipedia dump.
 */
package org.wikipedia.miner.annotation;

import org.wikipedia.miner.model.Article;

/**
 * An article found in a text, with its weight there (0 to 1).
 */
public class Topic extends Article {

    private final double weight;

    Topic(Article article, double weight) {
        super(article);
        this.weight = weight;
    }

    public double getWeight() {
        return weight;
    }
}
