/*
 * Turns free text into weighted Wikipedia topics. The text is preprocessed into a document, then
 * the TopicDetector, backed by a Disambiguator, finds candidate topics. Finally, the LinkDetector
 * keeps those at or above a relevance threshold. Exceptions during detection or filtering are
 * caught and replaced by empty collections, so a failure looks the same to callers as text with no
 * topics. Constructor failures, by contrast, are wrapped in WikiException.
 */
package pl.edu.pw.passim.harvester.extractor.wikiextractor.extraction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.wikipedia.miner.annotation.Disambiguator;
import org.wikipedia.miner.annotation.Topic;
import org.wikipedia.miner.annotation.TopicDetector;
import org.wikipedia.miner.annotation.preprocessing.DocumentPreprocessor;
import org.wikipedia.miner.annotation.preprocessing.PreprocessedDocument;
import org.wikipedia.miner.annotation.preprocessing.WikiPreprocessor;
import org.wikipedia.miner.annotation.weighting.LinkDetector;
import org.wikipedia.miner.model.Wikipedia;
import org.wikipedia.miner.util.WikipediaConfiguration;

import pl.edu.pw.passim.harvester.extractor.wikiextractor.exception.WikiException;

public class WikiKeywordsExtractor {
	private Wikipedia wikipedia;
	private DocumentPreprocessor preprocessor;
	private Disambiguator disambiguator;
	private TopicDetector topicDetector;
	private LinkDetector linkDetector;

	/**
	 * Builds the whole detection chain on the given Wikipedia; the preprocessor is created outside
	 * the try, so its exceptions are not wrapped.
	 */
	public WikiKeywordsExtractor(final Wikipedia wikipedia) throws WikiException {
		this.wikipedia = wikipedia;
		this.preprocessor = new WikiPreprocessor(this.wikipedia);
		try {
			this.disambiguator = new Disambiguator(this.wikipedia);
			this.topicDetector = new TopicDetector(this.wikipedia, this.disambiguator);
			this.linkDetector = new LinkDetector(this.wikipedia);
		} catch (Exception ex) {
			throw new WikiException("WikiKeyword Extractor creation exception", ex);
		}
	}

	/**
	 * Same chain as the other constructor, but it opens its own Wikipedia from the configuration.
	 */
	public WikiKeywordsExtractor(final WikipediaConfiguration cfg) throws WikiException {
		this.wikipedia = new Wikipedia(cfg, false);
		this.preprocessor = new WikiPreprocessor(this.wikipedia);
		try {
			this.disambiguator = new Disambiguator(this.wikipedia);
			this.topicDetector = new TopicDetector(this.wikipedia, this.disambiguator);
			this.linkDetector = new LinkDetector(this.wikipedia);
		} catch (Exception ex) {
			throw new WikiException("WikiKeyword Extractor creation exception", ex);
		}
	}

	/**
	 * Uses the supplied components as they are and leaves the wikipedia field null.
	 */
	public WikiKeywordsExtractor(final Disambiguator dis, final TopicDetector td, final LinkDetector ld,
			final DocumentPreprocessor preprocessor) throws WikiException {
		this.preprocessor = preprocessor;
		try {
			this.disambiguator = dis;
			this.topicDetector = td;
			this.linkDetector = ld;
		} catch (Exception ex) {
			throw new WikiException("WikiKeyword Extractor creation exception", ex);
		}
	}

	/**
	 * Returns every detected topic title in detection order, without any relevance filtering.
	 */
	public List<String> retrieveAllTopics(final String text) {
		List<String> resultTopics = new LinkedList<String>();
		Collection<Topic> allTopics = this.getAllTopics(text);
		for (Topic t : allTopics) {
			resultTopics.add(t.getTitle());
		}
		return resultTopics;
	}

	public Map<String, Double> retrieveRelevantTopics(final String text, final double relevanceThreshold) {
		Map<String, Double> resultTopics = new HashMap<String, Double>();
		ArrayList<Topic> bestTopics;
		try {
			// Any failure in detection scoring yields an empty result map instead of an exception.
			bestTopics = this.linkDetector.getBestTopics(this.getAllTopics(text), relevanceThreshold);
		} catch (Exception ex) {
			bestTopics = new ArrayList<Topic>();
		}
		for (Topic t : bestTopics) {
			// Bracketed qualifiers are removed from the key, e.g. "Java (programming language)"
			// becomes "Java". Titles that reduce to the same key overwrite each other, so the last
			// weight wins.
			resultTopics.put(t.getTitle().replaceAll("\\(.*?\\)", "").trim(), t.getWeight());
		}
		return resultTopics;
	}

	private Collection<Topic> getAllTopics(final String text) {
		PreprocessedDocument doc = this.preprocessor.preprocess(text);

		Vector<Topic> vector;
		try {
			// Passes null as the second argument. If detection throws, an empty vector is returned
			// instead.
			vector = this.topicDetector.getTopics(doc, null);
		} catch (Exception ex) {
			vector = new Vector<Topic>();
		}

		return vector;
	}
}
