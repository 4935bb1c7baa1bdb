package pl.edu.pw.passim.harvester.extractor.wikiextractor.extraction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.wikipedia.miner.model.Article;
import org.wikipedia.miner.model.Wikipedia;

/**
 * WikiTezaurus whose related topics are weighted by comparing articles: each article linked from
 * the term's article gets its relatedness to it, and only the most related are kept.
 */
public class ComparingWikiTezaurus extends WikiTezaurus {

	public ComparingWikiTezaurus(final Wikipedia wiki) {
		super(wiki);
	}

	/**
	 * Relatedness is the share of the two articles' outgoing links (each counting itself) that
	 * they have in common, from 0 to 1. The limit most related are kept; a missing article or a
	 * limit below 1 gives null, as in WikiTezaurus.
	 */
	@Override
	protected Map<String, Double> getRelatedTopicsForArticle(final Article article, final int limit) {
		if ((article==null) || (limit<1))
			return null;
		Set<String> articleLinks = linkTitles(article);
		List<Map.Entry<String, Double>> compared = new ArrayList<Map.Entry<String, Double>>();
		for (Article art : article.getLinksOut()) {
			Set<String> shared = linkTitles(art);
			Set<String> all = new HashSet<String>(shared);
			shared.retainAll(articleLinks);
			all.addAll(articleLinks);
			compared.add(Map.entry(art.getTitle(), shared.size() / (double) all.size()));
		}
		compared.sort(Map.Entry.<String, Double>comparingByValue().reversed());
		Map<String, Double> relatedTopics = new HashMap<String, Double>();
		for (Map.Entry<String, Double> entry : compared.subList(0, Math.min(limit, compared.size()))) {
			relatedTopics.put(entry.getKey(), entry.getValue());
		}
		return relatedTopics;
	}

	private static Set<String> linkTitles(final Article article) {
		Set<String> titles = new HashSet<String>(Arrays.asList(article.getTitle()));
		for (Article link : article.getLinksOut()) {
			titles.add(link.getTitle());
		}
		return titles;
	}
}
