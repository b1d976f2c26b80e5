/*
 * Wraps an HBCI4Java passport and handler behind methods that return status strings or int codes,
 * so callers never handle library exceptions directly. The constructor sets up the logger, the
 * callback, the library itself, the result managers and the passports directory. stdInit must then
 * run for a bank before any transaction method, because it is the only place that creates the
 * passport and handler they use. Most transaction methods build a job, keep it in iJob and call
 * startExecution; execute(response) later forwards to that same stored job. Results are then read
 * back through the manager accessors. The security-mechanism methods turn BPD properties into
 * arrays that alternate mechanism ID and name.
 */
package de.lorviza.hbci;

import de.lorviza.hbci.jobs.AccInfoJob;
import de.lorviza.hbci.jobs.ChangePIN;
import de.lorviza.hbci.jobs.CustomMsgJob;
import de.lorviza.hbci.jobs.DauerDelJob;
import de.lorviza.hbci.jobs.DauerEditJob;
import de.lorviza.hbci.jobs.DauerListJob;
import de.lorviza.hbci.jobs.DauerNewJob;
import de.lorviza.hbci.jobs.DepotJob;
import de.lorviza.hbci.jobs.FestListJob;
import de.lorviza.hbci.jobs.GKJob;
import de.lorviza.hbci.jobs.InternGKJob;
import de.lorviza.hbci.jobs.InternLKJob;
import de.lorviza.hbci.jobs.LKJob;
import de.lorviza.hbci.jobs.LastJob;
import de.lorviza.hbci.jobs.LastSEPA;
import de.lorviza.hbci.jobs.PinTan;
import de.lorviza.hbci.jobs.SaldoJob;
import de.lorviza.hbci.jobs.SaldoSEPA;
import de.lorviza.hbci.jobs.TANListJob;
import de.lorviza.hbci.jobs.TermUebDelJob;
import de.lorviza.hbci.jobs.TermUebEditJob;
import de.lorviza.hbci.jobs.TermUebJob;
import de.lorviza.hbci.jobs.TermUebListJob;
import de.lorviza.hbci.jobs.ThreadedJob;
import de.lorviza.hbci.jobs.UebBZUJob;
import de.lorviza.hbci.jobs.UebDonationJob;
import de.lorviza.hbci.jobs.UebEUJob;
import de.lorviza.hbci.jobs.UebJob;
import de.lorviza.hbci.jobs.UebSEPA;
import de.lorviza.hbci.jobs.UmbJob;
import de.lorviza.hbci.results.ManagerAccInfo;
import de.lorviza.hbci.results.ManagerDauer;
import de.lorviza.hbci.results.ManagerDepot;
import de.lorviza.hbci.results.ManagerFest;
import de.lorviza.hbci.results.ManagerKUms;
import de.lorviza.hbci.results.ManagerTANLists;
import de.lorviza.hbci.results.ManagerTermUeb;

import java.io.File;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;

import org.kapott.hbci.GV.HBCIJob;
import org.kapott.hbci.GV_Result.GVRTANList;
import org.kapott.hbci.GV_Result.GVRWPDepotList;
import org.kapott.hbci.callback.HBCICallbackThreaded;
import org.kapott.hbci.exceptions.HBCI_Exception;
import org.kapott.hbci.exceptions.InvalidUserDataException;
import org.kapott.hbci.exceptions.ProcessException;
import org.kapott.hbci.manager.HBCIHandler;
import org.kapott.hbci.manager.HBCIUtils;
import org.kapott.hbci.manager.HBCIUtilsInternal;
import org.kapott.hbci.passport.AbstractHBCIPassport;
import org.kapott.hbci.passport.HBCIPassport;
import org.kapott.hbci.passport.HBCIPassportPinTan;
import org.kapott.hbci.passport.HBCIPassportRDHXFile;
import org.kapott.hbci.structures.Konto;

/**
 * Diese abstract-Klasse kapselt Passport und Handler
 * und stellt komfortablere Methoden mit Rueckgabe
 * als String zur Verfuegung.
 */
public abstract class HBCIInterface {
	
	/**
	 * Written to the log once, near the end of the constructor.
	 */
	private static String HBCI44D_VERSION = "2.5.12_35"; // version of HBCI44D
	
	// this passport object
	protected HBCIPassport passport;
	protected HBCIHandler handler;
	/**
	 * The job most recently started by a transaction method; execute(response) always talks to
	 * this one, so starting another job redirects later responses to it.
	 */
	protected ThreadedJob iJob;

	protected ManagerKUms managerKUms;
	public ManagerAccInfo managerAccInfo;
	protected ManagerDauer managerDauer;
	protected ManagerDepot managerDepot;
	protected ManagerTermUeb managerTermUeb;
	protected ManagerTANLists managerTANLists;
	protected ManagerFest managerFest;
	protected SettingsManager settingsManager;
	protected Logger logManager;

	/**
	 * Handed to settingsManager.loadUserSettings inside stdInit, so setPassword must be called
	 * before stdInit for a new value to take effect.
	 */
	protected String PASSWORD = "passowrd";

	protected DTAUSUtilities dtausUtils;

	/**
	 * Absolute path of the working directory with its trailing "." removed, e.g. "/opt/app/."
	 * becomes "/opt/app/", so "passports/" can be appended directly.
	 */
	protected String classPath = ((new File(".")).getAbsolutePath()).substring( 0, ((new File(".")).getAbsolutePath()).length() - 1 );

	private int logLevel;
	public MyCallBack callback;
	
	/**
	 * Public status code for callers; it starts as Errors.OK.
	 */
	public int HBCIInterfaceStatus=Errors.OK;

	/**
	 * Replaced in the constructor by an array of MAX_SUPPORTED_SECMECH empty slots.
	 */
	public String[] _supportedSecMech;

	public static final int MAX_SUPPORTED_SECMECH = 20;
	public static final int MAX_USAGE_LENGTH = 10;

	/**
	 * Cleared by dauerNew and termUebNew before their jobs start, so a value read afterwards
	 * cannot belong to an earlier order.
	 */
	private String lastOrderID = "";
	private int CallBackTyp = 0;
	private int karteProb;
	
	/**
	 * Set to 1 by setChangedloginCredentials; getChangedLoginCredentials returns real data only
	 * while it is 1.
	 */
	public int statusChangedLoginCredentials= 0;
	
	/**
	 * Slots 0 and 1 hold the user and customer IDs the passport had before the change; slots 2 to
	 * 5 hold the new text, user ID, customer ID and login name, in that order.
	 */
	public String[] DATA3072 = new String[6];
	
	public void setChangedloginCredentials(String newText, String newUserId, String newCustomerId, String newAnmeldename)	{
		HBCIUtils.log("HBCIInterface.setChangedLoginCredentials()", HBCIUtils.LOG_DEBUG);
		HBCIUtils.log("HBCIInterface.setChangedLoginCredentials() newText" + newText, HBCIUtils.LOG_DEBUG);
		HBCIUtils.log("HBCIInterface.setChangedLoginCredentials() newuserId" + newUserId, HBCIUtils.LOG_DEBUG);
		HBCIUtils.log("HBCIInterface.setChangedLoginCredentials() newCustomerId" + newCustomerId, HBCIUtils.LOG_DEBUG);
		HBCIUtils.log("HBCIInterface.setChangedLoginCredentials() newAnmeldename" + newAnmeldename, HBCIUtils.LOG_DEBUG);
		
		// The old IDs come from the current passport, so this method needs stdInit to have created
		// one; with no passport these reads throw.
		this.DATA3072[0] = this.passport.getUserId();
		this.DATA3072[1] = this.passport.getCustomerId();
		this.DATA3072[2] = newText;
		this.DATA3072[3] = newUserId;
		this.DATA3072[4] = newCustomerId;
		this.DATA3072[5] = newAnmeldename;
		
		this.statusChangedLoginCredentials = 1;
		 		
	}

	/**
	 * Create the Interface
	 * @param m_loglevel the loglevel for the HBCI logging
	 */
	public HBCIInterface(int m_loglevel) {
		// Console output is used here because logManager does not exist yet.
		System.out.println("HBCIInterface gewaehlt, mit m_loglevel: "+m_loglevel);

		System.out.println("HBCIInterface Konstruktor. Noch kein logger");
		// HBCIInterface: kein Logger bis logManager initialisiert

		this.logLevel = m_loglevel;

		// Every failure during construction is logged and swallowed, never rethrown, so a caller
		// can get an instance whose later fields were never assigned.
		try {
			this.logManager = new Logger(this.logLevel);

			System.out.println("logManager created");
			this.logManager.info("logManager created");

			this.logManager.info("System Informationen: ");

			/* Java Version und OS das Programm ausgibt */
			this.logManager.info("OS: " + System.getProperty("os.name") + ", version: " + System.getProperty("os.version"));
			this.logManager.info("JRE Version: " + System.getProperty("java.version"));
			this.logManager.info("JRE Architecture: " + System.getProperty("os.arch"));
			

			karteProb = 0;

			// The callback must exist before HBCIUtils.init, which receives it wrapped in an
			// HBCICallbackThreaded.
			this.callback = new MyCallBack(this);
			System.out.println("callback created");
			this.logManager.info("callback created");

			// Library initialisation comes before setLogLevel below, because that method writes
			// library parameters and logs through HBCIUtils.
			HBCIUtils.init(null, new HBCICallbackThreaded(this.callback));
			System.out.println("HBCIUtils initialisiert");
			this.logManager.info("HBCIUtils initialisiert");

			// instance of MgrAccInfo
			// which deals with the AccInfo request
			this.managerAccInfo = new ManagerAccInfo();
			// instance of ManagerKUms
			// which deals with the Umsatz requests
			this.managerKUms = new ManagerKUms(this);
			// instance of ManagerDepot
			// which deals with the Depot operations
			this.managerDepot = new ManagerDepot();
			// instance of ManagerDauer
			// which deals with the Dauerauftrag requests
			this.managerDauer = new ManagerDauer(this);
			// instance of ManagerTermUeb
			// which deals with the TerminUeberweisung requests
			this.managerTermUeb = new ManagerTermUeb(this);
			// instance of ManagerFest
			// which deals with the Fest list requests
			this.managerFest = new ManagerFest(this);
			// managerSettings instance
			// which deals with the bank settings
			this.settingsManager = new SettingsManager(this);
			// dtaus instance
			// which deals with the dtaus generation and sending
			this.dtausUtils = new DTAUSUtilities(this);

			// Gives MAX_SUPPORTED_SECMECH slots, all starting as null.
			this._supportedSecMech= new String[MAX_SUPPORTED_SECMECH];

			// Pushes the constructor's level to both the library and logManager; see setLogLevel
			// for the clamping.
			this.setLogLevel(this.logLevel);

			this.logManager.info("this is HBCI44D version " + HBCI44D_VERSION);

			// For example, with classPath "/opt/app/" this checks "/opt/app/passports/".
			String path = classPath+"passports/";
			
			System.out.println("checking if "+path+" exists");
			this.logManager.info("checking if "+path+" exists");
			
			File f = null;
			
			try {
			f= new File(path);
			}catch(Exception e) {
				this.logManager.error("new File Exception: " + e.getCause());
			}
			
			if (!f.exists()) {
				this.logManager.info("no, dir does not exist, creating "+path);
				
				// mkdirs also creates any missing parent directories; its boolean result is not
				// checked.
				f.mkdirs();

			}else {
				this.logManager.info("dir exists.");
			}

		} catch (java.lang.reflect.InvocationTargetException ex5) {
			this.logManager.error("InvocationTargetException: ");
			ex5.getCause();
			ex5.getTargetException();
		} catch (org.kapott.hbci.exceptions.HBCI_Exception e) {

			this.logManager.info("•••••• " + e.toString());
			this.logManager.error("HBCIException: ");
			// A fresh Logger with the same level replaces the current one before the exception is
			// logged.
			this.logManager = new Logger(this.logLevel);
			logManager.log(e);
		} catch (java.lang.RuntimeException ex) {
			logManager.error("RuntimeException: ");
			logManager.log(ex);
		} catch (Exception ex2) {
			logManager.error("Exception: ");
			logManager.log(ex2);
		}    
	}
	
	/**
	 * set the logLevel
	 * @param loglevel the loglevel; for HBCI4Java at least 1 is used
	 */
	public void setLogLevel(int loglevel) {

		HBCIUtils.log("HBCIInterface.setLogLevel() loglevel: " + loglevel, HBCIUtils.LOG_INFO);

		this.logLevel = loglevel;
		// The library gets at least 1, while logManager receives the raw value: 0 becomes 1 for
		// HBCI4Java but stays 0 for logManager, and 3 stays 3 for both.
		int hbciLoglevel =  loglevel < 1 ? 1 : loglevel;

		try {
			HBCIUtils.setParam("log.loglevel.default", Integer.toString(hbciLoglevel));

			HBCIUtils.log("HBCIInterface.setLogLevel() -> HBCIUtils.setParam( hbciLoglevel ): " + hbciLoglevel, HBCIUtils.LOG_INFO);

			// If setParam throws, this line is skipped and logManager keeps its old level.
			this.logManager.setLogLevel(loglevel);

		} catch (Exception ex) {
			logManager.log(ex);
			ex.printStackTrace();
		}

	}
	
	/**
	 * If true: Checking the Certificat of the HBCI-Server
	 * @param check
	 */
	public void checkCert(boolean check)	{
		
		if (check) {
			
			// "1" turns on certificate checking of the PIN/TAN server in the library; the else
			// branch writes "0" and logs that checking is off.
			HBCIUtils.setParam("client.passport.PinTan.checkcert", "1");
			
		}else {
			this.logManager.info("Zertifikatspruefung ausgeschaltet");
			HBCIUtils.setParam("client.passport.PinTan.checkcert", "0");
		}
		
	}
	
	public void ignoreValueErrors(boolean ignore) {
		
		if ( ignore ) {
			this.logManager.info("ValidValueErrors werden ignoriert");
			// The library expects "yes" or "no" for this parameter; only the ignore case is
			// logged.
			HBCIUtils.setParam("client.errors.ignoreValidValueErrors", "yes");	
		}
		else {
			HBCIUtils.setParam("client.errors.ignoreValidValueErrors", "no");
		}
	}
	
	/**
	 * Erzeugt ein Passport Objekt, Handler und erhaelt die Kreditinstitutsdaten
	 * aus dem Settings Manager (bLz)
	 * userID, customerId, PIN als String
	 */
	protected int stdInit(String blz, String userID, String customerID, String pin, boolean pinTan) {

		// Delegates with clearSysID false, so the passport keeps whatever system ID it already
		// has.
		return (this.stdInit(blz, userID, customerID, pin, false, pinTan));

	}
	
	public void deleteTempData() {

		this.logManager.info("delete all PIN/TAN Passports");

		// Resolved against the working directory, the same directory the constructor created as
		// classPath + "passports/".
		File folder = new File("./passports");
		String[] files = folder.list();

		File ftemp;

		for (int i =0; i< files.length; i++) {
			// This is a substring match on the file name, so any file whose name contains
			// "pintan.dat" is deleted; the results of delete are not checked.
			if ( files[i].toString().contains("pintan.dat") ) {
				ftemp = new File("./passports/" + files[i].toString());
				ftemp.delete();


			}
		}
	}
	
	public void deleteonePass(String blz) {
		
		File folder = new File("./passports");
		String[] files = folder.list();

		File ftemp;

		for (int i =0; i< files.length; i++) {
			// Also a substring match: every file whose name contains the given bank code anywhere
			// is deleted, not only the file for that exact passport.
			if ( files[i].toString().contains(blz) ) {
				logManager.info("delete Passport "+ blz);
				ftemp = new File("./passports/" + files[i].toString());
				ftemp.delete();


			}
		}
	}
	
	public int getCallBackTyp(){
		return CallBackTyp;
	}

	public void setCallBackTyp(int callBackType){
		
		CallBackTyp=callBackType;
	}

	/**
	 * Liest die Daten des Kreditinstituts aus der settingsManager,
	 * stellt die Verbindung her, besorgt die Bankdaten und erzeugt den handler.
	 * Das ganze wird in dieser Abstract Klasse gemacht, damit das Verhalten bei RDH
	 * oder PinTan gleich ist.
	 * Rueckgabe: Statuscode
	 * clearSysID: die System-ID wird zurueckgesetzt
	 */
	protected int stdInit( String blz, String userID, String customerID, String pin, boolean clearSysID, boolean pinTan) {

		// Stays OK unless a step fails; only the RuntimeException branch sets it instead of
		// returning at once.
		int result = Errors.OK;

		try {
			// bank settings einlesen
			result = this.settingsManager.loadBankSettings(blz);
			if ( result != Errors.OK ) {
				this.logManager.info("Error while loading bank settings");
				return(result);
			}
			// set pin and customer id
			this.settingsManager.loadUserSettings( userID, customerID, pin , this.PASSWORD );
			this.logManager.info("user settings loaded");

			// passport erzeugen
			this.passport = AbstractHBCIPassport.getInstance();
			// A system ID of "0" is set before the handler is built, so the handler starts from
			// the reset ID rather than the one stored in the passport.
			if ( clearSysID )
				((AbstractHBCIPassport)this.passport).setSysId( "0" );


			this.logManager.info("passport created");

			// handler erzeugen
			this.handler = new HBCIHandler( this.settingsManager.getHBCIVersion(), this.passport);

		} catch (ProcessException ex3) {

			// Caught ahead of the general HBCI_Exception below so it maps to its own code.
			this.logManager.error("Keine anonyme BPD-Abholung");
			return ( Errors.ERR_HBCI_PRPZESS_EXCEPTION );

		} catch ( InvalidUserDataException iudExc ) {

			// Mapped to its own code ahead of the general HBCI_Exception handler.
			return ( Errors.ERR_HBCI_INVALIDUSERDATA );

		} catch ( HBCI_Exception ex ) {

			Throwable thr = ex;

			// Walks the cause chain. The loop body only sees links that still have a cause, so the
			// innermost exception is checked separately after the loop.
			while (!(thr.getCause() == null)) {

				this.logManager.error("•••••••••••°°° " + thr.getMessage());

				// A message equal to the localized EXCMSG_NOTCRYPTED text ends the search with the
				// not-encrypted code.
				if (HBCIUtilsInternal.getLocMsg("EXCMSG_NOTCRYPTED").equals(thr.getMessage())) {
					this.logManager.log(ex);
					return ( Errors.ERR_HBCI_MESSAGENOTENCRYPTED );
				}


				// For a sync-system-ID failure, the direct cause decides the code. If the cause
				// message is STR_KONTO_GESPERRT the result is the locked code; if it contains
				// "selected pintan method not supported" it is the generic HBCI code; anything
				// else gives the fetching-server-fail code.
				if (HBCIUtilsInternal.getLocMsg("EXCMSG_SYNCSYSIDFAIL").equals(thr.getMessage())   ){

					if (thr.getCause() != null) {
						// hbci4j 3.x meldet die Sperre (3931) waehrend der Synchronisierung
						if ( Errors.STR_KONTO_GESPERRT.equals(thr.getCause().getMessage()) ) {
							return ( Errors.ERR_HBCI_KONTO_GESPERRT );
						}
						// A null cause message would make this indexOf call throw.
						if ( thr.getCause().getMessage().indexOf("selected pintan method not supported") != -1 ) {
							return ( Errors.ERR_HBCI_EXCEPTION );
						}
						return ( Errors.ERR_HBCI_FETCHING_SERVER_FAIL );
					}
				}

				// Example: for a chain A -> B where A's message matches neither text, thr moves to
				// B; B has no cause, so the loop ends and B's message is tested below.
				thr = thr.getCause();

			}

			// The innermost message is compared with STR_KONTO_GESPERRT; any other message falls
			// through to the generic HBCI code.
			if (Errors.STR_KONTO_GESPERRT.equals(thr.getMessage())) {

				return ( Errors.ERR_HBCI_KONTO_GESPERRT );
			}

			ex.printStackTrace();
			this.logManager.log(ex);
			return( Errors.ERR_HBCI_EXCEPTION );

		} catch ( java.lang.RuntimeException runtimeex ) {

			this.logManager.log(runtimeex);
			// Unlike the other handlers this one does not return early; the code reaches the final
			// return through result.
			result = Errors.ERR_RUNTIME_EXCEPTION;

		} catch (Exception runtimeex) {

			this.logManager.log(runtimeex);
			return( Errors.ERR_Exception );

		} 

		return result;
	}

	/**
	 * Liefert die System-ID des Passports zurueck
	 */
	public String getSystemID() {

		// The cast assumes the passport from stdInit; before stdInit the passport is null and this
		// throws.
		return (((AbstractHBCIPassport)this.passport).getSysId());

	}

	public String[] getSupportedSecMech()
	{
		// Same result as getUserSupportedSec: null for an RDH file passport, otherwise alternating
		// ID and name pairs.
		return getUserSupportedSec();
	}

	private boolean isOneStepAllowed()
	{
		// Defaults to true, so a missing BPD, or a BPD with no can1step entry, counts as one step
		// allowed.
		boolean ret=true;
		Properties bpd = this.passport.getBPD();

		if (bpd != null) {

			Enumeration e = bpd.propertyNames();
			String key;
			while ( e.hasMoreElements()) {

				key = (String)e.nextElement();
				// Example: for a key "ParamsX.TAN2StepParY.can1step", subkey is
				// "TAN2StepParY.can1step", which matches.
				if ( key.startsWith("Params")) {

					String subkey = key.substring(key.indexOf('.') + 1);

					if ( subkey.startsWith("TAN2StepPar") && subkey.endsWith(".can1step") ) {

						String value = bpd.getProperty(key);
						// Only the first matching key in enumeration order decides, and Properties
						// enumeration order is not defined; only the value "J" means allowed.
						ret= value.equals("J");
						return ret;

					}			

				}
			}
		}

		return ret;

	}


	/* 
	 * Liefert String Array
	 * mit abwechselnd SecMech-ID und Name
	 * der zugelassenen PIN/TAN-Verfahren
	 */
	public String[] getZugelassenePINTANVerfahren()
	{
		// Room for MAX_SUPPORTED_SECMECH / 2 = 10 pairs; entries that are not filled remain null,
		// and a null list from the callback returns this all-null array.
		String[] ret = new String [MAX_SUPPORTED_SECMECH];

		// Aus dem MyCallBack ein Array mit den zugelassenen Sec-Eintraegen
		String[] zugelasseneSec= this.callback.getZugelassenePINTANSec();

		if (zugelasseneSec!= null)
		{
			// erzeuge Liste aller von der Bank unteerstuetzten SecMechs
			String[] PINTANEntries = this.getSupportedSecMechfromBPD();

			// Counting non-null entries and then reading the first count positions assumes the
			// non-null IDs come first in the callback's array.
			int numberOfZugelasseneEntries=0;
			for (int i=0; i<zugelasseneSec.length; i++)
			{
				if (zugelasseneSec[i]!=null)
				{
					numberOfZugelasseneEntries++;
				}
			}

			for (int i=0; i< numberOfZugelasseneEntries; i++)
			{
				ret[2*i]= zugelasseneSec[i];
				for(int j=0; j<PINTANEntries.length; j++ )
				{
					if (PINTANEntries[j]!=null)
					{
						// The bank list alternates ID and name, so the entry after a match is
						// taken as the name. Example: allowed {"900"} against bank
						// {"999","Einschritt-Verfahren","900","X"} gives {"900","X",null,...}.
						// Without a match the name slot stays null.
						if (zugelasseneSec[i].equals(PINTANEntries[j]))
						{
							ret[2*i+1]= PINTANEntries[j+1];
						}
					}	
				}
			}
		}
		else
		{
			return ret;
		}
		return ret;
	}

	/**
	 * Alias fuer getSupportedSecMechfromBPD()
	 * @return
	 */
	public String[] getBankSupportetSecMech()
	{
		return getSupportedSecMechfromBPD();
	}

	/**
	 * Liefert String Array aus der BPD
	 * mit abwechselnd SecMech-ID und Name
	 */
	public String[] getSupportedSecMechfromBPD()
	{
		// Filled as ID, name, ID, name; slots that are not filled stay null.
		String[] SecMechs = new String[MAX_SUPPORTED_SECMECH]; 
		int index=0;

		// When one-step is allowed, the pseudo entry "999" with its name takes the first two
		// slots, ahead of all BPD entries.
		if (isOneStepAllowed())
		{
			SecMechs[index]= "999";
			index++;
			SecMechs[index]= "Einschritt-Verfahren";
			index++;
		}

		// Unlike isOneStepAllowed, this assumes the BPD is present.
		Properties p= this.passport.getBPD();
		Enumeration e = p.propertyNames();
		while ( e.hasMoreElements() )
		{
			String key = (String)e.nextElement();
			if ( key.startsWith("Params"))
			{
				// Strips the first key segment, then the second below, so only keys shaped like
				// Params*.TAN2StepPar*.ParTAN2Step*.secfunc are used.
				String subkey = key.substring(key.indexOf('.') + 1);
				if ( subkey.startsWith("TAN2StepPar"))
				{
					subkey = subkey.substring(subkey.indexOf('.') + 1);
					if ( subkey.startsWith("ParTAN2Step") && subkey.endsWith(".secfunc") )
					{
						String secMech= p.getProperty(key);

						// This substring test affects only the debug log; duplicate IDs are still
						// appended below, so the same mechanism can appear twice.
						if (arrayToString(SecMechs).indexOf(secMech)==-1)
						{
							HBCIUtils.log("Bank supported secMech: " + secMech, HBCIUtils.LOG_DEBUG);
						}

						// Writes stop once index reaches SecMechs.length - 1 (19), so the last
						// slot always stays null and an ID written at 18 gets no name.
						if (index<(SecMechs.length-1))
						{
							SecMechs[index]= secMech;
							index++;
						}
						else
						{
							this.logManager.info("ACHTUNG! - Mehr als 20 SecMechs");
						}

						// The name is searched under the same prefix. Example:
						// "A.B.ParTAN2Step3.secfunc" gives head "A.B.ParTAN2Step3", and the name
						// key is "A.B.ParTAN2Step3.name".
						String parameterHead = key.substring(0, key.lastIndexOf("."));					

						Enumeration e2 = p.propertyNames();
						while ( e2.hasMoreElements() )
						{
							String key2 = (String) e2.nextElement();

							if ( (parameterHead + ".name").equals(key2) )
							{
								if (index<(SecMechs.length-1))
								{
									SecMechs[index]=(String) p.get(key2);
									index++;
								}
								else
								{
									// When the array is already full the name is dropped; at most
									// a debug line is logged.
									if (arrayToString(SecMechs).indexOf(secMech)==-1)
									{
										HBCIUtils.log("Bank supported secMech: " + secMech, HBCIUtils.LOG_DEBUG);
									}
								}

							}


						}

					}
				}
			}
		}
		return SecMechs;
	}

	public static String arrayToString( String[] array )
	{
		// Joins every element followed by ";", and null elements become "null;". Example: {"900",
		// null} gives "900;null;". Because callers test membership with indexOf, "90" would count
		// as present once "900" is in the array.
		String ret="";
		for (int i =0; i<array.length; i++)
		{
			ret = ret+array[i]+";";

		}
		return ret;
	}

	public String[] getUserSupportedSec()
	{
		// An RDH file passport has no PIN/TAN mechanisms, so null is returned; any other type is
		// cast to HBCIPassportPinTan below.
		if ( this.passport instanceof HBCIPassportRDHXFile ) {
			return null;
		}

		// This is the library's list of two-step mechanisms the user may use; each element is cast
		// to String.
		List supportedSecMech = ((HBCIPassportPinTan)passport).getAllowedTwostepMechanisms();

		String[] ret =new String [supportedSecMech.size()];

		String[] userSupportedSec= new String[supportedSecMech.size()];

		for (int j=0; j<supportedSecMech.size(); j++)
		{
			userSupportedSec[j]=(String) supportedSecMech.get(j);
			HBCIUtils.log("user supported secMech: " + userSupportedSec[j] , HBCIUtils.LOG_DEBUG);
		}

		// The array allocated above is replaced; the final length is MAX_SUPPORTED_SECMECH, not
		// the list size.
		ret = getNameZugelasseneSec(userSupportedSec );

		return ret;

	}

	public String[] getNameZugelasseneSec(String[] userSupportedSec	)
	{
		// Same pairing as getZugelassenePINTANVerfahren, but the allowed IDs are passed in rather
		// than taken from the callback.
		String[] ret = new String [MAX_SUPPORTED_SECMECH];

		String[] zugelasseneSec= userSupportedSec;


		if (zugelasseneSec!= null)
		{
			// erzeuge Liste aller von der Bank unteerstuetzten SecMechs
			String[] PINTANEntries = this.getBankSupportetSecMech();

			int numberOfZugelasseneEntries=0;
			for (int i=0; i<zugelasseneSec.length; i++)
			{
				if (zugelasseneSec[i]!=null)
				{
					numberOfZugelasseneEntries++;
				}
			}

			// Again only the first numberOfZugelasseneEntries positions are read, so non-null IDs
			// must come first; more than 10 IDs would run past the end of ret.
			for (int i=0; i< numberOfZugelasseneEntries; i++)
			{
				ret[2*i]= zugelasseneSec[i];
				for(int j=0; j<PINTANEntries.length; j++ )
				{
					if (PINTANEntries[j]!=null)
					{
						if (zugelasseneSec[i].equals(PINTANEntries[j]))
						{
							ret[2*i+1]= PINTANEntries[j+1];
						}
					}	
				}
			}
		}
		else
		{
			return ret;
		}
		return ret;
	}


	public String[] getSupportedHBCIVersion()
	{
		// Each version is logged separately before the array is returned unchanged.
		String[] supportedSec= this.passport.getSuppVersions();
		this.logManager.info("supported HBCIVersion: ");
		for (int i=0; i<supportedSec.length; i++)
		{
			this.logManager.info(supportedSec[i]);
		}

		return supportedSec;
	}

	/**
	 * Rückgabe der BPD
	 * @return
	 */
	public String getBPD()
	{
		// Returns the Properties toString form, "{key=value, ...}", not a parsed structure.
		return this.passport.getBPD().toString();
	}

	/**
	 * return UPD
	 * @return
	 */
	public String getUPD()
	{
		return this.passport.getUPD().toString();
	}

	/**
	 * Setzt das aktuelle Passwort
	 * @param password
	 */
	public void setPassword(String password){
		// Only stored here; stdInit uses it on its next run.
		this.PASSWORD = password;
	}

	public void generateDefaultBankSettings(){

		this.settingsManager.generateDefaultBankSettings();

	}
	/**
	 * Setzt einen Eintrag der Bankeinstellungen
	 * auf newValue
	 */
	public int setBankSetting(String blz, String field, String newValue){
		try{
			// Any exception from the settings manager becomes ERR_INVALIDINPUTDATA; the cause is
			// only logged.
			return this.settingsManager.setSetting( blz, field, newValue);
		}catch(Exception e){
			this.logManager.log(e);
			return Errors.ERR_INVALIDINPUTDATA;
		}
	}

	public int setBankSettings(String blz, String host, String country,
			String filter, String hbciVersion, String pintanSec, String port,
			String hbciserver) {
		try{
			return this.settingsManager.setSettings( blz, host, country, filter, hbciVersion, pintanSec, port, hbciserver );
		}catch(Exception e){
			this.logManager.log(e);
			return Errors.ERR_INVALIDINPUTDATA;
		}

	}

	/**
	 * Liest ein EintragAus dem Settings Manager aus
	 */
	public String getBankSetting(String blz, String field){
		this.logManager.info("getting Banksetting: "+ field+ " for: "+ blz);
		try{
			// Returns null on any exception, so callers cannot tell a failure from a null setting.
			return this.settingsManager.getSetting(blz, field);
		}catch(Exception e){
			this.logManager.log(e);
			return null;
		}
	}

	/**
	 * Liest alle Eintraege einer Bank aus dem Settings Manager aus
	 */
	public String[] getBankSettings(String blz){
		this.logManager.info("getting Banksettings for : "+ blz);
		try{
			// Null here means an exception occurred; its stack trace is also printed.
			return this.settingsManager.getSettings(blz);
		}catch(Exception e){
			this.logManager.log(e);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Speichert die Einstellungen
	 */
	public void saveSettingsChanges(){
		this.settingsManager.saveChanges();
	}

	/**
	 * Fuehrt eine Ueberweisung aus
	 * Fehlermeldung als String
	 */
	public String makeUeb(String number_s, String blz_d, String number_d,
			String value, String name, String name2, String usage, String usage2) {

		// The job is kept in iJob before it starts, so execute(response) can continue it.
		// Exceptions become error strings through Errors, and a ParseException is reported apart
		// from HBCI and runtime errors.
		try {
			this.iJob = new UebJob(this, number_s, blz_d, number_d, value, name, name2, usage, usage2);
			return (this.iJob.startExecution());

		}  catch (org.kapott.hbci.exceptions.HBCI_Exception ex) {

			return (Errors.error_hbci_exception(ex.getMessage()));

		} catch ( java.text.ParseException pexc ) {

			return ( Errors.error_parse_exception( pexc.getMessage() ) );

		} catch ( RuntimeException ex ) {

			return ( Errors.error_runtime_exception(ex.getMessage()) );
		}
	}	

	/**
	 * Fuehrt eine Ueberweisung mit bis zu sechs Verwendungszweckzeilen aus
	 */
	public String makeUeb(String number_s, String blz_d, String number_d,	String value, String name, String name2, String usage, String usage2, String usage3, String usage4, String usage5, String usage6) {

		try {
			// Same flow as the eight-argument overload, with four more usage lines passed to the
			// UebJob constructor.
			this.iJob = new UebJob(this, number_s, blz_d, number_d, value, name, name2, usage, usage2,  usage3, usage4, usage5, usage6);
			return (this.iJob.startExecution());

		}  catch (org.kapott.hbci.exceptions.HBCI_Exception ex) {

			return (Errors.error_hbci_exception(ex.getMessage()));

		} catch ( java.text.ParseException pexc ) {

			return ( Errors.error_parse_exception( pexc.getMessage() ) );

		} catch ( RuntimeException ex ) {

			return ( Errors.error_runtime_exception(ex.getMessage()) );
		}

	}

	public String makeUebSEPA(String mybic, String	myiban, String	myname, String	desbic,	
			String	desiban, String	desname, String	value, String	usage) {

		try {
			// Same flow as makeUeb, using the SEPA job with BIC and IBAN for both parties.
			this.iJob = new UebSEPA(this, mybic, myiban, myname, desbic, desiban, desname, value, usage);
			return (this.iJob.startExecution());

		}  catch (org.kapott.hbci.exceptions.HBCI_Exception ex) {

			return (Errors.error_hbci_exception(ex.getMessage()));

		} catch ( java.text.ParseException pexc ) {

			return ( Errors.error_parse_exception( pexc.getMessage() ) );

		} catch ( RuntimeException ex ) {

			return ( Errors.error_runtime_exception(ex.getMessage()) );
		}
	}

	public String makeLastSEPA(String mybic, String	myiban, String	myname, String	srcbic,	String srciban, String	srcname, 
			String	value, String	usage, String mandatid, String	creditorid, String colldate, String	signdate, String seqtype) {

		try {
			// No ParseException handler here, unlike the other transfer methods; HBCI and runtime
			// errors still become error strings.
			this.iJob = new LastSEPA(this, mybic, myiban, myname, srcbic, srciban, srcname, value, usage,  mandatid,	
					creditorid, colldate, signdate, seqtype);
			return (this.iJob.startExecution());

		}  catch (org.kapott.hbci.exceptions.HBCI_Exception ex) {

			return (Errors.error_hbci_exception(ex.getMessage()));

		} catch ( RuntimeException ex ) {

			return ( Errors.error_runtime_exception(ex.getMessage()) );
		}
	}

	/**
	 * Spendenueberweisung
	 */
	public String makeUebSpende( String number_s, String blz_d, String number_d, String value, String name, String name2, String spenderid, String plz_street, String name_ort){

		try {
			// Same store-then-start pattern, building a UebDonationJob.
			this.iJob = new UebDonationJob(this, number_s, blz_d, number_d, value, name, name2, spenderid, plz_street, name_ort);
			return (this.iJob.startExecution());

		}  catch (org.kapott.hbci.exceptions.HBCI_Exception ex) {

			return (Errors.error_hbci_exception(ex.getMessage()));

		} catch ( java.text.ParseException pexc ) {

			return ( Errors.error_parse_exception( pexc.getMessage() ) );

		} catch ( RuntimeException ex ) {

			return ( Errors.error_runtime_exception(ex.getMessage()) );
		}
	}

	/**
	 * Ueberweisung mit BZU-Daten
	 */
	public String makeUebBZU( String number_s, String blz_d, String number_d, String value, String name, String name2, String bzu_data){

		try {
			// Same pattern; the bzu_data string is passed to UebBZUJob unchanged.
			this.iJob = new UebBZUJob(this, number_s, blz_d, number_d, value, name, name2, bzu_data);
			return (this.iJob.startExecution());

		}  catch (org.kapott.hbci.exceptions.HBCI_Exception ex) {

			return (Errors.error_hbci_exception(ex.getMessage()));

		} catch ( java.text.ParseException pexc ) {

			return ( Errors.error_parse_exception( pexc.getMessage() ) );

		} catch ( RuntimeException ex ) {

			return ( Errors.error_runtime_exception(ex.getMessage()) );
		}
	}

	/**
	 * EU-Ueberweisung
	 */
	public String makeUebEU(String number_s, String nameSrc, String value, String nameEmpf, String usage, String iban, String dstKIName){

		try {
			// Uses only the source account number here; the destination is given by IBAN and
			// institute name.
			this.iJob = new UebEUJob(this, number_s, nameSrc, value, nameEmpf, usage, iban, dstKIName);
			return (this.iJob.startExecution());

		}  catch (org.kapott.hbci.exceptions.HBCI_Exception ex) {

			return (Errors.error_hbci_exception(ex.getMessage()));

		} catch ( java.text.ParseException pexc ) {

			return ( Errors.error_parse_exception( pexc.getMessage() ) );

		} catch ( RuntimeException ex ) {

			return ( Errors.error_runtime_exception(ex.getMessage()) );
		}
	}
	
	public String makeUmb(String number_s, String blz_d, String number_d, String value, String name, String name2, String usage, String usage2){

		try {
			// Same store-then-start pattern, building an UmbJob.
			this.iJob = new UmbJob(this, number_s, blz_d, number_d, value, name, name2, usage, usage2);
			return (this.iJob.startExecution());

		}  catch (org.kapott.hbci.exceptions.HBCI_Exception ex) {

			return (Errors.error_hbci_exception(ex.getMessage()));

		} catch ( java.text.ParseException pexc ) {

			return ( Errors.error_parse_exception( pexc.getMessage() ) );

		} catch ( RuntimeException ex ) {

			return ( Errors.error_runtime_exception(ex.getMessage()) );
		}
	}

	public String makeLast(String number_my, String blz_other, String number_other, String value, String name, String name2, String usage, String usage2){

		// fuer diesen Server wird die Lastschrift als Sammellastschrift gesendet
		if (this.getPassport().getHost().equals("hbci11.fiducia.de/cgi-bin/hbciservlet")){
			// For this one fixed host a single debit is sent as a one-item LK DTAUS batch. The
			// order is create, add one item, then send through make_LK_DTAUS(number_my); the int
			// results of the first two steps are ignored.
			System.out.println("[hbi4java]<DBG>[2008.03.10] Lastschriften als Sammellastschrift ¬∏bertragen ");
			this.erzeuge_LK_DTAUS(number_my);

			this.addLast_LK_DTAUS( blz_other, number_other, usage, usage2, value, name, name2);

			return ( this.make_LK_DTAUS(number_my));

		} else {

			try {
				// For all other hosts the debit is a normal LastJob kept in iJob.
				this.iJob = new LastJob(this, number_my, blz_other, number_other, value, name, name2, usage, usage2);

				return (this.iJob.startExecution());

			} catch (org.kapott.hbci.exceptions.HBCI_Exception ex) {

				return (Errors.error_hbci_exception(ex.getMessage()));

			} catch ( RuntimeException ex ) {

				return ( Errors.error_runtime_exception(ex.getMessage()) );
			}

		}
	}

	/**
	 * Sammeluberweisung objekt erzeugen
	 * @param kontoNummer
	 * @param dtausFile
	 * @return
	 */
	public String make_GK_DTAUS(String kontoNummer, String dtausFile){

		try {

			// Sends the DTAUS data given by the caller, whereas the one-argument overload sends
			// the batch built up through dtausUtils.
			this.iJob = new GKJob(this, kontoNummer,dtausFile);

			return (this.iJob.startExecution());

		} catch (org.kapott.hbci.exceptions.HBCI_Exception ex) {

			return (Errors.error_hbci_exception(ex.getMessage()));

		} catch ( RuntimeException ex ) {

			return ( Errors.error_runtime_exception(ex.getMessage()) );
		}
	}

	/**
	 * Sammelastschrift objekt erzeugen
	 * @param kontoNummer
	 * @param dtausFile
	 * @return
	 */
	public String make_LK_DTAUS(String kontoNummer, String dtausFile){

		try {

			// Counterpart of make_GK_DTAUS for debits, using LKJob with caller-supplied DTAUS
			// data.
			this.iJob = new LKJob(this, kontoNummer,dtausFile);

			return (this.iJob.startExecution());

		} catch (org.kapott.hbci.exceptions.HBCI_Exception ex) {

			return (Errors.error_hbci_exception(ex.getMessage()));

		} catch ( RuntimeException ex ) {

			return ( Errors.error_runtime_exception(ex.getMessage()) );
		}
	}


	protected String[] getAllowedGVs(HBCIInterface hbciInterface ){


		// array of users allowed Generische Geschäftsvorfälle (GV)
		String[] GV =new String[80];

		// Reads the UPD of the given interface, not necessarily this one. The result holds up to
		// 80 codes in enumeration order; slots that are not filled stay null, and more than 80
		// codes would run past the end of the array.
		Properties upd = hbciInterface.passport.getUPD();

		int num=0;
		Enumeration e = upd.propertyNames();

		while ( e.hasMoreElements() ) {

			String key = (String)e.nextElement();
			// Only keys that start with "KInfo.AllowedGV" and end with "code" count, so other
			// properties of each allowed GV entry are skipped.
			if ( key.startsWith("KInfo.AllowedGV") ) {

				if ( key.endsWith("code") ) {
					System.out.println("allowed GV: "+ upd.getProperty(key));
					GV[num]=upd.getProperty(key);
					num++;
				}
			}			

		}

		return GV;

	}


	public String getUmsaetze(String number, int tage) {

		try {
			// UmzJobFactory chooses and builds the job from the account and day count; it is kept
			// in iJob like the others.
			this.iJob= UmzJobFactory.makeUmzJob(this, number, tage);
			return (this.iJob.startExecution());


		} catch (org.kapott.hbci.exceptions.HBCI_Exception ex) {

			return (Errors.error_hbci_exception(ex.getMessage()));

		} catch ( java.lang.RuntimeException ex ) {

			return ( Errors.error_runtime_exception(ex.getMessage()) );
		}
	}

	public String getMonatUmsaetze(String number, int monat) {

		try {

			// The month value is passed to the factory as given.
			this.iJob= UmzJobFactory.makeMonatUmzJob(this, number, monat);
			return (this.iJob.startExecution());

		} catch (org.kapott.hbci.exceptions.HBCI_Exception ex) {

			return (Errors.error_hbci_exception(ex.getMessage()));

		} catch ( java.lang.RuntimeException ex ) {

			return ( Errors.error_runtime_exception(ex.getMessage()) );
		}
	}


	public String getCurrMonatUmsaetze(String number) {

		try {

			GregorianCalendar actualCalendar = new GregorianCalendar();
			// Calendar.MONTH is zero-based: January is 0, so in March this passes 2.
			int currmonth = actualCalendar.get(Calendar.MONTH);

			this.iJob= UmzJobFactory.makeMonatUmzJob(this, number, currmonth);
			return (this.iJob.startExecution());

		} catch (org.kapott.hbci.exceptions.HBCI_Exception ex) {

			return (Errors.error_hbci_exception(ex.getMessage()));

		} catch ( java.lang.RuntimeException ex ) {

			return ( Errors.error_runtime_exception(ex.getMessage()) );
		}
	}


	public String getNewUmsaetze(String number) {

		try {
			// Same pattern through the factory's makeNewUmzJob.
			this.iJob= UmzJobFactory.makeNewUmzJob(this, number);
			return (this.iJob.startExecution());

		} catch (org.kapott.hbci.exceptions.HBCI_Exception ex) {

			return (Errors.error_hbci_exception(ex.getMessage()));

		} catch ( java.lang.RuntimeException ex ) {

			return ( Errors.error_runtime_exception(ex.getMessage()) );
		}
	}

	public String getUmsaetzeInZeitraum(String number, String tag1, String tag2) {

		try {

			// The two date strings can raise a ParseException, which is reported with its own
			// error string.
			this.iJob = 	UmzJobFactory.makeUmzJob(this, number, tag1, tag2);

			return (this.iJob.startExecution());

		} catch (org.kapott.hbci.exceptions.HBCI_Exception ex) {

			return (Errors.error_hbci_exception(ex.getMessage()));

		} catch ( java.text.ParseException pexc ) {

			return ( Errors.error_parse_exception( pexc.getMessage() ) );

		} catch ( java.lang.RuntimeException ex ) {

			return ( Errors.error_runtime_exception(ex.getMessage()) );
		}
	}

	public String getSaldo(String kontoNummer) {

		try {
			// Unlike the other job methods, both error branches return getLastException(), which
			// also logs the callback protocol.
			this.iJob = new SaldoJob(this, kontoNummer);
			return (this.iJob.startExecution());

		} catch (org.kapott.hbci.exceptions.HBCI_Exception ex) {

			return ( this.getLastException() );

		} catch ( java.lang.RuntimeException ex ) {

			return ( this.getLastException() );
		}

	}

	public String getSaldoSEPA(String bic, String iban) {

		try {
			// The SEPA variant uses the normal error strings from Errors rather than
			// getLastException.
			this.iJob = new SaldoSEPA(this, bic, iban);
			return (this.iJob.startExecution());

		} catch (org.kapott.hbci.exceptions.HBCI_Exception ex) {

			return (Errors.error_hbci_exception(ex.getMessage()));

		} catch ( java.lang.RuntimeException ex ) {

			return ( Errors.error_runtime_exception(ex.getMessage()) );
		}

	}	

	public String msugetSaldo(String kontoNummer) {

		try {
			this.iJob = new SaldoJob(this, kontoNummer);
			return (this.iJob.startExecution());
		} catch (org.kapott.hbci.exceptions.HBCI_Exception ex) {
			// Both failure branches give "", so callers only see an empty result with no error
			// detail.
			return "";
		} catch ( java.lang.RuntimeException ex ) {
			return "";
		}

	}


	public String[] getDepotKonto(){

		// Type, name, name2, number, bank code and country of the first account whose type is
		// "Depot"; if there is none, all six slots stay null.
		String[] ret= new String[6];
		Konto[] accounts = this.passport.getAccounts();
		for (int i =0; i<accounts.length; i++)
		{
			if (accounts[i].type.equals("Depot"))
			{
				ret[0]=accounts[i].type;
				ret[1]=accounts[i].name;
				ret[2]=accounts[i].name2;
				ret[3]=accounts[i].number;
				ret[4]=accounts[i].blz;
				ret[5]=accounts[i].country;
				return ret;
			}
		}
		return ret;

	}


	public String getDepot(String number){
		try {

			// A local job rather than iJob, so execute(response) does not reach this job.
			DepotJob myDepotJob = new DepotJob(this, number);

			String ret = myDepotJob.startExecution();
			// The depot manager is updated only on Errors.STR_OK; on any other status the previous
			// depot list stays in place.
			if (ret.equals(Errors.STR_OK))
			{
				GVRWPDepotList result=myDepotJob.getResult();
				this.managerDepot.setDepotList(result);
				// Only the first depot in the result is counted. Example: if its entry array has 5
				// items, getNumberofGattung returns 5.
				this.managerDepot.setGattungenNumber(result.getEntries()[0].getEntries().length);
			}
			
			return ret;
			

		} catch (org.kapott.hbci.exceptions.HBCI_Exception ex) {
			return (Errors.error_hbci_exception(ex.getMessage()));

		} catch ( java.lang.RuntimeException ex ) {

			return ( Errors.error_runtime_exception(ex.getMessage()) );
		}

	}

	public int getNumberofGattung(){
		// Reflects the last successful getDepot call.
		return this.managerDepot.getGatungNumber();
	}

	// Hier wird die Depot Gattung mit Index i als array zurückgegeben.
	// Bei einem Fehler werden die bis dahin gelesenen Felder zurueckgegeben.
	public String[] getDepotGattung(int i){
		// 40 slots, of which only 0 to 32 are filled; the rest stay null.
		String[] ret = new String[40] ;
		GVRWPDepotList result=this.managerDepot.getDepotList();
		try {
			
			// Reads entry i of the first depot, so i must be below getNumberofGattung(). An index
			// out of range throws at once and is caught below, giving an all-null array. Date
			// fields go through StringUtils.DATE formatting.
			ret[0] = StringUtils.to4d(result.getEntries()[0].getEntries()[i].name);
			ret[1] = StringUtils.to4d(result.getEntries()[0].getEntries()[i].countryEmittent);
			ret[2] = StringUtils.to4d(result.getEntries()[0].getEntries()[i].curr);
			ret[3] = StringUtils.to4d(result.getEntries()[0].getEntries()[i].days);
			ret[4] = StringUtils.to4d(result.getEntries()[0].getEntries()[i].branche);
			ret[5] = StringUtils.to4d(result.getEntries()[0].getEntries()[i].symbol);
			ret[6] = StringUtils.to4d(result.getEntries()[0].getEntries()[i].source);
			ret[7] = StringUtils.to4d(result.getEntries()[0].getEntries()[i].source_comment);
			ret[8] = StringUtils.to4d(result.getEntries()[0].getEntries()[i].wptype);
			ret[9] = StringUtils.to4d(result.getEntries()[0].getEntries()[i].isin);
			ret[10] = StringUtils.to4d(result.getEntries()[0].getEntries()[i].wkn);
			ret[11] = StringUtils.to4d(result.getEntries()[0].getEntries()[i].underlyingisin);
			ret[12] = StringUtils.to4d(result.getEntries()[0].getEntries()[i].underlyingwkn);
			ret[13] = StringUtils.to4d(result.getEntries()[0].getEntries()[i].saldo);
			ret[14] = StringUtils.to4d(result.getEntries()[0].getEntries()[i].saldo_type);
			ret[15] = StringUtils.to4d(result.getEntries()[0].getEntries()[i].depotwert);
			ret[16] = StringUtils.to4d(result.getEntries()[0].getEntries()[i].price);
			ret[17] = StringUtils.to4d(result.getEntries()[0].getEntries()[i].pricequalifier);
			ret[18] = StringUtils.to4d(result.getEntries()[0].getEntries()[i].pricetype);
			ret[19] = StringUtils.to4d(result.getEntries()[0].getEntries()[i].timestamp_price, StringUtils.DATE);
			ret[20] = StringUtils.to4d(result.getEntries()[0].getEntries()[i].einstandspreis);
			ret[21] = StringUtils.to4d(result.getEntries()[0].getEntries()[i].kauf, StringUtils.DATE);
			ret[22] = StringUtils.to4d(result.getEntries()[0].getEntries()[i].stueckzinsbetrag);
			ret[23] = StringUtils.to4d(result.getEntries()[0].getEntries()[i].zinssatz);
			ret[24] = StringUtils.to4d(result.getEntries()[0].getEntries()[i].xchg_kurs);
			ret[25] = StringUtils.to4d(result.getEntries()[0].getEntries()[i].xchg_cur1);
			ret[26] = StringUtils.to4d(result.getEntries()[0].getEntries()[i].xchg_cur2);
			ret[27] = StringUtils.to4d(result.getEntries()[0].getEntries()[i].faellig, StringUtils.DATE);
			ret[28] = StringUtils.to4d(result.getEntries()[0].getEntries()[i].kontraktbasispreis);
			ret[29] = StringUtils.to4d(result.getEntries()[0].getEntries()[i].kontraktsize);
			ret[30] = StringUtils.to4d(result.getEntries()[0].getEntries()[i].kontrakttype);
			ret[31] = StringUtils.to4d(result.getEntries()[0].getEntries()[i].kontraktverfall, StringUtils.DATE);
			ret[32] = StringUtils.to4d(result.getEntries()[0].getEntries()[i].kontraktversion);
			
		} catch (org.kapott.hbci.exceptions.HBCI_Exception ex) {
			
			System.out.println("HBCI Exception!");

		} catch ( java.lang.RuntimeException ex ) {
			System.out.println(ex.toString());
			System.out.println("Es ist ein Exception aufgetritten, wahrscheinlich ist das typ wechseln der Depot infor nicht richtig behandelt.");
		}

		
		return ret;
	}


	// Neu Anlegen = Dauerauftrag Anlegen
	public String dauerNew(String number_s, String blz_d, String number_d,
			String value, String name, String name2, String firstdate, String lastdate,
			String timeunit, int turnus, int execday, String usage, String usage_2) {
		try {
			// Cleared first so getLastOrderID returns "" unless setLastOrderID is called for this
			// order.
			this.lastOrderID="";
			this.logManager.info("Erzeuge ThreadedDauerNewJob");
			this.iJob = new DauerNewJob(this, number_s, blz_d, number_d,
					value, name, name2, firstdate, lastdate, timeunit, turnus, execday, usage,
					usage_2);

			this.logManager.info("Start job");
			return (this.iJob.startExecution());
		} catch (HBCI_Exception ex) {
			return (Errors.error_hbci_exception(ex.getMessage()));
		} catch (java.text.ParseException pexc) {
			return (Errors.error_parse_exception(pexc.getMessage()));
		} catch (RuntimeException ex) {

			return (Errors.error_runtime_exception(ex.getMessage()));
		}
	}

	public void setLastOrderID(String orderID){
		// Public setter, so code outside this class can record the order ID that getLastOrderID
		// returns.
		this.lastOrderID=orderID;
	}	

	public String getLastOrderID(){

		return(this.lastOrderID);

	}	

	public String dauerList(String number_s, String orderid) {
		try {
			this.iJob = new DauerListJob(this, number_s,
					orderid);
			return (this.iJob.startExecution());
		} catch (HBCI_Exception ex) {
			return (Errors.error_hbci_exception(ex.getMessage()));
		} catch (RuntimeException ex) {
			return (Errors.error_runtime_exception(ex.getMessage()));
		}
	}

	public String dauerEdit(String number_s, String blz_d, String number_d,
			String value, String name, String name2, String firstdate, String lastdate,
			String timeunit, int turnus, int execday, String usage, String usage_2, String orderid, String date) {
		try {
			// Runs a DauerListJob for all orders first and ignores its status, so a failed list
			// does not stop the edit. Its iJob is then replaced, so execute(response) afterwards
			// reaches the edit job.
			this.dauerList(number_s, "");
			this.iJob = new DauerEditJob(this, number_s, blz_d,number_d,
					value, name, name2, firstdate, lastdate, timeunit, turnus, execday, usage,
					usage_2, orderid, date);
			return (this.iJob.startExecution());
		} catch (HBCI_Exception ex) {
			return (Errors.error_hbci_exception(ex.getMessage()));
		} catch (java.text.ParseException pexc) {
			return (Errors.error_parse_exception(pexc.getMessage()));
		} catch (RuntimeException ex) {

			return (Errors.error_runtime_exception(ex.getMessage()));
		}
	}

	public String dauerDel(String number_s, String blz_d, String number_d,
			String value, String name, String name2, String firstdate, String lastdate,
			String timeunit, int turnus, int execday, String usage, String usage_2, String orderid, String date) {
		try {

			// Same list-first step as dauerEdit, with the delete job replacing the list job in
			// iJob.
			this.dauerList(number_s, "");
			this.iJob = new DauerDelJob(this, number_s, blz_d,number_d,
					value, name, name2, firstdate, lastdate, timeunit, turnus, execday, usage,
					usage_2, orderid, date);

			return (this.iJob.startExecution());
		} catch (HBCI_Exception ex) {
			return (Errors.error_hbci_exception(ex.getMessage()));
		} catch (java.text.ParseException pexc) {
			return (Errors.error_parse_exception(pexc.getMessage()));
		} catch (RuntimeException ex) {

			return (Errors.error_runtime_exception(ex.getMessage()));
		}
	}

	public String festList(String number_s) {
		try {
			// Same store-then-start pattern, building a FestListJob.
			this.iJob = new FestListJob(this, number_s);
			return (this.iJob.startExecution());
		} catch (HBCI_Exception ex) {
			return (Errors.error_hbci_exception(ex.getMessage()));
		} catch (RuntimeException ex) {
			return (Errors.error_runtime_exception(ex.getMessage()));
		}
	}

	/**
	 * for threaded jobs
	 */
	public String execute(String response) {
		try {
			// Forwards a response to whichever job iJob holds at the time. Before any job has been
			// started iJob is null, the NullPointerException is caught as a RuntimeException, and
			// an error string is returned.
			return (this.iJob.execute(response));
		} catch (HBCI_Exception ex) {
			return (Errors.error_hbci_exception(ex.getMessage()));
		} catch (RuntimeException ex) {
			return (Errors.error_runtime_exception(ex.getMessage()));
		}
	}

	/**
	 * returns number of messages in case of success or -2 in case of problems
	 * @param kaNummer der Konto-Auszug-Nummer
	 * @return number of messages in case of success or -2 in case of problems
	 */
	public int getNumberOfOperations(String kaNummer) {
		HBCIUtils.log("### Konto-Auszug-Nummer: " + kaNummer, HBCIUtils.LOG_DEBUG);
		try {	
			// A runtime failure is returned as the int ERR_RUNTIME_EXCEPTION, so callers must tell
			// it apart from a real count by its value.
			return(this.managerKUms.getNumberOfOperations(kaNummer));

		}catch( java.lang.RuntimeException rexc) {
			return ( Errors.ERR_RUNTIME_EXCEPTION );
		}

	}

	public int getNumberOfDauerauftraege(String dlNummer) {
		try {	
			// Same error mapping for the Dauer manager.
			return(this.managerDauer.getNumberOfOperations(dlNummer));
		}catch( java.lang.RuntimeException rexc) {
			return ( Errors.ERR_RUNTIME_EXCEPTION );
		}
	}

	public int getNumberOfTerminUeb(String tulNummer) {

		try {	
			// Same error mapping for the TermUeb manager.
			return(this.managerTermUeb.getNumberOfOperations(tulNummer));
		}catch( java.lang.RuntimeException rexc) {
			return ( Errors.ERR_RUNTIME_EXCEPTION );
		}

	}

	public int getNumberOfFest(String festListNummer)
	{
		try {
			// Same error mapping for the Fest manager.
			return(this.managerFest.getNumberOfFest(festListNummer));
		}
		catch (java.lang.RuntimeException rexc)
		{
			return(Errors.ERR_RUNTIME_EXCEPTION);
		}

	}

	public String getFieldOfOperation(String kaNummer, int opNummer, int field) {
		try {
			// Runtime failures come back as an error string in place of the field value.
			return(this.managerKUms.get(kaNummer, opNummer, field));

		}catch( java.lang.RuntimeException rexc) {
			return (Errors.error_runtime_exception(rexc.getMessage()));
		}


	}

	public String[] getOperation(String kaNummer, int opNummer) {

		// No exception handling here, unlike getFieldOfOperation; manager exceptions reach the
		// caller.
		return (this.managerKUms.getOperation(kaNummer, opNummer)); 

	}
	
	public String[] getUmsUsage(String kaNummer, int opNummer){
		return(this.managerKUms.getUsage(kaNummer, opNummer));
	}

	public String[] getDauerUsage(String dlNummer, int opNummer){
		return (this.managerDauer.getUsage(dlNummer, opNummer));

	}

	public String[] getTermUebUsage(String tuNummer, int opNummer){
		return (this.managerTermUeb.getUsage(tuNummer, opNummer));
	}

	public String[] getDauerauftrag(String dlNummer, int opNummer) {
		return (this.managerDauer.getOperation(dlNummer, opNummer)); 

	}

	public String[] getTerminUeb(String tulNummer, int opNummer) {
		return (this.managerTermUeb.getOperation(tulNummer, opNummer)); 
	}

	public String[] getFest(String festListNummer, int festListEntry)
	{
		return (this.managerFest.getFest(festListNummer, festListEntry)); 
	}

	public String change_PIN(String kontoNummer, String neuPIN){
		try {
			// HBCI failures use Errors.getHBCIExceptionCause on the whole exception rather than
			// just its message.
			this.iJob = new ChangePIN(this, kontoNummer, neuPIN);
			return (this.iJob.startExecution());
		} 
		catch (HBCI_Exception ex) {

			System.out.println("changePIn :" + ex.getMessage());
			return (Errors.getHBCIExceptionCause(ex));

		} catch ( java.lang.RuntimeException ex ) {

			System.out.println("changePIn :" + ex.getMessage());
			return ( Errors.error_runtime_exception(ex.getMessage()) );
		}

	}
	
	public String PinTan(String kontoNummer, String neuPIN){
		try {
			// A local job, not kept in iJob, so execute(response) cannot continue it.
			PinTan pchange = new PinTan(this, kontoNummer, neuPIN);
			return (pchange.startExecution());
		} 
		catch (HBCI_Exception ex) {

			return (Errors.error_hbci_exception(ex.getMessage()));

		} catch ( java.lang.RuntimeException ex ) {

			return ( Errors.error_runtime_exception(ex.getMessage()) );
		}

	}
	
	

	/**
	 * Legt eine neue Terminueberweisung an
	 * */
	public String termUebNew(String number_s, String blz_d, String number_d,
			String value, String name, String name2, String usage, String usage_2, String date) {

		try {
			// Cleared for the same reason as in dauerNew.
			this.lastOrderID="";
			this.logManager.info("Erzeuge ThreadedTermUebJob");
			this.iJob = new TermUebJob(this, number_s, blz_d, number_d, value, name, name2, usage, usage_2, date );

			this.logManager.info("Start job");

			return (this.iJob.startExecution());
		} catch (HBCI_Exception ex) {
			return (Errors.error_hbci_exception(ex.getMessage()));
		} catch (java.text.ParseException pexc) {
			return (Errors.error_parse_exception(pexc.getMessage()));
		} catch (RuntimeException ex) {

			return (Errors.error_runtime_exception(ex.getMessage()));
		}

	}

	/**
	*  Ruft die Liste der Terminueberweisungen ab
	*/
	public String termUebList(String number, String startdate, String enddate) {
		try {
			this.logManager.info("Erzeuge ThreadedTermUebListJob");
			this.iJob = new TermUebListJob(this, number, startdate, enddate);
			return (this.iJob.startExecution());
		} catch (HBCI_Exception ex) {
			return (Errors.error_hbci_exception(ex.getMessage()));
		} catch (java.text.ParseException pexc) {
			return (Errors.error_parse_exception(pexc.getMessage()));
		} catch (RuntimeException ex) {
			return (Errors.error_runtime_exception(ex.getMessage()));
		}
	}
	
	/**
	 * Aendert eine bestehende Terminueberweisung
	 */
	public String termUebEdit(String number_s, String blz_d, String number_d,
			String value, String name, String name2, String usage, String usage_2, String date, String orderid) {
		try {
			// Lists all entries with empty dates first and ignores the result; the list job in
			// iJob is then replaced by the edit job.
			this.termUebList(number_s, "", "");

			this.iJob = new TermUebEditJob(this, number_s, blz_d, number_d, value, name, name2, usage, usage_2, date, orderid);

			return (this.iJob.startExecution());
		} catch (HBCI_Exception ex) {
			return (Errors.error_hbci_exception(ex.getMessage()));
		} catch (java.text.ParseException pexc) {
			return (Errors.error_parse_exception(pexc.getMessage()));
		} catch (RuntimeException ex) {

			return (Errors.error_runtime_exception(ex.getMessage()));
		}
	}
	
	public String termUebDel(String number_s, String blz_d, String number_d,
			String value, String name, String name2, String usage, String usage_2, String date, String orderid) {

		try {
			// Same list-first step as termUebEdit, before the delete job takes over iJob.
			this.termUebList(number_s, "", "");
			this.iJob = new TermUebDelJob(this, number_s, blz_d, number_d, value, name, name2, usage, usage_2, date, orderid);
			
			return (this.iJob.startExecution());
		} catch (HBCI_Exception ex) {
			return (Errors.error_hbci_exception(ex.getMessage()));
		} catch (java.text.ParseException pexc) {
			return (Errors.error_parse_exception(pexc.getMessage()));
		} catch (RuntimeException ex) {

			return (Errors.error_runtime_exception(ex.getMessage()));
		}

	}
	
	public int saveKontoauszug(String kaNummer, String fileName){

		// Returns the manager's int status directly, with no exception handling.
		return (this.managerKUms.save2file(kaNummer, fileName));     	   

	}

	public String getMaxTimeRange(){

		try{
			// Creates a "KUmsAll" job object only to read its restrictions; it is not executed
			// here. This needs the handler from stdInit, and a missing "timerange" entry gives
			// null.
			return (this.handler.newJob("KUmsAll").getJobRestrictions().getProperty("timerange"));
		}catch (org.kapott.hbci.exceptions.HBCI_Exception ex) {
			return (Errors.error_hbci_exception(ex.getMessage()));

		} catch ( java.lang.RuntimeException ex ) {
			return ( Errors.error_runtime_exception(ex.getMessage()) );
		}
	}

	public String[] getDauerRestrictions(){

		// Filled in the order textkey, turnusmonths, maxusage, minpretime, maxpretime,
		// dayspermonth.
		String[] restrictions =new String[6];

		try{

			System.out.println("Dauerauftrag restrictions: "+ this.handler.newJob("DauerNew").getJobRestrictions().toString());

			// A second job object is created after the one used for printing; only this one is
			// read.
			HBCIJob job = this.handler.newJob("DauerNew");

			restrictions[0] = job.getJobRestrictions().getProperty("textkey");
			restrictions[1] = job.getJobRestrictions().getProperty("turnusmonths");
			restrictions[2] = job.getJobRestrictions().getProperty("maxusage");
			restrictions[3] = job.getJobRestrictions().getProperty("minpretime");
			restrictions[4] = job.getJobRestrictions().getProperty("maxpretime");
			restrictions[5] = job.getJobRestrictions().getProperty("dayspermonth");

			return restrictions;

		}catch (org.kapott.hbci.exceptions.HBCI_Exception ex) {
			// Both error branches return the array with whatever slots were filled before the
			// failure, the rest null.
			return (restrictions);

		} catch ( java.lang.RuntimeException ex ) {
			return (restrictions);
		}
	}


	/**
	 * Sammelueberweisung GK_DTAUS: erzeugt eine neue Sammelueberweisung
	 */
	public int erzeuge_GK_DTAUS(String my){

		// Starts a new batch in dtausUtils; items are added with addUeb_GK_DTAUS, and the
		// one-argument make_GK_DTAUS sends it.
		return this.dtausUtils.erzeuge_GK_DTAUS(my);
	}
	/**
	 * Sammellastschrift LK_DTAUS: erzeugt eine neue Sammellastschrift
	 */
	public int erzeuge_LK_DTAUS(String my){

		return this.dtausUtils.erzeuge_LK_DTAUS(my);
	}

	/**
	 * Fuegt der Sammelueberweisung
	 * einen Posten hinzu
	 */
	public int addUeb_GK_DTAUS(String blz, String number, String usage, String usage2, 
			String value, String name, String name2){

		// Needs erzeuge_GK_DTAUS first, since the item is added to the batch that dtausUtils
		// currently holds.
		return this.dtausUtils.addUeb_GK_DTAUS(blz, number, usage, usage2, value, name, name2);
	}

	/**
	 * Fuegt der Sammellastschrift
	 * einen Posten hinzu
	 */
	public int addLast_LK_DTAUS(String blz, String number, String usage, String usage2, 
			String value, String name, String name2){

		// Needs erzeuge_LK_DTAUS first, as makeLast does in that order.
		return this.dtausUtils.addLast_LK_DTAUS(blz, number, usage, usage2, value, name, name2);
	}

	/**
	 * Sendet die intern erzeugte Sammelueberweisung
	 *
	 * @param kontoNummer
	 * @return
	 */
	public String make_GK_DTAUS(String kontoNummer){

		try {
			// Sends the batch held by dtausUtils through an InternGKJob kept in iJob.
			this.iJob = new InternGKJob(this, kontoNummer);
			return (this.iJob.startExecution());
		} catch (org.kapott.hbci.exceptions.HBCI_Exception ex) {
			return (Errors.error_hbci_exception(ex.getMessage()));
		} catch ( RuntimeException ex ) {
			return ( Errors.error_runtime_exception(ex.getMessage()) );
		}

	}

	/**
	 * Sendet die intern erzeugte Sammellastschrift
	 *
	 * @param kontoNummer
	 * @return
	 */
	public String make_LK_DTAUS(String kontoNummer){

		try {
			// Sends the debit batch held by dtausUtils through an InternLKJob kept in iJob.
			this.iJob = new InternLKJob(this, kontoNummer);
			return (this.iJob.startExecution());
		} catch (org.kapott.hbci.exceptions.HBCI_Exception ex) {
			return (Errors.error_hbci_exception(ex.getMessage()));
		} catch ( RuntimeException ex ) {
			return ( Errors.error_runtime_exception(ex.getMessage()) );
		}
	}
	
	
	/**
	 * Return the last Exception 
	 * 
	 */
	public String getLastException(){

		String lastException = this.logManager.getLastException();


		/* zeilenumbruch abhaengig vom Betriebssystem */
		String crlf = System.getProperty("line.separator");

		// The callback protocol comes first, then two line separators, then the logger's last
		// exception.
		lastException = this.callback.getHBCIProtokoll() + crlf + crlf + lastException;

		// Every call logs the combined text again, so calling twice writes it twice.
		this.logManager.error(lastException);

		return (lastException);

	}
	
	
	public String getFehlermeldung(){

		return (this.logManager.getFehlermeldung() );

	}
	
	public String sendMsg(String msg, String number_my, String curr, String betreff, String	recpt) {
		try {
			// Stored in iJob like the transaction jobs.
			this.iJob = new CustomMsgJob(this, msg, number_my, curr, betreff, recpt);
			return (this.iJob.startExecution());
		}   
		catch (HBCI_Exception ex) {

			return (Errors.error_hbci_exception(ex.getMessage()));

		} catch ( java.lang.RuntimeException ex ) {

			return ( Errors.error_runtime_exception(ex.getMessage()) );
		}
	}
	
	
	public String tanList() {

		try {
			// Kept in iJob like the other jobs.
			this.iJob = new TANListJob(this);
			return (this.iJob.startExecution());
		} 
		catch (HBCI_Exception ex) {
			return (Errors.error_hbci_exception(ex.getMessage()));
		} catch (RuntimeException ex) {
			return (Errors.error_runtime_exception(ex.getMessage()));
		}
	}
	
	
	public int getNumberOfTANLists() {

		// managerTANLists is not created in the constructor, only in setManagerTANLists, so these
		// accessors throw until that has run.
		return (this.managerTANLists.getNumberOfTANLists());
	}

	public String[] getTANList(String listIndex) {

		return (this.managerTANLists.getTANList(listIndex));
	}
	
	public int getNumberOfTAN(String listIndex) {

		return (this.managerTANLists.getNumberOfTAN(listIndex));
	}

	public String[] getTAN(String listIndex, String tanIndex) {

		return (this.managerTANLists.getTAN(listIndex, tanIndex));
	}
	
	/**
	 * AccInfo Methoden
	 */

	public String[] getAccInfo(String my) {
		
		// Ergebnis: ret[0] enthaelt den Status des Jobs
		String[] ret = new String[20];

		try {
			
			// Local job; only its status is returned, in ret[0]. The data is read afterwards
			// through readAccInfoArray.
			AccInfoJob getAccInfo = new AccInfoJob(this, my);
			ret[0] = getAccInfo.startExecution();
			
		} catch (org.kapott.hbci.exceptions.HBCI_Exception ex) {

			ret[0] = Errors.error_hbci_exception(ex.getMessage());

		} catch ( RuntimeException ex ) {

			ret[0] = Errors.error_runtime_exception(ex.getMessage());
		}

		// Slots 1 to 19 are never filled here and stay null.
		return ret;
	}

	public String[] readAccInfoArray() {
		return (this.managerAccInfo.getResultInArray());
	}
	
	public String sendMsg(String msg, String number_my, String betreff, String recpt){
		// Fixes the currency to "EUR".
		return(this.sendMsg(msg, number_my, "EUR", betreff, recpt));
	}
	
	public HBCIHandler getHandler()
	{
		return this.handler;
	}
	
	public HBCIPassport getPassport()
	{
		return passport;
	}
	
	public ManagerKUms getManagerKUms()
	{
		return managerKUms;
	}
	
	public ManagerDauer getManagerDauer() {
		return managerDauer;
	}

	public ManagerTermUeb getManagerTermUeb() {
		return managerTermUeb;
	}

	public ManagerTANLists getManagerTANLists() {
		return managerTANLists;
	}

	public ManagerFest getManagerFest() {
		return managerFest;
	}
	
	public SettingsManager getSettingsManager(){
		return (this.settingsManager);
	}

    public Logger getLogmanager(){
		return(this.logManager);
	}
	
    public void setManagerTANLists(GVRTANList tanlist)
    {
    	// Replaces any earlier manager, so the TAN-list accessors then see only this list.
    	managerTANLists=new ManagerTANLists(this, tanlist);
    }
    
	public DTAUSUtilities getDtausUtils()
	{
		return dtausUtils;
	}

	public int getLogLevel() {
		return logLevel;
	}

	public String getLogPath() {
		return logManager.getLogPath();
	}
	
	public String[] getChangedLoginCredentials(){
		// Starts as six empty strings, which are returned unchanged unless a change has been
		// recorded.
		String[] retdata = new String[6];
		
		retdata[0]="";
		retdata[1]="";
		retdata[2]="";
		retdata[3]="";
		retdata[4]="";
		retdata[5]="";
			
		if (this.statusChangedLoginCredentials == 1){
			
			// The order differs from DATA3072: customer and user IDs are swapped, both old and
			// new. The result is old customer ID, old user ID, text, new customer ID, new user ID,
			// login name.
			retdata[0] = this.DATA3072[1];
			retdata[1] = this.DATA3072[0];
			retdata[2] = this.DATA3072[2];
			retdata[3] = this.DATA3072[4];
			retdata[4] = this.DATA3072[3];
			retdata[5] = this.DATA3072[5];
				
		}		
		
		return retdata;
	}

}
