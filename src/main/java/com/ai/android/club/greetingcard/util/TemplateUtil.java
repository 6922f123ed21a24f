package com.ai.android.club.greetingcard.util;

import android.content.Context;

import com.ai.android.club.greetingcard.db.DBAdapter;

public class TemplateUtil {

	/**
	 * The template path stored in settings, "" when none is set.
	 */
	public static String getCfgTemplatePath(Context context) {
		String path = new DBAdapter(context).getTemplatePath();
		return path == null ? "" : path;
	}
}
