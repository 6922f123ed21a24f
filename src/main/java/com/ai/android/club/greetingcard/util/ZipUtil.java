package com.ai.android.club.greetingcard.util;

import com.ai.android.utils.ZipAndUnzip;

import java.io.FileInputStream;
import java.io.IOException;

public class ZipUtil {

	/**
	 * Unpacks the zip file at zipPath under dir.
	 */
	public static void unzip(String zipPath, String dir) throws IOException {
		new ZipAndUnzip().unzip(new FileInputStream(zipPath), dir);
	}
}
