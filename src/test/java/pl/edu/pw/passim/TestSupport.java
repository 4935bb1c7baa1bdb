/*
 * Shared fixtures for the tests. startServices launches a separate Java process serving the canned
 * web responses on the port taken from the scholar.url system property. It does this at most once
 * per JVM and waits for the port to accept connections. newDatabase builds a fresh SQLite file
 * from the schema resource, count reads back one number with a query, and newOsjWorkbook writes a
 * small Excel file in the OSJ layout. Test classes call startServices in @BeforeClass and build
 * databases and workbooks inside their temporary folders.
 */
package pl.edu.pw.passim;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * What the tests share: the services stand-in, started once on the port that the surefire
 * settings point the extractors at; a database made from the shipped schema; an OSJ workbook.
 */
public final class TestSupport {

    /**
     * The single child process. Because it is static, every test class in the same JVM reuses it.
     */
    private static Process services;

    private TestSupport() {
    }

    /**
     * Being synchronized, two concurrent callers cannot both launch a process; an already open
     * port also skips the launch.
     */
    public static synchronized void startServices() throws Exception {
        URI uri = URI.create(System.getProperty("scholar.url"));
        if (services != null || listening(uri)) {
            return;
        }
        // Starts the JDK's own java launcher on a single source file, passing the port and the
        // data file. The relative paths assume the working directory is the project root, and
        // target must already exist for the log file.
        services = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/services/ServicesStandIn.java", String.valueOf(uri.getPort()), "stubs/services/services-data.txt")
                .redirectErrorStream(true).redirectOutput(new File("target/services-stand-in.log")).start();
        // The child process is destroyed when the test JVM exits, so it never outlives the run.
        Runtime.getRuntime().addShutdownHook(new Thread(services::destroy));
        // Waits at most 300 × 100 ms = 30 s; if the port never opens, it returns anyway and the
        // tests then fail on their connections.
        for (int i = 0; i < 300 && !listening(uri); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean listening(URI uri) {
        // A successful TCP connect counts as listening; any exception, such as a refused
        // connection, gives false.
        try (Socket socket = new Socket(uri.getHost(), uri.getPort())) {
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /** A new SQLite file in dir, made from src/main/resources/schema.sql; returns its path. */
    public static String newDatabase(File dir) throws Exception {
        String path = new File(dir, "passim.db").getAbsolutePath();
        String schema;
        try (InputStream in = TestSupport.class.getResourceAsStream("/schema.sql")) {
            // If the schema resource is missing, getResourceAsStream gives null and this line
            // throws.
            schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + path); Statement s = c.createStatement()) {
            // Each semicolon-separated piece is executed on its own, because executeUpdate takes
            // one statement.
            for (String statement : schema.split(";")) {
                // With (?m), ^ and $ match at each line, so whole comment lines are removed before
                // the blank check. This skips pieces that hold only comments or whitespace, such
                // as the text after the last semicolon.
                if (!statement.replaceAll("(?m)^--.*$", "").isBlank()) {
                    s.executeUpdate(statement);
                }
            }
        }
        return path;
    }

    public static long count(String dbPath, String sql) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dbPath); Statement s = c.createStatement();
             ResultSet rs = s.executeQuery(sql)) {
            // Returns the first column of the first row, or 0 when the query returns no rows.
            return rs.next() ? rs.getLong(1) : 0;
        }
    }

    /**
     * A workbook in the OSJ layout: sheet 3 (index 2) journals (levels 0 to 2, -, title, ISSN),
     * sheet 4 (index 3) English and Polish names of the levels; row 0 a header in both.
     */
    public static File newOsjWorkbook(File dir) throws Exception {
        File file = new File(dir, "osj.xls");
        try (HSSFWorkbook workbook = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            // The two unused sheets push journals to index 2 and names to index 3, as the layout
            // requires.
            workbook.createSheet("a");
            workbook.createSheet("b");
            Sheet journals = workbook.createSheet("journals");
            Sheet names = workbook.createSheet("names");
            row(journals, 0, "Level 0", "Level 1", "Level 2", "-", "Title", "ISSN");
            // Journal columns are level 0 to level 2, an empty fourth column, the title and the
            // ISSN.
            row(journals, 1, "Natural Sciences", "Computer and Information Sciences", "Artificial Intelligence", "", "Information Sciences", "0020-0255");
            row(journals, 2, "Humanities", "Languages and Literature", "Linguistics", "", "Linguistica Copernicana", "2080-6566");
            row(names, 0, "EN 0", "PL 0", "EN 1", "PL 1", "EN 2", "PL 2");
            // Name rows pair each English level name with its Polish name, in the order EN 0, PL
            // 0, EN 1, PL 1, EN 2, PL 2.
            row(names, 1, "Natural Sciences", "Nauki przyrodnicze", "Computer and Information Sciences", "Informatyka", "Artificial Intelligence", "Sztuczna inteligencja");
            row(names, 2, "Humanities", "Nauki humanistyczne", "Languages and Literature", "J\u0119zyki i literatura", "Linguistics", "J\u0119zykoznawstwo");
            workbook.write(out);
        }
        return file;
    }

    private static void row(Sheet sheet, int index, String... values) {
        // Cells 0 to n-1 of the new row get the given values as strings.
        Row row = sheet.createRow(index);
        for (int i = 0; i < values.length; i++) {
            row.createCell(i).setCellValue(values[i]);
        }
    }
}
