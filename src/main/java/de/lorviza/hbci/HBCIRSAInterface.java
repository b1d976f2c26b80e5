/*
 * Selects hbci4java's RSA chip-card passport, reached through a PC/SC card terminal factory, with
 * the caller's soft-PIN, biometric and entry-index settings, then hands the rest of setup to the
 * inherited stdInit. Library exceptions raised during setup are logged and returned as Errors
 * codes rather than thrown.
 */
package de.lorviza.hbci;

import org.kapott.hbci.exceptions.HBCI_Exception;
import org.kapott.hbci.manager.HBCIUtils;

public class HBCIRSAInterface extends HBCIInterface {
    private final static String TERMINAL_CLASS = "com.ibm.opencard.terminal.pcsc10.Pcsc10CardTerminalFactory";

    public HBCIRSAInterface() {
        super(4);
        HBCIUtils.log("HBCIRSAInterface gewaehlt,0 mit m_loglevel: ", HBCIUtils.LOG_INFO);
    }

    public HBCIRSAInterface(int m_loglevel) {
        super(m_loglevel);
        HBCIUtils.log("HBCIRSAInterface gewaehlt,1 mit m_loglevel: " + m_loglevel, HBCIUtils.LOG_INFO);
    }

    public int initHBCI(String userID, String customerID, String pin, String blz, String terminal, String softpin, String usebio, String entryidx) {
        int result = Errors.OK;
        
        try {
            HBCIUtils.setParam("client.passport.default", "RSA");
            HBCIUtils.setParam("client.passport.RSA.terminals", TERMINAL_CLASS);
            // Prefix for the passport's local files under ./passports/.
            HBCIUtils.setParam("client.passport.RSA.path", "./passports/rsacard-");
            HBCIUtils.setParam("client.passport.RSA.usebio", usebio);
            HBCIUtils.setParam("client.passport.RSA.softpin", softpin);
            HBCIUtils.setParam("client.passport.RSA.entryidx", entryidx);

            // The parameters above are already set when this runs, so the passport it uses sees
            // them.
            result = stdInit(blz, userID, customerID, pin, false);

        } catch (HBCI_Exception e) {
            logManager.log(e);
            result = Errors.ERR_HBCI_EXCEPTION;
        } catch (RuntimeException e) {
            logManager.log(e);
            result = Errors.ERR_RUNTIME_EXCEPTION;
		}
		return result;

	}
}
