package com.ai.android.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;

/**
 * Small string, file and time helpers.
 */
public class Utils {

	/**
	 * True for null, "" or a string of white space only.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * True for null or an array with no element.
	 */
	public static boolean isEmpty(File[] files) {
		return files == null || files.length == 0;
	}

	/**
	 * Sorts in place by file name, so that two listings of one folder give the same order.
	 */
	public static void sortFiles(File[] files) {
		if (files == null)
			return;
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File f1, File f2) {
				return f1.getName().compareTo(f2.getName());
			}
		});
	}

	/**
	 * The whole text of the file at path, decoded with charset.
	 */
	public static String readFile(String path, String charset) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString(charset);
		} finally {
			in.close();
		}
	}

	/**
	 * Seconds since midnight, local time.
	 */
	public static int getSecondsOfDay() {
		Calendar now = Calendar.getInstance();
		return now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60
				+ now.get(Calendar.SECOND);
	}
}
