package de.lorviza.hbci.jobs;

import de.lorviza.hbci.HBCIInterface;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.kapott.hbci.exceptions.HBCI_Exception;
import org.kapott.hbci.status.HBCIExecThreadedStatus;
import org.kapott.hbci.structures.Konto;

/**
 * 
 * @file GKJob.java
 *	
 *   Job for making a collective transfer.
 */
public class GKJob extends ThreadedJob {

	/**
	 * Path of the DTAUS file; only its first line is sent.
	 */
	private String dtausFile;
	private String number;

	public GKJob(HBCIInterface m_hbciInterface, String m_number, String m_file) {
		hbciInterface   = m_hbciInterface;
		dtausFile = m_file;
		number = m_number;
	}

	/**
	 * Identify job via passport and create job. Execute the job and return
	 * status.
	 */
	public HBCIExecThreadedStatus initJob() throws HBCI_Exception,
			FileNotFoundException, IOException {
		
		HBCIExecThreadedStatus status = null;
		try {
			Konto my = hbciInterface.getPassport().getAccount(number);
			FileInputStream dtausStream = new FileInputStream(dtausFile);
			BufferedReader dtausReader = new BufferedReader(new InputStreamReader(dtausStream));
			// TODO: Bis jetzt wird nur ein Auftrag verwendet, sobald Dateien mit mehreren
			// Aufträgen existieren muss das durch einen for-loop ersetzt werden.
			String dtausString = dtausReader.readLine();			
			// Closing the reader also closes the underlying file stream.
			dtausReader.close();
			hbciInterface.getLogmanager().info("Sammelüberweisung: " + dtausString + ", Konto: " + my.toString());
			job = hbciInterface.getHandler().newJob("MultiUeb");
			job.setParam("my", my);
			// For an empty file readLine returns null, and that null is passed on as the data.
			job.setParam("data", dtausString);
			job.addToQueue();
			status = hbciInterface.getHandler().executeThreaded();
		} catch (FileNotFoundException e) {
			hbciInterface.getLogmanager().log(e);
			// Only the message of the caught exception is carried over.
			throw new FileNotFoundException(e.getMessage());
		} catch (IOException e) {
			hbciInterface.getLogmanager().log(e);
			throw new IOException(e);
		} catch (HBCI_Exception e) {
			// File errors can only arise before newJob, so only these later failures reset the
			// handler.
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
