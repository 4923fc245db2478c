/*
 * Builds FileTransfer objects over temporary files of set lengths and checks the texts that
 * TransfersTableModel is expected to return for column 2 (size) and column 1 (status).
 */
package us.renvador.sendqr.ui;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import us.renvador.sendqr.FileTransfer;

public class TransfersTableModelTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private FileTransfer transfer(long size) throws IOException {
		File file = tmp.newFile();
		try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
			// setLength gives a file of exactly that many bytes without writing any data.
			f.setLength(size);
		}
		return new FileTransfer(file);
	}

	@Test
	public void statusAndSizeTexts() throws IOException {
		ArrayList<FileTransfer> list = new ArrayList<FileTransfer>();
		list.add(transfer(999));
		list.add(transfer(1500));
		list.add(transfer(1000000));
		TransfersTableModel model = new TransfersTableModel(list);

		assertEquals("999 B", model.getValueAt(0, 2));
		// Sizes are expected to count in thousands: 1500 / 1000 = 1.5 gives "1.5 kB", while 999
		// stays below the unit and shows in plain bytes.
		assertEquals("1.5 kB", model.getValueAt(1, 2));
		assertEquals("1.0 MB", model.getValueAt(2, 2));

		FileTransfer t = list.get(0);
		assertEquals("Pending", model.getValueAt(0, 1));
		t.setStatus(FileTransfer.TRANSFER_PROGRESS);
		assertEquals("In progress", model.getValueAt(0, 1));
		t.setStatus(FileTransfer.TRANSFER_COMPLETE);
		assertEquals("Completed", model.getValueAt(0, 1));
		t.setStatus(FileTransfer.TRANSFER_FAILED);
		assertEquals("Failed", model.getValueAt(0, 1));
		list.get(1).setStatus(-1);
		// For the unknown status -1, the status column is expected to show the size text instead.
		assertEquals("1.5 kB", model.getValueAt(1, 1));
	}

}
