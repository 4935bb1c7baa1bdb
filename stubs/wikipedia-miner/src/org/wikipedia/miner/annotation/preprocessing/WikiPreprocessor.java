/*
 * STAND-IN for Wikipedia Miner, which no package registry serves: only the members that the
 * project's wikiextractor classes call, working on a small plain-text file of articles
 * (stubs/wikipedia-miner/wikipedia-sample.txt) in place of a Wikipedia dump.
 */
package org.wikipedia.miner.annotation.preprocessing;

import org.wikipedia.miner.model.Wikipedia;

/**
 * Takes wiki and HTML markup out of a text: tags, link brackets, bold and italic quotes.
 */
public class WikiPreprocessor extends DocumentPreprocessor {

    public WikiPreprocessor(Wikipedia wikipedia) {
    }

    @Override
    public PreprocessedDocument preprocess(String text) {
        return new PreprocessedDocument(text.replaceAll("<[^>]*>", " ").replaceAll("\\[\\[|\\]\\]|'{2,}", ""));
    }
}
