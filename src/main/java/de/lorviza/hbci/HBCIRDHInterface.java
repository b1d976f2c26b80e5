/*
 * Configures hbci4java to use an RDHNew key-file passport under ./passports/, then builds the
 * passport and an HBCIHandler from the loaded bank and user settings, reporting the outcome as an
 * Errors code instead of throwing. initHBCI must run first, because it writes the library
 * parameters that AbstractHBCIPassport.getInstance() reads inside Init. getinitLetter and
 * getBankPK read the passport that Init left behind.
 */
package de.lorviza.hbci;

import org.kapott.hbci.exceptions.HBCI_Exception;
import org.kapott.hbci.exceptions.NeedKeyAckException;
import org.kapott.hbci.manager.HBCIHandler;
import org.kapott.hbci.manager.HBCIUtils;
import org.kapott.hbci.passport.AbstractHBCIPassport;
import org.kapott.hbci.passport.INILetter;

@Deprecated
public class HBCIRDHInterface extends HBCIInterface {

	public HBCIRDHInterface() {
		super(5);
		HBCIUtils.log("HBCIRDHInterface gewaehlt,0", HBCIUtils.LOG_INFO);
	}

	public HBCIRDHInterface(int m_loglevel) {
		super(m_loglevel);

		HBCIUtils.log("HBCIRDHInterface gewaehlt,1 mit m_loglevel: " + m_loglevel, HBCIUtils.LOG_INFO);
	}

	public int initHBCI(String userID, String customerID, String password, String blz, String rdh_filename) {

		int result = 0;

		HBCIUtils.setParam("client.passport.default", "RDHNew");
		HBCIUtils.setParam("client.passport.RDHNew.path", "./passports/");
		// hbci4j 3.x: RDHNew kennt keinen Pfad-Parameter und braucht das Profil neuer Dateien (RDH-1)
		HBCIUtils.setParam("client.passport.RDHNew.filename", "./passports/" + rdh_filename);
		// Both values are read when Init builds the passport, so they must be set before that
		// call.
		HBCIUtils.setParam("client.passport.RDHNew.defaultprofile", "1");
		HBCIUtils.setParam("client.passport.RDHNew.init", "1");
		result = Init(blz, userID, customerID, password, false);
		// This runs whatever Init returned, so PASSWORD holds the key file name even after a
		// failed setup.
		this.PASSWORD = rdh_filename;

		return result;

	}

	protected int Init(String blz, String userID, String customerID, String password, boolean clearSysID) {
		int result = Errors.OK;

		try {


			// A non-OK code returns before passport and handler are touched, so they keep their
			// previous values.
			result = settingsManager.loadBankSettings(blz);
			if (result != Errors.OK) {
				logManager.info("Error while loading bank settings");
				return result;
			}

			set_serverAdress_as_host();
			settingsManager.loadUserSettings(userID, customerID, password, password);

			// Builds the passport type named by client.passport.default, here RDHNew as set in
			// initHBCI.
			passport = AbstractHBCIPassport.getInstance();
			logManager.info("passportRDH created");

			handler = new HBCIHandler(settingsManager.getHBCIVersion(), passport);
			logManager.info("Supported hbci versions: ");
			String[] supportedSec = passport.getSuppVersions();
			for (int i = 0; i < supportedSec.length; i++) {
				logManager.info(supportedSec[i]);
			}

		} catch (HBCI_Exception e) {
			Throwable th = getLastThrowable(e);

			// Only the innermost cause counts, and it is matched by exact class name, so a
			// subclass of NeedKeyAckException falls through to ERR_HBCI_EXCEPTION.
			if (th.getClass().getName().equals(NeedKeyAckException.class.getName())) {
				result = Errors.EXP_NEED_KEY_ACK;

			} else {
				result = Errors.ERR_HBCI_EXCEPTION;

			}
		} catch (RuntimeException e) {
			// Runtime failures are logged, while HBCI exceptions above only become a code.
			logManager.log(e);
			result = Errors.ERR_RUNTIME_EXCEPTION;
		}
		return result;

	}

	

	private void set_serverAdress_as_host() {
		String blz1 = settingsManager.getBLZ();
		String serverAdresse = settingsManager.getHBCIServer();
		settingsManager.setSetting(blz1, "host", serverAdresse);
		settingsManager.setHost(serverAdresse);
		logManager.info("set host to " + serverAdresse);
	}

	/**
	 * Returns the user's INI letter as text, or null if building it throws; the stack trace goes
	 * to standard error.
	 */
	public String getinitLetter() {
		INILetter initletter;

		try {
			initletter = new INILetter(passport, INILetter.TYPE_USER);
			return initletter.toString();
		} catch (Exception ex) {

			ex.printStackTrace();
			return null;
		}

	}

	public String getBankPK() {
		INILetter initletter;

		try {
			initletter = new INILetter(passport, INILetter.TYPE_INST);
			// The bank key's modulus is returned as hex, or null on any exception.
			return HBCIUtils.data2hex(initletter.getKeyModulusDisplay());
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
