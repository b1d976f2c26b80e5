/*
 * Deletes a scheduled transfer. The constructor accepts the full set of transfer fields but builds
 * its Ueberweisung from the order id alone. initJob queues a "TermUebDel" job filled by
 * Ueberweisung.setJobParam and starts threaded execution. The class defines no processStatus of
 * its own.
 */
package de.lorviza.hbci.jobs;

import de.lorviza.hbci.HBCIInterface;
import de.lorviza.hbci.structures.Ueberweisung;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;

import org.kapott.hbci.exceptions.HBCI_Exception;
import org.kapott.hbci.status.HBCIExecThreadedStatus;

public class TermUebDelJob extends ThreadedJob {

	private Ueberweisung myUeberweisung;

	/**
	 * Only m_hbciInterface and orderid are used; every other parameter is ignored.
	 */
	public TermUebDelJob(HBCIInterface m_hbciInterface, String number_s, final String blz_d, final String number_d,
						 final String value, final String name, final String name2,
						 final String usage, final String usage_2, final String date, final String orderid) throws ParseException {

		hbciInterface = m_hbciInterface;
		// hbci4j 3.x: TermUebDel liest nur die Auftrags-ID, die Auftragsdaten kommen aus der vorherigen termUebList
		myUeberweisung = new Ueberweisung("", "", "", "", null, null, null, null, "", orderid, hbciInterface);
	}

	@Override
	public HBCIExecThreadedStatus initJob() throws HBCI_Exception, FileNotFoundException, IOException {
		HBCIExecThreadedStatus status = null;
		try {

			// Erzeuge Job
			hbciInterface.getLogmanager().info("HBCIInterface: Lösche Terminierte Überweisung");
			// The job is created first because setJobParam writes its parameters into this job
			// object.
			job = hbciInterface.getHandler().newJob("TermUebDel");

			// Setze Job Parameter
			myUeberweisung.setJobParam(job);

			// Logged after the parameters are set, just before queueing.
			hbciInterface.getLogmanager().info("TermUebDel restrictions: " + job.getJobRestrictions().toString());
			
			// Füge Job zur Queue hinzu
			job.addToQueue();
			
			// Führe Job aus
			status = hbciInterface.getHandler().executeThreaded();
			return status;
		} catch (HBCI_Exception e) {
			hbciInterface.getLogmanager().log(e);
			// HBCI errors are wrapped with a message naming this job; the handler is not reset
			// here.
			throw new HBCI_Exception("Unable to init TermUebDel job", e);
		} catch (RuntimeException e) {
			hbciInterface.getLogmanager().log(e);
			throw new RuntimeException(e);
		}
	}
}
