/*
 * Answers per-term questions from a Wikipedia model by resolving a term to an article. Most
 * methods first try an exact title match and then fall back to the most likely article for that
 * text. They then read senses, first paragraphs, labels, parent categories, translations or
 * outgoing links from the result. A miss gives null for single values and for maps, but an empty
 * list for labels and categories. getPossibleSenses is the exception among the lists: it returns
 * null when the label is missing.
 */
package pl.edu.pw.passim.harvester.extractor.wikiextractor.extraction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.wikipedia.miner.model.Article;
import org.wikipedia.miner.model.Category;
import org.wikipedia.miner.model.Label;
import org.wikipedia.miner.model.Wikipedia;
import org.wikipedia.miner.util.WikipediaConfiguration;

public class WikiTezaurus {
	/**
	 * Protected so that subclasses can query the same model.
	 */
	protected Wikipedia wikipedia;
 
	public WikiTezaurus(final Wikipedia wiki) {
		this.wikipedia = wiki;
	}

	public WikiTezaurus(final WikipediaConfiguration conf) {
		this.wikipedia = new Wikipedia(conf,false);
	}

	/**
	 * Returns null, not an empty list, when no label matches. The caller in WikiExtractor checks
	 * for this.
	 */
	public List<Label.Sense> getPossibleSenses(final String term) {
		List<Label.Sense> resultList = new LinkedList<Label.Sense>();
		Label label = this.wikipedia.getLabel(term);
		if (label.exists()) {
			Label.Sense senses[] = label.getSenses();
			resultList.addAll(Arrays.asList(senses));
			return resultList;
		}
		return null;
	}
	
	public String getShortDescriptionForTerm(final String term, final boolean strictMatching) {
		Article article = this.wikipedia.getArticleByTitle(term);
		// With strictMatching, only an exact title match counts and the most-likely fallback is
		// skipped.
		if (article==null && !strictMatching) {
			article = this.wikipedia.getMostLikelyArticle(term, null);
		}
		if (article == null) {
			return null;
		}
		// Failures while reading the paragraph are reported as null, like a missing article.
		try {
			return article.getFirstParagraphMarkup();
		}
		catch(Exception ex) {
			return null;
		}
	}

	public List<String> getAlternativeLabelsForTerm(final String term) {
		Article article = this.wikipedia.getArticleByTitle(term);
		if (article==null)	{
			article = this.wikipedia.getMostLikelyArticle(term, null);
		}
		List<String> alternativeTopics= new LinkedList<String>();
		if (article!=null) {
			for (Article.Label label : article.getLabels()) {
				alternativeTopics.add(label.getText());
			}
		}
		return alternativeTopics;
	}
	
	public List<String> getCategoriesForTerm(final String term) {
		Article article = this.wikipedia.getArticleByTitle(term);
		if (article==null)	{
			article = this.wikipedia.getMostLikelyArticle(term, null);
		}
		List<String> categories= new ArrayList<String>();
		if (article!=null) {
			for (Category category : article.getParentCategories()) {
                categories.add(category.getTitle());
			}
		}
		return categories;
	}
	
	public String getTranslation(final String targetLanguageCode, final String term) {
		// Only "POL" selects Polish. Any other code, including null, asks for the English
		// translation.
		String twoCharacterLangCode="en"; // English
		if ("POL".equals(targetLanguageCode))
			twoCharacterLangCode="pl"; // Polish
		Article article = this.wikipedia.getArticleByTitle(term);
		if (article==null)	{
			article = this.wikipedia.getMostLikelyArticle(term, null);
		}
		if (article==null)
			return null;
		return article.getTranslation(twoCharacterLangCode);
	}
	

	public Map<String, Double> getRelatedTopicsForTerm(final String term, final int limit) {
		Article article = this.wikipedia.getArticleByTitle(term);
		if (article==null) {
			article = this.wikipedia.getMostLikelyArticle(term, null);
		}
		// Prints the article's parent categories to standard output before the related topics are
		// computed.
		if (article!=null) {
			for (Category category : article.getParentCategories()) 
			{
				System.out.print("category: "+category.getTitle()+"\n");
			}
		}
		
		return getRelatedTopicsForArticle(article,limit);
	}
	
	protected Map<String, Double> getRelatedTopicsForArticle(final Article article, final int limit) {
		// A null article or a limit below 1 gives null instead of an empty map.
		if ((article==null) || (limit<1))
			return null;
		Map<String, Double> relatedTopics = new HashMap<String, Double>();
		List<Article> articles = Arrays.asList(article.getLinksOut());
		// Keeps the first limit outgoing links in the order the article returns them. For example,
		// limit 3 with 10 links gives 3 entries, and limit 3 with 2 links gives 2. Each link has
		// weight 1.0, and links with the same title collapse into one entry.
		for (Article art : articles.subList(0, Math.min(limit, articles.size())))
		{
			relatedTopics.put(art.getTitle(), 1.0);
		}
		return relatedTopics;
	}
}
