/*
 * Starts each extraction run on its own thread named after the task and keeps the task under that
 * name, so stop can later set its stop flag. All tasks share the one controller given to the
 * constructor.
 */
package pl.edu.pw.passim.harvester.taskRunner;

import java.util.HashMap;
import java.util.Map;

import pl.edu.pw.passim.harvester.controller.ExtractionController;

/**
 * This class is responsible for launching extraction tasks (threads) and managing them.
 */
public class TaskRunner {


    private ExtractionController extractionController;

    private Map<String, ExtractionTask> cacheTasks;


    public TaskRunner(ExtractionController controller) {
        this.extractionController = controller;
        this.cacheTasks = new HashMap<>();
    }

    public void start(String taskName) {

        ExtractionTask extractionTask = new ExtractionTask(extractionController);

        Thread worker = new Thread(extractionTask, taskName);

        // Reusing a name replaces the stored task, so stop then reaches only the newest one.
        cacheTasks.put(taskName, extractionTask);

        worker.start();
    }

    public void stop(String taskName) {
        // The name must already have been passed to start.
        cacheTasks.get(taskName).stopTask();
    }
}
