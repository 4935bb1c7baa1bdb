/*
 * Mutable record for one publication found on Google Scholar, holding its link, version flags,
 * year, authors, citation count and a link to the works that cite it. The citations list holds
 * other instances of this same class, so addCitations lets a publication carry its citing works as
 * a tree. No equals or hashCode is defined, so instances compare by identity.
 */
package pl.edu.pw.passim.harvester.dataModel;

import java.util.ArrayList;
import java.util.List;

public class GoogleScholarPublication {

    private String title = null;
    private String href;
    private String citationsLink;
    /**
     * Set to an empty list in the constructor and never replaced; getCitations returns this live
     * list.
     */
    private List<GoogleScholarPublication> citations;
    private boolean isPDFVersion;
    private boolean isBookVersion;
    private Long pubYear = null;
    private String mainAuthors = null;
    private Long citationsCounter;


    /**
     * Href, counter, link and PDF flag are set to the values Java would give them anyway; only the
     * citations list needs real setup. isBookVersion keeps its default of false.
     */
    public GoogleScholarPublication() {
        href = null;
        citationsCounter = null;
        citationsLink = null;
        isPDFVersion = false;
        citations = new ArrayList<>();
    }

    public boolean getIsBookVersion() {
        return isBookVersion;
    }

    public void setIsBookVersion(boolean bookVersion) {
        isBookVersion = bookVersion;
    }

    public boolean getIsPDFVersion() {
        return isPDFVersion;
    }

    public void setIsPDFVersion(boolean PDFVersion) {
        isPDFVersion = PDFVersion;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMainAuthors() {
        return mainAuthors;
    }

    public void setMainAuthors(String authors) {
        this.mainAuthors = authors;
    }

    public Long getPubYear() {
        return pubYear;
    }

    public void setPubYear(Long year) {
        this.pubYear = year;
    }

    public Long getCitationsCounter() {
        return citationsCounter;
    }

    public void setCitationsCounter(Long citationsCounter) {
        this.citationsCounter = citationsCounter;
    }

    public List<GoogleScholarPublication> getCitations() {
        return citations;
    }

    /**
     * Appends in the given order and keeps duplicates; a null list throws NullPointerException
     * from addAll.
     */
    public void addCitations(List<GoogleScholarPublication> citationPubs) {
         citations.addAll(citationPubs);
    }

    public String getCitationsLink() {
        return citationsLink;
    }

    public void setCitationsLink(String citationsLink) {
        this.citationsLink = citationsLink;
    }
}
