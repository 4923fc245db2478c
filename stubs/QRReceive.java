// Stand-in for the phone app, which is not part of this project: a small receiver for QRSend's
// protocol, only to run a transfer by hand. Run: java stubs/QRReceive.java HOST PORT FOLDER
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;

public class QRReceive {

	public static void main(String[] args) throws IOException {
		if(args.length != 3) {
			System.err.println("Usage: java stubs/QRReceive.java HOST PORT FOLDER");
			System.exit(1);
		}
		File folder = new File(args[2]);
		folder.mkdirs();

		try (Socket socket = new Socket(args[0], Integer.parseInt(args[1]))) {
			DataInputStream input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			DataOutputStream output = new DataOutputStream(socket.getOutputStream());

			int version = input.readInt();
			if(version != 3) {
				System.err.println("Protocol version " + version + " is not supported. Exiting.");
				System.exit(1);
			}
			int count = input.readInt();
			input.readLong(); // total size

			long total = 0;
			for(int i = 0; i < count; i++) {
				String name = input.readUTF();
				long size = input.readLong();
				boolean saved = receive(input, size, new File(folder, name));
				output.writeBoolean(saved);
				output.flush();
				total += size;
				System.out.println(name + ", " + size + " bytes: " + (saved ? "saved" : "failed"));
			}
			System.out.println("Received " + count + " files, " + total + " bytes.");
		}
	}

	// reads exactly size bytes, and writes them to the file while that works
	private static boolean receive(DataInputStream input, long size, File file) throws IOException {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
		} catch (IOException e) {
			System.err.println(e.getMessage());
		}
		boolean saved = out != null;
		byte[] buffer = new byte[8192];
		while(size > 0) {
			int length = input.read(buffer, 0, (int) Math.min(buffer.length, size));
			if(length == -1) {
				throw new EOFException();
			}
			if(saved) {
				try {
					out.write(buffer, 0, length);
				} catch (IOException e) {
					saved = false;
				}
			}
			size -= length;
		}
		if(out != null) {
			try {
				out.close();
			} catch (IOException e) {
				saved = false;
			}
		}
		return saved;
	}

}
