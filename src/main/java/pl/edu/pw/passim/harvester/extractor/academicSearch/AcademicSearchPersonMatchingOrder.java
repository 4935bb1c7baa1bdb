/*
 * Grades how well a found author matches a person, from no full-name match up to equal affiliation
 * plus shared publication titles.
 */
package pl.edu.pw.passim.harvester.extractor.academicSearch;

public enum AcademicSearchPersonMatchingOrder {
    /**
     * Equal names with both an equal institution and a shared title give ThirdOrder; with only one
     * of them, the matching SecondOrder value.
     */
    None, FirstOrder, SecondOrderCommonAffiliation, SecondOrderCommonPublications, ThirdOrder
}
