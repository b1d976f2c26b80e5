/*
 * Configures the HBCI library for a DDV chip-card passport read through a PC/SC terminal factory,
 * then runs the inherited standard initialisation. Failures come back as Errors codes, not
 * exceptions.
 */
package de.lorviza.hbci;

import org.kapott.hbci.exceptions.HBCI_Exception;
import org.kapott.hbci.manager.HBCIUtils;

public class HBCIChipCardInterface extends HBCIInterface {
	private static final String TERMINAL_CLASS = "com.ibm.opencard.terminal.pcsc10.Pcsc10CardTerminalFactory";


	public HBCIChipCardInterface(int m_loglevel) {
		super(m_loglevel);
		
		HBCIUtils.log( "HBCIChipCardInterface gewaehlt mit m_loglevel: " + m_loglevel , HBCIUtils.LOG_INFO);

	}

	public int initHBCI(String userID, String customerID, String pin, String blz,String terminal,String softpin,String usebio,String entryidx) {
		
		int result=Errors.OK;		
		try {
			
			// The passport settings become global HBCIUtils parameters before stdInit runs, and
			// the caller's strings pass through unchanged.
			HBCIUtils.setParam("client.passport.default", "DDVPCSC");
			// This prefix is relative to the working directory.
			HBCIUtils.setParam("client.passport.DDV.path","./passports/card-");
			HBCIUtils.setParam("client.passport.DDV.terminals",TERMINAL_CLASS);
			HBCIUtils.setParam("client.passport.DDV.usebio",usebio);
			HBCIUtils.setParam("client.passport.DDV.softpin",softpin);
			HBCIUtils.setParam("client.passport.DDV.entryidx",entryidx);
			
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
		
		// Holds stdInit's return value, or the error code set by a handler.
		return result;
	}
	
}
