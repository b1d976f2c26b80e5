/*
 * Holds per-bank HBCI connection settings in one Properties table read from
 * bankSettings.properties in the working directory, with keys of the form "<blz>_<field>", and
 * keeps the chosen bank's and user's values in fields. The constructor loads that file; if it is
 * absent, it first builds defaults from blz.properties inside Library/hbci4java.jar and HBCIUtils
 * lookups. Callers then run loadBankSettings, then loadUserSettings, then checkPassport, which
 * copies the collected fields onto the passport of the shared HBCIInterface. setSetting and
 * setSettings change only the in-memory table, and saveChanges writes it back. Most methods return
 * Errors codes and log through the interface's log manager instead of throwing.
 */
package de.lorviza.hbci;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Properties;

import org.kapott.hbci.exceptions.HBCI_Exception;
import org.kapott.hbci.manager.HBCIUtils;

public class SettingsManager {

    /**
     * Relative path resolved against the working directory; generateDefaultBankSettings uses it as
     * the only classpath entry when it looks up BLZ_PROPERTIES.
     */
    private final static String HBCI4JAVA = "Library/hbci4java.jar";
    private final static String BLZ_PROPERTIES = "blz.properties";
    /**
     * Read by the constructor and overwritten whole by both saveChanges and
     * generateDefaultBankSettings.
     */
    private final static String BANK_SETTINGS = "bankSettings.properties";

	// these variables store LoadBankSettings
	private String _certfile = null;
	/**
	 * Passport values below are filled by loadBankSettings and loadUserSettings and stay null
	 * until then.
	 */
	private String _passportPassphrase = null;
	private String _passportCountry = null;
	private String _passportBLZ = null;
	private String _passportHost = null;
    private String _passportPort = null;
    private String _passportFilter = null;
    private String _passportUserID = null;
    private String _passportCustomerID = null;
    private String _passportPin = null;
	/**
	 * Starts as an empty string rather than null, so get_tanmedia returns "" until set_tanmedia is
	 * called.
	 */
	private String _tanmedia = "";
	private String _pintanSecmech = null;
	private String _passportHBCIVersion = null;
	private String _passportHBCIServer = null;

	private String initLetter = null;
	private String BankPK = null;

	private HBCIInterface hbciInterface;
    private Properties g_props;
	/**
	 * Chip card error code kept for callers through setChipCardException and getChipCardException;
	 * the constructor resets it to 0.
	 */
	private int exception;
    private ChangedLoginCredentials changedLoginCredentials = null;

    public SettingsManager(HBCIInterface m_hbciInterface)
    throws Exception
    {
    	try
    	{
        	exception=0;
        	// Must be assigned before any logging below, because every log call goes through this
        	// interface.
        	hbciInterface=m_hbciInterface;
            //load settings properties file
        	g_props = new Properties();
            File uFile = new File(BANK_SETTINGS);
            hbciInterface.getLogmanager().info("Trying to open config file: "+uFile.toString());
            try (InputStream is = new FileInputStream(uFile)) {
            	g_props.load(is);
            }
    	}
    	catch (FileNotFoundException e)
    	{
    		try
    		{
                //generate default settings, if file does not exist
                File uFile = new File(BANK_SETTINGS);
                hbciInterface.getLogmanager().info("No settings file found, generating default file: "+uFile.toString());
                // generateDefaultBankSettings logs its own errors and does not throw, so a failed
                // generation shows up here only when the re-open below throws
                // FileNotFoundException, which the e2 handler turns into the init exception.
                generateDefaultBankSettings();
                hbciInterface.getLogmanager().info("Trying to open config file: "+uFile.toString());
                try (InputStream is = new FileInputStream(uFile)) {
                	g_props.load(is);
                }
    		}
            catch (Exception e2)
            {
            	hbciInterface.getLogmanager().log(e2);
                throw new Exception("Error initialising settings manager");
            }

    	}
    	catch (Exception e)
    	{
    		hbciInterface.getLogmanager().log(e);
    		hbciInterface.getLogmanager().error("Error initialising settings manager");
    		throw new Exception("Error initialising settings manager");
    	}


    }

    /**
     * Loads settings
     * @param blz
     * @return
     */
    public int loadBankSettings(String blz)
    {
    	try
    	{
            // The fields are overwritten before the name check, so an unknown BLZ still replaces
            // the previous bank's values with nulls and becomes the current BLZ.
            _passportCountry = getSetting(blz,"country");
            _passportFilter = getSetting(blz,"filter");
            _passportHBCIVersion = getSetting(blz,"hbciVersion");
            _passportPort = getSetting(blz,"port");
            _pintanSecmech = getSetting(blz,"pintanSec");
            _passportHost = getSetting(blz,"host");
            _passportHBCIServer = getSetting(blz,"hbciserver");

            _passportBLZ = blz;
            // A bank counts as supported only if it has a "<blz>_name" entry.
            if(getSetting(blz,"name")==null) return(Errors.ERR_BANK_NOT_SUPPORTED);

            hbciInterface.getLogmanager().info("Settings loaded for "+getSetting(blz,"name"));
            // A bank that has a name but no isDefaultConfig entry makes equals run on null, so the
            // method returns ERR_RUNTIME_EXCEPTION instead of OK.
            if(getSetting(blz,"isDefaultConfig").equals("true")) hbciInterface.getLogmanager().warning("de.mus.hbci.SettingsManager:  Warning, these are the default settings");
    	}
    	catch (RuntimeException e)
    	{
    		hbciInterface.getLogmanager().log(e);
    		return(Errors.ERR_RUNTIME_EXCEPTION);
    	}
    	catch (Exception e)
    	{
    		hbciInterface.getLogmanager().log(e);
    		return(Errors.ERR_Exception);
    	}
        return(Errors.OK);
    }

    /**
     * Loads user settings
     * @param userID
     * @param customerID
     * @param pin
     * @param password
     */
    public void loadUserSettings(String userID, String customerID, String pin, String password)
    {
        _passportUserID = userID;
        _passportCustomerID = customerID;
        _passportPin = pin;
        _passportPassphrase = password;
    }

    /**
     * Edits passport settings for the current user-blz-combination
     * @return
     */
    public int checkPassport(boolean pinTan)
    {
    	try{
        hbciInterface.getLogmanager().info("saving Passport settings");
        hbciInterface.getPassport().setBLZ(_passportBLZ);
        hbciInterface.getPassport().setCountry(_passportCountry);
        hbciInterface.getPassport().setCustomerId(_passportCustomerID);
        hbciInterface.getPassport().setFilterType(_passportFilter);
        // PIN/TAN connects to the URL-derived host, and any other mode connects to the hbciserver
        // entry; a setHost call after loading overrides only the PIN/TAN case.
        if (pinTan) hbciInterface.getPassport().setHost(_passportHost);
        else hbciInterface.getPassport().setHost(_passportHBCIServer);
        // A null or non-numeric port throws NumberFormatException, for example when
        // loadBankSettings has not been called; the stored default "443" becomes 443.
        hbciInterface.getPassport().setPort(new Integer(Integer.parseInt(_passportPort)));
        hbciInterface.getPassport().setUserId(_passportUserID);
    	}
    	catch (HBCI_Exception e){
    		return(Errors.ERR_HBCI_EXCEPTION);
    	}
    	catch (Exception e)
    	{
    		return(Errors.ERR_RUNTIME_EXCEPTION);
    	}
        return(Errors.OK);
    }

/**
 * Returns a specific HBCI setting for a bank
 * @param blz bank blz
 * @param feld setting
 * @return
 */
    public String getSetting(String blz, String feld) {
    	try
    	{
    		// The value is looked up twice, once for the log line and once for the result; for blz
    		// "12345678" and feld "host" the key is "12345678_host", and a missing key gives null.
    		hbciInterface.getLogmanager().info("get setting for "+blz+"/"+feld+": "+g_props.getProperty(blz+"_"+feld));
    		return(g_props.getProperty(blz+"_"+feld));
    	}
    	catch (RuntimeException e)
    	{
    		hbciInterface.getLogmanager().log(e);
    		return(null);
    	}
    	catch (Exception e)
    	{
    		hbciInterface.getLogmanager().log(e);
    		return(null);
    	}
    }

/**
 * Returns all HBCI settings for a bank
 * @param blz bank blz
 * @return
 */
    public String[] getSettings(String blz)
    {
    	try
    	{
    		// Fixed positions: 0 blz, 1 name, 2 host, 3 country, 4 filter, 5 hbciVersion, 6
    		// pintanSec, 7 port, 8 hbciserver. Missing entries are null, and the order differs
    		// from the parameter order of setSettings.
    		String[] result = new String[9];
    		hbciInterface.getLogmanager().info("get settings for "+blz);
    		result[0] = blz;
    		result[1] = g_props.getProperty(blz+"_name");
            result[2] = g_props.getProperty(blz+"_host");
            result[3] = g_props.getProperty(blz+"_country");
            result[4] = g_props.getProperty(blz+"_filter");
            result[5] = g_props.getProperty(blz+"_hbciVersion");
            result[6] = g_props.getProperty(blz+"_pintanSec");
            result[7] = g_props.getProperty(blz+"_port");
            result[8] = g_props.getProperty(blz+"_hbciserver");
    		return(result);
    	}
    	catch (RuntimeException e)
    	{
    		hbciInterface.getLogmanager().log(e);
    		return(null);
    	}
    	catch (Exception e)
    	{
    		hbciInterface.getLogmanager().log(e);
    		return(null);
    	}
    }


    /**
     * sets a particular HBCI setting for a bank
     * @param blz bank blz
     * @param feld the HBCI setting
     * @param newValue
     */
        public int setSetting(String blz, String feld, String newValue) {

        	try
        	{
        		hbciInterface.getLogmanager().info("setting "+feld+" to new value "+newValue);
                	// An empty value leaves the stored entry as it is, and a null value throws
                	// inside equals, which gives ERR_RUNTIME_EXCEPTION.
                	if(!newValue.equals(""))
                	{
                		g_props.setProperty(blz+"_"+feld,newValue);
                		// Any accepted change marks the bank as no longer default, so
                		// loadBankSettings stops warning about it, even after only one field has
                		// changed.
                		g_props.setProperty(blz+"_isDefaultConfig","false");
                	}
        	}
        	catch (RuntimeException e)
        	{
        		hbciInterface.getLogmanager().log(e);
        		return(Errors.ERR_RUNTIME_EXCEPTION);
        	}
	        return(Errors.OK);
        }

    /**
     * Checks if the provided security mechanism is among the supported ones
     * @param pintanSec
     * @return
     */
    private boolean checkSecMech(String pintanSec)
    {
    	boolean ret = false;
    	// Scans the whole array without stopping early; a null pintanSec throws
    	// NullPointerException on the first element.
    	for (int i=0; i<hbciInterface._supportedSecMech.length; i++)
    	{
    		if(pintanSec.equals(hbciInterface._supportedSecMech[i])){
    			ret = true;
    		}
    	}
    	return(ret);
    }

    public void setinitLetter(String _initletter){
    	initLetter = _initletter;
    }

    public void setBankPK(String PK){
    	BankPK = PK;
    }

    /**
     * Sets all settings from arguments
     * @param blz
     * @param host
     * @param country
     * @param filter
     * @param hbciVersion
     * @param pintanSec
     * @param port
     * @param hbciserver
     * @return
     */
    public int setSettings(String blz, String host, String country, String filter, String hbciVersion, String pintanSec, String port, String hbciserver)
    {
    	boolean result = true;

    	// setSetting sits on the left of &&, so it runs for every field even after an earlier
    	// failure; result ends false if any single call failed.
    	result = setSetting(blz,"host",host)==Errors.OK && result;
    	result = setSetting(blz,"hbciserver",hbciserver)==Errors.OK && result;

    	result = setSetting(blz,"country",country)==Errors.OK && result;
    	result = setSetting(blz,"filter",filter)==Errors.OK && result;
    	result = setSetting(blz,"hbciVersion",hbciVersion)==Errors.OK && result;
    	result = setSetting(blz,"pintanSec",pintanSec)==Errors.OK && result;
    	result = setSetting(blz,"port",port)==Errors.OK && result;

    	if(result){
        	return(Errors.OK);
    	} else {
    		return(Errors.ERR_RUNTIME_EXCEPTION);
    	}
    }

    /**
     * Saves all changes to the config file.
     * This will not be done automatically!
     * @return
     */
    public int saveChanges()
    {
    	try
    	{
    		// Writes every entry of the in-memory table, changed or not, replacing the file's
    		// previous contents.
    		try (FileOutputStream os = new FileOutputStream(BANK_SETTINGS)) {
    			g_props.store(os, "hbci4java specific settings for each bank - use HBCIInterface.setSetting to edit it");
    		}
    		hbciInterface.getLogmanager().info("changes saved");
    		return(Errors.OK);
    	}
    	catch (IOException e)
    	{
    		hbciInterface.getLogmanager().log(e);
    		return(Errors.ERR_IO_EXCEPTION);
    	}
    }


       /**
     * Generates default settings for all banks
     * Finds all banks in hbci4java library, generates properties and writes them to settings file
     */
    public void generateDefaultBankSettings()
    {
    	// props holds the BLZ list read from the library, and my_props collects the generated
    	// entries that are written only once the list is exhausted.
    	Properties props = new Properties(); //props from hbci4java
    	Properties my_props = new Properties(); //my new props

        try
        {

            hbciInterface.getLogmanager().info("generating default settings file...");
            // load props with blz:host mapping (e.g. blz.properties)

            File uFile = new File(HBCI4JAVA);
            URL u = uFile.toURL();
            try (URLClassLoader loader = new URLClassLoader (new URL [] {u});
            	InputStream is = loader.getResourceAsStream(BLZ_PROPERTIES)) {
            	// If the jar has no such resource, getResourceAsStream yields null, load throws,
            	// and the generic handler logs it without writing any file.
            	props.load(is);
            }

            // Properties keys come in no defined order, so the order of entries in the generated
            // file is not stable.
            Enumeration blzList = props.keys();

            // write all blz-host tuples to new Properties
            while (true)
            {
                // The loop has no exit condition; nextElement throws NoSuchElementException after
                // the last key, and that handler saves the file. An empty list writes a file with
                // no entries.
                String blz= blzList.nextElement().toString();
                String host= HBCIUtils.getPinTanURLForBLZ(blz);

                if (host != "" && host.length()>7)
                {
                    host= host.substring(host.indexOf("https://")+8);
                }

                String hbciserver= HBCIUtils.getHBCIHostForBLZ(blz);

                my_props.setProperty(blz+"_host",host);
                my_props.setProperty(blz+"_hbciserver",hbciserver);
                // These values are the same for every bank; only host, hbciserver and name come
                // from the library lookups.
                my_props.setProperty(blz+"_country","DE");
                my_props.setProperty(blz+"_filter","Base64");
                my_props.setProperty(blz+"_hbciVersion","plus");
                my_props.setProperty(blz+"_pintanSec","991");
                my_props.setProperty(blz+"_port","443");
                // Marks the entry as generated, so loadBankSettings logs a warning until
                // setSetting changes one of its fields.
                my_props.setProperty(blz+"_isDefaultConfig","true");
                my_props.setProperty(blz+"_name",HBCIUtils.getNameForBLZ(blz));
            }
            }
            catch (NoSuchElementException endOfList)
            {
                // end of the BLZ list reached, store properties to settings file
                try (FileOutputStream os = new FileOutputStream(BANK_SETTINGS)) {my_props.store(os, "hbci4java specific settings for each bank - use HBCIInterface.editConfig to edit");}
                catch(IOException e4) {hbciInterface.getLogmanager().log(e4);}
            }
            catch (IOException e3)
            {
                hbciInterface.getLogmanager().log(e3);
            }
            catch (Exception e) {
                hbciInterface.getLogmanager().log(e);
            }

    }

    /**
     * Overrides the host from loadBankSettings until the next load; checkPassport uses it only
     * when pinTan is true.
     */
    public void setHost(String aHost){
    	_passportHost = aHost;
    }
    public void setCertfile(String aCertfile) {
    	_certfile = aCertfile;
    }
    /**
     * Stores the chip card error code without checking it; getChipCardException returns it
     * unchanged.
     */
    public void setChipCardException(int ex)
    {
    	exception=ex;
    }
    public int getChipCardException()
    {
    	return(exception);
    }
    public String getCountry(){
    	return(_passportCountry);
    }
    public String getBLZ(){
        return(_passportBLZ);
    }
    public String getHost(){
        return(_passportHost);
    }
    public String getHBCIServer(){
        return(_passportHBCIServer);
    }
    public String getPort(){
        return(_passportPort);
    }
    public String getFilter()
    {
        return(_passportFilter);
    }
    public String getUserID()
    {
        return _passportUserID;
    }
    public String getCertfile(){
    	return(_certfile);
    }
    public String getCustomerID()
    {
        return(_passportCustomerID);
    }
    public String getPassphrase()
    {
        return(_passportPassphrase);
    }
    public String getPassportPin()
    {
        return(_passportPin);
    }
    public String getSecmech()
    {
    	return(_pintanSecmech);
    }
    public String getHBCIVersion()
    {
    	return(_passportHBCIVersion);
    }
    public void set_tanmedia(String _tanmedia) {
		this._tanmedia = _tanmedia;
	}

	public String get_tanmedia() {
		return _tanmedia;
	}



}
