/*
 * Writes leveled, timestamped log lines to standard output and to a per-run log file, and keeps
 * separate protocol and message files plus a running text of exceptions. The constructor first
 * calls setDebug(true), which picks the log folder, prunes old log files and opens the file that
 * schreib appends to; only then are the protocol and message writers opened in the working
 * directory. info, warning and error filter against outputLogLevel and pass the caller's stack
 * frame to log, which formats and escapes the line. lastException grows with each error and
 * exception recorded and is read back through getLastException.
 */
package de.lorviza.hbci;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.kapott.hbci.exceptions.HBCI_Exception;
import org.kapott.hbci.manager.HBCIUtils;

public class Logger {

	/**
	 * A message passes when its level is at or below this value: 3 allows INFO, WARNING and ERROR,
	 * 1 only ERROR, 0 none.
	 */
	private int outputLogLevel;

	public static final int INFO = 3;
	public static final int WARNING = 2;
	public static final int ERROR = 1;

	private static final String PROTOCOL_FILE = "hbci4java_protocol.txt";
	private static final String MESSAGES_FILE = "hbci4java_nachrichten.txt";

	/**
	 * Accumulates every error text and exception since construction; it is only ever appended to.
	 */
	private String lastException = "HBCI EXCEPTION: \n";
	private String Fehlermeldung;
	private String StatusMSG;
	private PrintWriter protocol;
	private PrintWriter messages;

	private boolean debug;

	private BufferedWriter fOut;
	private String LOG_PREFIX = "banking";
	/**
	 * How many log files clearOldLogs aims to leave, counting the one about to be created.
	 */
	private int numberOfFilesToKeep = 5;
	private String logpath;

	public Logger(int loglevel) {
		this.outputLogLevel = loglevel;

		setDebug(true);
		try {
			File f = new File(PROTOCOL_FILE);
			// FileWriter without an append flag truncates, so each Logger starts both files empty.
			FileWriter fr = new FileWriter(f);
			BufferedWriter br = new BufferedWriter(fr);
			protocol = new PrintWriter(br);
			messages = new PrintWriter(new BufferedWriter(new FileWriter(MESSAGES_FILE)));

		} catch (IOException e) {
			// protocol may stay null here, which error tolerates.
			error(PROTOCOL_FILE + " oder " + MESSAGES_FILE + " konnte nicht geöffnet werden.");
		} catch (Exception e) {

			System.out.println("Logger Exception: " + e.getMessage());
			schreib("Logger Exception: " + e.getMessage());

			System.out.println("Logger Exception: " + e.getCause());
			schreib("Logger Exception: " + e.getCause());
		}
		System.out.println("logManager created with loglevel set to " + loglevel);
		info("logManager created with outloglevel set to " + loglevel);
		schreib("logManager created with outloglevel set to " + loglevel);
	}

	public void setLogLevel(int level) {

		info("outputlogLevel was " + outputLogLevel + " requesting new level " + level);
		this.outputLogLevel = level;
		info("loglevel set to " + outputLogLevel);
	}

	public void info(String info) {
		if (outputLogLevel >= INFO) {
			StackTraceElement trace = null;

			// throwing gives access to the caller's stack frame
			try {
				throw new Exception("");
			} catch (Exception e) {
				// Index 0 is this method's own frame, so index 1 is the caller whose class and
				// method name end up in the line.
				trace = e.getStackTrace()[1];
				log(INFO, info, trace, new Date());
			}

		}
		return;
	}

	public void status(String status) {

		// The protocol file gets every status line regardless of level; console and log file only
		// at INFO.
		protocol.println(status);
		protocol.flush();
		if (outputLogLevel >= INFO) {
			System.out.println("<hbci4java status> " + status);
			schreib("<hbci4java status> " + status);
		}
		return;

	}

	public void message(String msg) {

		messages.println(msg);
		messages.flush();

	}

	public void error(String error) {

		// Null when the protocol file could not be opened in the constructor.
		if (protocol != null) {
			protocol.println(error);
		}

		if (outputLogLevel >= ERROR) {

			StackTraceElement trace = null;

			try {
				throw new Exception("");
			} catch (Exception e) {
				trace = e.getStackTrace()[1];
				log(ERROR, error, trace, new Date());
			}

		}

		// Appended without a separator, unlike setLastException, which adds a newline.
		lastException = lastException + error;
		return;
	}

	public void warning(String warning) {

		if (outputLogLevel >= WARNING) {

			StackTraceElement trace = null;

			try {
				throw new Exception("");
			} catch (Exception e) {
				trace = e.getStackTrace()[1];
				log(WARNING, warning, trace, new Date());
			}

		}
		return;
	}

	public void log(int loglevel, String msg, StackTraceElement trace, Date date) {
		// Indexed by the level constants, so ERROR=1 prints <ERR> and INFO=3 <INF>; a level
		// outside 0 to 3 throws.
		final String[] levels = new String[] { "NON", "ERR", "WRN", "INF" };

		StringBuffer ret = new StringBuffer(128);
		ret.append("<").append(levels[loglevel]).append("> ");

		SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS");
		ret.append("[").append(df.format(date)).append("] ");

		String classname = trace.getClassName();
		// Classes in this package are shown without the package prefix; other classes get no class
		// name, only the method.
		String hbciname = "de.lorviza.hbci.";
		if (classname != null && classname.startsWith(hbciname))
			ret.append(classname.substring(hbciname.length())).append(" ");
		ret.append(trace.getMethodName()).append(": ");

		if (msg == null)
			msg = "";

		// control characters and backslashes are written as \xx hex escapes
		StringBuffer escapedString = new StringBuffer();
		int len = msg.length();
		for (int i = 0; i < len; i++) {
			char ch = msg.charAt(i);
			int x = ch;
			// Example: a character of value 8 becomes \08 and a backslash (92) becomes \5c; tab,
			// line feed, carriage return and any value from 26 up pass through unchanged.
			if (((x < 26) && (x != 9) && (x != 10) && (x != 13)) || (ch == '\\')) {
				String temp = Integer.toString(x, 16);
				if (temp.length() != 2) {
					temp = "0" + temp;
				}
				escapedString.append("\\").append(temp);

			} else {
				escapedString.append(ch);
			}
		}
		msg = escapedString.toString();

		ret.append(msg);

		System.out.println(ret.toString());
		schreib(ret.toString());

	}

	public void setDebug(boolean mode) {

		this.debug = mode;

		if (mode) {

			String classPath = System.getProperty("java.class.path");

			String addition = "";
			this.logpath = "";

			try {
				addition = new File(".").getCanonicalPath();

				this.logpath = addition + this.logpath;
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			// If the class path contains j4dClass.jar, the log root is the text before it,
			// replacing the working directory.
			if (classPath.indexOf("j4dClass.jar") != -1) {
				this.logpath = classPath.substring(0, classPath.indexOf("j4dClass.jar"));
			}

			String slash = "/";
			if (this.logpath.endsWith(slash)) {
				slash = "";
			}

			// For a root of /app this gives /app/log/banking/.
			this.logpath = this.logpath + slash + "log/" + LOG_PREFIX + "/";

			System.out.println("checking if logpath: " + this.logpath + " exists");
			File f = null;
			try {

				f = new File(this.logpath);

			} catch (Exception e) {
				e.getCause();
			}

			String resultOfClearingOldFiles = "no log files to clear";

			// Old files are pruned only when the folder already exists; a newly created folder
			// starts empty.
			if (!f.exists()) {
				System.out.println("no, dir does not exist, creating " + this.logpath);
				f.mkdirs();
			} else {
				System.out.println(this.logpath + " exists.");
				resultOfClearingOldFiles = clearOldLogs(this.logpath, numberOfFilesToKeep) + " old log files cleared";
			}


			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());



			FileWriter fW = null;

			// Calendar months start at 0, hence the +1; each part is padded to two digits so names
			// like banking_log YYYY-MM-DD HH-MM-SS.txt sort by time.
			String[] datenumber = { String.valueOf(cal.get(Calendar.YEAR)), String.valueOf(cal.get(Calendar.MONTH) + 1),
					String.valueOf(cal.get(Calendar.DATE)), String.valueOf(cal.get(Calendar.HOUR_OF_DAY)),
					String.valueOf(cal.get(Calendar.MINUTE)), String.valueOf(cal.get(Calendar.SECOND)) };

			for (int i = 0; i < datenumber.length; i++) {
				if (datenumber[i].length() < 2) {
					datenumber[i] = "0" + datenumber[i];
				}
			}

			String output = datenumber[0] + "-" + datenumber[1] + "-" + datenumber[2] + " " + datenumber[3] + "-"
					+ datenumber[4] + "-" + datenumber[5];

			this.logpath = this.logpath + LOG_PREFIX + "_log " + output + ".txt";

			try {

				fW = new FileWriter(this.logpath);
				fOut = new BufferedWriter(fW);
			} catch (Exception e) {
				// With no writer, schreib drops every message for the rest of the run.
				fOut = null;
			}

			schreib(resultOfClearingOldFiles);
			schreib("Log-Datei Initailisierung: " + getLogPath());
			return;

		}
	}

	private int clearOldLogs(String path, int filesToLeave) {



		int noOfFilesDeleted = 0;

		File folder = new File(path);
		File[] listOfFiles = folder.listFiles();
		// Datum und Uhrzeit im Namen: die aeltesten Dateien zuerst
		Arrays.sort(listOfFiles);

		// Example with 5 to keep: 7 entries delete at most the first 3 in sorted order, exactly 5
		// delete at most one, fewer than 5 delete none.
		if (listOfFiles.length < filesToLeave) {
			schreib("nothing to clear");
			return noOfFilesDeleted;
		}

		String filename = "";

		for (int i = 0; i < listOfFiles.length - filesToLeave + 1; i++) {
			// Entries that are not files named banking*.txt (case-insensitive) still use a slot in
			// the range, so fewer files may be deleted than the count allows.
			if (listOfFiles[i].isFile()) {

				filename = listOfFiles[i].getName();
				if (filename.toLowerCase().startsWith(LOG_PREFIX) && filename.toLowerCase().endsWith(".txt")) {
					if (listOfFiles[i].delete()) {
						noOfFilesDeleted++;
					}
				}

			}

		}

		return noOfFilesDeleted;

	}

	public void schreib(String message) {

		if (debug) {
			if (fOut != null) {
				try {
					fOut.write(message);
					fOut.newLine();
					fOut.flush();
				} catch (Exception e) {
					// A failed write disables file output for the rest of the run instead of
					// retrying.
					fOut = null;
				}
			}
		}
	}


	public void log(HBCI_Exception e) {
		System.out.println("<---HBCI EXCEPTION  BEGIN--->");
		schreib("<---HBCI EXCEPTION  BEGIN--->");

		System.out.println(HBCIUtils.exception2StringShort(e));
		schreib(HBCIUtils.exception2StringShort(e));
		// Only the short form is kept for getFehlermeldung; lastException gets the full form.
		Fehlermeldung = HBCIUtils.exception2StringShort(e);

		lastException = lastException + HBCIUtils.exception2String(e);
		System.out.println("<---HBCI EXCEPTION END--->");
		schreib("<---HBCI EXCEPTION END--->");

		return;
	}

	public void log(Exception e) {
		System.out.println("<---RUNTIME EXCEPTION  BEGIN--->");
		schreib("<---RUNTIME EXCEPTION  BEGIN--->");

		// The stack trace goes to standard error only, not into the log file.
		e.printStackTrace();
		lastException = lastException + e.toString();
		System.out.println("<---RUNTIME EXCEPTION END--->");
		schreib("<---RUNTIME EXCEPTION END--->");

		return;
	}


	public String getLastException() {
		return lastException;

	}

	public String getFehlermeldung() {
		return Fehlermeldung;

	}

	public void setLastException(String ex) {
		lastException = lastException + ex + "\n";

	}

	public String getLogPath() {
		return logpath;

	}

}
