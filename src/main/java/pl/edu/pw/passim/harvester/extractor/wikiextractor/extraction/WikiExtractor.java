/*
 * A facade over Wikipedia lookups that hands free-text keyword extraction to a
 * WikiKeywordsExtractor and every per-term query (related topics, alternative labels, categories,
 * senses, short descriptions, translations) to a WikiTezaurus. The first two constructors build
 * both helpers on one shared Wikipedia, while the third takes ready-made helpers. Most methods
 * pass results straight through, but a few normalise them: senses become a title-to-paragraph map,
 * blank descriptions become "", and translations lose bracketed qualifiers.
 */
package pl.edu.pw.passim.harvester.extractor.wikiextractor.extraction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.wikipedia.miner.model.Label;
import org.wikipedia.miner.model.Wikipedia;
import org.wikipedia.miner.util.WikipediaConfiguration;

import pl.edu.pw.passim.harvester.extractor.wikiextractor.exception.WikiException;

public class WikiExtractor {
	private Wikipedia wikipedia;
	private WikiTezaurus tezaurus;
	private WikiKeywordsExtractor keywordsextractor;
	private static final int MIN_TERM_LENGTH=5;

	public WikiExtractor(final WikipediaConfiguration configuration) throws WikiException {
		this.wikipedia=new Wikipedia(configuration, false);
		this.tezaurus = new ComparingWikiTezaurus(this.wikipedia);
		this.keywordsextractor = new WikiKeywordsExtractor(this.wikipedia);
	}

	public WikiExtractor(final Wikipedia wikipedia) throws WikiException {
		this.wikipedia = wikipedia;
		this.tezaurus = new ComparingWikiTezaurus(this.wikipedia);
		this.keywordsextractor = new WikiKeywordsExtractor(this.wikipedia);
	}
	
	/**
	 * Injected helpers are used as given and the wikipedia field is never set here, so
	 * getWikipedia returns null for instances built this way.
	 */
	public WikiExtractor(final WikiTezaurus tez, final WikiKeywordsExtractor ke) throws WikiException {
		this.tezaurus = tez;
		this.keywordsextractor = ke;
	}

	public Wikipedia getWikipedia() {
		return this.wikipedia;
	}

	public Map<String, Double> getKeywordsFromText(final String text, final double relevanceThreshold) {
		return this.keywordsextractor.retrieveRelevantTopics(text, relevanceThreshold);
	}

	public Map<String, Double> getRelatedTopicsForTerm(final String term, final int limit) {
		return this.tezaurus.getRelatedTopicsForTerm(term, limit);
	}

	public List<String> getDescriptorsForTerm(final String term) {
		return this.tezaurus.getAlternativeLabelsForTerm(term);
	}
	

	public List<String> getCategoriesForTerm(final String term) {
		return this.tezaurus.getCategoriesForTerm(term);
	}

	/**
	 * Returns an empty map rather than null when the term has no label. Senses sharing a title
	 * collapse to the last one put.
	 */
	public Map<String,String> getPossibleSensesForTerm(final String term) {
		Map<String,String> descriptedSenses=new HashMap<>();
		List<Label.Sense> senses=this.tezaurus.getPossibleSenses(term);
		if (senses == null)
			return descriptedSenses;
		for (Label.Sense s : senses)  {
			descriptedSenses.put(s.getTitle(), s.getFirstParagraphMarkup());
		}
		return descriptedSenses;
	}
	
	/**
	 * Null or whitespace-only descriptions come back as "", so callers never see null from this
	 * method.
	 */
	public String getShortDescriptionForTerm(final String term, final boolean strictMatching) {
		String shortDesc = this.tezaurus.getShortDescriptionForTerm(term, strictMatching);
		if (StringUtils.isBlank(shortDesc))
			return "";
		else
			return shortDesc;
	}
	
	public String translate(final String targetLangCode, final String term) {
		// Short all-uppercase terms are returned untranslated, e.g. "NASA" (4 chars) comes back as
		// is, but "UNESCO" (6 chars) is looked up. Strings without letters, such as "123", also
		// equal their uppercase form.
		if (term.equals(term.toUpperCase()) && term.length()<=WikiExtractor.MIN_TERM_LENGTH)
			return term;
		// The lookup uses the lowercased term, and a null or blank result is returned unchanged.
		String translatedByWiki = this.tezaurus.getTranslation(targetLangCode, term.toLowerCase());
		if (StringUtils.isNotBlank(translatedByWiki))
			translatedByWiki = translatedByWiki.replaceAll("\\s*_*\\(.*?\\)", ""); // delete words in brackets 
		return translatedByWiki;
	}
	

}
