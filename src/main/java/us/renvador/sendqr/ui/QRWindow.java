/*
 * Shows a QR code image in a window and ties that window to a server socket, so closing the window
 * also closes the socket passed in. The frame is built, sized, centered and made visible entirely
 * inside the constructor, and getWindow exposes it so callers can dispose it or send it events.
 */
package us.renvador.sendqr.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.ServerSocket;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class QRWindow {

    private JFrame window = new JFrame();

    public QRWindow(BufferedImage qrImage, final ServerSocket serverSocket) {
        window.setTitle("qrSend");
        window.getContentPane().add(new JLabel(new ImageIcon(qrImage)));

        // closing the window cancels: accept() fails on the closed socket
        window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        window.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                try {
                    // Listeners run before the DISPOSE_ON_CLOSE handling, and an IOException here
                    // is only printed, so the window is still disposed afterwards.
                    serverSocket.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        });

        window.pack();
        // Passing null centers the frame on the screen.
        window.setLocationRelativeTo(null);
        window.setVisible(true);
    }

    public JFrame getWindow() {
        return window;
    }

}
