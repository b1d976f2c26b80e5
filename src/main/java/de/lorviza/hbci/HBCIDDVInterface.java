package de.lorviza.hbci;

import java.io.File;

import org.kapott.hbci.exceptions.HBCI_Exception;
import org.kapott.hbci.manager.HBCIUtils;

/**
 * Sets up a chip-card (DDV) passport through HBCIUtils parameters and then runs stdInit. The
 * no-argument constructor uses log level 5.
 */
public class HBCIDDVInterface extends HBCIInterface {

	/**
	 * Resolved against user.dir in initHBCI. setDDVLibName takes effect only if it is called
	 * before initHBCI.
	 */
	private String ddvLibName = "libhbci4java-card-mac.jnilib.dylib";
	private String entryIdx="1";
	
	public HBCIDDVInterface() {
		super(5);
			HBCIUtils.log( "HBCIDDVInterface gewaehlt,0", HBCIUtils.LOG_INFO);

	}
	
	public HBCIDDVInterface(int m_loglevel) {
		super(m_loglevel);
		
		HBCIUtils.log( "HBCIDDVInterface gewaehlt,1 mit m_loglevel: " + m_loglevel , HBCIUtils.LOG_INFO);

	}
	
	
	/**
	 * -2 == Exception (RuntimeException)
	 * -3 == Exception (HBCI_Exception)
	 * 1  == OK;
	 * @param userID
	 * @param customerID
	 * @param pin
	 * @param blz
	 * @param ddv_port
	 * @param driver_path
	 * @param ctnumber
	 * @param softpin
	 * @param entryidx
	 * @param usebio
	 * @return
	 */
    public int initHBCI(String userID, String customerID, String pin, String blz,String ddv_port,String driver_path,String ctnumber,String softpin,String entryidx,String usebio) {
		
		int result=Errors.OK;		
		try {
			String abs_path = System.getProperty( "user.dir" );
			HBCIUtils.setParam("client.passport.default", "DDV");
			// Relative to the working directory, not to user.dir as the library path below is.
			HBCIUtils.setParam("client.passport.DDV.path","./passports/card-");
			// Becomes user.dir, then the separator, then the library name, e.g.
			// "<user.dir>/libhbci4java-card-mac.jnilib.dylib".
			HBCIUtils.setParam("client.passport.DDV.libname.ddv",abs_path+File.separator+ddvLibName);
			// Used exactly as given; unlike the DDV library, it is not joined to user.dir.
			HBCIUtils.setParam("client.passport.DDV.libname.ctapi",driver_path);
			
			HBCIUtils.setParam("client.passport.DDV.port",ddv_port);
			HBCIUtils.setParam("client.passport.DDV.ctnumber",ctnumber);
			HBCIUtils.setParam("client.passport.DDV.usebio",usebio);
			HBCIUtils.setParam("client.passport.DDV.softpin",softpin);
			HBCIUtils.setParam("client.passport.DDV.entryidx",entryidx);

			logManager.info("entry-index set to: " + entryidx);
			// perform standard initialisation
			{
				// stdInit gets false as its last argument here, while the PIN/TAN interface passes
				// true.
				result=this.stdInit(blz, userID, customerID, pin, false);
				logManager.info("HBCIDDVInterface.initHBCI() -> return result=stdInit():"+result);
			}
			
		} catch (HBCI_Exception e) {
			logManager.log(e);
			result=Errors.ERR_HBCI_EXCEPTION;
		} catch (RuntimeException e) {
			logManager.log(e);
			result=Errors.ERR_RUNTIME_EXCEPTION;
		}
		HBCIUtils.log("HBCIDDVInterface.initHBCI --> result of initHBCI() to return: "+result, HBCIUtils.LOG_DEBUG);
		return result;
	}

    /**
     * Deletes the named file or empty directory.
     *
     * @param fileName
     * @throws IllegalArgumentException if the argument does not name an
     *                                  existing file/directory, is write protected,
     *                                  denotes a directory that is not empty,
     *                                  or the deletion fails.
     * @throws SecurityException        if the security manager does not give
     *                                  permission for the file/directory to be deleted.
     */
    private void deletePassportFile(String fileName) {
        File f = new File(fileName);

        // Make sure the directory or file exists.
        if(!f.exists()) {
            throw new IllegalArgumentException(
                    "Delete: no such file or directory: " + fileName);
        }

        if(!f.canWrite()) {
            throw new IllegalArgumentException(
                    "Delete: write protected: " + fileName);
        }

        if(f.isDirectory()) {
            String[] files = f.list();
            if(files.length>0) { // Directory is NOT empty.
                throw new IllegalArgumentException(
                        "Delete: directory not empty: " + fileName);
            }
        }

        // Delete the file or empty directory.
        boolean success = f.delete();
        if(!success) {
            throw new IllegalArgumentException("Delete: deletion failed");
        }
    }


	/**
	 * -2 == Exception (RuntimeException)
	 * -3 == Exception (HBCI_Exception)
	 * 1  == OK;
	 * @param userID
	 * @param customerID
	 * @param pin
	 * @param blz
	 * @return
	 */
    @Deprecated // use the initHBCI overload with card reader parameters
  public int initHBCI(String userID, String customerID, String pin, String blz) {
		// The driver name is relative; how it is found depends on how the library loads it.
		String driver_path = "libmsupcscctapiwrapper.dylib";
		int result=Errors.OK;		
		try {
			String abs_path = System.getProperty( "user.dir" );
			HBCIUtils.setParam("client.passport.default", "DDV");
			HBCIUtils.setParam("client.passport.DDV.path","./passports/card-");
			HBCIUtils.setParam("client.passport.DDV.libname.ddv",abs_path+File.separator+ddvLibName);
			HBCIUtils.setParam("client.passport.DDV.libname.ctapi",driver_path);


			// Fixed counterparts of the ddv_port, ctnumber, usebio, softpin and entryidx arguments
			// of the other overload.
			HBCIUtils.setParam("client.passport.DDV.port","1");
			HBCIUtils.setParam("client.passport.DDV.ctnumber","0");
			HBCIUtils.setParam("client.passport.DDV.usebio","0");
			HBCIUtils.setParam("client.passport.DDV.softpin","1"); // soft-PIN
			HBCIUtils.setParam("client.passport.DDV.entryidx","1");


			// perform standard initialisation
			if (result==Errors.OK) {
				result=this.stdInit(blz, userID, customerID, pin, false);
			}
			
		} catch (HBCI_Exception e) {
			logManager.log(e);
			result=Errors.ERR_HBCI_EXCEPTION;
		} catch (RuntimeException e) {
			logManager.log(e);
			result=Errors.ERR_RUNTIME_EXCEPTION;
		}
				
		return result;
	}
	
  public void setDDVLibName(String aLibName) {
	  this.ddvLibName = aLibName;
  }
  
  /**
   * Ends the HBCIUtils thread context. This class never calls it itself, not even after a failed
   * init.
   */
  public void release() {
	  HBCIUtils.doneThread();
  }

public void setEntryIdx(String entryIdx) {
	this.entryIdx = entryIdx;
}

public String getEntryIdx() {
	return entryIdx;
}
}
