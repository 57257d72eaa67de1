/*
 * Stand-in for the market's data: not part of the app. The apps of the stand-in market server, read from
 * stubs/data/market (see its README.txt) on every request, and the files the repository serves for them
 * (icons, screenshots, APKs), made from those values.
 */
package org.sytenia.stub.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class MarketData {

	/** One app of the market, as its data file holds it. */
	static final class App {
		final String id;
		final Properties values;

		App(String id, Properties values) {
			this.id = id;
			this.values = values;
		}

		String get(String key) {
			String value = values.getProperty(key);
			return value == null || value.trim().isEmpty() ? null : value.trim();
		}

		int getInt(String key, int fallback) {
			String value = get(key);
			return value == null ? fallback : Integer.parseInt(value);
		}

		List<String> list(String key, String separator) {
			String value = get(key);
			List<String> items = new ArrayList<String>();
			if (value != null) {
				for (String item : value.split(separator)) {
					if (!item.trim().isEmpty()) {
						items.add(item.trim());
					}
				}
			}
			return items;
		}

		/** The required robots: groups of alternative model codes. */
		List<List<String>> hardwareGroups() {
			List<List<String>> groups = new ArrayList<List<String>>();
			for (String group : list("hardware", ";")) {
				groups.add(Arrays.asList(group.split("\\|")));
			}
			return groups;
		}

		boolean isPreview(String file) {
			return list("previews", ",").contains(file);
		}
	}

	private final File dir;

	MarketData(File dir) {
		this.dir = dir;
	}

	private static Properties read(File file) throws IOException {
		Properties values = new Properties();
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			values.load(reader);
		}
		return values;
	}

	List<App> apps() throws IOException {
		List<App> apps = new ArrayList<App>();
		File[] files = new File(dir, "apps").listFiles();
		if (files == null) {
			throw new IOException("no apps folder in " + dir);
		}
		Arrays.sort(files);
		for (File file : files) {
			String name = file.getName();
			if (name.endsWith(".properties")) {
				apps.add(new App(name.substring(0, name.length() - ".properties".length()), read(file)));
			}
		}
		return apps;
	}

	App app(String id) throws IOException {
		for (App app : apps()) {
			if (app.id.equals(id)) {
				return app;
			}
		}
		return null;
	}

	/** Robot name of a model code (shown in the requirements). */
	String robotName(String code) throws IOException {
		return read(new File(dir, "hardware.properties")).getProperty(code, code);
	}

	/** The app's APK: a zip with a manifest note and apk_kb of filler. */
	static byte[] apk(App app) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(("package=" + app.id + "\nversionCode=" + app.getInt("version", 1) + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
			zip.putNextEntry(new ZipEntry("classes.dex"));
			byte[] filler = new byte[app.getInt("apk_kb", 1) * 1024];
			new Random(app.id.hashCode()).nextBytes(filler);
			zip.write(filler);
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}

	/** A placeholder PNG of one colour, taken from the name. */
	static byte[] png(String name, int width, int height) throws IOException {
		int rgb = name.hashCode() & 0xFFFFFF;
		byte[] raw = new byte[height * (1 + width * 3)];
		for (int y = 0, i = 0; y < height; y++) {
			raw[i++] = 0;
			for (int x = 0; x < width; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		while (!deflater.finished()) {
			zipped.write(buffer, 0, deflater.deflate(buffer));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
		chunk(out, "IHDR", new byte[] {(byte) (width >> 24), (byte) (width >> 16), (byte) (width >> 8), (byte) width,
				(byte) (height >> 24), (byte) (height >> 16), (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0});
		chunk(out, "IDAT", zipped.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		int length = data.length;
		out.write(new byte[] {(byte) (length >> 24), (byte) (length >> 16), (byte) (length >> 8), (byte) length});
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		out.write(name);
		out.write(data);
		long value = crc.getValue();
		out.write(new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
	}
}
