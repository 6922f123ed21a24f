package com.ai.android.club.greetingcard.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	/**
	 * Copies the content of folder from, sub-folders included, into folder to, which is created
	 * when missing.
	 */
	public static void copyFolder(String from, String to) throws IOException {
		File source = new File(from);
		File[] files = source.listFiles();
		if (files == null)
			throw new IOException("can't read folder " + from);
		new File(to).mkdirs();
		byte[] buffer = new byte[4096];
		for (File file : files) {
			File target = new File(to, file.getName());
			if (file.isDirectory()) {
				copyFolder(file.getPath(), target.getPath());
				continue;
			}
			InputStream in = new FileInputStream(file);
			OutputStream out = new FileOutputStream(target);
			try {
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
				out.close();
			}
		}
	}

	/**
	 * Deletes the file or folder, with all it holds.
	 */
	public static void deleteFolder(File folder) {
		File[] files = folder.listFiles();
		if (files != null)
			for (File file : files)
				deleteFolder(file);
		folder.delete();
	}
}
