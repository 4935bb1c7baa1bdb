/*
 * Stores harvested scholarly data in a SQLite database over JDBC: persons, publications,
 * person-publication links, citing-publication links, per-person metadata rows and a queue of
 * names waiting to be processed. The constructor only loads the driver. open() must run before any
 * other method, because it opens the single connection with auto-commit off and prepares every
 * statement the other methods reuse with new parameters. Most write methods commit in a finally
 * block, so each call ends its own transaction. Publications are deduplicated by href on insert
 * and found again later through normalized key tags built from the title, an author's surname and
 * the year.
 */
package pl.edu.pw.passim.harvester.persistence;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import pl.edu.pw.passim.commons.CommonUtils;
import pl.edu.pw.passim.harvester.dataModel.AcademicSearchPerson;
import pl.edu.pw.passim.harvester.dataModel.CitedBy;
import pl.edu.pw.passim.harvester.dataModel.GoogleScholarPublication;

public class DbSQLiteDataAccessLayer {

    /**
     * JDBC URL handed to DriverManager in open().
     */
    private String connectionStr;
    /**
     * Single connection shared by all statements below; with auto-commit off, nothing written
     * through it is durable until commit() runs.
     */
    private Connection connection;

    /**
     * The statement fields are null until open() prepares them, and each method rebinds their
     * parameters on every call.
     */
    private PreparedStatement personsInsertStatement;
    private PreparedStatement metaInfosInsertStatement;
    private PreparedStatement metaInfoUpdateStatement;
    private PreparedStatement pubsInsertStatement;
    private PreparedStatement pubsCitedByPubsInsertStatement;
    private PreparedStatement pubExistStatement;
    private PreparedStatement personExistStatement;
    private PreparedStatement metaInfoExistStatement;
    private PreparedStatement personsPubsInsertStatement;
    private PreparedStatement personProfilesRetrieveStatement;
    private PreparedStatement publicationsPerPersonStatement;
    private PreparedStatement publicationsCollectionStatement;
    private PreparedStatement metaInfoSelectStatement;
    private PreparedStatement pubSelectStatement;
    private PreparedStatement pubKeyUpdateStatement;
    private PreparedStatement pubByKeySelectStatement;
    private PreparedStatement pubUpdateCitedBy;
    private PreparedStatement queueInsert;
    private PreparedStatement queueDelete;
    private PreparedStatement queueSelect;
    /**
     * Date-only pattern used for update dates, queue entries and parsing update_date back in
     * getCitedBy.
     */
    private final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");





    /**
     * Class.forName registers the SQLite JDBC driver so DriverManager can resolve the URL later;
     * no connection is made here.
     */
    public DbSQLiteDataAccessLayer(String connectionStr) throws ClassNotFoundException {
        this.connectionStr = connectionStr;
        Class.forName("org.sqlite.JDBC");
    }

    public void open() throws SQLException {
        connection = DriverManager.getConnection(connectionStr);
        // Writes stay pending until commit() or rollback(), which most write methods call in their
        // own finally blocks.
        connection.setAutoCommit(false);
        // $next_id is a named SQLite parameter and takes index 1, so the ? markers that follow are
        // bound from index 2 upward, both here and in the publication insert.
        personsInsertStatement = connection.prepareStatement("insert into persons(person_id, full_name, filters) values($next_id, ?,?)");
        // Index 10 holds key_tag, the normalized match key built by generateKeyTag, and index 11
        // holds today's date.
        pubsInsertStatement = connection.prepareStatement("insert into publications(pub_id, title, year, authors, citations_counter, href, citations_link, pdf_tag, book_tag, key_tag, update_date) values($next_id,?,?,?,?,?,?,?,?,?,?)");
        metaInfosInsertStatement = connection.prepareStatement("insert into meta_infos(cited_by_a, home_page, email, data_source, keywords, pubs_counter, full_name, affilation, date, publications_q) values(?,?,?,?,?,?,?,?,?,?)");
        pubsCitedByPubsInsertStatement = connection.prepareStatement("insert into pubs_citedby_pubs(pub_id, cited_by_id) values(?,?)");
        personsPubsInsertStatement = connection.prepareStatement("insert into persons_publications(person_id, publication_id) values(?,?)");
        pubExistStatement = connection.prepareStatement("select pub_id from publications where href = ?");
        // Returns only the stored comma-joined query list, which saveMetaInfo compares against the
        // caller's list.
        metaInfoExistStatement = connection.prepareStatement("select publications_q from meta_infos where full_name = ? and affilation = ?");
        // lower() on both sides makes the name match ignore case.
        personExistStatement = connection.prepareStatement("select person_id from persons where lower(full_name) = lower(?)");
        publicationsPerPersonStatement = connection.prepareStatement("select title from publications p join persons_publications p_p on p.pub_id = p_p.publication_id where p_p.person_id = ?");
        metaInfoSelectStatement = connection.prepareStatement("select * from meta_infos where full_name = ? and affilation = ?");
        // The row is selected by the exact stored publications_q text, so callers must pass the
        // string as it was read from the database.
        metaInfoUpdateStatement = connection.prepareStatement("update meta_infos set cited_by_a = ?, keywords = ?, pubs_counter = ?,  date = ? where full_name = ? and affilation = ? and publications_q = ?");
        pubSelectStatement = connection.prepareStatement("select pub_id, title, year, authors from publications");
        pubKeyUpdateStatement = connection.prepareStatement("update publications set key_tag = ? where pub_id = ?");
        pubByKeySelectStatement = connection.prepareStatement("select citations_counter, update_date from publications where key_tag = ?");
        pubUpdateCitedBy = connection.prepareStatement("update publications set citations_counter = ?, update_date = ? where key_tag = ?");
        // Values are bound by position, name first and date second, in the table's column order.
        queueInsert = connection.prepareStatement("insert into passim_queue values(?,?)");
        queueDelete = connection.prepareStatement("delete FROM passim_queue where full_name = ?");
        queueSelect = connection.prepareStatement("select distinct full_name from passim_queue");
        personProfilesRetrieveStatement = connection.prepareStatement("select person_id, full_name from persons");
        publicationsCollectionStatement = connection.prepareStatement("select title, year, authors from publications");


    }

    public void close() throws SQLException {
        pubsCitedByPubsInsertStatement.close();
        personsInsertStatement.close();
        pubsInsertStatement.close();
        pubsCitedByPubsInsertStatement.close();
        pubExistStatement.close();
        personExistStatement.close();
        if (connection != null) {
            connection.close();
        }
    }


    /**
     * Creates one new person row and links each stored publication, and each of its citing
     * publications, to it; a null or empty list returns before anything is written. Failures are
     * printed and not rethrown to the caller.
     */
    public synchronized void savePublicationsForPerson(String personFullName, String personFilters, List<GoogleScholarPublication> pubs) throws SQLException {
        if (pubs == null || pubs.isEmpty()) {
            return;
        }
        try {
            // No existence check happens here, so every non-empty call adds another persons row,
            // even for a name already stored.
            Integer newPersonId = insertPerson(personFullName, personFilters);
            for (GoogleScholarPublication pub : pubs) {
                // An href that is already stored yields the existing id, so a shared publication
                // gets one row and several link rows; null (no href or a failed insert) skips both
                // the link and the citations.
                Integer pubId = tryInsertPublication(pub);
                if (pubId == null) {
                    continue;
                }
                personsPubsInsertStatement.setInt(1, newPersonId);
                personsPubsInsertStatement.setInt(2, pubId);
                personsPubsInsertStatement.executeUpdate();
                // Each citing publication is stored or reused and linked with pub_id as the cited
                // work and cited_by_id as the citing one.
                for (GoogleScholarPublication citedBy : pub.getCitations()) {
                    Integer citedByPubId = tryInsertPublication(citedBy);
                    if (citedByPubId == null) {
                        continue;
                    }
                    pubsCitedByPubsInsertStatement.setInt(1, pubId);
                    pubsCitedByPubsInsertStatement.setInt(2, citedByPubId);
                    pubsCitedByPubsInsertStatement.executeUpdate();
                }
            }
        } catch (Exception ex) {
            // Rolling back drops everything this call wrote, including the new person row; the
            // commit in finally then has nothing left pending.
            connection.rollback();
            System.out.println(ex.toString());
        } finally {
            connection.commit();
        }
    }

    public void commit() throws SQLException {
        connection.commit();
    }

    public void rollback() throws SQLException {
        connection.rollback();
    }

    /**
     * Refreshes the citation count, keywords, publication count and date of one metadata row,
     * leaving home page, email and data source as stored. It does not commit; saveMetaInfo's
     * finally block does.
     */
    public void updateMetaInfo(AcademicSearchPerson person, String pubs_q) throws SQLException{

        metaInfoUpdateStatement.setInt(1, person.getNoCitedBy().intValue());
        // Keywords are stored comma-joined, e.g. [ai, nlp] becomes "ai,nlp".
        metaInfoUpdateStatement.setString(2,Joiner.on(",").join(person.getKeywords()));
        metaInfoUpdateStatement.setInt(3, person.getNoPub().intValue());
        metaInfoUpdateStatement.setString(4, df.format(new Date()));
        metaInfoUpdateStatement.setString(5, person.getFullName());
        metaInfoUpdateStatement.setString(6, person.getInstitutionName());
        metaInfoUpdateStatement.setString(7, pubs_q);
        metaInfoUpdateStatement.executeUpdate();
    }

    /**
     * Dla danych parametrow pobiera z MetaInfo rekordy i szuka takiego, ktory pasuje do referencji. Jesli nie istnieje, to zwraca null.
     */
    public AcademicSearchPerson getPotentialAcademicSearchPerson(String fullName, String affiliation, List<String> pubs_q_normalized) throws SQLException {
        // Rows are fetched by exact name and affiliation; the loop below picks the first row that
        // matches the caller's query list.
        metaInfoSelectStatement.setString(1, fullName);
        metaInfoSelectStatement.setString(2, affiliation);
        ResultSet rs = metaInfoSelectStatement.executeQuery();
        AcademicSearchPerson finalPerson = null;
        int noOfRows = 0;
        // Stops after the first row that produces finalPerson; noOfRows counts the rows actually
        // examined.
        while (rs.next()&finalPerson==null) {
            AcademicSearchPerson person = new AcademicSearchPerson();
            // Columns are read by position in the order of the meta_infos insert prepared in
            // open(); 3 (email) and 4 (data_source) are skipped.
            person.setNoCitedBy((long)rs.getInt(1));
            person.setHomePage(rs.getString(2));
            person.setKeywords(rs.getString(5));
            person.setNoPub((long)rs.getInt(6));
            person.setFullName(rs.getString(7));
            person.setInstitutionName(rs.getString(8));
            person.setUpdateDate(rs.getString(9));
            String personPubQNormalized = rs.getString(10);
            // A row matches when any trimmed stored entry equals any trimmed caller entry, e.g.
            // stored "q1, q2" and caller ["q2"] match on "q2".
            if (StringUtils.isNotBlank(personPubQNormalized)) {
                String pubsQNormalTab[] = personPubQNormalized.split(",");
                // The label lets the inner match break out of both loops at once.
                PersonPubsResolver:
                for (String personPubQ : pubsQNormalTab) {
                    if(finalPerson != null) {
                        break;
                    }
                    for (String pubQuery : pubs_q_normalized) {
                        if (personPubQ.trim().equals(pubQuery.trim())) {
                            finalPerson = person;
                            break PersonPubsResolver;
                        }

                    }
                }
            }
            else{
                // A row with a blank stored list is accepted without comparing queries.
                finalPerson = person;
            }
            noOfRows++;
        }
        rs.close();


        // With an empty or null caller list, a result is returned only when exactly one row was
        // examined. For example, if the first row has a blank list, noOfRows is 1 and that row is
        // returned; if two non-blank rows are examined, the method returns null.
        if(noOfRows != 1 & (pubs_q_normalized == null || pubs_q_normalized.isEmpty())){
            return null;
        }
        else{
            return finalPerson;
        }
    }

    /**
     * Zapisuje metadane do MetaInfo. Jesli w bazie istnieje juz wpis z tym nazwiskiem, afiliacja i pasujacym zestawem publications_q, to go aktualizuje.
     * W przeciwnym razie zapisuje nowy wpis.
     */
    public void saveMetaInfo(AcademicSearchPerson person, List<String> pubs) throws SQLException {
        // A null person returns before any query and commits nothing.
        if(person == null){
            return;
        }
        try {
            metaInfoExistStatement.setString(1, person.getFullName());
            metaInfoExistStatement.setString(2, person.getInstitutionName());
            ResultSet metas = metaInfoExistStatement.executeQuery();
            boolean exist = false;
            String targetPubs_q = null;
            // Scans stored lists for this name and affiliation; the first row sharing any trimmed
            // entry with pubs supplies targetPubs_q, e.g. stored "a,b" and pubs ["b "] match.
            while (metas.next() && !exist) {
                String pubs_q = metas.getString(1);
                String pubs_qTab[] = pubs_q.split(",");
                for (String pub : pubs) {
                    if(exist){
                        break;
                    }
                    for (String pub_q : pubs_qTab) {
                        if (pub.trim().equals(pub_q.trim())) {
                            targetPubs_q = pubs_q;
                            exist = true;
                            break;
                        }

                    }
                }
            }
            // A matched row is updated in place and keeps its original query list; otherwise a new
            // row is inserted with pubs joined.
            if (targetPubs_q != null) {
                updateMetaInfo(person, targetPubs_q);
            } else {
                addMetaInfo(person, pubs);
            }
            metas.close();
        } catch (Exception ex) {
            connection.rollback();
            System.out.println(ex.toString());
        } finally {
            connection.commit();
        }
    }

    /**
     * Inserts a metadata row with an empty email and the fixed data source "AcademicSearch". It
     * does not commit by itself.
     */
    public void addMetaInfo(AcademicSearchPerson person, List<String> pubs) throws SQLException{

        metaInfosInsertStatement.setInt(1, person.getNoCitedBy().intValue());
        metaInfosInsertStatement.setString(2, person.getHomePage());
        metaInfosInsertStatement.setString(3, "");
        metaInfosInsertStatement.setString(4, "AcademicSearch");
        metaInfosInsertStatement.setString(5,Joiner.on(",").join(person.getKeywords()));
        metaInfosInsertStatement.setInt(6, person.getNoPub().intValue());
        metaInfosInsertStatement.setString(7, person.getFullName());
        metaInfosInsertStatement.setString(8, person.getInstitutionName());
        metaInfosInsertStatement.setString(9,df.format(new Date()));
        // Stored comma-joined and later split on commas, so an entry that itself contains a comma
        // is read back as two entries.
        metaInfosInsertStatement.setString(10,Joiner.on(",").join(pubs));
        metaInfosInsertStatement.executeUpdate();
    }




    /**
     * Each call adds a row dated today, so repeated names give repeated rows. The failure is
     * rethrown after rollback, and finally still commits.
     */
    public void addFullNameToQueue(String fullName) throws SQLException {

        try {
            queueInsert.setString(1, fullName);
            queueInsert.setString(2, df.format(new Date()));
            queueInsert.executeUpdate();

        } catch (Exception ex) {
            connection.rollback();
            System.out.println(ex.toString());
            throw ex;
        } finally {
            connection.commit();
        }
    }

    /**
     * Removes every queue row with this exact name; a name that is not queued changes nothing.
     */
    public void deleteFullNameToQueue(String fullName) throws SQLException {

        try {
            queueDelete.setString(1, fullName);
            queueDelete.executeUpdate();

        } catch (Exception ex) {
            connection.rollback();
            System.out.println(ex.toString());
            throw ex;
        } finally {
            connection.commit();
        }
    }

    /**
     * distinct collapses repeated queue rows; an empty queue gives an empty list.
     */
    public List<String> getAllPendingFullNames() throws SQLException {
        ResultSet rs = queueSelect.executeQuery();
        List<String> resultList = new ArrayList<>();
        while (rs.next()) {
            String fullName = rs.getString(1);
            resultList.add(fullName);
        }
        rs.close();
        return resultList;
    }





    /**
     * Builds a name-to-titles map by running the per-person title query once for each person.
     * Persons with no publications get an empty list. Two persons with the same full name share a
     * key, so the later row's list replaces the earlier one.
     */
    public Map<String, List<String>> getPersonProfiles() throws SQLException {
        Map<String, List<String>> profiles = new HashMap<String, List<String>>();
        ResultSet resultSet = personProfilesRetrieveStatement.executeQuery();
        while (resultSet.next()) {
            int personId = resultSet.getInt(1);
            String fullName = resultSet.getString(2);
            publicationsPerPersonStatement.setInt(1, personId);
            ResultSet pubResSet = publicationsPerPersonStatement.executeQuery();
            List<String> pubs = new ArrayList<String>();
            while (pubResSet.next()) {
                String title = pubResSet.getString(1);
                pubs.add(title);
            }
            profiles.put(fullName, pubs);
        }
        resultSet.close();
        return profiles;
    }

    /**
     * Recomputes key_tag for every publication from its stored title, authors and year. A NULL
     * year reads as 0 through getInt, which leaves the year part empty. It does not commit; the
     * caller must call commit().
     */
    public void updatePubKeyTags() throws SQLException {
        ResultSet rs = pubSelectStatement.executeQuery();
        while(rs.next()){
            Integer pub_id = rs.getInt(1);
            String title = rs.getString(2);
            Integer year = rs.getInt(3);
            String authors = rs.getString(4);
            pubKeyUpdateStatement.setString(1,generateKeyTag(title, authors, year));
            pubKeyUpdateStatement.setInt(2,pub_id);
            pubKeyUpdateStatement.executeUpdate();
        }
    }




    /**
     * Returns the stored citation count and update date of the first publication whose key tag
     * matches one built from any author, tried in author order. With no match, the default counter
     * of 0 and a null date are returned.
     */
    public CitedBy getCitedBy(String title, String authors, Integer year) throws SQLException {
        CitedBy citedBy = new CitedBy(0,null);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // A null year becomes 0, so the tags end with an empty year, as tags stored for year-less
        // rows by updatePubKeyTags do.
        List<String> keyTags = generateKeyTags(title,authors,Objects.firstNonNull(year,0));
        for (String keyTag : keyTags){
            pubByKeySelectStatement.setString(1,keyTag);
            ResultSet rs = pubByKeySelectStatement.executeQuery();
            if(rs.next()){
                citedBy.setCounter(rs.getInt(1));
                try {
                    citedBy.setLastUpdate(df.parse(rs.getString(2)));
                } catch (ParseException e) {
                    citedBy.setLastUpdate(null);
                }
                break;
            }
        }
        return citedBy;
    }




    /**
     * The name is trimmed and compared ignoring case; any matching row makes the result true.
     */
    public boolean personExists(String fullName) throws SQLException {
        Integer personId = null;
        personExistStatement.setString(1, fullName.trim());
        ResultSet personIdRS = personExistStatement.executeQuery();
        if (personIdRS.next()) {
            personId = personIdRS.getInt(1);
        }
        personIdRS.close();
        return personId != null;
    }



    public void employKeyTagInPublicationsTable() throws SQLException{
        ResultSet pubResSet = publicationsCollectionStatement.executeQuery();
        List<String> pubs = new ArrayList<String>();
        while (pubResSet.next()) {
            String title = pubResSet.getString(1);
            Integer year = pubResSet.getInt(2);
            String authors = pubResSet.getString(3);
            String mainSurname = "";
            if(StringUtils.isNotBlank(authors)){
                String authorsTab[] = authors.split(",");
                mainSurname = authorsTab[0];

            }
            String fingerPrint = String.format("%s-%s-%d", CommonUtils.removeDiacriticalMarksExtended(title), CommonUtils.removeDiacriticalMarksExtended(mainSurname), year);

        }
    }




    /**
     * Builds the single key tag stored in key_tag from the title, the first author's second
     * whitespace token and the year. If the diacritics step leaves ASCII unchanged, "Deep
     * Learning: A Review" by "J Smith, A Kowalski" from 2015 gives
     * "deeplearningareview-smith-2015". A single-token author gives an empty surname, and year 0
     * gives a trailing empty part. Callers pass 0, not null, for an unknown year.
     */
    private String generateKeyTag(String title, String authors, Integer year){
        String normalizedTitle = CommonUtils.removeDiacriticalMarksExtended(title).replaceAll("\\W","").toLowerCase().trim();
        String normalizedSurname = "";
        if(StringUtils.isNotBlank(authors)){
            String authorsTab[] = authors.split(",");
            String authorsNameTab[] = authorsTab[0].trim().split("\\s+");
            if(authorsNameTab.length>1){
                normalizedSurname = CommonUtils.removeDiacriticalMarksExtended(authorsNameTab[1]).replaceAll("\\W","").toLowerCase().trim();
            }
        }
        return String.format("%s-%s-%s", normalizedTitle, normalizedSurname , year!=0?year:"");
    }

    /**
     * Builds one tag per author with at least two name tokens, in author order. For the example
     * above it yields the smith tag and a kowalski tag. Blank authors give an empty list, so
     * lookups built on it find nothing.
     */
    private List<String> generateKeyTags(String title, String authors, Integer year){
        List<String> keyTags = new ArrayList<String>();
        String normalizedTitle = CommonUtils.removeDiacriticalMarksExtended(title).replaceAll("\\W","").toLowerCase().trim();
        if(StringUtils.isNotBlank(authors)){
            String authorsTab[] = authors.split(",");
            for(String author : authorsTab){
                String authorsNameTab[] = author.trim().split("\\s+");
                if(authorsNameTab.length>1){
                    String normalizedSurname = CommonUtils.removeDiacriticalMarksExtended(authorsNameTab[1]).replaceAll("\\W","").toLowerCase().trim();
                    keyTags.add(String.format("%s-%s-%s", normalizedTitle, normalizedSurname , year!=0?year:""));
                }
            }
        }
        return keyTags;
    }



    /**
     * Reads the first column of the first generated-key row after an insert; if the driver returns
     * no row, the result is null.
     */
    private Integer getAutoIncrementedIdValue(PreparedStatement statement) throws SQLException {
        ResultSet rs = statement.getGeneratedKeys();
        Integer id = null;
        if (rs.next()) {
            id = rs.getInt(1);
        }
        rs.close();
        return id;
    }

    // Parameter 1 ($next_id) stays unbound, so SQLite assigns the id itself
    private Integer insertPerson(String fullName, String filters) throws SQLException {
        personsInsertStatement.setString(2, fullName);
        personsInsertStatement.setString(3, filters);
        personsInsertStatement.executeUpdate();
        return getAutoIncrementedIdValue(personsInsertStatement);
    }

    /**
     * For each publication, refreshes citations_counter and update_date on every stored row whose
     * key_tag equals one of its tags. Only publications with no tag hit are inserted. Errors roll
     * back, are rethrown, and finally still commits.
     */
    public void persistPublications(List<GoogleScholarPublication> pubs) throws SQLException{
        try {
            for (GoogleScholarPublication pub : pubs) {
                // Null authors become "" and a null year becomes 0; an empty author string yields
                // no tags, so the publication is treated as new.
                List<String> keyTags = generateKeyTags(pub.getTitle(),Objects.firstNonNull(pub.getMainAuthors(),""),Objects.<Number>firstNonNull(pub.getPubYear(),0).intValue());
                boolean unique = true;
                for (String keyTag : keyTags) {
                    pubByKeySelectStatement.setString(1, keyTag);
                    ResultSet rs = pubByKeySelectStatement.executeQuery();
                    if (rs.next()) {
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                        pubUpdateCitedBy.setInt(1, Objects.firstNonNull(pub.getCitationsCounter(), 0L).intValue());
                        pubUpdateCitedBy.setString(2, df.format(new Date()));
                        pubUpdateCitedBy.setString(3, keyTag);
                        // The update is keyed by tag, so all stored rows sharing that tag get the
                        // same counter.
                        pubUpdateCitedBy.executeUpdate();
                        unique = false;
                    }
                }
                if (unique) {
                    // The insert still skips a null href and reuses an existing row with the same
                    // href.
                    tryInsertPublication(pub);
                }
            }
        } catch (Exception ex) {
            connection.rollback();
            System.out.println(ex.toString());
            throw ex;
        } finally {
            connection.commit();
        }
    }

    /**
     * Returns the id of the row with this href, inserting it first when absent. A null href
     * returns null, and any exception is swallowed and also yields null. An existing row is
     * returned unchanged, and nothing is committed here.
     */
    public Integer tryInsertPublication(GoogleScholarPublication pub) {
        Integer pubId = null;
        if (pub.getHref() == null) {
            return null;
        }
        try {
            pubExistStatement.setString(1, pub.getHref());
            ResultSet pubIdRS = pubExistStatement.executeQuery();
            if (pubIdRS.next()) {
                pubId = pubIdRS.getInt(1);
            } else {
                pubsInsertStatement.setString(2, pub.getTitle());
                // Optional numbers and the citations link are bound as SQL NULL when absent rather
                // than as zero or an empty string.
                if (pub.getPubYear() != null) {
                    pubsInsertStatement.setInt(3, pub.getPubYear().intValue());
                } else {
                    pubsInsertStatement.setNull(3, Types.INTEGER);
                }
                pubsInsertStatement.setString(4, pub.getMainAuthors());
                if (pub.getCitationsCounter() != null) {
                    pubsInsertStatement.setInt(5, pub.getCitationsCounter().intValue());
                } else {
                    pubsInsertStatement.setNull(5, Types.INTEGER);
                }
                pubsInsertStatement.setString(6, pub.getHref());
                if (pub.getCitationsLink() != null) {
                    pubsInsertStatement.setString(7, pub.getCitationsLink());
                } else {
                    pubsInsertStatement.setNull(7, Types.NVARCHAR);
                }
                if (pub.getIsPDFVersion()) {
                    pubsInsertStatement.setInt(8, 1);
                } else {
                    pubsInsertStatement.setInt(8, 0);
                }
                if (pub.getIsBookVersion()) {
                    pubsInsertStatement.setInt(9, 1);
                } else {
                    pubsInsertStatement.setInt(9, 0);
                }
                // Without a year the key tag is stored as an empty string, so key lookups miss
                // this row until updatePubKeyTags recomputes it.
                if (pub.getPubYear() != null) {
                    pubsInsertStatement.setString(10, generateKeyTag(pub.getTitle(), pub.getMainAuthors(), pub.getPubYear().intValue()));
                } else {
                    pubsInsertStatement.setString(10, "");
                }
                pubsInsertStatement.setString(11, df.format(new Date()));
                pubsInsertStatement.executeUpdate();
                // The new row's id comes from the generated keys of the insert just executed.
                pubId = getAutoIncrementedIdValue(pubsInsertStatement);
            }
            pubIdRS.close();
        } catch (Exception ex) {
            pubId = null;
        }
        return pubId;
    }
}
