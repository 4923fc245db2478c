/*
 * Checks that a WINDOW_CLOSING event closes the server socket handed to QRWindow; dispatchEvent
 * runs the listener on this thread, so the socket can be checked right away.
 */
package us.renvador.sendqr.ui;

import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.net.ServerSocket;

import org.junit.Test;

public class QRWindowTest {

	@Test
	public void closingTheWindowClosesTheServerSocket() throws Exception {
		try (ServerSocket serverSocket = new ServerSocket(0)) {
			QRWindow window = new QRWindow(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB), serverSocket);
			window.getWindow().dispatchEvent(new WindowEvent(window.getWindow(), WindowEvent.WINDOW_CLOSING));
			assertTrue(serverSocket.isClosed());
		}
	}

}
