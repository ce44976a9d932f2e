/*
 * Server stand-in: the template libraries. Reads the one list stubs/server/templates.txt and makes
 * from it the library assets the client loads with StaticTemplateLibrary (data/n1 for the network,
 * data/n2 for fileset contents); the stand-in loads the same bytes. main() writes the assets.
 * Asset layout, XOR 0xFF: 20-byte id, u32 cap count, cap name/value C-strings, then per template
 * u32 length + C-strings (element name, attribute names).
 */
package stubserver;

import com.jalnetec.tps.StaticTemplateLibrary;
import com.jalnetec.tps.TemplateLibrary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public final class Templates {
	static final File LIST = new File("stubs/server/templates.txt");

	private Templates() {
	}

	/** Writes src/main/assets/data/n1 and n2 under the project root (args[0], default "."). */
	public static void main(String[] args) throws IOException {
		File root = new File(args.length > 0 ? args[0] : ".");
		File dir = new File(root, "src/main/assets/data");
		dir.mkdirs();
		for (String section : new String[] {"n1", "n2"}) {
			Files.write(new File(dir, section).toPath(), asset(new File(root, LIST.getPath()), section));
		}
	}

	static TemplateLibrary library(String section) throws IOException {
		return StaticTemplateLibrary.loadStream(new ByteArrayInputStream(asset(LIST, section)));
	}

	/** The templates of one section, each "name attr attr...", with every optional attribute set expanded. */
	static List<String> lines(File list, String section) throws IOException {
		List<String> out = new ArrayList<String>();
		String current = null;
		for (String line : Files.readAllLines(list.toPath(), StandardCharsets.ISO_8859_1)) {
			line = line.trim();
			if (line.startsWith("[")) {
				current = line.substring(1, line.length() - 1);
			} else if (line.length() > 0 && !line.startsWith("#") && section.equals(current)) {
				expand(line.split("\\s+"), 1, new StringBuilder(), out);
			}
		}
		return out;
	}

	private static void expand(String[] words, int i, StringBuilder sb, List<String> out) {
		if (i == words.length) {
			out.add((words[0] + sb).trim());
			return;
		}
		String w = words[i];
		int len = sb.length();
		if (w.endsWith("?")) {
			expand(words, i + 1, sb, out);
			w = w.substring(0, w.length() - 1);
		}
		expand(words, i + 1, sb.append(' ').append(w), out);
		sb.setLength(len);
	}

	static byte[] asset(File list, String section) throws IOException {
		List<String> templates = lines(list, section);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			MessageDigest sha = MessageDigest.getInstance("SHA-1");
			out.write(sha.digest(String.join("\n", templates).getBytes(StandardCharsets.ISO_8859_1)));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		out.writeInt(1);
		out.write("obsecurity\0001\000".getBytes(StandardCharsets.ISO_8859_1));
		for (String t : templates) {
			byte[] rec = (t.replace(' ', '\0') + "\0").getBytes(StandardCharsets.ISO_8859_1);
			out.writeInt(rec.length);
			out.write(rec);
		}
		byte[] b = bytes.toByteArray();
		for (int i = 0; i < b.length; i++)
			b[i] ^= (byte) 0xff;
		return b;
	}
}
