/*
 * Builds the harvester's main window and wires its buttons to one shared extraction controller.
 * The constructor lays out the tabs, adds a four-row statistics table and gives the controller an
 * InfoView over that table and the log area, so the controller can report into this form. Start
 * copies the names path and filters into the controller and runs a fresh ExtractionTask on its own
 * thread; Stop sets that task's flag. The Database button tries the chosen SQLite file before
 * handing its access layer to the controller. The file button only fills in the names path.
 */
package pl.edu.pw.passim.harvester.ui;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import pl.edu.pw.passim.harvester.controller.ExtractionController;
import pl.edu.pw.passim.harvester.persistence.DbSQLiteDataAccessLayer;
import pl.edu.pw.passim.harvester.taskRunner.ExtractionTask;

public class MainForm extends Component {
    private JTabbedPane tabsInfoPanel;
    private JPanel mainPanel;
    private JTextField logScholarCrawlingField;
    private JButton startButton;
    private JButton stopButton;
    private JPanel infoPanel;
    private JButton buttOpenFile;
    private JTextField namesPathTextField;
    private JTextField filtersTextField;
    private JPanel scholarPanel;
    private JLabel labelFilters;
    private JPanel academicPanel;
    private JTextArea logScholarControl;
    private JPanel databasePropPanel;
    private JButton butDatabase;
    private JTextField databasePathField;
    private JPanel tableStatPanel;
    private JTextField belowArePresentedStatisticsTextField;
    private JTable tableStat;

    /**
     * One controller serves every Start; the handlers below set its names path, filters and access
     * layer before a task uses it.
     */
    private ExtractionController controller;

    /**
     * Holds at most one task, under the key "scholar": the one from the latest Start. It stays
     * empty until the first Start, which is why Stop checks for null.
     */
    private Map<String, ExtractionTask> cacheTasks;

    private Thread scholarThread;


    public MainForm() {
        // This must run first, because it creates every panel, button and field that the rest of
        // the constructor and the listeners use; until then they are all null.
        $$$setupUI$$$();

        cacheTasks = new HashMap<>();

        // The layout builder leaves tableStat unset, so the table is built here with its own
        // model.
        tableStat = createTable();

        JScrollPane scrollPane = new JScrollPane(tableStat);
        // tableStatPanel uses BorderLayout, so adding with no constraint puts the scroll pane in
        // the centre; the scroll pane also shows the column headers.
        tableStatPanel.add(scrollPane);

        controller = new ExtractionController();

        // The InfoView gets the same table and log area shown here; its setStatistics picks a row
        // by process, sets the status and adds to the counts in columns 2 and 3.
        controller.setInfoView(new InfoView(tableStat, logScholarControl));

        startButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // A running crawl shares the controller, so no second one is started beside it.
                if (scholarThread != null && scholarThread.isAlive()) {
                    logScholarControl.append("Crawling is running; Stop ends it after the name in progress.\n");
                    return;
                }
                // The fields are read at click time, so edits made after an earlier run apply to
                // the next Start; the filters tooltip asks for comma-separated values.
                controller.setFileWithNamesPath(namesPathTextField.getText());
                controller.setFilters(filtersTextField.getText());

                // A fresh task is needed for each run because a task's stop flag, once set, is
                // never cleared.
                ExtractionTask task = new ExtractionTask(controller);
                // A task is started only when the last one has ended, so Stop reaches the running one.
                cacheTasks.put("scholar", task);
                // The thread is kept to tell whether it still runs; the task's stop flag is the only
                // way to end it.
                scholarThread = new Thread(task);

                scholarThread.start();
            }
        });

        buttOpenFile.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                //Create a file chooser
                final JFileChooser fc = new JFileChooser();
                // The dialog is modal and blocks this event-thread call until it closes; returnVal
                // is APPROVE_OPTION only when a file was accepted, so Cancel leaves the path field
                // unchanged.
                int returnVal = fc.showOpenDialog(scholarPanel);

                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File file = fc.getSelectedFile();
                    logScholarControl.append("Opening: " + file.getName() + "." + "\n");
                    // The names file is not opened here; Start later passes this path to the
                    // controller.
                    namesPathTextField.setText(file.getAbsolutePath());
                }

            }
        });

        butDatabase.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                //Create a file chooser
                final JFileChooser fc = new JFileChooser();
                // Cancelling leaves the previous path in the field, and that path is what the code
                // below tries.
                int returnVal = fc.showOpenDialog(infoPanel);

                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File file = fc.getSelectedFile();
                    databasePathField.setText(file.getAbsolutePath());
                }

                // This runs even if the dialog was cancelled, so the access layer is rebuilt from
                // whatever the field already holds. The trimmed path is prefixed, for example
                // "/data/pubs.db" becomes "jdbc:sqlite:/data/pubs.db". The database is opened once
                // to try it; if that fails, a message says why and the controller is not given a
                // new access layer.
                try {

                    DbSQLiteDataAccessLayer dbSQLiteDataAccessLayer = new DbSQLiteDataAccessLayer(String.format("%s%s", "jdbc:sqlite:", databasePathField.getText().trim()));
                    dbSQLiteDataAccessLayer.open();
                    dbSQLiteDataAccessLayer.close();
                    controller.setDataAccessLayer(dbSQLiteDataAccessLayer);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(infoPanel, "The database cannot be opened: " + ex.getMessage(), "Database", JOptionPane.ERROR_MESSAGE);
                }

            }
        });

        stopButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // stopTask only sets the flag: the worker finishes the name it is on and then
                // leaves its loop, so the thread may keep running for a while, and Start refuses a
                // new run until it ends.
                ExtractionTask task = cacheTasks.get("scholar");
                if (task != null) {
                    task.stopTask();
                }
            }
        });

    }

    /**
     * Row order must match InfoView.setStatistics, which picks rows 0 to 3 by position in this
     * same order; reordering here would send updates to the wrong row. Each count starts at 0 and
     * must stay non-null, because InfoView unboxes it before adding.
     */
    private JTable createTable()
    {
        Vector<TableRowData> rows = new Vector<TableRowData>();

        rows.addElement( new TableRowData( "Scholar", "Stop",
                0, 0) );
        rows.addElement( new TableRowData( "Academic", "Stop",
                0, 0) );
        rows.addElement( new TableRowData( "CitedBy", "Stop",
                0, 0) );
        rows.addElement( new TableRowData( "Zotero", "Stop",
                0, 0) );

        JTable infoTable = new JTable( new InfoTableModel(rows ) );
        // Lets the table fill the scroll pane's height even though it has only four rows.
        infoTable.setFillsViewportHeight(true);
        return infoTable;
    }

    /**
     * AppRunner installs this panel as the frame's content pane.
     */
    public JPanel getMainPanel() {
        return mainPanel;
    }

    /**
     * Builds the component tree of the form.
     */
    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        tabsInfoPanel = new JTabbedPane();
        // GridConstraints take row, column, row span, column span, anchor, fill, the horizontal
        // and vertical size policies, then minimum, preferred and maximum size. Here the tabs
        // prefer, and are capped at, 700 by 400 pixels.
        mainPanel.add(tabsInfoPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(700, 400), new Dimension(700, 400), 0, false));
        infoPanel = new JPanel();
        infoPanel.setLayout(new BorderLayout(0, 0));
        tabsInfoPanel.addTab("Info Panel", null, infoPanel, null);
        databasePropPanel = new JPanel();
        databasePropPanel.setLayout(new GridLayoutManager(3, 2, new Insets(10, 10, 10, 10), -1, -1, false, false));
        // The database controls sit at the top of the info tab, and the statistics table panel
        // fills the centre below them.
        infoPanel.add(databasePropPanel, BorderLayout.NORTH);
        butDatabase = new JButton();
        butDatabase.setText("Database");
        databasePropPanel.add(butDatabase, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        databasePathField = new JTextField();
        databasePathField.setToolTipText("Path to sqlite database file");
        databasePropPanel.add(databasePathField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, 30), new Dimension(-1, 30), 0, false));
        final Spacer spacer1 = new Spacer();
        // The spacer in the middle row takes spare vertical space between the database row and the
        // caption row.
        databasePropPanel.add(spacer1, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        belowArePresentedStatisticsTextField = new JTextField();
        belowArePresentedStatisticsTextField.setText("Below are presented statistics of processed tasks");
        Font belowArePresentedStatisticsTextFieldFont = belowArePresentedStatisticsTextField.getFont();
        belowArePresentedStatisticsTextField.setFont(new Font("Courier New", belowArePresentedStatisticsTextFieldFont.getStyle(), 16));
        belowArePresentedStatisticsTextField.setEditable(false);
        databasePropPanel.add(belowArePresentedStatisticsTextField, new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null, 0, false));
        tableStatPanel = new JPanel();
        // The 20-pixel vertical gap applies between BorderLayout regions; the constructor fills
        // only the centre.
        tableStatPanel.setLayout(new BorderLayout(0, 20));
        infoPanel.add(tableStatPanel, BorderLayout.CENTER);
        scholarPanel = new JPanel();
        // Eleven rows by five columns with 20-pixel insets. Column 0 holds a spacer, columns 1 and
        // 2 the Start and Stop buttons, and column 3 the file, path and filter controls.
        scholarPanel.setLayout(new GridLayoutManager(11, 5, new Insets(20, 20, 20, 20), -1, -1, false, false));
        tabsInfoPanel.addTab("Scholar Crawling", null, scholarPanel, null);
        final Spacer spacer2 = new Spacer();
        scholarPanel.add(spacer2, new GridConstraints(1, 0, 10, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, 1, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        startButton = new JButton();
        startButton.setText("Start");
        startButton.setToolTipText("Start crawling");
        // Start spans rows 2 to 9 of column 1 and is anchored to the top, so it lines up with the
        // file button.
        scholarPanel.add(startButton, new GridConstraints(2, 1, 8, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        stopButton = new JButton();
        stopButton.setText("Stop");
        stopButton.setToolTipText("Stop crawling");
        scholarPanel.add(stopButton, new GridConstraints(2, 2, 9, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        filtersTextField = new JTextField();
        filtersTextField.setToolTipText("Filters should be separated by comma delimiter");
        // Default filters, separated by commas as the tooltip asks; Start reads whatever the field
        // holds at click time.
        filtersTextField.setText("pw.edu.pl, Warsaw University of Technology ");
        scholarPanel.add(filtersTextField, new GridConstraints(5, 3, 1, 1, GridConstraints.ANCHOR_NORTHWEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, 30), null, 0, false));
        labelFilters = new JLabel();
        labelFilters.setText("FIlters used to constrain crawling");
        scholarPanel.add(labelFilters, new GridConstraints(4, 3, 1, 1, GridConstraints.ANCHOR_SOUTHWEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        buttOpenFile = new JButton();
        buttOpenFile.setText("Set file with names to be crawled");
        scholarPanel.add(buttOpenFile, new GridConstraints(2, 3, 1, 1, GridConstraints.ANCHOR_SOUTHWEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        namesPathTextField = new JTextField();
        namesPathTextField.setToolTipText("Click above button and choose a file with names");
        scholarPanel.add(namesPathTextField, new GridConstraints(3, 3, 1, 1, GridConstraints.ANCHOR_NORTHWEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, 30), null, 0, false));
        final JScrollPane scrollPane1 = new JScrollPane();
        // The log area takes row 0 across columns 1 to 3 and wants to grow both ways, so it gets
        // the spare space above the controls.
        scholarPanel.add(scrollPane1, new GridConstraints(0, 1, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        logScholarControl = new JTextArea();
        logScholarControl.setToolTipText("Info/Error Logs Dashboard");
        logScholarControl.setEditable(false);
        scrollPane1.setViewportView(logScholarControl);
        academicPanel = new JPanel();
        academicPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        tabsInfoPanel.addTab("Academic Crawling", null, academicPanel, null);
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        tabsInfoPanel.addTab("CitedBy Crawling", null, panel1, null);
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        tabsInfoPanel.addTab("Zotero", null, panel2, null);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the same root panel as getMainPanel.
        return mainPanel;
    }
}
