package pl.edu.pw.passim.commons;

import java.text.Normalizer;

public final class CommonUtils {

    private CommonUtils() {
    }

    /**
     * Removes diacritical marks: the text is decomposed and its combining marks dropped, and the
     * letters that decomposition leaves whole (ł, đ, ø) are replaced by their base letters, so
     * "Łukasz Wróbel" gives "Lukasz Wrobel". Null gives null.
     */
    public static String removeDiacriticalMarksExtended(String text) {
        if (text == null) {
            return null;
        }
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        StringBuilder sb = new StringBuilder(decomposed.length());
        for (char c : decomposed.toCharArray()) {
            switch (c) {
                case '\u0142': sb.append('l'); break;
                case '\u0141': sb.append('L'); break;
                case '\u0111': sb.append('d'); break;
                case '\u0110': sb.append('D'); break;
                case '\u00f8': sb.append('o'); break;
                case '\u00d8': sb.append('O'); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
