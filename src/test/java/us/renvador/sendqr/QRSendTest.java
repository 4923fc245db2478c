/*
 * Runs the program end to end in a separate process and plays the phone's side of the socket
 * exchange. sendFiles writes known files, starts the program on a free port and waits for its
 * listening line. receive checks each incoming file against the bytes that write stored in the
 * shared files map, and finish waits for the exit and returns the rest of the output. start must
 * run before finish, and stop kills any leftover process.
 */
package us.renvador.sendqr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class QRSendTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Keyed by bare file name, so written files need distinct names across folders.
	 */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private Process process;
	private BufferedReader output;

	// QRSend calls System.exit, so it runs in its own JVM
	private void start(String... args) throws IOException {
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), QRSend.class.getName()));
		command.addAll(Arrays.asList(args));
		// Merging stderr into stdout lets one reader see every printed line.
		process = new ProcessBuilder(command).redirectErrorStream(true).start();
		output = new BufferedReader(new InputStreamReader(process.getInputStream()));
	}

	private File write(File file, byte[] data) throws IOException {
		Files.write(file.toPath(), data);
		files.put(file.getName(), data);
		return file;
	}

	// starts the program on a free port with a folder holding a subfolder, and one more file; connects as the phone
	private Socket sendFiles() throws IOException {
		File folder = tmp.newFolder("folder");
		File sub = new File(folder, "sub");
		sub.mkdir();
		write(new File(folder, "a.txt"), "first".getBytes());
		byte[] large = new byte[3000];
		new Random(1).nextBytes(large);
		write(new File(sub, "b.bin"), large);
		File other = write(tmp.newFile("c.txt"), "third".getBytes());

		int port;
		// Port 0 lets the OS pick a free port, and closing it right away leaves that port for the
		// program to bind.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		start(String.valueOf(port), folder.getPath(), other.getPath());
		String line;
		// Connecting earlier could be refused before the server is listening, and if the process
		// dies readLine returns null, which ends the loop.
		while((line = output.readLine()) != null && !line.startsWith("[qrSend] Listening on")) {
		}
		return new Socket("127.0.0.1", port);
	}

	// reads one file as the phone does and checks it against the one on disk
	private String receive(DataInputStream in) throws IOException {
		String name = in.readUTF();
		byte[] data = new byte[(int) in.readLong()];
		in.readFully(data);
		// The file name is the assertion message, so a mismatch tells which file differed.
		assertArrayEquals(name, files.get(name), data);
		return name;
	}

	private String finish(int exitCode) throws InterruptedException {
		// The 30-second limit turns a hung program into a test failure instead of a stuck build.
		assertTrue("program still running", process.waitFor(30, TimeUnit.SECONDS));
		assertEquals(exitCode, process.exitValue());
		return output.lines().collect(Collectors.joining("\n"));
	}

	@After
	public void stop() {
		if(process != null) {
			// Kills the child when a test failed before it exited.
			process.destroyForcibly();
		}
	}

	@Test
	public void sendsFilesAndReportsTheAnswers() throws Exception {
		try (Socket phone = sendFiles()) {
			DataInputStream in = new DataInputStream(phone.getInputStream());
			DataOutputStream out = new DataOutputStream(phone.getOutputStream());
			// Expected header: version 3, then 3 files, then 5 + 3000 + 5 = 3010 bytes in total.
			assertEquals(3, in.readInt());
			assertEquals(files.size(), in.readInt());
			assertEquals(files.values().stream().mapToLong(data -> data.length).sum(), in.readLong());

			String done = receive(in);
			out.writeBoolean(true);
			String failed = receive(in);
			out.writeBoolean(false);
			String last = receive(in);
			out.writeBoolean(true);
			// The send order is not fixed, so only the set of names is compared.
			assertEquals(files.keySet(), Set.of(done, failed, last));

			String printed = finish(0);
			assertTrue(printed, printed.contains("Transfer of " + done + " successful!"));
			assertTrue(printed, printed.contains("Transfer of " + failed + " failed!"));
		}
	}

	@Test
	public void droppedConnectionEndsWithExitOne() throws Exception {
		try (Socket phone = sendFiles()) {
			DataInputStream in = new DataInputStream(phone.getInputStream());
			in.readInt();
			in.readInt();
			in.readLong();
			receive(in);
			new DataOutputStream(phone.getOutputStream()).writeBoolean(true);
			receive(in);
			// Linger 0 makes close send a reset, so the program loses the connection while it
			// waits for the second answer.
			phone.setSoLinger(true, 0);
		}
		String printed = finish(1);
		assertTrue(printed, printed.contains("Connection was terminated"));
	}

	@Test
	public void portWithoutFilesEndsWithExitOne() throws Exception {
		start("1234");
		finish(1);
	}

}
