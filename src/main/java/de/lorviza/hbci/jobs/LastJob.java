/*
 * Builds and runs a non-SEPA direct debit ("Last") job through the handler of the shared
 * HBCIInterface. The constructor only stores the account and transfer strings. initJob looks up
 * the own account in the passport, builds the counter account and an EUR amount, and fills the job
 * parameters. It then queues the job, starts threaded execution and returns that status. On an
 * HBCI or runtime failure it logs, resets the handler and rethrows the error wrapped.
 */
package de.lorviza.hbci.jobs;

import de.lorviza.hbci.HBCIInterface;

import org.kapott.hbci.exceptions.HBCI_Exception;
import org.kapott.hbci.status.HBCIExecThreadedStatus;
import org.kapott.hbci.structures.Konto;
import org.kapott.hbci.structures.Value;

/**
 * 
 * @file LastJob.java
 *	
 *   Job for making a standard account Lastschrift which is not a 
 *   SEPA-job.
 */
public class LastJob extends ThreadedJob {

	// account data and transfer data
	private String number_my;
	private String blz_other;
	private String number_other;
	private String value;
	private String name;
	private String name2;
	private String usage;
	private String usage2;

	/**
	 * Initialize job.
	 */
	public LastJob(HBCIInterface m_hbciInterface, String m_number_my,
			String m_blz_other, String m_number_other, String m_value,
			String m_name, String m_name2, String m_usage, String m_usage2) {
		hbciInterface = m_hbciInterface;
		number_my = m_number_my;
		blz_other = m_blz_other;
		number_other = m_number_other;
		value = m_value;
		name = m_name;
		name2 = m_name2;
		usage = m_usage;
		usage2 = m_usage2;
	}

	/**
	 * Identify job via passport and create job. Execute the job and return
	 * status.
	 */
	public HBCIExecThreadedStatus initJob() throws HBCI_Exception {
		HBCIExecThreadedStatus status = null;
		try {
			Konto my = hbciInterface.getPassport().getAccount(number_my);
			Konto other = new Konto(blz_other, number_other);
			Value btg = new Value(value, "EUR");
			// create job
			job = hbciInterface.getHandler().newJob("Last");
			// set job parameters
			job.setParam("my", my);
			job.setParam("other", other);
			job.setParam("name", name);
			// name2, usage and usage2 are only sent when non-empty, so an empty string leaves the
			// parameter unset; a null value throws NullPointerException, which the
			// RuntimeException branch logs and rethrows.
			if (name2.length() > 0) {
				job.setParam("name2", name2);
			}
			if (usage.length() > 0) {
				job.setParam("usage", usage);
			}
			if (usage2.length() > 0) {
				job.setParam("usage_2", usage2);
			}
			job.setParam("btg", btg);
			job.addToQueue();
			status = hbciInterface.getHandler().executeThreaded();
		} catch (HBCI_Exception e) {
			hbciInterface.getLogmanager().log(e);
			hbciInterface.getLogmanager().info("cancelling job");
			// The handler is reset before rethrowing, so the next job starts from a fresh handler
			// state rather than one holding this half-built job.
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
	* processStatus()  -  Inherited from ThreadedJob
	*/
}
