/*
 * Holds one file queued for sending, its status (one of the four constants below) and a percentage
 * progress that the sender raises and the table displays.
 */
package us.renvador.sendqr;

import java.io.File;

public class FileTransfer {

	private File file;
	private int progress;

	public static final int TRANSFER_PENDING = 0;
	public static final int TRANSFER_PROGRESS = 1;
	public static final int TRANSFER_COMPLETE = 2;
	public static final int TRANSFER_FAILED = 3;

	private int status;

	public FileTransfer(File file) {
		this.file = file;
		this.status = TRANSFER_PENDING;
	}

	/**
	 * Reads the length from disk on every call, so it follows the file's current size.
	 */
	public long getSize() {
		return this.file.length();
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public File getFile() {
		return file;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getProgress() {
		return this.progress;
	}

}
