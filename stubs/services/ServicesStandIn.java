/*
 * STAND-IN for Google Scholar, Academic Search and Web of Science, which can't be reached from
 * here. A small HTTP server on loopback, JDK only, that answers the requests the project's
 * extractors send, in the markup they read, with every page computed from the records of a data
 * file (services-data.txt beside this file). It is not the services, and shows no more of them
 * than the extractors use.
 *
 *   java stubs/services/ServicesStandIn.java PORT stubs/services/services-data.txt
 *
 * The extractors are pointed at it with -Dscholar.url=, -Dacademic.url= and -Dwos.url=
 * http://localhost:PORT.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class ServicesStandIn {

    static class Pub {
        String id, type, title, venue, host, link, text;
        List<String> authors, cites;
        int year, citations;
    }

    static class Person {
        String id, fullName, affiliation, fields, homePage;
        List<Pub> pubs = new ArrayList<>();
    }

    private final Map<String, Pub> pubs = new LinkedHashMap<>();
    private final Map<String, Person> persons = new LinkedHashMap<>();
    /** Web of Science searches by qid: the records found, in the order shown. */
    private final Map<Integer, List<Pub>> wosQueries = new HashMap<>();
    /** Web of Science session ids by qid; a search's pages and records are served in its session alone. */
    private final Map<Integer, String> wosSessions = new HashMap<>();
    private final Random random = new Random();
    private String baseUrl;

    public static void main(String[] args) throws IOException {
        new ServicesStandIn().start(Integer.parseInt(args[0]), args[1]);
    }

    void start(int port, String dataFile) throws IOException {
        load(dataFile);
        baseUrl = "http://localhost:" + port;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Services stand-in listening on " + baseUrl);
    }

    private void load(String dataFile) throws IOException {
        List<String[]> personRows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t");
            if (f[0].equals("pub")) {
                Pub p = new Pub();
                p.id = f[1];
                p.type = f[2];
                p.authors = Arrays.asList(f[3].split("\\s*,\\s*"));
                p.title = f[4];
                p.year = Integer.parseInt(f[5]);
                p.venue = f[6];
                p.host = f[7];
                p.link = f[8];
                p.citations = Integer.parseInt(f[9]);
                p.text = f[10];
                p.cites = f[11].equals("-") ? List.of() : Arrays.asList(f[11].split(","));
                pubs.put(p.id, p);
            } else {
                personRows.add(f);
            }
        }
        for (String[] f : personRows) {
            Person p = new Person();
            p.id = f[1];
            p.fullName = f[2];
            p.affiliation = f[3];
            p.fields = f[4];
            p.homePage = f[5].equals("-") ? null : f[5];
            for (String id : f[6].split(",")) {
                p.pubs.add(pubs.get(id));
            }
            persons.put(p.id, p);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String page = null;
        try {
            if (path.equals("/scholar")) {
                page = scholarPage(params(query));
            } else if (path.equals("/io.ashx")) {
                page = academicSearchPage(params(query).get("query"));
            } else if (path.startsWith("/Author/")) {
                page = academicProfilePage(persons.get(path.substring("/Author/".length())));
            } else if (path.equals("/WoS/CIW.cgi")) {
                Map<String, String> form = ex.getRequestMethod().equals("POST")
                        ? params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                        : params(query);
                // A record's link carries the session id as the query's first piece.
                form.putIfAbsent("SID", query == null ? "" : decode(query.split("&")[0]));
                page = webOfSciencePage(form);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        byte[] body = (page == null ? "<html><body>Not Found</body></html>" : page).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        ex.sendResponseHeaders(page == null ? 404 : 200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Decoded parameters; a piece without '=' is kept under its own text with an empty value. */
    private static Map<String, String> params(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String piece : raw.split("&")) {
                int eq = piece.indexOf('=');
                String key = eq < 0 ? piece : piece.substring(0, eq);
                map.put(decode(key), eq < 0 ? "" : decode(piece.substring(eq + 1)));
            }
        }
        return map;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** Lower case, diacritics and ł removed, white space folded: the key for comparing names and text. */
    static String norm(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").replace('ł', 'l').replace('Ł', 'L')
                .toLowerCase().replaceAll("\\s+", " ").trim();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- Google Scholar

    private static final Pattern AUTHOR_QUERY = Pattern.compile("author:\"([^\"]*)\"(.*)", Pattern.DOTALL);
    private static final Pattern PHRASE = Pattern.compile("\"([^\"]*)\"");

    /** q = author:"first last", optionally AND ("phrase" OR "phrase" ...). */
    private String scholarPage(Map<String, String> p) {
        Matcher m = AUTHOR_QUERY.matcher(p.getOrDefault("q", ""));
        if (!m.matches()) {
            return null;
        }
        String author = norm(m.group(1));
        List<String> phrases = new ArrayList<>();
        Matcher pm = PHRASE.matcher(m.group(2));
        while (pm.find()) {
            phrases.add(norm(pm.group(1)));
        }
        List<Pub> found = new ArrayList<>();
        for (Pub pub : pubs.values()) {
            boolean byAuthor = pub.authors.stream().anyMatch(a -> norm(a).equals(author));
            String all = norm(pub.title + " " + pub.venue + " " + pub.host + " " + pub.text);
            if (byAuthor && (phrases.isEmpty() || phrases.stream().anyMatch(all::contains))) {
                found.add(pub);
            }
        }
        int num = Integer.parseInt(p.getOrDefault("num", "10"));
        int start = Integer.parseInt(p.getOrDefault("start", "0"));
        StringBuilder sb = new StringBuilder("<html><head><title>Google Scholar</title></head><body>\n");
        int n = found.size();
        if (n == 0) {
            sb.append("<div id=\"gs_ccl\">Nie znaleziono pasujących artykułów.</div>\n");
        } else {
            // The line says "about" yet gives the exact number of matching records, and the time
            // is always 0,02 s. Google Scholar shows an estimated count and the time the search
            // took.
            sb.append("<div id=\"gs_ab_md\">").append(n == 1 ? "1 wynik" : "Około " + n + " " + polishResults(n)).append(" (0,02 s)</div>\n");
        }
        for (Pub pub : found.subList(Math.min(start, n), Math.min(start + num, n))) {
            sb.append("<div class=\"gs_r\"><div class=\"gs_ri\"><h3 class=\"gs_rt\">");
            if (pub.link.endsWith(".pdf")) {
                sb.append("<span class=\"gs_ctg2\">[PDF]</span> ");
            }
            if (pub.type.equals("book")) {
                sb.append("<span class=\"gs_ctc\">[KSIĄŻKA]</span> ");
            }
            sb.append("<a href=\"").append(esc(pub.link)).append("\">").append(esc(pub.title)).append("</a></h3>");
            String initials = pub.authors.stream().map(ServicesStandIn::initialsAndSurname).collect(Collectors.joining(", "));
            sb.append("<div class=\"gs_a\">").append(esc(initials)).append(" - ").append(esc(pub.venue)).append(", ")
                    .append(pub.year).append(" - ").append(esc(pub.host)).append("</div>");
            sb.append("<div class=\"gs_rs\">").append(esc(pub.text)).append("</div>");
            if (pub.citations > 0) {
                sb.append("<div class=\"gs_fl\"><a href=\"/scholar?cites=").append(pub.id).append("&amp;as_sdt=2005&amp;hl=pl\">Cytowane przez ")
                        .append(pub.citations).append("</a> <a href=\"/scholar?q=related:").append(pub.id).append("&amp;hl=pl\">Powiązane artykuły</a></div>");
            }
            sb.append("</div></div>\n");
        }
        return sb.append("</body></html>\n").toString();
    }

    /** Polish plural of "wynik": 2-4 (but not 12-14) take "wyniki", the rest "wyników". */
    private static String polishResults(int n) {
        return n % 10 >= 2 && n % 10 <= 4 && (n % 100 < 12 || n % 100 > 14) ? "wyniki" : "wyników";
    }

    /** "Jan Maria Kowalski" gives "JM Kowalski", as the service shortens names. */
    private static String initialsAndSurname(String fullName) {
        String[] parts = fullName.split("\\s+");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length - 1; i++) {
            sb.append(parts[i].charAt(0));
        }
        return sb.append(' ').append(parts[parts.length - 1]).toString();
    }

    // ---------------------------------------------------------------- Academic Search

    /** query = author:(first last): candidates are the persons whose names hold every word. */
    private String academicSearchPage(String query) {
        if (query == null || !query.startsWith("author:(")) {
            return null;
        }
        List<String> words = Arrays.asList(norm(query.substring(8, query.length() - 1)).split(" "));
        List<Person> found = persons.values().stream()
                .filter(p -> Arrays.asList(norm(p.fullName).replaceAll("[^a-z ]", "").split(" ")).containsAll(words))
                .collect(Collectors.toList());
        StringBuilder sb = new StringBuilder("<html><body><div class=\"search-result\">\n");
        if (found.isEmpty()) {
            sb.append("<div class=\"no-result\">No results found.</div>\n");
            return sb.append("</div></body></html>\n").toString();
        }
        sb.append(found.size() == 1 ? "Were you looking for this author:" : "Were you looking for these authors:").append("\n");
        // The first two candidates are shown, the rest are behind "more authors", a section that
        // only a page with more than two has.
        for (int i = 0; i < found.size(); i++) {
            if (i == 2) {
                sb.append("<div class=\"clear\"></div>\n<div id=\"divMoreAuthors\" style=\"display: none\">\n");
            }
            Person p = found.get(i);
            sb.append("<div class='content'><div class=\"title\"><a href=\"").append(baseUrl).append("/Author/").append(p.id).append("\">")
                    .append(esc(p.fullName)).append("</a></div><div class=\"affiliation\">").append(esc(p.affiliation)).append("</div></div>\n");
        }
        return sb.append(found.size() > 2 ? "</div>" : "").append("<div class=\"clear\"></div>\n</div></body></html>\n").toString();
    }

    private String academicProfilePage(Person p) {
        if (p == null) {
            return null;
        }
        int totalCitations = p.pubs.stream().mapToInt(pub -> pub.citations).sum();
        StringBuilder sb = new StringBuilder("<html><head><title>").append(esc(p.fullName)).append("</title>\n");
        sb.append("<meta name=\"description\" content=\"").append(esc(p.fullName)).append(", Publications: ").append(p.pubs.size())
                .append(" | Citations: ").append(totalCitations).append(" | Fields of study: ").append(esc(p.fields)).append("\" />\n</head><body>\n");
        sb.append("<span id=\"ctl00_MainContent_AuthorItem_authorName\">").append(esc(p.fullName)).append("</span>\n");
        sb.append("<div id=\"ctl00_MainContent_AuthorItem_divAffiliation\"><a class=\"author-affi\" title=\"").append(esc(p.affiliation))
                .append("\">").append(esc(p.affiliation)).append("</a></div>\n");
        if (p.homePage != null) {
            sb.append("<a id=\"ctl00_MainContent_AuthorItem_imgHomePageLink\" href=\"").append(esc(p.homePage)).append("\" target=\"_blank\"><img src=\"/homepage.png\" /></a>\n");
        }
        sb.append("<span title=\"The h-index is proposed by Jorge E. Hirsch to measure the productivity and impact of a researcher.\">H-Index: ")
                .append(hIndex(p)).append("</span>\n");
        sb.append("<div class=\"author-cited\">Cited by <span>").append(citingAuthors(p).size()).append("</span> authors</div>\n<ul>\n");
        for (Pub pub : p.pubs) {
            sb.append("<li><div class=\"paper-item\" onmouseover=\"bindsnippettooltip(this,event);\" st=\"0\"><div class=\"title-download\"><a href=\"")
                    .append(esc(pub.link)).append("\">").append(esc(pub.title)).append("</a></div></div></li>\n");
        }
        return sb.append("</ul>\n</body></html>\n").toString();
    }

    /** The largest h such that h of the person's publications have at least h citations each. */
    private static int hIndex(Person p) {
        List<Integer> counts = p.pubs.stream().map(pub -> pub.citations).sorted(Comparator.reverseOrder()).collect(Collectors.toList());
        int h = 0;
        while (h < counts.size() && counts.get(h) > h) {
            h++;
        }
        return h;
    }

    /** The distinct authors of the records that cite one of the person's publications. */
    private Set<String> citingAuthors(Person p) {
        Set<String> authors = new LinkedHashSet<>();
        for (Pub citing : pubs.values()) {
            if (p.pubs.stream().anyMatch(pub -> citing.cites.contains(pub.id))) {
                authors.addAll(citing.authors);
            }
        }
        return authors;
    }

    // ---------------------------------------------------------------- Web of Science

    private static final int WOS_PAGE = 10;

    private String webOfSciencePage(Map<String, String> form) {
        // Names are matched in any case; values, the session id among them, as they are.
        Map<String, String> lower = new HashMap<>();
        form.forEach((k, v) -> lower.put(k.toLowerCase(), v));
        String func = lower.getOrDefault("func", "");
        if (func.equalsIgnoreCase("Search")) {
            return wosSearch(lower.get("author"), lower.get("topic"));
        }
        if (func.equalsIgnoreCase("Abstract")) {
            String[] doc = lower.get("doc").replaceFirst("^doc=", "").split("/");
            return wosRecord(Integer.parseInt(doc[0]), Integer.parseInt(doc[1]), lower.getOrDefault("sid", ""));
        }
        if (lower.containsKey("pageno")) {
            String[] pageNo = lower.get("pageno").split("/");
            int qid = Integer.parseInt(pageNo[0]);
            return inSession(qid, lower.get("sid")) ? wosSummary(qid, lower.get("sid"), Integer.parseInt(pageNo[1])) : null;
        }
        return null;
    }

    /** author = "Surname F*"; topic, when given, must have all its words in the title or text. */
    private String wosSearch(String author, String topic) {
        String[] a = norm(author).replace("*", "").split(" ");
        List<String> topicWords = topic == null ? List.of() : Arrays.asList(norm(topic).split("\\W+"));
        List<Pub> found = new ArrayList<>();
        for (Pub pub : pubs.values()) {
            boolean byAuthor = pub.authors.stream().map(ServicesStandIn::norm)
                    .anyMatch(n -> n.endsWith(" " + a[0]) && n.startsWith(a.length > 1 ? a[1] : ""));
            String all = norm(pub.title + " " + pub.text);
            if (byAuthor && topicWords.stream().allMatch(all::contains)) {
                found.add(pub);
            }
        }
        // Sorted by "Latest date".
        found.sort(Comparator.comparingInt((Pub pub) -> pub.year).reversed());
        int qid;
        String sid = newSessionId();
        synchronized (wosQueries) {
            qid = wosQueries.size() + 1;
            wosQueries.put(qid, found);
            wosSessions.put(qid, sid);
        }
        return wosSummary(qid, sid, 1);
    }

    /** Twenty letters of both cases and digits, the first a capital: session ids are case-sensitive. */
    private String newSessionId() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder().append(chars.charAt(random.nextInt(26)));
        while (sb.length() < 20) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private boolean inSession(int qid, String sid) {
        synchronized (wosQueries) {
            return wosSessions.containsKey(qid) && wosSessions.get(qid).equals(sid);
        }
    }

    /** The summary page of a search from document first on: hidden fields, count line, records. */
    private String wosSummary(int qid, String sid, int first) {
        List<Pub> found = wosQueries.get(qid);
        StringBuilder sb = new StringBuilder("<html><body><form action=CIW.cgi method=POST>\n");
        sb.append("<input type=hidden NAME=\"SID\" VALUE=\"").append(sid).append("\">\n");
        if (found.isEmpty()) {
            return sb.append("<br><strong>No articles found</strong><br>\n</form></body></html>\n").toString();
        }
        String uts = found.stream().map(pub -> "UT" + pub.id).collect(Collectors.joining(";"));
        sb.append("<input type=hidden NAME=qid VALUE=").append(qid).append(">\n");
        sb.append("<input type=hidden NAME=all_summary_UTs VALUE=\"").append(uts).append("\">\n");
        sb.append("<input type=hidden NAME=utdoc VALUE=\"UT").append(found.get(0).id).append("\">\n");
        sb.append("<br>").append(found.size()).append(" of ").append(pubs.size()).append(" documents matched the query.\n<DL>\n");
        for (int n = first; n < first + WOS_PAGE && n <= found.size(); n++) {
            Pub pub = found.get(n - 1);
            String authors = pub.authors.stream().map(ServicesStandIn::surnameAndInitials).collect(Collectors.joining(", "));
            sb.append("<DT>").append(esc(authors)).append("<DD><a href=CIW.cgi?").append(sid).append("&Func=Abstract&doc=").append(qid)
                    .append("/").append(n).append(">").append(esc(pub.title)).append("</a><br>").append(esc(pub.venue)).append(" ")
                    .append(pub.year).append("<!-- UT").append(pub.id).append(" -->\n");
        }
        return sb.append("</DL>\n</form></body></html>\n").toString();
    }

    /** "Łukasz Wróbel" gives "Wrobel L", as the service writes authors. */
    private static String surnameAndInitials(String fullName) {
        String[] parts = norm(fullName).split(" ");
        StringBuilder sb = new StringBuilder(Character.toUpperCase(parts[parts.length - 1].charAt(0)) + parts[parts.length - 1].substring(1)).append(' ');
        for (int i = 0; i < parts.length - 1; i++) {
            sb.append(Character.toUpperCase(parts[i].charAt(0)));
        }
        return sb.toString();
    }

    private String wosRecord(int qid, int n, String sid) {
        List<Pub> found = wosQueries.get(qid);
        if (found == null || n < 1 || n > found.size() || !inSession(qid, sid)) {
            return null;
        }
        Pub pub = found.get(n - 1);
        return "<html><body>\n<b>" + esc(pub.title) + "</b><br>\n"
                + "Author(s): " + esc(String.join(", ", pub.authors)) + "<br>\n"
                + "Source: " + esc(pub.venue) + " " + pub.year + "<br>\n"
                + "<a href=CIW.cgi?" + sid + "&Func=CitingArticles&doc=" + qid + "/" + n + "><b>Times Cited:</b>&nbsp;" + pub.citations + "</a>\n"
                + "</body></html>\n";
    }
}
