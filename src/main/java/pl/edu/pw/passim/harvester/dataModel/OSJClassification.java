/*
 * Holds a classification path of three levels, numbered 0 to 2, with an English and a Polish label
 * at each level. All six labels are plain mutable strings that are not checked against each other.
 */
package pl.edu.pw.passim.harvester.dataModel;

public class OSJClassification {

    /**
     * No field is validated or required, so any of them may be null.
     */
    private String enLevel0;
    private String enLevel1;
    private String enLevel2;
    private String plLevel0;
    private String plLevel1;
    private String plLevel2;


    /**
     * Takes the three English labels first and then the three Polish ones. All six are Strings, so
     * arguments passed in the wrong order still compile and no error is raised. Keep each call's
     * argument order matched to these parameter names.
     */
    public OSJClassification(String enLevel0, String enLevel1, String enLevel2, String plLevel0, String plLevel1, String plLevel2) {
        this.plLevel0 = plLevel0;
        this.plLevel1 = plLevel1;
        this.plLevel2 = plLevel2;
        this.enLevel0 = enLevel0;
        this.enLevel1 = enLevel1;
        this.enLevel2 = enLevel2;
    }

    public String getPlLevel0() {
        return plLevel0;
    }

    public void setPlLevel0(String plLevel0) {
        this.plLevel0 = plLevel0;
    }

    public String getPlLevel1() {
        return plLevel1;
    }

    public void setPlLevel1(String plLevel1) {
        this.plLevel1 = plLevel1;
    }

    public String getPlLevel2() {
        return plLevel2;
    }

    public void setPlLevel2(String plLevel2) {
        this.plLevel2 = plLevel2;
    }

    public String getEnLevel0() {
        return enLevel0;
    }

    public void setEnLevel0(String enLevel0) {
        this.enLevel0 = enLevel0;
    }

    public String getEnLevel1() {
        return enLevel1;
    }

    public void setEnLevel1(String enLevel1) {
        this.enLevel1 = enLevel1;
    }

    public String getEnLevel2() {
        return enLevel2;
    }

    public void setEnLevel2(String enLevel2) {
        this.enLevel2 = enLevel2;
    }
}
