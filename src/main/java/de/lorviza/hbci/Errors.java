/*
 * Collects the integer status codes the HBCI wrappers return, where 1 means success and negative
 * values mean failure, together with fixed message strings and helpers that format them. Each
 * error_* helper wraps a description in its message through the private error method, and
 * getHBCIExceptionCause turns an exception's cause chain into a single text.
 */
package de.lorviza.hbci;

import org.kapott.hbci.exceptions.HBCI_Exception;
import org.kapott.hbci.exceptions.JobNotSupportedException;
import org.kapott.hbci.exceptions.ProcessException;

public class Errors {
	/**
	 * 1  == OK;
	 * negative values == error codes
	 */
	public static final int OK = 1;
	/**
	 * A positive code other than OK, so a test for result < 0 does not match it.
	 */
	public static final int EXP_NEED_KEY_ACK = 10;
	
	public static final int ERR_RUNTIME_EXCEPTION = -2;
	public static final int ERR_HBCI_EXCEPTION = -3;
	public static final int ERR_CALLBACK_RECEIVED = -4;
	public static final int ERR_JOB_ERROR = -5;
	public static final int ERR_UNEXPECTED_JOB_END = -6;
	public static final int ERR_UNABLE_PARSE_TAN = -7;
	public static final int ERR_CANT_FIND_PINTAN_URL = -8;
	public static final int ERR_FILE_NOT_FOUND = -9;
	public static final int ERR_CANT_READ_FILE = -10;
	public static final int ERR_CANT_READ_PATH = -11;
	public static final int ERR_BANK_NOT_SUPPORTED = -12;
	
	public static final int ERR_INDEX_OUT_OF_BOUNDS = -13;
	
	public static final int ERR_IO_EXCEPTION = -14;
	public static final int ERR_HBCI_PT_SECMEC = -15;
	public static final int ERR_HBCI_EXCEPTION_VERSION = -16;
	public static final int ERR_HBCI_PRPZESS_EXCEPTION = -17;
	
	public static final int ERR_HBCI_FETCHING_SERVER_FAIL = -18;
	public static final int ERR_HBCI_INVALIDUSERDATA = -19;
	public static final int ERR_HBCI_KONTO_GESPERRT = -20;
	public static final int ERR_INVALIDINPUTDATA = -21;
	public static final int ERR_HBCI_PINTANNOTSUPPORTED = -22;
	public static final int ERR_Exception = -23;
	public static final int ERR_HBCI_MESSAGENOTENCRYPTED = -24;

	public static final int ERR_HBCI_CANT_REFRESH_UPD = -25;
	
	public static final int ERR_ChipCard_PINblocked = -6983;//PIN blockiert
	
	/**
	 * Stored as the status by HBCIPinTanInterface.initHBCI when login credentials changed, and the
	 * only status under which ChangedLoginCredentials hands out its data.
	 */
	public static final int ERR_HBCI_LOGINCREDENTIALS = -1000; 
	
	public static final String STR_KONTO_GESPERRT = "Das Konto ist gesperrt!";
	public static final String STR_OK = "OK";
	public static final String STR_EXCEPTION = "Error: Runtime Exception";
	public static final String STR_HBCI_EXCEPTION = "Error: HBCI Exception";
	public static final String STR_FILENOTFOUND_EXCEPTION = "Error: File not found";
	public static final String STR_IO_EXCEPTION = "Error: IO Exception";
	public static final String STR_JOB_ERROR = "Error: Job error";
	public static final String STR_EXECUTION_ERROR = "Error: Execution error";
	public static final String STR_PARSE_EXCEPTION = "Error: Unable to parse argument";
	
	public static final String STR_LOGIN_CREDENTIALS_ERROR = "Error: Anmeldedaten geaendert";
	
	private static String error(String error, String descr) {
		// Example: error(STR_IO_EXCEPTION, "disk full") gives "Error: IO Exception (disk full )",
		// with a space before the closing parenthesis.
		return error + " (" + descr + " )";
	}
	
	public static String error_runtime_exception(String descr) {
		return error(STR_EXCEPTION, descr);
	}
	

	
	public static String getHBCIExceptionCause(HBCI_Exception e) {
		Throwable thr = e;
		
		String fehlerKette = "";
		// Walks to the deepest cause, appending each cause's message on its own line; with no
		// cause, thr stays e and the chain text stays empty.
		while ( thr.getCause() != null) {
			thr = thr.getCause();
			fehlerKette += "\n" + thr.getMessage();
		}
		
		System.out.println("[hbci44d]<Exception>:" + fehlerKette);
		

		// A ProcessException or JobNotSupportedException at the end of the chain is returned by
		// its message alone; otherwise the top message is followed by the whole chain, e.g. top
		// "A" with causes "B" then "C" gives "A\nB\nC".
		if (thr instanceof ProcessException){
			return (thr.getMessage());
		} else 
		if (thr instanceof JobNotSupportedException) {
			return (thr.getMessage());
		} else {
		return (e.getMessage() + fehlerKette);
		}
	}
	
	public static String error_hbci_exception(String descr) {
		return error(STR_HBCI_EXCEPTION, descr); 
		
	}
	
	public static String error_filenotfound_exception(String descr) {
		return error(STR_FILENOTFOUND_EXCEPTION, descr);
	}
	
	public static String error_io_exception(String descr) {
		return error(STR_IO_EXCEPTION, descr);		
	}
	
	public static String error_parse_exception(String descr) {
		return error(STR_PARSE_EXCEPTION, descr);
	}
	
	public static String error_job(String descr) {
		return error(STR_JOB_ERROR, descr);
	}
	
	public static String error_execution(String descr) {
		return error(STR_EXECUTION_ERROR, descr);
	}
}
