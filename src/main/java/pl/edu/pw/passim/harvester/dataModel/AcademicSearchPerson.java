/*
 * Mutable holder for one person's profile from an academic search source: name, home page,
 * institution, numeric metrics, a keyword list and the publications gathered for that person.
 * Publications and keywords are built up one item at a time through the add methods, while
 * setKeywords replaces the whole keyword list from one comma-separated string. equals and hashCode
 * use only the name, home page, h-index, institution and publications. Two instances that differ
 * only in keywords, counts, update date or matching order therefore still compare equal.
 */
package pl.edu.pw.passim.harvester.dataModel;

import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.edu.pw.passim.harvester.extractor.academicSearch.AcademicSearchPersonMatchingOrder;

public class AcademicSearchPerson {

    /**
     * Created when the object is built and has no setter, so it is never null. getPublications
     * hands out this same list, so changes made through it show up here.
     */
    private List<AcademicSearchPublication> publications = new ArrayList<>();
    private String fullName;
    private String homePage;
    private String institutionName;
    private Long hIndex;
    private Long noPub;
    private Long noCitedBy;
    private List<String> keywords;
    private String updateDate;
    /**
     * Starts as None in the constructor and is left out of equals and hashCode.
     */
    private AcademicSearchPersonMatchingOrder matchingOrder;


    public AcademicSearchPerson() {
        keywords = new ArrayList<>();
        matchingOrder = AcademicSearchPersonMatchingOrder.None;
    }

    public String getInstitutionName() {
        return institutionName;
    }

    public void setInstitutionName(String institutionName) {
        this.institutionName = institutionName;
    }

    public String getHomePage() {
        return homePage;
    }

    public void setHomePage(String webPage) {
        this.homePage = webPage;
    }

    public Long gethIndex() {
        return hIndex;
    }

    public void sethIndex(Long hIndex) {
        this.hIndex = hIndex;
    }

    public List<AcademicSearchPublication> getPublications() {
        return publications;
    }

    public void addPublication(AcademicSearchPublication publication) {
        publications.add(publication);
    }

    public void addKeyword(String keyword) {
        keywords.add(keyword);
    }

    public List<String> getKeywords() {
        return keywords;
    }

    /**
     * Splits on commas and drops any whitespace around each comma, so "a , b,c" gives [a, b, c].
     * split drops trailing empty pieces, so "a, b," gives [a, b], but an empty string yields one
     * empty keyword and null throws NullPointerException. Any keywords added earlier are replaced,
     * not extended.
     */
    public void setKeywords(String keywordsText) {

        String [] keys = keywordsText.split("\\s*,\\s*");
        // Copied out of Arrays.asList's fixed-size view, so addKeyword can still append.
        keywords = new ArrayList<>(Arrays.asList(keys));

    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public AcademicSearchPersonMatchingOrder getMatchingOrder() {
        return matchingOrder;
    }

    public void setMatchingOrder(AcademicSearchPersonMatchingOrder matchingOrder) {
        this.matchingOrder = matchingOrder;
    }

    public Long getNoPub() {
        return noPub;
    }

    public void setNoPub(Long noPub) {
        this.noPub = noPub;
    }

    public Long getNoCitedBy() {
        return noCitedBy;
    }

    public void setNoCitedBy(Long noCitedBy) {
        this.noCitedBy = noCitedBy;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AcademicSearchPerson that = (AcademicSearchPerson) o;

        // Compares the five identity fields in a null-safe way; publications are compared element
        // by element, in order, through AcademicSearchPublication.equals.
        if (fullName != null ? !fullName.equals(that.fullName) : that.fullName != null) return false;
        if (hIndex != null ? !hIndex.equals(that.hIndex) : that.hIndex != null) return false;
        if (institutionName != null ? !institutionName.equals(that.institutionName) : that.institutionName != null)
            return false;
        if (publications != null ? !publications.equals(that.publications) : that.publications != null) return false;
        if (homePage != null ? !homePage.equals(that.homePage) : that.homePage != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal objects always get equal
        // hashes.
        return Objects.hashCode(fullName, homePage, hIndex, institutionName, publications);
    }

}
