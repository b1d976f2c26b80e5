/*
 * Sets up an HBCI PIN/TAN session for one bank code and user: it starts the library thread with a
 * threaded callback, sets the passport parameters, runs the shared standard initialisation and
 * records the outcome in HBCIInterfaceStatus. The remaining methods pass the TAN media alias and
 * certificate file through to the settings manager, report supported methods and end the thread.
 */
package de.lorviza.hbci;

import org.kapott.hbci.callback.HBCICallbackThreaded;
import org.kapott.hbci.exceptions.HBCI_Exception;
import org.kapott.hbci.manager.HBCIUtils;

public class HBCIPinTanInterface extends HBCIInterface {

	
	/**
	 * Overwritten in initHBCI by the bank's "pintanSec" setting, so a value set earlier through
	 * setSecMech does not reach the passport there.
	 */
	private String secMech="999";

	public String getSecMech() {
		return secMech;
	}

	public void setSecMech(String secMech) {
		this.secMech = secMech;
	}

	public HBCIPinTanInterface() {
		super(5);

		HBCIUtils.log("HBCIPinTanInterface gewaehlt,0", HBCIUtils.LOG_INFO);

		logManager.info("Die Superklasse HBCIInterface wurde initialisiert");
	}
	
	public HBCIPinTanInterface(int m_loglevel) {
		super(m_loglevel);

		HBCIUtils.log("HBCIPinTanInterface gewaehlt,1 mit m_loglevel: " + m_loglevel , HBCIUtils.LOG_INFO);
		
	}

	
	/**
	 * -2 == Exception (RuntimeException)
	 * -3 == Exception (HBCI_Exception)
	 * -1000 == geaenderte Anmeldedaten
	 * 1  == OK;
	 * @param userID
	 * @param customerID
	 * @param pin
	 * @param blz
	 * @return
	 */
	public int initHBCI(String userID, String customerID, String pin, String blz) {
		HBCIUtils.log("Eine Instance des " + this.getClass().getName()+
				" wird erstellt", HBCIUtils.LOG_DEBUG);
		int result=Errors.OK;
		try {
			HBCIUtils.initThread(null, new HBCICallbackThreaded(callback));
			super.setLogLevel(super.getLogLevel());
			
			HBCIUtils.setParam("client.passport.default", "PinTan");
			HBCIUtils.setParam("client.passport.PinTan.certfile",null);
			HBCIUtils.setParam("client.passport.PinTan.proxy",null);
			HBCIUtils.setParam("client.passport.PinTan.init","1");
			// Example: classPath "/app/", blz "10020030" and userID "u1" give
			// "/app/passports/10020030_u1_pintan.dat", one passport file per bank and user.
			String pathPass = classPath+"passports/"+blz+"_"+userID +"_pintan.dat";
			
			
			logManager.info("PATH TO PASS: "+pathPass);
			HBCIUtils.setParam("client.passport.PinTan.filename", pathPass);
			
			
			secMech = this.getBankSetting(blz,"pintanSec");
			HBCIUtils.setParam("client.passport.PinTan.secMech", secMech);


			HBCIUtils.setParam("client.errors.ignoreDialogEndErrors","no");
			
			String certFile=this.settingsManager.getCertfile();
			// Zertifikatsdatei fuer die Verbindung zur Bank
			HBCIUtils.setParam("client.passport.PinTan.certfile", certFile);
			
			System.setProperty("file.encoding", "ISO-8859-1");

			// perform standard initialisation
			if (result==Errors.OK) {
				result=this.stdInit(blz, userID, customerID, pin, true);

			}
		
		} catch (HBCI_Exception e) {
			
			// HBCI_Exception
			logManager.log(e);
			result=Errors.ERR_HBCI_EXCEPTION;
		} catch (RuntimeException e) {
			
			// RuntimeException
			logManager.log(e);
			result=Errors.ERR_RUNTIME_EXCEPTION;
		}
		logManager.info("initHBCI returns "+result);
		this.HBCIInterfaceStatus = result;
		
		if (result != Errors.OK) {
			// A failed setup deletes the passport for this bank code; the thread stays alive after
			// an HBCI_Exception and is ended through release() for every other failure.
			this.deleteonePass(blz);
			
			if (result != Errors.ERR_HBCI_EXCEPTION) {
				// Thread beenden
				this.release();
			}
		}
		
		int status_CLC  = this.statusChangedLoginCredentials;
		
		// A changed-credentials status of OK overrides any earlier result, success or failure,
		// with -1000, which is also stored as the interface status.
		if (status_CLC == Errors.OK) {
			System.out.print("••••••••••••••• RESULT changed from: " + result);
			result = Errors.ERR_HBCI_LOGINCREDENTIALS;
			this.HBCIInterfaceStatus = result;
			System.out.println (" to (due to changed login credentials): "+ result);
		
		}
		
		System.out.println ("••••••••••••••• RESULT: " + result);
		
		return result;
	}

	public void setTanMediaAlias(String tanMediaAlias) {
		this.settingsManager.set_tanmedia(tanMediaAlias);
	}
	
		
	public String getTanMediaAlias() {
		return this.settingsManager.get_tanmedia();
	}

	// liefert die vom Benutzer unterstuetzten Sicherheitsverfahren
	@Override
	public String[] getSupportedSecMech() {
		// Returns the methods the user supports as reported by the base class, not the single
		// secMech chosen in initHBCI.
		return this.getUserSupportedSec();
	}

	public void setCertfile(String aCertfile) {
		logManager.info("set Certfile: "+aCertfile);
		settingsManager.setCertfile(aCertfile);
		
	}

	public void release() {
		HBCIUtils.doneThread();
	}
	
}
