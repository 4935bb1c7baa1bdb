/*
 * Searches a remote citation index over HTTP by author surname and first initial, turns the HTML
 * of each result page into GoogleScholarPublication objects, and can look up the times-cited count
 * of one publication. A search POST returns the first page, and getAllPublications reads the hit
 * count and hidden form values from it, then posts once for each further page of ten. The hidden
 * values all_summary_UTs, utdocs and qid are stored in fields after a search with hits, and the
 * citation lookup reuses them, so it depends on the search it runs first. Failures are printed and
 * come back as null results rather than exceptions.
 */
package pl.edu.pw.passim.harvester.extractor.webOfScience;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import pl.edu.pw.passim.commons.CommonUtils;
import pl.edu.pw.passim.commons.RandomUtils;
import pl.edu.pw.passim.commons.TagRemovalFilter;
import pl.edu.pw.passim.harvester.dataModel.GoogleScholarPublication;

public class WebOfScienceExtractor {

	private static final int RANDOM_DELAY_MIN = 12;
	private static final int RANDOM_DELAY_MAX = 24;
	/**
	 * The host part comes from the wos.url system property, with a default; every request,
	 * including the record links built later, goes to this path.
	 */
	private static final String uriToWebOfScience = System.getProperty("wos.url", "http://zatoka.icm.edu.pl") + "/WoS/CIW.cgi";
	// A record's link after its <dd>, markers in any case; the link itself keeps the page's case.
	private static final Pattern recordHref = Pattern.compile("(?is)<dd>.*?href=ciw\\.cgi\\?([^>]*)>");
	/**
	 * One client serves every request made by this instance.
	 */
	private final HttpClient client = new DefaultHttpClient();
	/**
	 * These hold the hidden form values from the latest search with hits; a search that finds
	 * nothing leaves earlier values, or null, in place.
	 */
	private String all_summary_UTs;
	private String utdocs;
	private String qid;
 
	/**
	 * Splits the name on single spaces and takes the first two parts as first name and surname, so
	 * a one-word name throws and the method returns null. Titles are compared after dropping every
	 * non-word character and lowercasing, so "A-B c" and "ab C" match, and the year must be equal
	 * too. Returns null when nothing matches or the search failed.
	 */
	public String getCitationsCounterForPublication(String publicationTitle, long pubYear, String authorFullName) {
		try {
			// We need to split full name into first and last name
			String[] authorsNameParts = authorFullName.split(" ");

			List<GoogleScholarPublication> pubs = getAllPublicationsForAuthor(authorsNameParts[0], authorsNameParts[1], null);

			String normalizedOriginalPubTitle = CommonUtils.removeDiacriticalMarksExtended(publicationTitle).toLowerCase().replaceAll("\\W+", "").trim();

			// The first publication matching both title and year is used
			for (GoogleScholarPublication pub : pubs) {
				String normalizedRetrievedPubTitle = CommonUtils.removeDiacriticalMarksExtended(pub.getTitle()).toLowerCase()
						.replaceAll("\\W+", "").trim();

				if (normalizedOriginalPubTitle.equals(normalizedRetrievedPubTitle) &&
						pub.getPubYear() == pubYear) {
					// Posts an abstract request built from the matched record's link plus the
					// hidden values stored by the search above.
					String html = executePostHttpCommand(uriToWebOfScience, getParamsForPubDetails(pub.getHref(), utdocs,all_summary_UTs, qid));
					// Lowercasing the page makes both markers case-insensitive; the result is the
					// raw text between them, or null if either marker is absent.
					return StringUtils.substringBetween(html.toLowerCase(), "times cited:</b>&nbsp;", "</a>");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public List<GoogleScholarPublication> getAllPublicationsForAuthor(String firstname, String surname, String publicationTitle) {
		List<GoogleScholarPublication> allPubs;
		String htmlContent;
		try {
			String authorFirstNameNormalized = CommonUtils.removeDiacriticalMarksExtended(firstname).trim();
			String authorSurNameNormalized = CommonUtils.removeDiacriticalMarksExtended(surname).trim();
			// For example, first name "Ab" and surname "Cd" give the query "Cd A*"; an empty first
			// name throws and the method returns null.
			String queryAuthor = String.format("%s %s*",authorSurNameNormalized,authorFirstNameNormalized.charAt(0));

			htmlContent = executePostHttpCommand(uriToWebOfScience, getParamsForSearch(queryAuthor, publicationTitle));
			allPubs = getAllPublications(htmlContent);	
		} catch (Exception ex) {
			ex.printStackTrace();
			allPubs = null;
		}
		return allPubs;
	}

	/**
	 * Returns the publications from every page, an empty list for no hits, and null on any
	 * failure, including an unreadable count.
	 */
	private List<GoogleScholarPublication> getAllPublications(String startingHtmlContent) throws InterruptedException {
		String sid;
		String qid;

		List<GoogleScholarPublication> resultPubs = new ArrayList<GoogleScholarPublication>();
		try {

			int noOfPubs = getNoOfPubs(startingHtmlContent);

			if (noOfPubs>0){
				//Retrieve all_summary_UTs, utdocs and qid
				this.all_summary_UTs = StringUtils.substringBetween(startingHtmlContent,"all_summary_UTs VALUE=\"","\"");
				this.utdocs = StringUtils.substringBetween(startingHtmlContent,"utdoc VALUE=\"","\"");
				// Here qid is unquoted in the page, so it is cut at the closing bracket.
				this.qid = StringUtils.substringBetween(startingHtmlContent,"qid VALUE=",">");

				//Will take the results from the first page
				List<GoogleScholarPublication> resultPubsFromOnePage = getPublicationsFromOnePage(startingHtmlContent);
				resultPubs.addAll(resultPubsFromOnePage);

				// Pages hold 10 documents. For example, noOfPubs=21 gives 20/10+1=3, so pages
				// starting at documents 11 and 21 are fetched after the first.
				int noOfIterations = ((noOfPubs-1)/10) + 1;
				
				for (int i=1;i<noOfIterations;i++){
					// SID and qid are read again from the first page on each pass, and this local
					// qid, trimmed, shadows the field; only the starting document number changes
					// between requests.
					sid = StringUtils.substringBetween(startingHtmlContent, "NAME=\"SID\" VALUE=\"","\"").trim();
					qid = StringUtils.substringBetween(startingHtmlContent, "NAME=qid VALUE=",">").trim();
					int currArticleNo = 10*i+1;

					String nextHtmlContent = executePostHttpCommand(uriToWebOfScience, getParamsForNextPage(utdocs, all_summary_UTs, currArticleNo, sid, qid));

					List<GoogleScholarPublication> pubsFromNextPage = getPublicationsFromOnePage(nextHtmlContent);
					resultPubs.addAll(pubsFromNextPage);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			resultPubs = null;
		}

		return resultPubs;
	}

	/**
	 * Sends params as a form-encoded body, and also sends an SID entry as an SID cookie when
	 * params has one. Returns the response body as a string, or null on any failure.
	 */
	private String executePostHttpCommand(String uri, Map<String, String> params) throws InterruptedException {
		String htmlContent;

		int random = RandomUtils.randomInt(RANDOM_DELAY_MIN, RANDOM_DELAY_MAX);
		try {
			//Retrieve the List<NameValueParams> from a given map
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			for (Map.Entry<String,String> entry : params.entrySet()){
				nameValuePairs.add(new BasicNameValuePair(entry.getKey(),entry.getValue()));
			}

			HttpPost post = new HttpPost(CommonUtils.removeDiacriticalMarksExtended(uri));
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			if (params.containsKey("SID")){
				post.setHeader("Cookie","SID=" + params.get("SID"));
			}

			HttpResponse response = this.client.execute(post);
			HttpEntity entity = response.getEntity();
			htmlContent = EntityUtils.toString(entity);
		} catch (Exception ex) {
			ex.printStackTrace();
			htmlContent = null;
		}
		return htmlContent;
	}

	/**
	 * Works like the POST helper but for a ready-made link, with no body or cookie; returns null
	 * on failure.
	 */
	private String executeGetHttpCommand(String httpCommand) throws InterruptedException {
		String htmlContent;

		int random = RandomUtils.randomInt(RANDOM_DELAY_MIN, RANDOM_DELAY_MAX);
		try {
			HttpGet get = new HttpGet(CommonUtils.removeDiacriticalMarksExtended(httpCommand));
			HttpResponse response = this.client.execute(get);
			HttpEntity entity = response.getEntity();
			htmlContent = EntityUtils.toString(entity);
		} catch (Exception ex) {
			ex.printStackTrace();
			htmlContent = null;
		}
		return htmlContent;
	}

	/**
	 * Returns 0 for the explicit no-articles marker or when the count text is absent. Otherwise it
	 * takes the lowercased section ending at "documents matched the query." and reads the text
	 * between its first "<br>" and "of"; for example "<br>23 of" gives 23.
	 */
	private int getNoOfPubs(String htmlResponseContent) {

		//Check if some publication retrieved
		if (htmlResponseContent.toLowerCase().contains("<br><strong>no articles found</strong><br>")){
			return 0;
		}

		//Look if the html contains numbers of articles found
		String numberOfPubsSection = StringUtils.substringBetween(htmlResponseContent.toLowerCase(), "name=all_summary_uts","documents matched the query.");

		if (StringUtils.isNotBlank(numberOfPubsSection)) {
			numberOfPubsSection = StringUtils.substringBetween(numberOfPubsSection.toLowerCase(), "<br>", "of");
		}

		//Skip if there were no publications at all
		if (StringUtils.isBlank(numberOfPubsSection)){
			return 0;
		}

		// Text that is not a number here throws NumberFormatException, which getAllPublications
		// catches and turns into a null list.
		return Integer.parseInt(numberOfPubsSection.trim());
	}

	private List<GoogleScholarPublication> getPublicationsFromOnePage(String htmlContent) throws InterruptedException {

		//Do not return any publications if no articles found
		if (StringUtils.isBlank(htmlContent)){
			return new ArrayList<GoogleScholarPublication>();
		}

		List<GoogleScholarPublication> extractedPubs = new ArrayList<GoogleScholarPublication>();
		// The split is case-sensitive on "<DT>", and index 0 holds the text before the first
		// entry. Later matching uses lowercased text, so title and authors come out lowercase; the
		// href keeps the page's case, since its session id is case-sensitive.
		String pubs[] = htmlContent.split("<DT>");

		// Entries without a "<dd>"…"</a>" stretch are skipped.
		for (int i = 1; i < pubs.length; i++) {
			if (StringUtils.isNotBlank(pubs[i])) {

				String titleDiv = StringUtils.substringBetween(pubs[i].toLowerCase(),"<dd>","</a>");
				if (!StringUtils.isBlank(titleDiv)){
					GoogleScholarPublication pub = new GoogleScholarPublication();

					Matcher hrefMatcher = recordHref.matcher(pubs[i]);
					String href = hrefMatcher.find() ? hrefMatcher.group(1) : null;
					// The link is the base path, "?" and the captured query, with HTML entities
					// such as &amp; decoded; if the pattern finds nothing, the query becomes the
					// text null.
					pub.setHref(StringEscapeUtils.unescapeHtml4(String.format("%s?%s",uriToWebOfScience,href)));

					// The response of this request is not used
					executeGetHttpCommand(pub.getHref());

					TagRemovalFilter htmlTagsFilter = new TagRemovalFilter();
					String clearTitle = htmlTagsFilter.apply(titleDiv).replaceAll("\\s+", " ").trim();
					pub.setTitle(StringEscapeUtils.unescapeHtml4(clearTitle));

					// Authors are the entry's text before its first <dd>, with tags stripped and
					// whitespace collapsed.
					String authorsDiv = StringUtils.substringBefore(pubs[i].toLowerCase(),"<dd>");
					authorsDiv = htmlTagsFilter.apply(authorsDiv).replaceAll("\\s+", " ").trim();
					pub.setMainAuthors(StringEscapeUtils.unescapeHtml4(authorsDiv));

					// The year is the last space-separated word between "</a><br>" and the next
					// "<!"; for example "vol 3 2005" gives 2005. A single word leaves the year
					// unset, and a word that is not a number is printed and ignored.
					String yearsDiv = StringUtils.substringBetween(pubs[i].toLowerCase(),"</a><br>","<!");
					String [] parts = yearsDiv.split(" ");
					if (parts.length > 1) {
						String yearStr = parts[parts.length-1].trim();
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
		}

		return extractedPubs;

	}

	private Map<String,String> getParamsForSearch(String authorName, String pubTitle){
		Map<String,String> paramsMap = new HashMap<String, String>();

		paramsMap.put("Form", "General");
		paramsMap.put("Func", "Search");
		paramsMap.put("Sort", "Latest date");
		paramsMap.put("author", authorName);
		paramsMap.put("doctype", "All document types");
		paramsMap.put("languagetype", "All languages");
		paramsMap.put("Search.x", "29");
		paramsMap.put("Search.y", "12");

		// The topic field is added only for a non-blank title.
		if (StringUtils.isNotBlank(pubTitle)) {
			paramsMap.put("topic",pubTitle);
		}
		return paramsMap;
	}

	/**
	 * Splits the record link on & and ?, so for a link "…CIW.cgi?p&q&r" the parts are the base, p,
	 * q and r. SID gets p and doc gets r, each taken whole, and a link with fewer than four parts
	 * throws.
	 */
	private Map<String,String> getParamsForPubDetails(String httpCommand, String uttdocs, String all_summary_uts, String qid) {
		String [] items = httpCommand.split("(&|\\?)");

		Map<String,String> paramsMap = new HashMap<String, String>();
		paramsMap.put("SID", items[1]);
		paramsMap.put("Func", "Abstract");
		paramsMap.put("doc", items[3]);
		paramsMap.put("all_summary_UTs",all_summary_uts);
		paramsMap.put("utdoc", uttdocs);
		paramsMap.put("qid", qid);
		paramsMap.put("Form","General_Search_Results_Summary");

		return paramsMap;
	}

	/**
	 * Asks for the summary page starting at curr_art_no; for example qid Q and 21 give PageNo
	 * "Q/21", while curr_doc, lastPage_doc and nextPage_doc stay fixed whatever the page.
	 */
	private Map<String,String> getParamsForNextPage(String uttdocs, String all_summary_UTs, int curr_art_no, String sid, String qid){
		Map<String,String> paramsMap = new HashMap<String, String>();

		paramsMap.put("Form","General_Search_Results_Summary");
		paramsMap.put("PageNo", qid + "/" + String.valueOf(curr_art_no));
		paramsMap.put("SID", sid);
		paramsMap.put("all_summary_UTs", all_summary_UTs);
		paramsMap.put("curr_doc",qid + "/" + "1");
		paramsMap.put("lastPage_doc", qid + "/" + "11");
		paramsMap.put("nextPage_doc", qid + "/" + "11");
		paramsMap.put("qid", qid);
		paramsMap.put("utdoc", uttdocs);

		return paramsMap;
	}
}
