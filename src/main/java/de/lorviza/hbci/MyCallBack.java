/*
 * Serves as the hbci4java callback for one HBCIInterface. It answers the kernel's requests for
 * login and connection data by copying values from the interface's settings manager into retData,
 * and writes every kernel log line to the interface's log manager and to stdout. status() reports
 * dialog progress and builds a protocol text in statusMessage. After the dialog init finishes, it
 * passes any changed credentials from return code 3072 to the interface. After the system ID is
 * fetched, it records the allowed PIN/TAN methods and aborts when code 3931 starts a line. State
 * shared across calls is the passports table, the protocol text and the interface's
 * _supportedSecMech array.
 */
package de.lorviza.hbci;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

import org.kapott.hbci.GV.HBCIJob;
import org.kapott.hbci.callback.AbstractHBCICallback;
import org.kapott.hbci.exceptions.HBCI_Exception;
import org.kapott.hbci.manager.HBCIUtils;
import org.kapott.hbci.manager.HBCIUtilsInternal;
import org.kapott.hbci.manager.LogFilter;
import org.kapott.hbci.passport.HBCIPassport;
import org.kapott.hbci.status.HBCIMsgStatus;
import org.kapott.hbci.status.HBCIRetVal;

/**
 * Diese Klasse stellt alle noetigen Callabck-Methoden bereit
 */
public class MyCallBack extends AbstractHBCICallback {

	/**
	 * Set once in the constructor and used by every callback for logging, settings lookup and
	 * storing credentials and offered methods.
	 */
	private HBCIInterface _hbciInterface;
	/**
	 * Keyed by passport. Each value is a Hashtable holding passport, dataRequested, msgcounter and
	 * the latest reason, msg and retData, which each callback() overwrites.
	 */
	protected Hashtable passports;
	/**
	 * Stays null until setZugelassenePINTANVerfahren runs during STATUS_INIT_SYSID_DONE.
	 */
	private String[] zugelassenePINTANSec;
	/**
	 * Starts with a header and only grows through addStatusMessage; nothing in this class resets
	 * it.
	 */
	private String statusMessage = "\nHBCI PROTOKOLL:\n";
	public final static boolean ACTION_BLOCKING = true;
	public final static boolean ACTION_NOT_BLOCKING = false;
	public final static boolean DIALOG_MODAL = true;
	public final static boolean DIALOG_NOT_MODAL = false;

	/**
	 * Konstroktor
	 */
	public MyCallBack(HBCIInterface hbciInterface) {
		System.out.println("MyCallbackConstructor");
		_hbciInterface = hbciInterface;
		passports = new Hashtable();
	}

	/**
	 * Mit dieser Klasse kann auf das Eintreten eines bestimmten Ereignisses gewartet werden.
	 */
	private final class SyncObject {
		/**
		 * If stopWaiting runs before startWaiting, this flag makes startWaiting return at once, so
		 * the wake-up is not lost.
		 */
		private boolean stopCalled = false;

		public synchronized void startWaiting() {
			if (!stopCalled) {
				try {
					// A single wait with no loop, so it returns on the first notify. An
					// InterruptedException is rethrown wrapped in HBCI_Exception.
					wait();
				} catch (Exception e) {
					throw new HBCI_Exception("error in sync object", e);
				}
			}
		}

		public synchronized void stopWaiting() {
			this.stopCalled = true;
			// notify wakes at most one thread waiting on this object.
			notify();
		}
	}
	
	/**
	 * Statusmeldungen werden geloggt/protokolliert
	 */
	public synchronized void log(String msg, int level, Date date, StackTraceElement trace) {
		// The level is used directly as an index, so only levels 0 to 6 are accepted; any other
		// level throws ArrayIndexOutOfBoundsException.
		String[] levels = new String[] { "NON", "ERR", "WRN", "INF", "DBG", "DB2", "IRN" };
		StringBuffer ret = new StringBuffer(128);
		// wir setzen unser Kuerzel...
		ret.append("[hbci4java]");

		// dann den Level
		ret.append("<").append(levels[level]).append("> ");

		// nun den Timestamp
		SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS");
		// SimpleDateFormat is not thread-safe, so a new instance is built on each call rather than
		// shared.
		ret.append("[").append(df.format(date)).append("] ");

		// Thread ermitteln
		Thread thread = Thread.currentThread();
		ret.append("[").append(thread.getThreadGroup().getName());
		ret.append("/").append(thread.getName()).append("] ");

		// nun den Klassenname
		String classname = trace.getClassName();
		String hbciname = "org.kapott.hbci.";
		// Only classes in the hbci4java package get a name, with the package prefix removed:
		// org.kapott.hbci.manager.HBCIKernel becomes "manager.HBCIKernel: ". A null trace fails
		// here with NullPointerException.
		if (classname != null && classname.startsWith(hbciname)) {
			ret.append(classname.substring(hbciname.length())).append(": ");

		}

		if (msg == null) {
			msg = "";
		}

		// Non printables ersetzen
		StringBuffer escapedString = new StringBuffer();
		int x;
		char ch;
		int len = msg.length();
		for (int i = 0; i < len; i++) {
			ch = msg.charAt(i);
			x = ch;
			// Escapes control characters below 26 except tab, LF and CR, plus the backslash, as a
			// backslash and two hex digits. Char 1 gives "1", padded to "\01", and a backslash
			// (92) gives "\5c". Characters 26 to 31 pass through unchanged.
			if (((x < 26) && (x != 9) && (x != 10) && (x != 13)) || (ch == '\\')) {
				String temp = Integer.toString(x, 16);

				// Only values below 16 give a single hex digit; 16 to 25 give "10" to "19" and
				// need no padding.
				if (temp.length() != 2) {

					temp = "0" + temp;
				}

				escapedString.append("\\").append(temp);
			} else {
				escapedString.append(ch);
			}
		}
		// Message schreiben
		ret.append(escapedString);

		// Loggen
		_hbciInterface.logManager.schreib(ret.toString());
		System.out.println(ret.toString());

		// Only error-level messages become the last exception and enter the protocol, and they go
		// in unescaped, without the prefix.
		if (level == HBCIUtils.LOG_ERR) {
			_hbciInterface.logManager.setLastException(msg);
			addStatusMessage(msg);
		}

	}

	/**
	 * Diese Methode mit ihren unterschiedlichen Typen wird vom HBCI-Kernel angesprungen, um bestimmte Informationen zu erhalten.
	 *
	 *
	 */
	public void callback(HBCIPassport passport, int reason, String msg, int datatype, StringBuffer retData) {
		// A null msg becomes "" before it is stored in the per-passport table.
		if (msg == null) {
			msg = "";
		}
		Hashtable currentData = (Hashtable) this.passports.get(passport);
		// The first callback for a passport creates its entry; later callbacks reuse it.
		if (currentData == null) {
			 currentData = new Hashtable();
			 currentData.put("passport", passport);
			 currentData.put("dataRequested", Boolean.FALSE);
			 currentData.put("msgcounter", new Integer(0));
			 this.passports.put(passport, currentData);
		}
		 currentData.put("reason", new Integer(reason));
		 currentData.put("msg", msg);
		 // A null retData leaves any earlier retData of this passport in the table.
		 if (retData != null)
		 currentData.put("retData", retData);

		try {
			// Each answering case replaces the whole content of retData with a setting. If that
			// setting is null, StringBuffer.replace throws, and the catch below wraps the error.
			switch (reason) {

			case NEED_CHIPCARD:
				_hbciInterface.getLogmanager().info(msg);
				// Of all reasons, only NEED_CHIPCARD is recorded on the interface as the callback
				// type.
				_hbciInterface.setCallBackTyp(reason);
				break;
			case NEED_HARDPIN:
				_hbciInterface.getLogmanager().info("---callback need hardpin!");
				_hbciInterface.getLogmanager().info(msg);
				break;
			case NEED_SOFTPIN:
				_hbciInterface.getLogmanager().info("---callback asked for softPIN");
				retData.replace(0, retData.length(), _hbciInterface.getSettingsManager().getPassportPin());
				_hbciInterface.getCallBackTyp();
				break;
			case HAVE_HARDPIN:
				HBCIUtils.log(HBCIUtilsInternal.getLocMsg("DBG_CLB_ENDHARDPIN"), HBCIUtils.LOG_DEBUG);
				break;
			case HAVE_CHIPCARD:
				_hbciInterface.getLogmanager().info("HBCICallback.HAVE_CHIPCARD: Karte wurde eingelegt. Fenster wieder schliessen");
				break;
			case NEED_COUNTRY:
				_hbciInterface.getLogmanager().info("asked for Country: " + _hbciInterface.getSettingsManager().getCountry());
				retData.replace(0, retData.length(), _hbciInterface.getSettingsManager().getCountry());
				break;

			case NEED_BLZ:
				_hbciInterface.getLogmanager().info("asked for BLZ: " + _hbciInterface.getSettingsManager().getBLZ());
				retData.replace(0, retData.length(), _hbciInterface.getSettingsManager().getBLZ());
				break;

			case NEED_HOST:
				_hbciInterface.getLogmanager().info("asked for Host: " + _hbciInterface.getSettingsManager().getHost());
				retData.replace(0, retData.length(), _hbciInterface.getSettingsManager().getHost());
				break;

			case NEED_PORT:
				_hbciInterface.getLogmanager().info("asked for Port: " + _hbciInterface.getSettingsManager().getPort());
				retData.replace(0, retData.length(), _hbciInterface.getSettingsManager().getPort());
				break;

			case NEED_USERID:
				_hbciInterface.getLogmanager().info("asked for UserID: " + _hbciInterface.getSettingsManager().getUserID());
				retData.replace(0, retData.length(), _hbciInterface.getSettingsManager().getUserID());
				break;

				// Ergebnisse des Logins*************************************
			case NEED_NEW_INST_KEYS_ACK:
				_hbciInterface.getLogmanager().info("NEED_NEW_INST_KEYS_ACK");
				_hbciInterface.getLogmanager().info(msg);
				break;

			case HAVE_NEW_MY_KEYS:
				
				break;

			case HAVE_INST_MSG:
				_hbciInterface.getLogmanager().message(msg);
				_hbciInterface.getLogmanager().info("HAVE_INST_MSG");
				_hbciInterface.getLogmanager().info(msg);
				addStatusMessage(msg);
				break;

			case NEED_REMOVE_CHIPCARD:
				_hbciInterface.getLogmanager().info(msg);
				break;

			case NEED_PT_PIN:
				_hbciInterface.getLogmanager().info("---callback asked for PT_PIN");
				retData.replace(0, retData.length(), _hbciInterface.getSettingsManager().getPassportPin());
				break;
			// Fills no retData; useThreadedCallback returns true for this reason.
			case NEED_PT_TAN:
				_hbciInterface.getLogmanager().error("NEED_PT_TAN should be a threaded callback -" + msg);
				break;
			case NEED_CUSTOMERID:
				_hbciInterface.getLogmanager().info("asked for CustomerID: " + _hbciInterface.getSettingsManager().getCustomerID());
				retData.replace(0, retData.length(), _hbciInterface.getSettingsManager().getCustomerID());
				break;
			case HAVE_CRC_ERROR:
				_hbciInterface.getLogmanager().info("HAVE_CRC_ERROR");
				_hbciInterface.getLogmanager().info(msg);
				addStatusMessage(msg);

				// This exception is caught at the end of the method and rethrown as
				// EXCMSG_CALLB_ERR, so the CRC text arrives as the cause.
				throw new HBCI_Exception("CRC error, stopping execution");
			case HAVE_ERROR:
				_hbciInterface.getLogmanager().info("HAVE_ERROR");
				_hbciInterface.getLogmanager().info(msg);
				addStatusMessage(msg);
				throw new HBCI_Exception("Error, stopping execution");
			case NEED_PASSPHRASE_LOAD:
			case NEED_PASSPHRASE_SAVE:
				retData.replace(0, retData.length(), _hbciInterface.getSettingsManager().getPassphrase());
				_hbciInterface.getLogmanager().info("asked for Passphrase: ***");
				break;

			case NEED_CONNECTION:
				_hbciInterface.getLogmanager().info(msg);

				break;
			case CLOSE_CONNECTION:
				_hbciInterface.getLogmanager().info(msg);
				break;

			case NEED_FILTER:
				_hbciInterface.getLogmanager().info("asked for Filter: " + _hbciInterface.getSettingsManager().getFilter());
				retData.replace(0, retData.length(), _hbciInterface.getSettingsManager().getFilter());
				break;

			case NEED_PT_SECMECH:
				// retData enthaelt die angebotenen Verfahren als "nummer:name|nummer:name|..."
				String[] entries = retData.toString().split("\\|");
				int len = entries.length;
				// Stops when the next number/name pair would not fit in the interface array;
				// further offers are dropped.
				for (int i = 0; i < len && i * 2 + 1 < this._hbciInterface._supportedSecMech.length; i++) {
					String entry = entries[i];
					String[] values = entry.split(":");
					_hbciInterface._supportedSecMech[i * 2] = values[0];
					_hbciInterface._supportedSecMech[i * 2 + 1] = values[1];
					_hbciInterface.getLogmanager().info(values[0] + ": " + values[1]);
				}
				_hbciInterface.getLogmanager().info("MyCallback: asked for PIN/TAN Verfahren: "
				+ _hbciInterface.getSettingsManager().getSecmech());
				// The reply is the configured method, whether or not it was among the offered
				// ones.
				retData.replace(0, retData.length(), _hbciInterface.getSettingsManager().getSecmech());
				break;

			case NEED_PT_TANMEDIA: {
				// was ist, wenn das _hbciInterface.getSettingsManager().gettanmedia()==null ist und sync durchlaufen
				// wird und zugleich eine
				// Änderung stattgefunden hat???
				retData.replace(0, retData.length(), _hbciInterface.getSettingsManager().get_tanmedia());
				break;
			}
			case WRONG_PIN:
				_hbciInterface.getLogmanager().info("WRONG_PIN");
				_hbciInterface.getLogmanager().info(msg);
				addStatusMessage(msg);
				break;
			case USERID_CHANGED: {
				// Rueckmeldung 3072: retData enthaelt "neueUserId|neueKundenId"
				String[] ids = retData.toString().split("\\|", -1);
				_hbciInterface.setChangedloginCredentials(msg, ids[0], ids[1], "");
				break;
			}

			default:

				// Unknown reasons throw; like every exception in the switch, the catch rewraps
				// them.
				throw new HBCI_Exception(HBCIUtilsInternal.getLocMsg("EXCMSG_CALLB_UNKNOWN", Integer.toString(reason)));

			}

		} catch (Exception e) {
			// Wraps every failure, including the exceptions thrown on purpose above, so the
			// original exception is always the cause.
			throw new HBCI_Exception(HBCIUtilsInternal.getLocMsg("EXCMSG_CALLB_ERR"), e);
		}
	}

	public String getFirstSecMech() {

		// Holds the number of the first offered method only after NEED_PT_SECMECH has filled the
		// array; before that, it returns whatever the interface array holds.
		return _hbciInterface._supportedSecMech[0];
	}

	/**
	 * Statusabfrage zum HBCI
	 *
	 */
	public synchronized void status(HBCIPassport passport, int statusTag, Object[] o) {
		switch (statusTag) {

		case STATUS_SEND_TASK:
			// For the send-task tags, o[0] must be an HBCIJob or the cast fails.
			_hbciInterface.getLogmanager().status(HBCIUtilsInternal.getLocMsg("STATUS_DIALOG_NEW_JOB", ((HBCIJob) o[0]).getName()));
			addStatusMessage(HBCIUtilsInternal.getLocMsg("STATUS_DIALOG_NEW_JOB", ((HBCIJob) o[0]).getName()));
			break;
		case STATUS_SEND_TASK_DONE:
			_hbciInterface.getLogmanager().status(HBCIUtilsInternal.getLocMsg("STATUS_DIALOG_JOB_DONE", ((HBCIJob) o[0]).getName()));
			addStatusMessage(HBCIUtilsInternal.getLocMsg("STATUS_DIALOG_JOB_DONE", ((HBCIJob) o[0]).getName()));
			break;

		case STATUS_INST_BPD_INIT:
			_hbciInterface.getLogmanager().status(HBCIUtilsInternal.getLocMsg("STATUS_REC_INST_DATA"));
			break;
		case STATUS_INST_BPD_INIT_DONE:
			_hbciInterface.getLogmanager().status(HBCIUtilsInternal.getLocMsg("STATUS_REC_INST_DATA_DONE", passport.getBPDVersion()));
			break;
		case STATUS_INST_GET_KEYS:
			_hbciInterface.getLogmanager().status(HBCIUtilsInternal.getLocMsg("STATUS_REC_INST_KEYS"));
			break;
		case STATUS_INST_GET_KEYS_DONE:
			_hbciInterface.getLogmanager().status(HBCIUtilsInternal.getLocMsg("STATUS_REC_INST_KEYS_DONE"));
			break;
		case STATUS_SEND_KEYS:
			_hbciInterface.getLogmanager().status(HBCIUtilsInternal.getLocMsg("STATUS_SEND_MY_KEYS"));
			break;
		case STATUS_SEND_KEYS_DONE:
			_hbciInterface.getLogmanager().status(HBCIUtilsInternal.getLocMsg("STATUS_SEND_MY_KEYS_DONE"));
			_hbciInterface.getLogmanager().status("status: " + o[0].toString());
			addStatusMessage(o[0].toString());
			break;
		case STATUS_INIT_SYSID:
			_hbciInterface.getLogmanager().status(HBCIUtilsInternal.getLocMsg("STATUS_REC_SYSID"));
			addStatusMessage(HBCIUtilsInternal.getLocMsg("STATUS_REC_SYSID"));
			break;
		case STATUS_INIT_SYSID_DONE:
			// Here o[1] carries the value shown in the message and o[0] the status that is logged
			// and parsed.
			_hbciInterface.getLogmanager().status(HBCIUtilsInternal.getLocMsg("STATUS_REC_SYSID_DONE", o[1].toString()));
			_hbciInterface.getLogmanager().status("status: " + o[0].toString());
			// Methods are stored and the protocol extended before checkPINBlock, so both are done
			// when a 3931 abort is thrown.
			setZugelassenePINTANVerfahren(o[0].toString());
			addStatusMessage(o[0].toString());
			checkPINBlock(o[0].toString());
			break;
		case STATUS_INIT_UPD:
			_hbciInterface.getLogmanager().status(HBCIUtilsInternal.getLocMsg("STATUS_REC_USER_DATA"));
			break;
		case STATUS_INIT_UPD_DONE:
			_hbciInterface.getLogmanager().status(HBCIUtilsInternal.getLocMsg("STATUS_REC_USER_DATA_DONE", passport.getUPDVersion()));

			break;
		case STATUS_LOCK_KEYS:
			_hbciInterface.getLogmanager().status(HBCIUtilsInternal.getLocMsg("STATUS_USR_LOCK"));
			break;
		case STATUS_LOCK_KEYS_DONE:
			_hbciInterface.getLogmanager().status(HBCIUtilsInternal.getLocMsg("STATUS_USR_LOCK_DONE"));
			_hbciInterface.getLogmanager().status("status: " + o[0].toString());
			addStatusMessage(o[0].toString());
			break;
		case STATUS_INIT_SIGID:
			_hbciInterface.getLogmanager().status(HBCIUtilsInternal.getLocMsg("STATUS_REC_SIGID"));
			break;
		case STATUS_INIT_SIGID_DONE:
			_hbciInterface.getLogmanager().status(HBCIUtilsInternal.getLocMsg("STATUS_REC_SIGID_DONE", o[1].toString()));
			_hbciInterface.getLogmanager().status("status: " + o[0].toString());
			addStatusMessage(o[0].toString());
			break;
		case STATUS_DIALOG_INIT:
			_hbciInterface.getLogmanager().status(HBCIUtilsInternal.getLocMsg("STATUS_DIALOG_INIT"));
			break;
		case STATUS_DIALOG_INIT_DONE:
			_hbciInterface.getLogmanager().status(HBCIUtilsInternal.getLocMsg("STATUS_DIALOG_INIT_DONE", o[1]));
			_hbciInterface.getLogmanager().status("status: " + o[0].toString());
			addStatusMessage(o[0].toString());

			// o[0] must be an HBCIMsgStatus. Only its segment return values are searched, and the
			// loop ends at the first 3072.
			HBCIMsgStatus msgStatus = (HBCIMsgStatus) o[0];
			HBCIRetVal[] rets = msgStatus.segStatus.getRetVals();
			HBCIUtils.log("MyCallBack.status() case STATUS_DIALOG_INIT_DONE ", HBCIUtils.LOG_DEBUG);

			int l = rets.length;
			HBCIUtils.log("MyCallBack.status() case STATUS_DIALOG_INIT_DONE HBCIRetVal rets.length: " + rets.length, HBCIUtils.LOG_DEBUG);
			String newUserId = "", newCustomerId = "", newAnmeldename = "";

			// Rueckmeldung 3072 liefert geaenderte Zugangsdaten
			for (int i = 0; i < l; i++) {
				HBCIRetVal ret = rets[i];
				if (ret.code.equals("3072")) {
					int l2 = ret.params.length;
					HBCIUtils.log("MyCallBack.status() case STATUS_DIALOG_INIT_DONE HBCIRetVal ret.params.length: " + ret.params.length,
							HBCIUtils.LOG_DEBUG);
					String[] params3072 = ret.params;
					HBCIUtils.log("MyCallBack.status() case STATUS_DIALOG_INIT_DONE HBCIRetVal ret.text: " + ret.text, HBCIUtils.LOG_DEBUG);
					// Up to three params are read: user ID, customer ID and login name. Each
					// non-null one is registered with LogFilter before the debug line logs it, so
					// the log shows it masked. A null param is set to "" in the array, and its
					// local value stays "".
					if (l2 > 0) {
						if (params3072[0] != null) {
							LogFilter.getInstance().addSecretData(params3072[0], "X", LogFilter.FILTER_IDS);
							HBCIUtils.log("MyCallBack.status() case STATUS_DIALOG_INIT_DONE newUserId: " + params3072[0], HBCIUtils.LOG_DEBUG);
							newUserId = params3072[0];
						} else {
							params3072[0] = "";
						}
					}
					if (l2 > 1) {
						if (params3072[1] != null) {
							LogFilter.getInstance().addSecretData(params3072[1], "X", LogFilter.FILTER_IDS);
							HBCIUtils.log("MyCallBack.status() case STATUS_DIALOG_INIT_DONE newCustomerId: " + params3072[1], HBCIUtils.LOG_DEBUG);
							newCustomerId = params3072[1];
						} else {
							params3072[1] = "";
						}
					}
					if (l2 > 2) {
						if (params3072[2] != null) {
							LogFilter.getInstance().addSecretData(params3072[2], "X", LogFilter.FILTER_IDS);
							HBCIUtils.log("MyCallBack.status() case STATUS_DIALOG_INIT_DONE newAnmeldename: " + params3072[2], HBCIUtils.LOG_DEBUG);
							newAnmeldename = params3072[2];
						} else {
							params3072[2] = "";
						}
					}
					// Missing or null params arrive as "", so the interface gets three non-null
					// IDs and the return value's text.
					_hbciInterface.setChangedloginCredentials(ret.text, newUserId, newCustomerId, newAnmeldename);
					HBCIUtils.log("MyCallBack.status() case STATUS_DIALOG_INIT_DONE ", HBCIUtils.LOG_DEBUG);
					break;
				}
			}
			break;

		case STATUS_DIALOG_END:
			_hbciInterface.getLogmanager().status(HBCIUtilsInternal.getLocMsg("STATUS_DIALOG_END"));
			break;
		case STATUS_DIALOG_END_DONE:
			_hbciInterface.getLogmanager().status(HBCIUtilsInternal.getLocMsg("STATUS_DIALOG_END_DONE"));
			_hbciInterface.getLogmanager().status("status: " + o[0].toString());
			addStatusMessage(o[0].toString());
			break;

		case STATUS_MSG_CREATE:
			_hbciInterface.getLogmanager().status("  " + HBCIUtilsInternal.getLocMsg("STATUS_MSG_CREATE", o[0].toString()));
			addStatusMessage(HBCIUtilsInternal.getLocMsg("STATUS_MSG_CREATE", o[0].toString()));
			break;
		case STATUS_MSG_SIGN:
			_hbciInterface.getLogmanager().status("  " + HBCIUtilsInternal.getLocMsg("STATUS_MSG_SIGN"));
			break;
		case STATUS_MSG_CRYPT:
			_hbciInterface.getLogmanager().status("  " + HBCIUtilsInternal.getLocMsg("STATUS_MSG_CRYPT"));
			break;
		case STATUS_MSG_SEND:
			_hbciInterface.getLogmanager().status("  " + HBCIUtilsInternal.getLocMsg("STATUS_MSG_SEND"));
			break;
		case STATUS_MSG_DECRYPT:
			_hbciInterface.getLogmanager().status("  " + HBCIUtilsInternal.getLocMsg("STATUS_MSG_DECRYPT"));
			break;
		case STATUS_MSG_VERIFY:
			_hbciInterface.getLogmanager().status("  " + HBCIUtilsInternal.getLocMsg("STATUS_MSG_VERIFY"));
			break;
		case STATUS_MSG_RECV:
			_hbciInterface.getLogmanager().status("  " + HBCIUtilsInternal.getLocMsg("STATUS_MSG_RECV"));
			break;
		case STATUS_MSG_PARSE:
			// ")" is added to the argument before it is put into the message.
			_hbciInterface.getLogmanager().status("  " + HBCIUtilsInternal.getLocMsg("STATUS_MSG_PARSE", o[0].toString() + ")"));
			break;
		case STATUS_SEND_INFOPOINT_DATA:
			_hbciInterface.getLogmanager().status("  " + HBCIUtilsInternal.getLocMsg("STATUS_SEND_INFOPOINT_DATA"));
			break;
		case STATUS_MSG_RAW_SEND:
			// Rohdaten nur ueber HBCIUtils.log, damit LogFilter PIN und TAN ausblendet
			HBCIUtils.log(HBCIUtilsInternal.getLocMsg("STATUS_MSG_RAW_SEND", o[0].toString()), HBCIUtils.LOG_DEBUG2);
			break;
		case STATUS_MSG_RAW_RECV:
			HBCIUtils.log(HBCIUtilsInternal.getLocMsg("STATUS_MSG_RAW_RECV", o[0].toString()), HBCIUtils.LOG_DEBUG2);
			break;
		case STATUS_MSG_RAW_RECV_ENCRYPTED:
			HBCIUtils.log(HBCIUtilsInternal.getLocMsg("STATUS_MSG_RAW_RECV_ENCRYPTED", o[0].toString()), HBCIUtils.LOG_DEBUG2);
			break;

		default:
			// Unlike callback(), this exception is not wrapped again.
			throw new HBCI_Exception(HBCIUtilsInternal.getLocMsg("STATUS_INVALID", Integer.toString(statusTag)));
		}

	}

	/**
	 * Filled by searchFor3072 with the text and the first three params of the first 3072 return
	 * value.
	 */
	Properties data3072 = null;
	/**
	 * Returns true at the first 3072 and logs only the param indexes, not their values. It needs
	 * at least three params; a null param or a null text makes setProperty throw.
	 */
	private boolean searchFor3072(HBCIRetVal[] rets) {
		int l = rets.length;

		HBCIUtils.log("searchFor3072(), rets.length: " + l, HBCIUtils.LOG_DEBUG);
		for (int i = 0; i < l; i++) {
			HBCIRetVal ret = rets[i];

			if (ret.code.equals("3072")) {
				int l2 = ret.params.length;
				for (int j = 0; j < l2; j++) {
					HBCIUtils.log("searchFor3072(),      ret.params " + j, HBCIUtils.LOG_DEBUG);

				}
				String[] params3072 = ret.params;
				data3072 = new Properties();
				data3072.setProperty("newText", ret.text);
				data3072.setProperty("newUserId", params3072[0]);
				data3072.setProperty("newCustomerId", params3072[1]);
				data3072.setProperty("newAnmeldename", params3072[2]);
				HBCIUtils.log("Neue Anmeldedaten: found 3072 in response - update for CustomerID,UserId, is neccessary (requested/required) !",
						HBCIUtils.LOG_WARN);
				return true;

			}

		}
		return false;
	}

	/**
	 * Erlaubte Callback typen
	 */
	public boolean useThreadedCallback(HBCIPassport passport, int reason, String msg, int datatype, StringBuffer retData) {

		// Only NEED_CHIPCARD and NEED_PT_TAN return true; every other reason gives false.
		boolean ret = false;
		switch (reason) {
			case NEED_CHIPCARD:
				System.out.println("---useThreadedcallback NEED CHIPCARD!");
				ret = true;
				break;

			case NEED_PT_TAN:
				System.out.println("---useThreadedCallback need tan");
				ret = true;
				break;

		}

		
		return ret;

	}
	private void addStatusMessage(String msg) {

		// Skips null and empty messages and any message that starts with "java" or with the
		// hbci4java exception package. Each kept message is added on its own line.
		if (msg != null && msg.length() > 0 && !msg.startsWith("org.kapott.hbci.exceptions") && !msg.startsWith("java")) {
			statusMessage += "\n" + msg;

		}

	}

	/**
	 * Returns the protocol text built so far, which starts with the "HBCI PROTOKOLL:" header.
	 */
	public String getHBCIProtokoll() {
		return statusMessage;
	}

	public void printStatusMessage() {

		System.out.println("Mycallback.printStatusMessage: " + "\n" + "Status Begin" + "\n" + statusMessage + "\n" + "Status end" + "\n");
	}

	public void addMSGstatusPOS1(Object[] o) {
		// Prints only the first element; null or empty input prints nothing.
		if (o != null && o.length > 0) {
			System.out.println(o[0].toString());

		}

	}

	/**
	 * Load the supported PIN/TANverfahren
	 *
	 */
	public void setZugelassenePINTANVerfahren(String msg) {
		System.out.println("setZugelassenePINTANVerfahren");
		// The array has MAX_SUPPORTED_SECMECH slots. Slot i-1 matches the i-th "p:" segment, and
		// codes not starting with 9 leave their slot null. "..p:900x p:921y" gives [0]="900",
		// [1]="921".
		String[] zugelasseneSec = new String[HBCIInterface.MAX_SUPPORTED_SECMECH];
		try {

			String[] sec = msg.split("p:");

			for (int i = 1; i < sec.length; i++) {
				String SecNummer = sec[i].substring(0, 3);
				if (SecNummer.startsWith("9")) {
					zugelasseneSec[i - 1] = sec[i].substring(0, 3);
				}
			}
		} catch (Exception ex) {
			// A segment shorter than three characters, or more segments than slots, throws. The
			// error is logged, and the slots filled up to then are kept.
			_hbciInterface.logManager.error(ex.toString());
		}

		// Assigned even after an error, so readers may see a partly filled array with null gaps.
		zugelassenePINTANSec = zugelasseneSec;

	}

	private void checkPINBlock(String msg) {
		String PINBlocked = "3931";
		// Rueckmeldungscode am Zeilenanfang ("3931:Text"), nicht irgendwo in Text oder Parametern
		if (("\n" + msg).contains("\n" + PINBlocked + ":")) {
			throw new HBCI_Exception(Errors.STR_KONTO_GESPERRT);
		}
	}

	public String[] getZugelassenePINTANSec() {
		// Returns the stored array itself, so changes by callers show up here.
		return zugelassenePINTANSec;
	}

}
