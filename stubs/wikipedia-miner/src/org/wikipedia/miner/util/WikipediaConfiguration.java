/*
 * STAND-IN for Wikipedia Miner, which no package registry serves: only the members that the
 * project's wikiextractor classes call, working on a small plain-text file of articles
 * (stubs/wikipedia-miner/wikipedia-sample.txt) in place of a Wikipedia dump.
 */
package org.wikipedia.miner.util;

import java.io.File;

/**
 * Names the data file of articles that a Wikipedia is read from.
 */
public class WikipediaConfiguration {

    private final File dataFile;

    public WikipediaConfiguration(File dataFile) {
        this.dataFile = dataFile;
    }

    public File getDataFile() {
        return dataFile;
    }
}
