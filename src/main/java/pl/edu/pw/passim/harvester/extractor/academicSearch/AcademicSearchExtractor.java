package pl.edu.pw.passim.harvester.extractor.academicSearch;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import pl.edu.pw.passim.harvester.dataModel.AcademicSearchPerson;
import pl.edu.pw.passim.harvester.dataModel.AcademicSearchPublication;

/**
 * Scrapes author search results and profile pages by fixed HTML markers. One HttpClient instance
 * serves every request made through this object.
 */
public class AcademicSearchExtractor {

    private final String compoundWordSeparator = "%20";

    // The service's address comes from the system property academic.url.
    private final String academicResearchServiceHost = System.getProperty("academic.url", "http://academic.research.microsoft.com");

    private final String uriToAcademicResearchServiceForAuthorRetrieving
            = academicResearchServiceHost + "/io.ashx?type=9&showSearchTips=0&s=1&query=";

    private final String uriToAcademicResearchServiceForPubsRetrieving
            = academicResearchServiceHost + "/Search?query=";

    private final HttpClient client = new DefaultHttpClient();

    private static final int RANDOM_DELAY_MIN = 10;

    private static final int RANDOM_DELAY_MAX = 40;

    /**
     * This method retrieves the most likely person from the Academic
     * Research Service. Firstly, it creates a query that consists of
     * person full name and sends to AcadmicResearchService an HTTP request.
     * Next, it analyze response. The most likely person will be found
     * based on the following rules:
     *
     * 1. Person full names should match fully and institution name or intersection of publication titles.
     * 2. Person full names should match fully, institution names and intersection of publication titles.
     * 3. Person full names should match fully and institution names or intersection of publication titles.
     *
     * In case of 3) the institution name intersection is preferred.
     * In case of 1) institution name intersection is preferred.
     *
     * If matches in 2) situation that the final person is this one with
     * the greater number of publications.
     *
     *
     * @param personFullName person full name
     * @param personIdentifiedPublications list of identified publications
     * @param jobEnInstitutionNames list of job institution names in English language
     * @return person from Mircosoft Academic Research Service
     * @throws InterruptedException when exception occurred
     */
    public AcademicSearchPerson retrieveMostLikelyPerson(String personFullName,
                                                         List<AcademicSearchPublication> personIdentifiedPublications,
                                                         List<String> jobEnInstitutionNames) throws InterruptedException {

        // Waits a random whole number of seconds drawn from RANDOM_DELAY_MIN..RANDOM_DELAY_MAX
        // before each lookup, e.g. 25 gives a 25000 ms pause. The wait happens even when the name
        // turns out blank, and an interrupt propagates to the caller.
        int randomDelay = RandomUtils.randomInt(RANDOM_DELAY_MIN, RANDOM_DELAY_MAX);

        Thread.sleep(1000 * randomDelay);

        AcademicSearchPerson mostLikelyPerson = null;

        if (StringUtils.isBlank(personFullName)) {
            return mostLikelyPerson;
        }

        // The service is queried only when there is at least one institution or publication to
        // compare. Without either, no candidate can rise above FirstOrder, which is never
        // selected.
        if ((jobEnInstitutionNames != null && !jobEnInstitutionNames.isEmpty())
                || (personIdentifiedPublications != null && !personIdentifiedPublications.isEmpty())) {

            try {
                String[] personNameItems = personFullName.split("\\s+");

                String query;

                if (personNameItems.length > 1) {
                    // Words are joined with %20, e.g. "Jan Kowalski" becomes "Jan%20Kowalski".
                    // Below, this is wrapped as the percent-encoded form of
                    // author:(jan%20kowalski).
                    query = Joiner.on(compoundWordSeparator).join(personNameItems);
                } else {
                    query = personNameItems[0];
                }

                String httpCommand = String.format("%s%s", uriToAcademicResearchServiceForAuthorRetrieving, "author%3a%28" + query.toLowerCase() + "%29");
                HttpGet get = new HttpGet(httpCommand);
                HttpResponse response = client.execute(get);
                HttpEntity entity = response.getEntity();
                String htmlResponseContent = EntityUtils.toString(entity);
                mostLikelyPerson = retrieveMostLikelyPersonWithHIndexForHtmlContent(htmlResponseContent, personFullName, personIdentifiedPublications, jobEnInstitutionNames);
            } catch (Exception ex) {
                ex.printStackTrace();
                mostLikelyPerson = null;
            }
        }
        return mostLikelyPerson;
    }

    /**
     * This method allows to retrieve the most likely person for specified
     * html response content that comes from Microsoft Academic Research Service.
     * For more information see the description of
     * {@link AcademicSearchExtractor#retrieveMostLikelyPerson(java.lang.String, java.util.List, java.util.List)}.
     *
     * @param htmlResponseContent html response content
     * @param personFullName person full name
     * @param personIdentifiedPublications list of identified publications
     * @param jobEnInstitutionNames list of job institution names in English language
     * @return person from Mircosoft Academic Research Service
     */
    public AcademicSearchPerson retrieveMostLikelyPersonWithHIndexForHtmlContent(String htmlResponseContent,
                                                                                 String personFullName,
                                                                                 List<AcademicSearchPublication> personIdentifiedPublications,
                                                                                 List<String> jobEnInstitutionNames) {

        AcademicSearchPerson mostLikelyPerson = null;

        // Every enum value gets a list up front, so the lookup in the loop below always finds one.
        Map<AcademicSearchPersonMatchingOrder, List<AcademicSearchPerson>> matchingResults = new HashMap<AcademicSearchPersonMatchingOrder, List<AcademicSearchPerson>>();

        matchingResults.put(AcademicSearchPersonMatchingOrder.None, new ArrayList<AcademicSearchPerson>());
        matchingResults.put(AcademicSearchPersonMatchingOrder.FirstOrder, new ArrayList<AcademicSearchPerson>());
        matchingResults.put(AcademicSearchPersonMatchingOrder.SecondOrderCommonAffiliation, new ArrayList<AcademicSearchPerson>());
        matchingResults.put(AcademicSearchPersonMatchingOrder.SecondOrderCommonPublications, new ArrayList<AcademicSearchPerson>());
        matchingResults.put(AcademicSearchPersonMatchingOrder.ThirdOrder, new ArrayList<AcademicSearchPerson>());

        if (existsAuthorsInAcademicSearch(htmlResponseContent)) {

            List<AcademicSearchPerson> likelyAuthors = getLikelyPersons(htmlResponseContent);

            for (AcademicSearchPerson academicSearchPerson : likelyAuthors) {
                AcademicSearchPersonMatchingOrder matchingOrder = getOrderMatching(academicSearchPerson, personFullName, personIdentifiedPublications, jobEnInstitutionNames);
                matchingResults.get(matchingOrder).add(academicSearchPerson);
            }

            // Tiers are tried strictly in the order ThirdOrder, SecondOrderCommonAffiliation,
            // SecondOrderCommonPublications; FirstOrder and None candidates are never returned.
            // Once a higher tier has any candidate, lower tiers are not consulted. The result is
            // null even if a lower tier held a usable person.
            if (matchingResults.get(AcademicSearchPersonMatchingOrder.ThirdOrder).size() > 0) {
                Long tempNoPub = 0L;
                AcademicSearchPerson tempPerson = null;
                for (AcademicSearchPerson person : matchingResults.get(AcademicSearchPersonMatchingOrder.ThirdOrder)) {
                    // The strict comparison means a tie keeps the earlier candidate. A null or
                    // zero publication count is never picked, so a tier where every count is null
                    // or zero yields null.
                    if (person.getNoPub() != null && person.getNoPub() > tempNoPub) {
                        tempNoPub = person.getNoPub();
                        tempPerson = person;
                    }
                }
                if (tempNoPub != 0) {
                    mostLikelyPerson = tempPerson;
                    mostLikelyPerson.setMatchingOrder(AcademicSearchPersonMatchingOrder.ThirdOrder);
                }
            } else if (matchingResults.get(AcademicSearchPersonMatchingOrder.SecondOrderCommonAffiliation).size() == 1) {
                AcademicSearchPerson person = matchingResults.get(AcademicSearchPersonMatchingOrder.SecondOrderCommonAffiliation).get(0);
                if (person.getNoPub() != null) {
                    mostLikelyPerson = person;
                    mostLikelyPerson.setMatchingOrder(AcademicSearchPersonMatchingOrder.SecondOrderCommonAffiliation);
                }
            } else if (matchingResults.get(AcademicSearchPersonMatchingOrder.SecondOrderCommonPublications).size() > 0) {
                Long tempPubNo = 0L;
                AcademicSearchPerson tempPerson = null;
                for (AcademicSearchPerson person : matchingResults.get(AcademicSearchPersonMatchingOrder.SecondOrderCommonPublications)) {
                    if (person.getNoPub() != null && person.getNoPub() > tempPubNo) {
                        tempPubNo = person.getNoPub();
                        tempPerson = person;
                    }
                }
                if (tempPubNo != 0) {
                    mostLikelyPerson = tempPerson;
                    mostLikelyPerson.setMatchingOrder(AcademicSearchPersonMatchingOrder.SecondOrderCommonPublications);
                }
            } else {
                mostLikelyPerson = null;
            }
        }
        return mostLikelyPerson;
    }

    /**
     * This method returns the factor that describes the extent of
     * a matching between the specified person from Academic Research Service
     * and specified person from BWNP.
     *
     * @param academicSearchPerson person from Academic Research Service
     * @param bwnpPersonFullName person from BWNP
     * @param bwnpPersonIdentifiedPublications person publications from BWNP
     * @param bwnpPersonEnInstitutionNames person institution names in English language
     * @return the factor that describes the extent of a matching between the specified person from Academic Research Service and specified person from BWNP
     */
    private AcademicSearchPersonMatchingOrder getOrderMatching(AcademicSearchPerson academicSearchPerson,
                                                               String bwnpPersonFullName,
                                                               List<AcademicSearchPublication> bwnpPersonIdentifiedPublications,
                                                               List<String> bwnpPersonEnInstitutionNames) {
        AcademicSearchPersonMatchingOrder finalFlag = AcademicSearchPersonMatchingOrder.None;

        // Names are compared after removing diacritics, uppercasing and deleting all non-word
        // characters. For example, "Jan Kowalski" and "jan  kowalski" both become "JANKOWALSKI".
        String normalizedBWNPPersonFullName = CommonUtils.removeDiacriticalMarksExtended(bwnpPersonFullName).toUpperCase().replaceAll("\\W", "");

        String normalizedAcademicSearchPersonFullName = CommonUtils.removeDiacriticalMarksExtended(academicSearchPerson.getFullName()).toUpperCase().replaceAll("\\W", "");

        if (normalizedAcademicSearchPersonFullName.equals(normalizedBWNPPersonFullName)) {
            finalFlag = AcademicSearchPersonMatchingOrder.FirstOrder;
            boolean institutionEquality = false;
            if (academicSearchPerson.getInstitutionName() != null && bwnpPersonEnInstitutionNames != null) {
                for (String bwnpPersonEnInstitutionName : bwnpPersonEnInstitutionNames) {
                    String normalizedBWNPJobInstitution = CommonUtils.removeDiacriticalMarksExtended(bwnpPersonEnInstitutionName).toUpperCase().replaceAll("\\W", "");
                    String normalizedAcademicSearchJobInstitution = CommonUtils.removeDiacriticalMarksExtended(academicSearchPerson.getInstitutionName()).toUpperCase().replaceAll("\\W", "");
                    if (normalizedAcademicSearchJobInstitution.equals(normalizedBWNPJobInstitution)) {
                        institutionEquality = true;
                        break;
                    }
                }
            }
            boolean intersectionExists = false;
            // A single equal normalised title between the two lists is enough; the loops stop at
            // the first hit.
            if (bwnpPersonIdentifiedPublications != null) {
                for (AcademicSearchPublication academicPublication : bwnpPersonIdentifiedPublications) {
                    String normalizedAcademicPubTitle = CommonUtils.removeDiacriticalMarksExtended(academicPublication.getTitle()).toUpperCase().replaceAll("\\W", "");
                    for (AcademicSearchPublication academicSearchPublication : academicSearchPerson.getPublications()) {
                        String normalizedAcademicSearchPubTitle = CommonUtils.removeDiacriticalMarksExtended(academicSearchPublication.getTitle()).toUpperCase().replaceAll("\\W", "");
                        if (normalizedAcademicSearchPubTitle.equals(normalizedAcademicPubTitle)) {
                            intersectionExists = true;
                            break;
                        }
                    }
                    if (intersectionExists) {
                        break;
                    }
                }
            }
            // Institution only gives CommonAffiliation, publications only gives
            // CommonPublications, and both give ThirdOrder. Neither leaves FirstOrder.
            if (institutionEquality && !intersectionExists) {
                finalFlag = AcademicSearchPersonMatchingOrder.SecondOrderCommonAffiliation;
            } else if (!institutionEquality && intersectionExists) {
                finalFlag = AcademicSearchPersonMatchingOrder.SecondOrderCommonPublications;
            } else if (institutionEquality && intersectionExists) {
                finalFlag = AcademicSearchPersonMatchingOrder.ThirdOrder;
            }
        }
        return finalFlag;
    }

    /**
     * Checks if the specified html content contains information about authors.
     *
     * @param htmlResponseContent html response content
     * @return true if the specified html content contains information about authors otherwise false
     */
    private boolean existsAuthorsInAcademicSearch(String htmlResponseContent) {
        // Detection relies on fixed English phrases in the page; any other wording counts as no
        // authors.
        return htmlResponseContent.contains("Were you looking for this author:") || htmlResponseContent.contains("Were you looking for these authors:");
    }

    /**
     * Retrieves likely persons from the specified html response content.
     *
     * @param htmlResponseContent html response content
     * @return likely persons from the specified html response content
     */
    private List<AcademicSearchPerson> getLikelyPersons(String htmlResponseContent) {
        List<AcademicSearchPerson> resultList = new ArrayList<AcademicSearchPerson>();
        String mainSectionContainingAuthors = "";
        if (htmlResponseContent.contains("Were you looking for this author:")) {
            mainSectionContainingAuthors = StringUtils.substringBetween(htmlResponseContent, "Were you looking for this author:", "<div class=\"clear\">");
        } else if (htmlResponseContent.contains("Were you looking for these authors:")) {
            mainSectionContainingAuthors = StringUtils.substringBetween(htmlResponseContent, "Were you looking for these authors:", "<div class=\"clear\">");
        }
        String[] mainAuthorSections = mainSectionContainingAuthors.split("<div class='content'>");

        // A page with no hidden more-authors section gives "", so no further sections.
        String subSectionContainingAuthors = StringUtils.defaultString(StringUtils.substringBetween(htmlResponseContent, "<div id=\"divMoreAuthors\" style=\"display: none\">", "<div class=\"clear\">"));

        String[] subAuthorSections = subSectionContainingAuthors.split("<div class='content'>");

        // Each split keeps the text before its first marker at index 0, and that piece is dropped.
        // For example, 3 main pieces and 4 sub pieces give 2 + 3 = 5 author sections.
        String[] authorsSections = new String[mainAuthorSections.length + subAuthorSections.length - 2];

        System.arraycopy(mainAuthorSections, 1, authorsSections, 0, mainAuthorSections.length - 1);
        System.arraycopy(subAuthorSections, 1, authorsSections, mainAuthorSections.length - 1, subAuthorSections.length - 1);

        for (String authorsSection : authorsSections) {
            String href = StringUtils.substringBetween(authorsSection, "href=\"", "\"");
            // Each candidate costs one more HTTP request on the shared client.
            AcademicSearchPerson person = getPersonProfile(href);
            if (person != null) {
                resultList.add(person);
            }
        }

        return resultList;
    }

    /**
     * Retrieves person profile data based on the specified url that refers to this person.
     *
     * @param hrefUrl url that refers to person
     * @return person profile data based on the specified url that refers to this person
     */
    private AcademicSearchPerson getPersonProfile(String hrefUrl) {
        AcademicSearchPerson resultPerson = new AcademicSearchPerson();
        try {
            HttpGet get = new HttpGet(hrefUrl);
            HttpResponse response = client.execute(get);
            HttpEntity entity = response.getEntity();
            String htmlResponseContent = EntityUtils.toString(entity);
            String fullAcademicSearchName = StringUtils.substringBetween(htmlResponseContent, "<span id=\"ctl00_MainContent_AuthorItem_authorName\">", "</span>");
            // Unescapes entities, collapses whitespace and removes parenthesised parts, e.g. "John
            // A. Smith (JS)" becomes "John A. Smith".
            fullAcademicSearchName = StringEscapeUtils.unescapeHtml4(fullAcademicSearchName).replaceAll("\\s+", " ").replaceAll("\\(.*?\\)", "").trim();
            String personFullName = fullAcademicSearchName;
            String[] nameItems = fullAcademicSearchName.split(" ");
            // A profile name with fewer than two words throws, which discards the whole profile
            // through the catch below.
            if (nameItems.length < 2) {
                throw new Exception(String.format("Academic Search Author Name does not have even two elements, academic search name: %s", fullAcademicSearchName));
            }
            // Names longer than two words keep only the first and last, e.g. "John A. Smith"
            // becomes "John Smith". Full-name matching therefore ignores middle names.
            if (nameItems.length > 2) {
                personFullName = nameItems[0] + " " + nameItems[nameItems.length - 1];
            }
            resultPerson.setFullName(personFullName);

            String affiliationName = null;
            if (htmlResponseContent.contains("<div id=\"ctl00_MainContent_AuthorItem_divAffiliation\">")) {
                String affiliationSection = StringUtils.substringBetween(htmlResponseContent, "<div id=\"ctl00_MainContent_AuthorItem_divAffiliation\">", "</div>");
                affiliationName = StringUtils.substringBetween(affiliationSection, "title=\"", "\"");
                // Unescaped "&" becomes "and", e.g. "Science & Technology" becomes "Science and
                // Technology". The normalised form then lines up with English names that spell out
                // "and".
                affiliationName = StringEscapeUtils.unescapeHtml4(affiliationName).replaceAll("&", "and");
            }
            resultPerson.setInstitutionName(affiliationName);

            if (htmlResponseContent.contains("<meta name=\"description\"")) {
                String metaSection = StringUtils.substringBetween(htmlResponseContent, "<meta name=\"description\"", "/>");

                if (metaSection.contains("Fields of study:")) {
                    // "&" is treated as another keyword separator; each keyword is trimmed.
                    String interestsSection = StringUtils.substringBetween(metaSection, "Fields of study:", "\"").replaceAll("&", ",");
                    String[] interestsKeywords = interestsSection.split(",");
                    for (String keyword : interestsKeywords) {
                        resultPerson.addKeyword(keyword.trim());
                    }
                }
                if (metaSection.contains("Publications")) {
                    // The count is the text between "Publications:" and the next "|". Non-numeric
                    // text throws and discards the profile.
                    String pubNo = StringUtils.substringBetween(metaSection, "Publications:", "|");
                    Long no = Long.parseLong(pubNo.trim());
                    resultPerson.setNoPub(no);
                }
            }

            if (htmlResponseContent.contains("<div class=\"paper-item\" onmouseover=\"bindsnippettooltip(this,event);\" st=\"0\">")) {
                String publicationsSection = StringUtils.substringBetween(htmlResponseContent, "<div class=\"paper-item\" onmouseover=\"bindsnippettooltip(this,event);\" st=\"0\">", "</ul>");
                // The first marker was consumed by substringBetween, so piece 0 is already the
                // first paper. Every piece is therefore treated as a paper.
                String[] publicationsDivs = publicationsSection.split("<div class=\"paper-item\"");
                for (String publicationDiv : publicationsDivs) {
                    String titleSection = StringUtils.substringBetween(publicationDiv, "<div class=\"title-download\">", "</a>");
                    String pubTitle = new TagRemovalFilter().apply(titleSection).trim();
                    pubTitle = StringEscapeUtils.unescapeHtml4(pubTitle);
                    AcademicSearchPublication pub = new AcademicSearchPublication();
                    pub.setTitle(pubTitle);
                    resultPerson.addPublication(pub);
                }
            }

            Long hIndex = null;

            if (htmlResponseContent.contains("<span title=\"The h-index is proposed by Jorge E. Hirsch to measure the productivity and impact of a researcher.\">")) {
                String hIndexSection = StringUtils.substringBetween(htmlResponseContent, "<span title=\"The h-index is proposed by Jorge E. Hirsch to measure the productivity and impact of a researcher.\">", "</span>");
                // The h-index is the number after the first colon inside the span.
                hIndex = Long.parseLong(StringUtils.substringAfter(hIndexSection, ":").trim());
            }
            resultPerson.sethIndex(hIndex);

            Long citedBy = null;
            if (htmlResponseContent.contains("Cited by")) {
                String citedByStr = StringUtils.substringBetween(htmlResponseContent, "Cited by", "authors");
                // The count is read after tags and entities are stripped; a non-numeric value
                // discards the profile.
                citedBy = Long.parseLong(StringEscapeUtils.unescapeHtml4(new TagRemovalFilter().apply(citedByStr).trim()));
            }

            resultPerson.setNoCitedBy(citedBy);

            String webPage = null;
            if (htmlResponseContent.contains("<a id=\"ctl00_MainContent_AuthorItem_imgHomePageLink\"")) {
                String webPageSection = StringUtils.substringBetween(htmlResponseContent, "<a id=\"ctl00_MainContent_AuthorItem_imgHomePageLink\"", "</a>");
                webPage = StringUtils.substringBetween(webPageSection, "href=\"", "\"");
            }
            resultPerson.setHomePage(webPage);
        } catch (Exception ex) {
            ex.printStackTrace();
            resultPerson = null;
        }
        return resultPerson;
    }

    /**
     * Returns the publications number from the specified html response content.
     *
     * @param htmlResponseContent ghtml response content
     * @return the publications number from the specified html response content
     */
    private Integer getPublicationsCount(String htmlResponseContent) {
        if (htmlResponseContent.contains("<span class=\"item-count\">")) {
            // The count sits in parentheses, e.g. "(123)" gives 123.
            String itemCount = StringUtils.substringBetween(htmlResponseContent, "<span class=\"item-count\">(", ")</span>");
            return Integer.parseInt(itemCount);
        }
        return 0;
    }

    /**
     * Returns publications from the specified html response content.
     *
     * @param htmlResponseContent ghtml response content
     * @return publications from the specified html response content
     */
    private List<AcademicSearchPublication> getPublications(String htmlResponseContent) {
        List<AcademicSearchPublication> extractedPubs = new ArrayList<AcademicSearchPublication>();
        // Splitting on both the opening and closing item tags leaves text outside any item at the
        // first and last index. Those pieces are skipped, and so are blank gaps between items.
        String[] items = htmlResponseContent.split("(<li class=\"paper-item\">|</li>)");
        for (int i = 1; i < items.length - 1; i++) {
            if (StringUtils.isNotBlank(items[i])) {

                // Only items carrying a citation label are taken as papers.
                if (items[i].contains("Citations:")) {
                    AcademicSearchPublication pub = new AcademicSearchPublication();
                    String titleDiv = StringUtils.substringBetween(items[i], "<div class=\"title-download\">", "</a>");
                    TagRemovalFilter htmlFilter = new TagRemovalFilter();
                    String clearTitle = htmlFilter.apply(titleDiv).replaceAll("\\s+", " ").trim();
                    pub.setTitle(clearTitle);

                    String citations = StringUtils.substringBetween(items[i], "Citations:", "</a>");

                    Long citedByCounter;

                    try {
                        citedByCounter = Long.parseLong(citations.trim());
                    } catch (Exception ex) {
                        // An unreadable citation count is stored as 0 instead of dropping the
                        // paper.
                        citedByCounter = 0l;
                        ex.printStackTrace();
                    }

                    pub.setCitationsCounter(citedByCounter);

                    String authorsDiv = StringUtils.substringBetween(items[i], "<div class=\"content\">", "</div>");
                    String authors = htmlFilter.apply(authorsDiv).replaceAll("\\s+", " ").trim();
                    pub.setAuthors(authors);

                    String yearDiv = StringUtils.substringBetween(items[i], "<div class=\"conference\">", "</div>");
                    String clearBibliography = htmlFilter.apply(yearDiv).replaceAll("\\s+", " ").trim();

                    String[] bibItems = clearBibliography.split(",");

                    if (bibItems.length > 0) {
                        try {
                            // The year is the last comma-separated part of the venue line, e.g.
                            // "Proc. X, 2009" gives 2009. If that part is not a number, the year
                            // stays unset.
                            Long year = Long.parseLong(bibItems[bibItems.length - 1].trim());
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
}
