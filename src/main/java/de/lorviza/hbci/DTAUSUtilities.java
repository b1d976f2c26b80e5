/*
 * Builds two independent DTAUS batches from passport accounts: a credit batch for collective
 * transfers and a debit batch for collective direct debits. A batch must be created with its
 * erzeuge method before entries are added or it is rendered, because the add and toString methods
 * use the field that call sets. Create and add calls report failures as Errors codes rather than
 * throwing.
 */
package de.lorviza.hbci;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import org.kapott.hbci.exceptions.HBCI_Exception;
import org.kapott.hbci.structures.Konto;
import org.kapott.hbci.structures.Value;
import org.kapott.hbci.swift.DTAUS;

public class DTAUSUtilities {
  private HBCIInterface hbciInterface;
  private DTAUS dtausDataGK;
  /**
   * Each erzeuge call assigns a new object, so a second call drops all entries added to the batch
   * before it.
   */
  private DTAUS dtausDataLK; 
  
  
  
  public DTAUSUtilities(HBCIInterface m_hbciInterface) {
		super();
		this.hbciInterface = m_hbciInterface;
	}


/**
 * Erzeugt eine DTAUS-Sammelüberweisung; Typ=1;
 * @param my_s
 * @return Errors.OK oder ERROR_CODE
 */
  public  int erzeuge_GK_DTAUS(String my_s) {
	  int res=Errors.OK;
	  try {
			Konto my = hbciInterface.getPassport().getAccount(my_s);
			// If the account lookup or construction throws, any earlier credit batch stays in
			// place and the method returns -3 or -2.
			dtausDataGK = new DTAUS(my, DTAUS.TYPE_CREDIT);
		}
		 catch (HBCI_Exception e) {
				return Errors.ERR_HBCI_EXCEPTION;
		} catch (RuntimeException e) {
				return Errors.ERR_RUNTIME_EXCEPTION;
		}
	  return res;
  }
  
  /**
   * Erzeugt eine DTAUS-Sammellastschrift; Typ=2;
   * @param my_s
   * @return Errors.OK oder ERROR_CODE
   */
  public  int erzeuge_LK_DTAUS(String my_s) {
	  int res=Errors.OK;
	  try {
			Konto my = hbciInterface.getPassport().getAccount(my_s);
			dtausDataLK = new DTAUS(my, DTAUS.TYPE_DEBIT);
		}
		 catch (HBCI_Exception e) {
				return Errors.ERR_HBCI_EXCEPTION;
		} catch (RuntimeException e) {
				return Errors.ERR_RUNTIME_EXCEPTION;
		}
	  return res;
  }
  
  
/**
 * 
 * @param blz_s
 * @param number_s
 * @param usage_s
 * @param usage2_s
 * @param value_s
 * @param name_s
 * @param name_2
 * @return Errors.OK, ERROR_CODE
 */
  public  int addUeb_GK_DTAUS(String blz_s, String number_s, String usage_s,
			String usage2_s, String value_s, String name_s, String name_2) {
	int res=Errors.OK;
	
	try {
		Konto other = new Konto(blz_s, number_s);
		other.name = name_s;
		other.name2 = name_2;
		
		// Without a prior erzeuge_GK_DTAUS call the field is null; the resulting
		// NullPointerException is caught below and the method returns ERR_RUNTIME_EXCEPTION (-2)
		// without adding anything.
		DTAUS.Transaction transaction = dtausDataGK.new Transaction();
		transaction.value = new Value(value_s);
		transaction.otherAccount = other;
		// Each entry gets two purpose lines, usage_s first and usage2_s second.
		transaction.addUsage(usage_s);
		
		transaction.addUsage(usage2_s);
		
		dtausDataGK.addEntry(transaction);
		
		hbciInterface.getLogmanager().info("Added to GK DTAUS: " +
				transaction.toString());
		
	} catch (HBCI_Exception e) {
		return Errors.ERR_HBCI_EXCEPTION;
	} catch (RuntimeException e) {
		return Errors.ERR_RUNTIME_EXCEPTION;
	}

	return res;
  }
  
  /**
   * 
   * @param blz_s
   * @param number_s
   * @param usage_s
   * @param usage2_s
   * @param value_s
   * @param name_s
   * @param name_2
   * @return Errors.OK, ERROR_CODE
   */
    public  int addLast_LK_DTAUS(String blz_s, String number_s, String usage_s,
  			String usage2_s, String value_s, String name_s, String name_2) {
  		int res=Errors.OK;
  		
  		try {
  			Konto other = new Konto(blz_s, number_s);
  			other.name = name_s;
  			other.name2 = name_2;
  			
  			// Same precondition as the credit path: erzeuge_LK_DTAUS must have run, otherwise this
  			// yields -2 and nothing is added.
  			DTAUS.Transaction transaction = dtausDataLK.new Transaction();
  			transaction.value = new Value(value_s);
  			transaction.otherAccount = other;
  			transaction.addUsage(usage_s);
  			
  			transaction.addUsage(usage2_s);
  			
  			dtausDataLK.addEntry(transaction);
  			
  			hbciInterface.getLogmanager().info("Added to LK DTAUS: " +
  					transaction.toString());
  			
  		} catch (HBCI_Exception e) {
  			return Errors.ERR_HBCI_EXCEPTION;
  		} catch (RuntimeException e) {
  			return Errors.ERR_RUNTIME_EXCEPTION;
  		}

  		return res;
    }

    
    /**
     * liefert DTAUS als String
     */
  public  String GKToString() {
		// Not guarded: calling this before erzeuge_GK_DTAUS throws a NullPointerException to the
		// caller.
		return (dtausDataGK.toString());
  }

  public  String LKToString() {
		return (dtausDataLK.toString());
  }

  
  
/*
 * Create a file with the format "HBCI dtaus file"
 */
public void generateTestDTAUS() {
	//    1. specify source account object
	Konto my = hbciInterface.getPassport().getAccount("2607260910");
	// Builds a local credit batch that never touches the GK or LK fields; its three entries carry
	// the values 10, 20 and 30 from (i+1)*10.
	DTAUS dtausDataIn = new DTAUS(my, DTAUS.TYPE_CREDIT);
	for (int i = 0; i < 3; i++) {
	    DTAUS.Transaction transaction = dtausDataIn.new Transaction();
	    transaction.value = new Value((i+1)*10);
	    transaction.otherAccount = hbciInterface.getPassport().getAccount("2607260912");
	    transaction.addUsage("Test SammelUberweisung " + i);
	    dtausDataIn.addEntry(transaction);
	}
	// The try-with-resources closes the writer after the write; dtaus0.txt is created in the
	// process's working directory, and any failure is only logged, not rethrown.
	try (BufferedWriter outIn = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("dtaus0.txt")))) {
		outIn.write(dtausDataIn.toString());
	} catch (Exception e)
	{
		hbciInterface.getLogmanager().log(e);
	}
	
}

}
