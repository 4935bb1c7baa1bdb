package pl.edu.pw.passim.commons;

/**
 * Strips markup tags and keeps the text between them: {@code <h3><a href="x">Deep <b>nets</b></a>}
 * gives "Deep nets". Entities are left as they are.
 */
public class TagRemovalFilter {

    public String apply(String markup) {
        return markup.replaceAll("<[^>]*>", "");
    }

}
