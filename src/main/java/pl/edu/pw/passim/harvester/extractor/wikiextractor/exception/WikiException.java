/*
 * Checked exception that wraps a message together with its underlying cause.
 */
package pl.edu.pw.passim.harvester.extractor.wikiextractor.exception;

public class WikiException extends Exception {

	public WikiException(String message, Throwable t) {
		super(message, t);
	}
}
