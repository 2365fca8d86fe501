/*
 * Replacement for the app's PHP server, written from the client's code.
 */
package com.teldenex.server;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * UploadFile.php: keeps an uploaded file under a new name and answers its path, relative to the
 * server's base, where it is then served.
 */
public class UploadFile implements Php {
	private static final int SMALL = 100;

	private final Path files;

	public UploadFile(Path files) {
		this.files = files;
	}

	public String answer(Store s, Req r) throws Exception {
		if (r.file == null)
			return "fail";
		String name = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
		switch (r.str("type")) {
		case "userpic":
		case "image":
			// the picture as sent, and a small copy for the lists
			String big = save("upload/pic/" + name + "_b.jpg", r.file);
			String small = save("upload/pic/" + name + "_s.jpg", small(r.file));
			return "success>>" + big + ">>" + small;
		case "voice":
			return "success>>" + save("upload/voice/" + name + ".3gp", r.file);
		case "log":
			save("upload/log/" + name + ".log", r.file);
			return "success";
		}
		return "fail";
	}

	private String save(String path, byte[] data) throws Exception {
		Path file = files.resolve(path);
		Files.createDirectories(file.getParent());
		Files.write(file, data);
		return path;
	}

	// a JPEG at most SMALL pixels on its longer side; data that is no picture stays as it is
	private static byte[] small(byte[] data) throws Exception {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
		if (image == null)
			return data;
		double scale = Math.min(1.0, (double) SMALL / Math.max(image.getWidth(), image.getHeight()));
		int w = Math.max(1, (int) (image.getWidth() * scale));
		int h = Math.max(1, (int) (image.getHeight() * scale));
		BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = thumb.createGraphics();
		g.drawImage(image, 0, 0, w, h, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(thumb, "jpg", out);
		return out.toByteArray();
	}
}
