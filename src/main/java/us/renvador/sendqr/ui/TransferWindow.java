/*
 * Shows a frame with a scrollable table of transfers. The table model holds the sender's own list,
 * so changes appear whenever the sender fires table events.
 */
package us.renvador.sendqr.ui;

import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import us.renvador.sendqr.FileTransfer;

public class TransferWindow {

    private JFrame window = new JFrame();
    private JTable table;
    private TransfersTableModel tableModel;

    public TransferWindow(ArrayList<FileTransfer> files) {
        window.setTitle("qrSend Transfer");
        // Loads the icon from the classpath root, so download.png must be packaged with the
        // application.
        ImageIcon image = new ImageIcon(getClass().getClassLoader().getResource("download.png"));
        window.setIconImage(image.getImage());

        table = new JTable();
        tableModel = new TransfersTableModel(files);
        table.setModel(tableModel);
        JScrollPane scrollPane = new JScrollPane( table );
        // Stretches the table to the full height of the scroll pane even when few rows remain.
        table.setFillsViewportHeight( true );
        window.getContentPane().add( scrollPane  );

        window.setSize(350, 400);
        window.setLocationRelativeTo(null);
        window.setVisible(true);
    }

    public JFrame getWindow() {
        return window;
    }

    public TransfersTableModel getTableModel() {
        return tableModel;
    }

}
