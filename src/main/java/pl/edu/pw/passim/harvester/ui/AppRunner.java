/*
 * Launches the harvester window. main hands GUI construction to the Swing event thread, which
 * builds a frame around MainForm's root panel, sizes it with pack and shows it. Closing the frame
 * exits the JVM.
 */
package pl.edu.pw.passim.harvester.ui;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class AppRunner {

    public static void main(String[] args)
    {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                createAndShowGUI();
            }
        });
    }

    private static void createAndShowGUI()
    {
        //Create and set up the window.
        JFrame frame = new JFrame("Passim-Harvester v.1.0.0");
        frame.setContentPane(new MainForm().getMainPanel());
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        //Display the window.
        frame.pack();
        frame.setVisible(true);
    }
}
