/*
 * Runs one crawl over a list of people on a worker thread. run asks the controller for the full
 * names once, then extracts publications for each name in order until the list ends or stopTask is
 * called. stopTask may be called from another thread, and the loop sees it through a volatile
 * flag.
 */
package pl.edu.pw.passim.harvester.taskRunner;

import java.util.List;
import java.util.Map;

import pl.edu.pw.passim.harvester.controller.ExtractionController;

public class ExtractionTask implements Runnable {

    private ExtractionController extractionController;

    private Map<String, Integer> results;

    private volatile boolean stopSignal;


    public ExtractionTask(ExtractionController controller) {
        this.extractionController = controller;
        this.stopSignal = false;
    }

    public void stopTask() {
        stopSignal = true;
    }

    public Map<String, Integer> getResults() {
        return results;
    }

    public void setResults(Map<String, Integer> results) {
        this.results = results;
    }

    @Override
    public void run() {
        try {
            List<String> fullNames = extractionController.initListOfFullNames();

            // The flag is checked only between names, so a stop lets the name in progress finish.
            for (int i = 0; i < fullNames.size() && !stopSignal; i++) {

                // Progress is passed as a 1-based position and the total; for example, the third
                // of ten names gets 3 and 10.
                extractionController.extractPubsForOnePerson(fullNames.get(i), i + 1, fullNames.size());
            }


        } catch (Exception ex) {
            // Any exception ends the whole run after the stack trace is printed, and the remaining
            // names are skipped.
            ex.printStackTrace();
        }
    }
}
