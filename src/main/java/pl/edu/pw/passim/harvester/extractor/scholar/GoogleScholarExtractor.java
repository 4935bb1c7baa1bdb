/*
 * Searches Google Scholar for an author's publications and parses the result pages into
 * publication objects. getAllPublicationsForAuthor strips diacritics and builds a query of the
 * form author:"name", optionally ANDed with an OR group of quoted filter phrases.
 * getAllPublicationsForHttpCommand reads the result count from the first page and then requests
 * the further pages, 20 results at a time. Each request goes through executeHttpCommand, which
 * waits a random 2–4 minutes first unless delays are disabled, and uses the one HttpClient the
 * instance holds. Any failure turns the whole result into null, so null means failure while an
 * empty list means no matches.
 */
package pl.edu.pw.passim.harvester.extractor.scholar;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import pl.edu.pw.passim.commons.CommonUtils;
import pl.edu.pw.passim.commons.RandomUtils;
import pl.edu.pw.passim.commons.TagRemovalFilter;
import pl.edu.pw.passim.harvester.dataModel.GoogleScholarPublication;

public class GoogleScholarExtractor {

	/**
	 * Delay bounds in seconds, 120 to 240.
	 */
	private static final int RANDOM_DELAY_MIN = 60*2;
	private static final int RANDOM_DELAY_MAX = 60*4;

	/**
	 * In a URL query string "+" encodes a space.
	 */
	private static final String compoundWordSeparator = "+";

	// The service's address comes from the system property scholar.url.
	private static final String googleScholarHost = System.getProperty("scholar.url", "http://scholar.google.pl");

	/**
	 * num=20 matches the page size of 20 used for paging.
	 */
	private static final String uriToGoogleScholarService = googleScholarHost + "/scholar?btnG=&hl=pl&as_sdt=0&num=20&q=";

	private final HttpClient client;
	
	private boolean enableDelays = true;

	public GoogleScholarExtractor() {
		client = new DefaultHttpClient();
	}

	public GoogleScholarExtractor(boolean enableDelays) {
		client = new DefaultHttpClient();
		this.enableDelays = enableDelays;
	}

	public List<GoogleScholarPublication> getAllPublicationsForAuthor(
			String authorFullName, String[] filters) {

		List<GoogleScholarPublication> allPubs;

		try {

			String authorFullNameWithoutD = CommonUtils
					.removeDiacriticalMarksExtended(authorFullName).trim();

			// Runs of whitespace collapse to one "+", so "Jan  Kowalski" becomes "Jan+Kowalski".
			String[] partialElems = authorFullNameWithoutD.split("\\s+");
			String queryAuthor;
			if (partialElems.length > 1) {
				queryAuthor = Joiner.on(compoundWordSeparator).join(
						partialElems);
			} else {
				queryAuthor = partialElems[0];
			}

			List<String> formattedFilters = null;
			if (filters != null && filters.length != 0) {
				formattedFilters = new ArrayList<>();

				for (String filter : filters) {

					String filterWoD = CommonUtils
							.removeDiacriticalMarksExtended(filter.trim());

					String[] partialFilters = filterWoD.split("\\s+");
					String queryFilter;

					if (partialFilters.length > 1) {
						queryFilter = Joiner.on(compoundWordSeparator).join(
								partialFilters);
					} else {
						queryFilter = partialFilters[0];
					}

					// Blank filters are dropped. The others become quoted phrases, "%22" being an
					// encoded double quote.
					if (StringUtils.isNotBlank(queryFilter)) {
						formattedFilters.add(String.format("%s%s%s", "%22",
								queryFilter, "%22"));
					}
				}
			}

			// For "Jan Kowalski" the query is q=author%3A%22jan+kowalski%22, which decodes to
			// author:"jan kowalski". Only the author is lowercased.
			String httpCommand = String.format("%s%s",
					uriToGoogleScholarService, "author%3A%22"
							+ queryAuthor.toLowerCase() + "%22");

			if (formattedFilters != null && formattedFilters.size() > 0) {
				StringBuilder sb = new StringBuilder(httpCommand);
				// Filters "a" and "b c" append +AND+%28%22a%22+OR+%22b+c%22%29, which decodes to
				// AND ("a" OR "b+c").
				sb.append("+AND+%28")
						.append(Joiner.on("+OR+").join(formattedFilters))
						.append("%29");
				httpCommand = sb.toString();
			}

			allPubs = getAllPublicationsForHttpCommand(httpCommand, true);

		} catch (Exception ex) {
			ex.printStackTrace();
			allPubs = null;
		}

		return allPubs;
	}

	private List<GoogleScholarPublication> getAllPublicationsForHttpCommand(
			String httpCommand, boolean withCitations)
			throws InterruptedException {

		System.out.println(String.format("%s%s",
				"GetAllPublicationsForHttpCommand: ", httpCommand));

		List<GoogleScholarPublication> resultPubs = new ArrayList<>();

		try {
			// If this first request returns null, getNoOfPubs throws on it, and the catch below
			// returns null.
			String htmlContent = executeHttpCommand(httpCommand);

			int noOfPubs = getNoOfPubs(htmlContent);

			if (noOfPubs > 0) {

				resultPubs.addAll(getPublicationsFromOnePage(htmlContent,
						withCitations));

				// With 45 results this gives 45/20+1 = 3 pages, so the loop requests start=20 and
				// start=40. An exact multiple such as 40 also gives 3 pages, the last one past the
				// results.
				int noOfIterations = (noOfPubs / 20) + 1;

				for (int i = 1; i < noOfIterations; i++) {

					String nextHttpCommand = String.format("%s%s%d",
							httpCommand, "&start=", 20 * i);

					htmlContent = executeHttpCommand(nextHttpCommand);

					// A failed later page fails the whole query, as a failed first page does.
					if (htmlContent == null) {
						return null;
					}

					resultPubs.addAll(getPublicationsFromOnePage(htmlContent,
							withCitations));
				}

			}

		} catch (Exception ex) {
			ex.printStackTrace();
			resultPubs = null;
		}

		return resultPubs;
	}

	private String executeHttpCommand(String httpCommand)
			throws InterruptedException {
		System.out.println(String.format("%s%s", "executeHttpCommand: ",
				httpCommand));

		// random pause between requests, in seconds
		if (enableDelays) {
			int randomDelay = RandomUtils
					.randomInt(RANDOM_DELAY_MIN, RANDOM_DELAY_MAX);

			// The delay is in seconds, so it is multiplied by 1000 for sleep's milliseconds.
			Thread.sleep(1000L * randomDelay);
		}

		String htmlContent;

		try {

			// Diacritics are removed from the whole URL, including parts already stripped by the
			// caller.
			HttpGet get = new HttpGet(
					CommonUtils.removeDiacriticalMarksExtended(httpCommand));
			HttpResponse response = client.execute(get);

			HttpEntity entity = response.getEntity();

			htmlContent = EntityUtils.toString(entity);

		} catch (Exception ex) {
			ex.printStackTrace();
			htmlContent = null;
		}

		return htmlContent;
	}

	/**
	 * The page is requested with hl=pl, so the result count is matched in Polish phrasing. The
	 * exact "1 wynik" case (not preceded by a digit, as in "21 wyników") is tested before the
	 * number is extracted. Its group separators are spaces, as in "Około 1 230 wyników", and are
	 * dropped. parseInt throws on anything else that is not plain digits, and the caller catches
	 * it.
	 */
	private int getNoOfPubs(String htmlResponseContent) {

		// Without the count phrase the page counts as having no results, so no further pages are
		// requested.
		if (!htmlResponseContent.toLowerCase().contains("wynik")) {
			return 0;
		}

		if (htmlResponseContent.toLowerCase().matches("(?s).*(?<!\\d)1 wynik.*")) {
			return 1;
		}

		// First tries the "około N wyników" form, then the "wyników: N (" form.
		String numberOfPubs = StringUtils.substringBetween(
				htmlResponseContent.toLowerCase(), "około", "wynik");

		if (numberOfPubs == null) {
			numberOfPubs = StringUtils.substringBetween(
					htmlResponseContent.toLowerCase(), "wyników:", "(");
		}

		if (StringUtils.isBlank(numberOfPubs)) {
			return 0;
		}

		return Integer.parseInt(numberOfPubs.replaceAll("(?U)\\s", ""));
	}

	public List<GoogleScholarPublication> getPublicationsFromOnePage(
			String htmlContent, boolean withCitations)
			throws InterruptedException {

		if (StringUtils.isBlank(htmlContent)) {
			return new ArrayList<>();
		}

		List<GoogleScholarPublication> extractedPubs = new ArrayList<>();

		// Element 0 is the markup before the first result, so the loop starts at 1.
		String[] pubs = htmlContent.split("<div class=\"gs_r\"");

		for (int i = 1; i < pubs.length; i++) {
			if (StringUtils.isNotBlank(pubs[i])) {

				String titleDiv = StringUtils.substringBetween(pubs[i],
						"<div class=\"gs_ri\">", "</a>");

				// Skips results without a title link and citation-only entries, which are marked
				// in either language.
				if (StringUtils.isBlank(titleDiv)
						|| titleDiv.contains("[CYTAT]")
						|| titleDiv.contains("[CYTOWANIE]")
						|| titleDiv.contains("[CITATION]")) {
					continue;
				}

				GoogleScholarPublication pub = new GoogleScholarPublication();

				// href is null when the title has no href attribute.
				String href = StringUtils.substringBetween(titleDiv, "href=\"",
						"\"");
				pub.setHref(StringEscapeUtils.unescapeHtml4(href));

				if (titleDiv.contains("[PDF]")) {
					pub.setIsPDFVersion(true);
				} else {
					pub.setIsPDFVersion(false);
				}

				if (titleDiv.contains("[KSIĄŻKA]")
						|| titleDiv.contains("[BOOK]")) {
					pub.setIsBookVersion(true);
				} else {
					pub.setIsBookVersion(false);
				}

				TagRemovalFilter htmlFilter = new TagRemovalFilter();
				// Tags are removed, whitespace is collapsed, and bracketed markers such as [PDF]
				// are deleted non-greedily, so text between two separate markers survives.
				String clearTitle = htmlFilter.apply(titleDiv)
						.replaceAll("\\s+", " ").replaceAll("\\[.*?\\]", "")
						.trim();
				pub.setTitle(StringEscapeUtils.unescapeHtml4(clearTitle));

				String citedByKeyPhrase = null;
				if (pubs[i].contains("Cytowane przez")) {
					citedByKeyPhrase = "Cytowane przez";
				}
				// Tested second, so the English phrase wins when both appear.
				if (pubs[i].contains("Cited by")) {
					citedByKeyPhrase = "Cited by";
				}

				if (citedByKeyPhrase != null) {
					if (withCitations) {
						// The link is the first quoted value inside the gs_fl anchor that precedes
						// the phrase. The host is prefixed to it.
						String citationsLink = StringUtils.substringBetween(
								pubs[i], "<div class=\"gs_fl\"><a href=",
								citedByKeyPhrase);

						citationsLink = StringUtils.substringBetween(
								citationsLink, "\"", "\"");

						pub.setCitationsLink(String.format("%s%s",
								googleScholarHost, citationsLink));
					}

					// The text between the phrase and the closing tag, e.g. " 12", gives 12.
					// Missing or non-numeric text gives 0.
					String citationsCounterStr = StringUtils.substringBetween(
							pubs[i], citedByKeyPhrase, "</a>");
					Long citationsCounter;

					try {
						citationsCounter = Long.parseLong(citationsCounterStr
								.trim());
					} catch (Exception ex) {
						citationsCounter = 0L;
					}
					pub.setCitationsCounter(citationsCounter);
				}

				String authorsYearDiv = StringUtils.substringBetween(pubs[i],
						"<div class=\"gs_a\">", "</div>");

				// HTML entities are dropped here, not decoded.
				authorsYearDiv = htmlFilter.apply(authorsYearDiv)
						.replaceAll("&\\w+?;", "").replaceAll("\\s+", " ")
						.trim();

				// For "A Author, B Author - Journal, 2010 - host.pl" the authors are part 0. The
				// year is the last comma-separated item of the second-to-last part, here 2010.
				// Only a hyphen with a space beside it separates parts, so one inside a word, as in
				// "A Nowak-Kowalska" or "uni-lodz.pl", does not.
				String[] parts = authorsYearDiv.split("\\s-|-\\s");

				if (parts.length > 1) {

					String authors = parts[0].trim();

					pub.setMainAuthors(StringEscapeUtils.unescapeHtml4(authors));
				}

				// A year needs at least three parts: authors, source with year, and host.
				if (parts.length > 2) {

					String[] yearConference = parts[parts.length - 2]
							.split(",");

					String yearStr = yearConference[yearConference.length - 1]
							.trim();

					try {
						Long year = Long.parseLong(yearStr);
						pub.setPubYear(year);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}

				extractedPubs.add(pub);
			}
		}

		return extractedPubs;
	}

}
