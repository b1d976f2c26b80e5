/*
 * Deletes a standing order through an HBCI "DauerDel" job. The constructor builds a Dauerauftrag
 * from the order fields, including the order id, and parses the extra date strictly as dd.MM.yyyy.
 * initJob lets the Dauerauftrag set its parameters, adds "date", queues the job and starts
 * threaded execution. There is no processStatus override here.
 */
package de.lorviza.hbci.jobs;

import de.lorviza.hbci.HBCIInterface;
import de.lorviza.hbci.structures.Dauerauftrag;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.kapott.hbci.exceptions.HBCI_Exception;
import org.kapott.hbci.status.HBCIExecThreadedStatus;

public class DauerDelJob extends ThreadedJob {
	private Dauerauftrag myDauerauftrag;
	/**
	 * This date is parsed once in the constructor and added as the job's "date" parameter on each
	 * initJob.
	 */
	private Date date;

	public DauerDelJob(HBCIInterface m_hbciInterface, String number_s, String blz_d, String number_d, String value, String name, String name2,
						String firstdate, String lastdate, String timeunit, int turnus, int execday, String usage, String usage_2,
						String orderid, String date) throws ParseException {
		hbciInterface = m_hbciInterface;
		myDauerauftrag = new Dauerauftrag(number_s, blz_d, number_d, value, name, name2, firstdate, lastdate, timeunit,
											turnus, execday, usage, usage_2, orderid, hbciInterface);
		DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
		// Strict parsing rejects out-of-range fields: day 31 in February throws instead of rolling
		// over into March.
		df.setLenient(false);
		try {
			this.date = df.parse(date);
		} catch (ParseException e) {
			hbciInterface.getLogmanager().log(e);
			// The failure is logged and then rethrown with the same message and error offset 0, so
			// a bad date stops construction.
			throw new ParseException(e.getMessage(), 0);
		}
	}

	@Override
	public HBCIExecThreadedStatus initJob() throws HBCI_Exception, FileNotFoundException,
			IOException {
		HBCIExecThreadedStatus status = null;
		try {
			hbciInterface.getLogmanager().info("HBCIInterface: Lösche Dauerauftrag");
			job = hbciInterface.getHandler().newJob("DauerDel");
			// The Dauerauftrag writes all order fields, and only "date" is set here in addition.
			myDauerauftrag.setJobParam(job);
			job.setParam("date", date);
			hbciInterface.getLogmanager().info("DauerDel restrictions: "
					+ job.getJobRestrictions().toString());
			job.addToQueue();
			status = hbciInterface.getHandler().executeThreaded();
		} catch (HBCI_Exception e) {
			hbciInterface.getLogmanager().log(e);
			throw new HBCI_Exception("Unable to init DauerDel job", e);
		} catch (RuntimeException e) {
			hbciInterface.getLogmanager().log(e);
			throw new RuntimeException(e);
		}
		return status;
	}
}
