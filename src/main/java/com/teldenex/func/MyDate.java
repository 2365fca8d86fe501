/*
 * Formats the current time for log file names and log lines. Locale.US keeps the digits ASCII
 * whatever the device language.
 */
package com.teldenex.func;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts for the log file.
 */
public class MyDate {

	// part of a log file name, e.g. 2013-11-01-083000
	public static String getFileName() {
		return new SimpleDateFormat("yyyy-MM-dd-HHmmss", Locale.US).format(new Date());
	}

	// time stamp of a log line, e.g. 2013-11-01 08:30:00
	public static String getDateEN() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
