/*
 * Presents the transfer list to a JTable as four columns: name, status text, formatted size and
 * progress percentage. It keeps the caller's list reference, not a copy, so the row count and the
 * cell values follow whatever the sender adds or removes.
 */
package us.renvador.sendqr.ui;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import us.renvador.sendqr.FileTools;
import us.renvador.sendqr.FileTransfer;

public class TransfersTableModel extends AbstractTableModel {

	private static final String[] columnNames = {"File name", "Status", "Size", "Progress"};	
	ArrayList<FileTransfer> transferList = null;
	
	
	public TransfersTableModel(ArrayList<FileTransfer> files) {
		this.transferList = files;
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public int getRowCount() {
		return transferList.size();
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Rows index straight into the shared list, so a requested row must be below the list's
		// current size.
		FileTransfer t = transferList.get(row);
		
		switch(col) {
			case 0: {
				return t.getFile().getName();
			}
			case 1: {
					switch(t.getStatus()) {
						case FileTransfer.TRANSFER_PENDING: {
							return "Pending";
						}
						case FileTransfer.TRANSFER_PROGRESS: {
							return "In progress";
						}
						case FileTransfer.TRANSFER_COMPLETE: {
							return "Completed";
						}
						case FileTransfer.TRANSFER_FAILED: {
							return "Failed";
						}
						default: {
							return FileTools.humanReadableByteCount(t.getFile().length(), true);
						}
					}
				
			}
			case 2: {
				// The size is read from disk each time the cell is rendered.
				return FileTools.humanReadableByteCount(t.getFile().length(), true);
			}
			case 3: {
				// Shown with a percent sign, for example "50%".
				return t.getProgress() + "%";
			}
			default: {
				return "";
			}				
		}                
	}
	
    @Override
    public String getColumnName(int col) {
        return columnNames[col];
    }        
	
}
