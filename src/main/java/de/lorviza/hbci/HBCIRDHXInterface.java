/*
 * Sets up an hbci4java key-file passport for a given path and profile version, choosing RDHNew for
 * profile 1 and RDHXFile otherwise, and creates an HBCIHandler over it. initHBCI checks the folder
 * and file, writes the passport parameters, then calls Init, which reads them back through
 * AbstractHBCIPassport.getInstance() and, for a new RDH-X file, fills in and saves its bank and
 * user data. Failures come back as Errors codes, chosen from the innermost exception cause or from
 * the callback's protocol text. Afterwards the INI-letter getters read the same passport, and
 * release frees the library's thread data.
 */
package de.lorviza.hbci;

import java.io.File;

import org.kapott.hbci.exceptions.HBCI_Exception;
import org.kapott.hbci.exceptions.NeedKeyAckException;
import org.kapott.hbci.manager.HBCIHandler;
import org.kapott.hbci.manager.HBCIUtils;
import org.kapott.hbci.manager.HBCIUtilsInternal;
import org.kapott.hbci.passport.AbstractHBCIPassport;
import org.kapott.hbci.passport.HBCIPassportRDHXFile;
import org.kapott.hbci.passport.INILetter;

public class HBCIRDHXInterface extends HBCIInterface {

	/**
	 * Profile version from the last initHBCI call; Init passes it to a newly created RDH-X file.
	 */
	private String profileVersion;
	/**
	 * Kept so initHBCI can reapply the constructor's level to logManager on every setup.
	 */
	private int loglevel;

	public HBCIRDHXInterface() {
		super(5);
		HBCIUtils.log("HBCIRDHXInterface gewaehlt,0", HBCIUtils.LOG_INFO);
		this.loglevel = 5;
		logManager.info("HBCIInterface mit loglevel inizialisiert: " + this.loglevel);

	}

	public HBCIRDHXInterface(int m_loglevel) {
		
		super(m_loglevel);
		
		HBCIUtils.log("HBCIRDHXInterface gewaehlt,1 mit m_loglevel: " + m_loglevel, HBCIUtils.LOG_INFO);
		this.loglevel = m_loglevel;
		logManager.info("HBCIInterface mit loglevel " + m_loglevel + " inizialisiert");
	}

	public int initHBCI(String userID, String customerID, String password, String blz, String rdh_pfadName,
			String profileVersion, boolean fileExists) {

		logManager.setLogLevel(this.loglevel);
		logManager
				.info("InitHBCI: Inizialisierung des RDH-X-Objects. Keyfile exists: " + fileExists);
		this.profileVersion = profileVersion;
		int result = 0;

		logManager.info("profile version is set to " + profileVersion);
		String rdhInstance = "RDHXFile";

		logManager.info("Path to file is set to " + rdh_pfadName);

		// profileVersion must not be null, or this throws before any parameter is set.
		if (this.profileVersion.equals("1")) {
			rdhInstance = "RDHNew";
			// hbci4j 3.x: Profil eines neuen RDHNew-Passports
			HBCIUtils.setParam("client.passport.RDHNew.defaultprofile", this.profileVersion);

		} else {
			// hbci4j 3.x kennt diesen Parameter nicht mehr: das Profil einer neuen Datei setzt Init() im Passport
			HBCIUtils.setParam("client.passport.HBCIPassportRDH2File.forcedProfileVersion", this.profileVersion);

		}

		logManager.info("A new passport instance will be created: " + rdhInstance);

		// index of the last slash in the path, -1 if there is none
		int counter = -1;
		String tempString = rdh_pfadName;

		String folderPfad;

		// Trace for "keys/bank/user.rdh": the slash at index 4 gives counter 4, the slash at index
		// 4 of "bank/user.rdh" gives 9, so folderPfad is "keys/bank/", up to and including the
		// last slash. With no slash counter stays -1 and folderPfad is empty.
		while (tempString.indexOf("/") != -1) {

			counter += tempString.indexOf("/") + 1;

			tempString = tempString.substring(tempString.indexOf("/") + 1);
		}

		folderPfad = rdh_pfadName.substring(0, counter + 1);

		// The folder check applies whether or not the key file exists yet.
		if (!new File(folderPfad).canRead()) {
			logManager.error("Error: ERR_CANT_READ_PATH");
			return Errors.ERR_CANT_READ_PATH;
		}


		// A missing file is an error only when the caller says it exists; otherwise a new file is
		// expected, which Init saves for RDHXFile.
		if (!new File(rdh_pfadName).canRead() && fileExists) {
			logManager.info("ERR_FILE_NOT_FOUND");
			return Errors.ERR_FILE_NOT_FOUND;
		}

		HBCIUtils.setParam("client.passport.default", rdhInstance);
		HBCIUtils.setParam("client.passport." + rdhInstance + ".filename", rdh_pfadName);
		// The || binds before ?:, so init is "0" only for an RDH-X file that does not exist yet;
		// Init reads this value back to decide whether to fill in and save a new file.
		HBCIUtils.setParam("client.passport." + rdhInstance + ".init", fileExists || rdhInstance.equals("RDHNew") ? "1" : "0");
		result = Init(blz, userID, customerID, password, false);

		// Stores the key file path in the inherited PASSWORD field regardless of the result.
		this.PASSWORD = rdh_pfadName;

		logManager.info("Error code: " + result);

		return result;

	}

	protected int Init(String blz, String userID, String customerID, String password, boolean clearSysID) {
		int result = Errors.OK;

		try {


			result = settingsManager.loadBankSettings(blz);
			if (result != Errors.OK) {
				logManager.info("Error while loading bank settings");
				return result;
			}

			// Runs before the passport is built, so the getHost call below yields the bank's HBCI
			// server address.
			this.set_serverAdress_as_host();
			settingsManager.loadUserSettings(userID, customerID, password, password);

			this.passport = AbstractHBCIPassport.getInstance();
			// Only a fresh RDHXFile passport gets country, bank code, host, port 3000, no filter
			// and the user and customer IDs before its first save.
			if (this.passport instanceof HBCIPassportRDHXFile && HBCIUtils.getParam("client.passport.RDHXFile.init").equals("0")) {
				// neue RDH-X-Datei: hbci4j 3.x braucht das Profil vor dem ersten Speichern
				HBCIPassportRDHXFile rdhx = (HBCIPassportRDHXFile) this.passport;
				rdhx.setProfileVersion(this.profileVersion);
				rdhx.setCountry(settingsManager.getCountry());
				rdhx.setBLZ(blz);
				rdhx.setHost(settingsManager.getHost());
				rdhx.setPort(Integer.valueOf(3000));
				rdhx.setFilterType("None");
				rdhx.setUserId(userID);
				rdhx.setCustomerId(customerID);
				rdhx.saveChanges();
			}

			logManager.info("passportRDH " + this.profileVersion + " created");

			try {
				this.handler = new HBCIHandler(settingsManager.getHBCIVersion(), this.passport);
			} catch (HBCI_Exception e) {
				
				// If construction fails and the callback's protocol reports that decryption is not
				// possible, the method returns ERR_HBCI_MESSAGENOTENCRYPTED normally without
				// assigning a new handler; any other HBCI_Exception goes on to the outer mapping.
				if (this.callback.getHBCIProtokoll().contains("Entschluesseln z.Zt. nicht moeglich")) {
					result = Errors.ERR_HBCI_MESSAGENOTENCRYPTED;
				} else {
					throw e;
				}
			}
			
			logManager.info("Handler created.");
			

		} catch (HBCI_Exception e) {
			Throwable th = getLastThrowable(e);

			// Checks run in order on the innermost cause: key acknowledgement, then exactly
			// java.io.IOException (subclasses do not match by name), then the library's localized
			// texts for unencrypted messages and failed UPD refresh, compared with the cause's
			// message.
			if (th.getClass().getName().equals(NeedKeyAckException.class.getName())) {
				result = Errors.EXP_NEED_KEY_ACK;

			} else if (th.getClass().getName().equals("java.io.IOException")) {
				result = Errors.ERR_IO_EXCEPTION;

			} else if (HBCIUtilsInternal.getLocMsg("EXCMSG_NOTCRYPTED").equals(th.getMessage())) {

				logManager.log(e);
				result = Errors.ERR_HBCI_MESSAGENOTENCRYPTED;

			} else if (HBCIUtilsInternal.getLocMsg("EXCMSG_GETUPDFAIL").equals(th.getMessage())) {
				logManager.log(e);
				result = Errors.ERR_HBCI_CANT_REFRESH_UPD;

			} else {
				logManager.info("•••••• " + th.getMessage());
				logManager.log(e);
				result = Errors.ERR_HBCI_EXCEPTION;

			}

		} catch (RuntimeException e) {
			logManager.log(e);
			result = Errors.ERR_RUNTIME_EXCEPTION;
		} catch (Exception e) {
			logManager.info("•••••• " + e.toString());
			logManager.log(e);
			result = Errors.ERR_Exception;
		}
		return result;
	}

	/**
	 * Removes each backslash that stands directly before a space and keeps the space, so "a\ b\ c"
	 * becomes "a b c"; a backslash before any other character stays.
	 */
	public String replace_(String text) {

		String newText = "";
		int backslash;

		do {

			backslash = text.indexOf("\\ ");

			if (backslash != -1) {
				newText = newText.concat(text.substring(0, backslash));
				text = text.substring(backslash + 1, text.length());

			}

		} while (text.indexOf("\\ ") != -1);

		newText = newText.concat(text);

		return newText;

	}

	private void set_serverAdress_as_host() {
		String blz1 = settingsManager.getBLZ();
		String serverAdresse = settingsManager.getHBCIServer();
		settingsManager.setSetting(blz1, "host", serverAdresse);
		settingsManager.setHost(serverAdresse);
		logManager.info("set host to " + serverAdresse);
	}

	public String getinitLetter() {
		INILetter initletter;

		try {
			initletter = new INILetter(this.passport, INILetter.TYPE_USER);
			return initletter.toString();
		} catch (Exception ex) {

			ex.printStackTrace();
			return null;
		}

	}

	public String getBankPK() {
		INILetter initletter;

		try {
			initletter = new INILetter(this.passport, INILetter.TYPE_INST);
			// Unlike the RDH variant, this returns the hex of the bank key's hash display rather
			// than its modulus.
			return HBCIUtils.data2hex(initletter.getKeyHashDisplay());
		} catch (Exception ex) {

			ex.printStackTrace();
			return null;
		}

	}

	public void release() {

		HBCIUtils.doneThread();
		return;

	}

	// follows the cause chain down to the innermost exception
	private Throwable getLastThrowable(Throwable th) {
		if (th.getCause() != null) {
			th = th.getCause();
			return getLastThrowable(th);
		} else {
			return th;
		}
	}

}
