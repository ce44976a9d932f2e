/*
 * Server stand-in: fileset-status and fileset-download. Builds each fileset from the plain data
 * under stubs/server/data (filesets.txt maps name patterns to files; ".txt" trees are packed as
 * TPS documents of the data/n2 library, "@png"/"@amr" are small generated placeholders). A
 * fileset's ts is a checksum of its files, so changed data is downloaded again.
 */
package stubserver;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.Packer;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.TemplateLibrary;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

final class Filesets {
	static final File DATA = new File("stubs/server/data");
	private final TemplateLibrary library;

	Filesets(TemplateLibrary library) {
		this.library = library;
	}

	boolean answer(String type, TPSElement q, MutableTPSElement r) {
		if (!type.equals("fileset-status") && !type.equals("fileset-download"))
			return false;
		try {
			for (TPSElement request : Tps.children(q, "fileset-request")) {
				String name = Tps.str(request, "name");
				Map<String, byte[]> files = files(name);
				CRC32 crc = new CRC32();
				for (Map.Entry<String, byte[]> f : files.entrySet()) {
					crc.update(f.getKey().getBytes(StandardCharsets.ISO_8859_1));
					crc.update(f.getValue());
				}
				MutableTPSElement fs = Tps.el(r, "fileset", "name", name, "ts", (int) (crc.getValue() & 0x7fffffff));
				if (type.equals("fileset-download"))
					for (Map.Entry<String, byte[]> f : files.entrySet())
						Tps.el(fs, "file", "name", f.getKey(), "data", f.getValue());
			}
		} catch (IOException e) {
			throw new NavServer.Refusal(99, e.toString());
		}
		return true;
	}

	/** The files of the first filesets.txt line whose pattern matches the name. */
	private Map<String, byte[]> files(String name) throws IOException {
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		for (String line : Files.readAllLines(new File(DATA, "filesets.txt").toPath())) {
			String[] w = line.trim().split("\\s+");
			if (line.startsWith("#") || w.length < 2 || !matches(w[0], name))
				continue;
			for (int i = 1; i < w.length; i++) {
				String file = w[i].substring(0, w[i].indexOf('=')), source = w[i].substring(w[i].indexOf('=') + 1);
				files.put(file, source.equals("@png") ? png(file) : source.equals("@amr") ? amr()
					: Packer.pack(library, tree(new File(DATA, source))));
			}
			break;
		}
		return files;
	}

	private static boolean matches(String pattern, String name) {
		if (pattern.startsWith("*"))
			return name.endsWith(pattern.substring(1));
		if (pattern.endsWith("*"))
			return name.startsWith(pattern.substring(0, pattern.length() - 1));
		return name.equalsIgnoreCase(pattern);
	}

	/** Reads an indented tree: "name | attr=value | attr:i=1" per line, two spaces per level. */
	static MutableTPSElement tree(File file) throws IOException {
		List<MutableTPSElement> path = new ArrayList<MutableTPSElement>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1)) {
			if (line.trim().length() == 0)
				continue;
			int depth = (line.length() - line.replaceAll("^ +", "").length()) / 2;
			String[] parts = line.replaceAll("^ +", "").split(" \\| ");
			MutableTPSElement e = Tps.el(depth > 0 ? path.get(depth - 1) : null, parts[0]);
			for (int i = 1; i < parts.length; i++) {
				String key = parts[i].substring(0, parts[i].indexOf('=')), value = parts[i].substring(parts[i].indexOf('=') + 1);
				Object v = key.endsWith(":i") ? Integer.valueOf(value) : key.endsWith(":f") ? Float.valueOf(value)
					: key.endsWith(":d") ? (Object) Double.valueOf(value) : value;
				e.setAttr(key.replaceFirst(":[ifd]$", ""), Tps.bytes(v));
			}
			while (path.size() > depth)
				path.remove(path.size() - 1);
			path.add(e);
		}
		return path.get(0);
	}

	/** A 32 x 32 placeholder image, its color taken from the name. */
	private static byte[] png(String name) throws IOException {
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(name.hashCode() & 0xffffff));
		g.fillRect(4, 4, 24, 24);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** A placeholder voice clip: an AMR header and 25 silent (no-data) frames. */
	private static byte[] amr() {
		byte[] b = new byte[6 + 25];
		System.arraycopy("#!AMR\n".getBytes(StandardCharsets.ISO_8859_1), 0, b, 0, 6);
		for (int i = 6; i < b.length; i++)
			b[i] = 0x7c;
		return b;
	}
}
