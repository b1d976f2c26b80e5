package de.lorviza.hbci.jobs;

import de.lorviza.hbci.HBCIInterface;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.kapott.hbci.exceptions.HBCI_Exception;
import org.kapott.hbci.status.HBCIExecThreadedStatus;
import org.kapott.hbci.structures.Konto;

/**
 * 
 * @file InternLKJob.java
 *	
 *   Job for making a multi account Lastschrift. The data string is taken from the dtausUtils
 *   class. Very similar to the GK Job
 */
public class InternLKJob extends ThreadedJob {

	private String number;

	public InternLKJob(HBCIInterface m_hbciInterface, String m_number) {
		hbciInterface   = m_hbciInterface;
		number = m_number;
	}

	/**
	 * Identify job via passport and create job. Execute the job and return
	 * status.
	 */
	public HBCIExecThreadedStatus initJob() throws HBCI_Exception, FileNotFoundException, IOException {

		HBCIExecThreadedStatus status = null;
		try {
			Konto my = hbciInterface.getPassport().getAccount(number);
			
			String dtausString = hbciInterface.getDtausUtils().LKToString();
			hbciInterface.getLogmanager().info("Sammellastschrift: " + dtausString + ", Konto: " + my.toString());
			job = hbciInterface.getHandler().newJob("MultiLast");
			job.setParam("my", my);
			job.setParam("data", dtausString);
			job.addToQueue();
			status = hbciInterface.getHandler().executeThreaded();
		} catch (HBCI_Exception e) {
			hbciInterface.getLogmanager().log(e);
			hbciInterface.getLogmanager().info("cancelling job");
			hbciInterface.getHandler().reset();
			throw new HBCI_Exception(e);
		} catch (RuntimeException e) {
			hbciInterface.getLogmanager().log(e);
			hbciInterface.getLogmanager().info("cancelling job");
			hbciInterface.getHandler().reset();
			throw new RuntimeException(e);
		}

		return status;
	}

	/**
	* The processStatus function is inherited from Threaded Job
	*/

}
