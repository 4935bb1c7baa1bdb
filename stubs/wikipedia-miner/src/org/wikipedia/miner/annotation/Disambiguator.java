/*
 * STAND-IN for Wikipedia Miner, which no package registry serves: only the members that the
 * project's wikiextractor classes call, working on a small plain-text file of articles
 * (stubs/wikipedia-miner/wikipedia-sample.txt) in place of a Wikipedia dump.
 */
package org.wikipedia.miner.annotation;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.wikipedia.miner.model.Article;
import org.wikipedia.miner.model.Category;
import org.wikipedia.miner.model.Label;
import org.wikipedia.miner.model.Wikipedia;

/**
 * Picks the sense of a label that fits the text: the one whose categories, links and first
 * paragraph share the most words with it; on a tie, the more likely sense.
 */
public class Disambiguator {

    public Disambiguator(Wikipedia wikipedia) {
    }

    public Label.Sense disambiguate(Label.Sense[] senses, Set<String> textWords) {
        Label.Sense best = null;
        int bestScore = -1;
        for (Label.Sense sense : senses) {
            StringBuilder context = new StringBuilder(sense.getFirstParagraphMarkup());
            for (Category category : sense.getParentCategories()) {
                context.append(' ').append(category.getTitle());
            }
            for (Article link : sense.getLinksOut()) {
                context.append(' ').append(link.getTitle());
            }
            Set<String> shared = new HashSet<>(Arrays.asList(TopicDetector.words(context.toString())));
            shared.retainAll(textWords);
            if (shared.size() > bestScore) {
                bestScore = shared.size();
                best = sense;
            }
        }
        return best;
    }
}
