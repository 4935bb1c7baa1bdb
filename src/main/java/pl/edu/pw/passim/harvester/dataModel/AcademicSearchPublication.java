/*
 * Value object for one publication record: title, year, author string and citation count, all of
 * which may be null. equals and hashCode cover all four fields and treat null as a value of its
 * own. That makes it usable as a list element in AcademicSearchPerson's publication comparison, or
 * as a hash key as long as no field changes after insertion.
 */
package pl.edu.pw.passim.harvester.dataModel;

import com.google.common.base.Objects;

public class AcademicSearchPublication {

    private String title = null;
    private Long pubYear = null;
    /**
     * Authors are kept as one unsplit string, so equality depends on the exact text, including
     * order and spacing.
     */
    private String authors = null;
    private Long citationsCounter = null;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthors() {
        return authors;
    }

    public void setAuthors(String authors) {
        this.authors = authors;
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

    public void setCitationsCounter(Long citations) {
            this.citationsCounter = citations;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AcademicSearchPublication that = (AcademicSearchPublication) o;

        // Two nulls match; a null and a non-null never do.
        if (authors != null ? !authors.equals(that.authors) : that.authors != null) return false;
        if (citationsCounter != null ? !citationsCounter.equals(that.citationsCounter) : that.citationsCounter != null)
            return false;
        if (pubYear != null ? !pubYear.equals(that.pubYear) : that.pubYear != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(title, pubYear, authors, citationsCounter);
    }
}
