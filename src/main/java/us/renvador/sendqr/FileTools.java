package us.renvador.sendqr;

public class FileTools {

	// si counts in 1000s (kB, MB, ...), otherwise in 1024s (KiB, MiB, ...)
	public static String humanReadableByteCount(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		if(bytes < unit) {
			return bytes + " B";
		}

		double value = bytes;
		int exp = 0;
		while(value >= unit) {
			value /= unit;
			exp++;
		}

		String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		return String.format("%.1f %sB", value, prefix);
	}

}
