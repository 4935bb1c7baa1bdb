-- SQLite schema of the harvester's database: sqlite3 passim.db < src/main/resources/schema.sql
create table persons (
    person_id integer primary key,
    full_name text,
    filters text
);

create table publications (
    pub_id integer primary key,
    title text,
    year integer,
    authors text,
    citations_counter integer,
    href text,
    citations_link text,
    pdf_tag integer,
    book_tag integer,
    key_tag text,
    update_date text
);

create table persons_publications (
    person_id integer references persons(person_id),
    publication_id integer references publications(pub_id)
);

create table pubs_citedby_pubs (
    pub_id integer references publications(pub_id),
    cited_by_id integer references publications(pub_id)
);

-- Columns in the order of the insert: getPotentialAcademicSearchPerson reads "select *" by position.
create table meta_infos (
    cited_by_a integer,
    home_page text,
    email text,
    data_source text,
    keywords text,
    pubs_counter integer,
    full_name text,
    affilation text,
    date text,
    publications_q text
);

create table passim_queue (
    full_name text,
    date text
);
