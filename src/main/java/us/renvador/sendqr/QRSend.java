package us.renvador.sendqr;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import us.renvador.sendqr.ui.QRWindow;
import us.renvador.sendqr.ui.TransferWindow;

public class QRSend {

	/**
	 * Walks the tree depth-first and adds a FileTransfer for each non-directory entry; a null
	 * listing, as for an unreadable folder, ends that branch silently.
	 */
	public static void addFilesFromFolder(ArrayList<FileTransfer> files, File folder) {
		File[] entries = folder.listFiles();
		if(entries == null) {
			return;
		}
		for (final File fileEntry : entries) {
			if (fileEntry.isDirectory()) {
				addFilesFromFolder(files, fileEntry);
			} else {
				files.add(new FileTransfer(fileEntry));		
			}
		}
	}

	/**
	 * Any string that Integer.parseInt accepts counts, such as "8080" or "-5".
	 */
	public static boolean isInteger( String input )
	{
		try
		{
			Integer.parseInt(input);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}		
	}

	/**
	 * Turns the args from index start onward into transfers, skipping paths that do not exist
	 * without notice, and returns the same list it was given.
	 */
	private static ArrayList<FileTransfer> parseArgsFiles(int start, ArrayList<FileTransfer> files, String args[]) {
		for(int i=start, n=args.length; i<n; i++) {
			File f = new File(args[i]);
			if(f.exists() && f.isDirectory()) {
				addFilesFromFolder(files, f);
			} else if(f.exists() && !f.isDirectory()) {
				files.add(new FileTransfer(f));
			}		                
		}

		return files;
	}


	public static void main(String[] args) {

		// version check
		int PROTOCOL_VERSION = 3;

		// assign port if provided
		int port = -1;
		ArrayList<FileTransfer> transferList = new ArrayList<FileTransfer>();

		if(args.length == 0) {
			System.err.println("[qrSend] No parameters received. Doing nothing.");
			JOptionPane.showMessageDialog(null, "No parameters received. Doing nothing.", "No parameters received", JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}

		// A numeric first argument is taken as the port only when a path follows it: "9000 a.txt"
		// listens on 9000, while "9000" alone exits.
		if(isInteger(args[0])) {

			if(args.length >= 2) {
				port = Integer.parseInt(args[0]);
				parseArgsFiles(1, transferList, args);
			} else {
				System.err.println("[qrSend] Port was received as first parameter, but no other parameters received. Exiting.");
				System.exit(1);
			}

		} else {
			parseArgsFiles(0, transferList, args);
		}

		// find total size to be transferred
		long totalSize = 0;

		// Exits here when every path was missing or every folder was empty, before any socket is
		// opened.
		if(transferList.size() == 0) {
			JOptionPane.showMessageDialog(null, "No files to transfer found. Doing nothing.", "No files found", JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}

		for(final FileTransfer t : transferList) {
			totalSize += t.getSize();
		}

		ServerSocket serverSocket = null;

		// open socket at port 0 so JVM assigns one
		try {
			// Port -1 means none was given; binding to 0 lets the system pick a free port, which
			// is read back for the QR code.
			if(port == -1) {
				serverSocket = new ServerSocket(0);

				// get the assigned port
				port = serverSocket.getLocalPort();

			} else {
				serverSocket = new ServerSocket(port);
			}
		} catch (IOException e) {
			System.err.println("[qrSend] Failed to create socket to listen on, port " + port + ". Exiting.");
			System.exit(1);
		}

		String address = "";
		try {
			// The address is overwritten on each match, so the last IPv4 address on the last up,
			// non-loopback interface wins; if there is none, the QR carries an empty host.
			for (final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements(); ) {
				final NetworkInterface cur = interfaces.nextElement();

				if (cur.isLoopback()) {
					continue;
				}
				if(!cur.isUp()) {
					continue;
				}

				for (final Enumeration<InetAddress> addrs = cur.getInetAddresses(); addrs.hasMoreElements(); ) {
					final InetAddress addr = addrs.nextElement();
					if(addr instanceof Inet6Address) {
						continue;
					}
					address = addr.getHostAddress();
				}
			}
		} catch (SocketException e) {
			throw new RuntimeException(e);
		}        

		// create QR
		BufferedImage qrImage = null;
		try {
			// The 300x300 QR holds the URI that the receiving device scans to learn where to
			// connect.
			BitMatrix bitMatrix = new QRCodeWriter().encode("qrsend://" + address + ":" + port, BarcodeFormat.QR_CODE, 300, 300, null);

			qrImage = MatrixToImageWriter.toBufferedImage(bitMatrix);
		} catch (Exception e) {
			System.err.println("[qrSend] Failed to create qrImage. Exiting.");
			e.printStackTrace();
			System.exit(1);
		}        

		// show QR window
		final QRWindow window = new QRWindow(qrImage, serverSocket);

		// listen for connection
		System.out.println("[qrSend] Listening on: " + address + ":" + port + "...");
		Socket clientSocket = null;
		try {
			// Blocks until one client connects; only this single connection is served.
			clientSocket = serverSocket.accept();
			System.out.println("[qrSend] Connection established to " + clientSocket.getInetAddress());
		} catch (IOException e) {
			System.err.println("[qrSend] Failed to accept socket connection. Exiting.");
			System.exit(1);
		}

		// outstream is used for sending; instream is used for receiving
		DataInputStream input = null;
		DataOutputStream output = null;
		try {
			// main transfer loop
			window.getWindow().dispose();
			TransferWindow progressWindow = new TransferWindow(transferList);

			input = new DataInputStream(clientSocket.getInputStream());
			output = new DataOutputStream(clientSocket.getOutputStream());

			// send protocol version (int)
			output.writeInt(PROTOCOL_VERSION);

			// send amount of files (int)
			output.writeInt(transferList.size());

			// send total transfer size (long)
			output.writeLong(totalSize);

			// An explicit iterator is kept so that each file can be removed through it after its
			// acknowledgement, which keeps the loop valid.
			Iterator<FileTransfer> it = transferList.iterator();
			while(it.hasNext()) {
				FileTransfer t = it.next();

				t.setStatus(FileTransfer.TRANSFER_PROGRESS);

				// send filename
				output.writeUTF(t.getFile().getName());        		
				// send size
				output.writeLong(t.getFile().length());
				FileInputStream fis = new FileInputStream(t.getFile());

				long fileSize = t.getFile().length();
				// curSize counts the bytes still to send, so the loop stops at the length
				// announced above.
				long curSize = t.getFile().length();

				// use 1024-byte chunks to send
				byte[] buffer = new byte[1024];
				int length;
				int progress = 0;

				// Each read asks for at most min(1024, curSize) bytes; a zero-length file skips
				// the loop, so fileSize is never divided by.
				while(curSize > 0 && (length = fis.read(buffer, 0, (int) Math.min(buffer.length, curSize))) != -1) {                	
					output.write(buffer, 0, length);
					curSize -= length;
					// For a 2048-byte file, after the first 1024 bytes curSize is 1024, giving 100
					// - 50 = 50.
					progress = (int) (100 - ((float) curSize / fileSize) * 100);

					// Only increases cause a repaint, and row 0 is the current file because
					// earlier files were already removed.
					if(t.getProgress() < progress) {
						t.setProgress(progress);
						progressWindow.getTableModel().fireTableRowsUpdated(0, 0);
					}
				}

				// wait for transfer success response
				boolean success = input.readBoolean();

				if(success) {
					System.out.println("[qrSend] Transfer of " + t.getFile().getName() +  " successful!");
					t.setStatus(FileTransfer.TRANSFER_COMPLETE);
				} else {
					System.out.println("[qrSend] Transfer of " + t.getFile().getName() +  " failed!");
					t.setStatus(FileTransfer.TRANSFER_FAILED);
				}

				// remove current file from arrayList on the event thread, where the table reads it
				SwingUtilities.invokeAndWait(() -> {
					it.remove();
					// The deletion event spans 0 to the new row count, so the table re-reads every
					// remaining row.
					progressWindow.getTableModel().fireTableRowsDeleted(0, progressWindow.getTableModel().getRowCount());
				});

				fis.close();
			}        	

			// Reached only after every file was acknowledged; the streams and the server socket
			// are closed before a zero exit status.
			output.flush();
			output.close();
			input.close();
			serverSocket.close();            
			System.exit(0);			 
		} catch (IOException | InterruptedException | InvocationTargetException e) {
			// A reset from the peer gets a short message; every other failure also prints its
			// stack trace.
			if("Connection reset".equals(e.getMessage())) {				
				System.err.println("[qrSend] Connection was terminated. Exiting.");    			
			} else {
				System.err.println("[qrSend] Something went wrong. Exiting.");
				e.printStackTrace();
			}
			System.exit(1);

		}        
	}


}
