/*
 * STAND-IN for Wikipedia Miner, which no package registry serves: only the members that the
 * project's wikiextractor classes call, working on a small plain-text file of articles
 * (stubs/wikipedia-miner/wikipedia-sample.txt) in place of a Wikipedia dump.
 */
package org.wikipedia.miner.annotation.weighting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

import org.wikipedia.miner.annotation.Topic;
import org.wikipedia.miner.model.Wikipedia;

/**
 * Keeps the topics worth linking: those weighing at least the threshold, heaviest first.
 */
public class LinkDetector {

    public LinkDetector(Wikipedia wikipedia) {
    }

    public ArrayList<Topic> getBestTopics(Collection<Topic> topics, double threshold) {
        ArrayList<Topic> best = new ArrayList<>();
        for (Topic topic : topics) {
            if (topic.getWeight() >= threshold) {
                best.add(topic);
            }
        }
        best.sort(Comparator.comparingDouble(Topic::getWeight).reversed());
        return best;
    }
}
