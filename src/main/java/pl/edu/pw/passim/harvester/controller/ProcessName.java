/*
 * Names the harvesting processes that progress statistics are reported for; ExtractionController
 * uses Scholar.
 */
package pl.edu.pw.passim.harvester.controller;

public enum ProcessName {
    Scholar, Academic, CitedBy, Zotero;
}
