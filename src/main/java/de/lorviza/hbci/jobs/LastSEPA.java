/*
 * Builds and runs a SEPA direct debit ("LastSEPA") job. The constructor packs all transfer
 * strings, together with the interface, into a LastschriftSEPA holder. initJob reads that holder's
 * fields, logs them, sets each job parameter through JobUtils.setParam, queues the job and starts
 * threaded execution, returning the status. On failure it logs, resets the handler and rethrows
 * the error wrapped. Processing of the returned status comes from ThreadedJob.
 */
package de.lorviza.hbci.jobs;

import de.lorviza.hbci.HBCIInterface;
import de.lorviza.hbci.JobUtils;
import de.lorviza.hbci.structures.LastschriftSEPA;

import org.kapott.hbci.exceptions.HBCI_Exception;
import org.kapott.hbci.status.HBCIExecThreadedStatus;

/**
 * 
 * @file LastSEPA.java
 *	
 *   Job for making a standard SEPA-Lastschrift transfer.
 */
public class LastSEPA extends ThreadedJob {

	// transfer data
	private LastschriftSEPA myLastschriftSepa;

	/**
	 * Initialize job.
	 */
	public LastSEPA(HBCIInterface hbciInterface, String mybic,
			String myiban, String myname, String srcbic, String srciban,
			String srcname, String value, String usage, String mandatid,
			String creditorid, String colldate, String signdate, String seqtype) {
		this.hbciInterface = hbciInterface;
		// transfer data
		myLastschriftSepa = new LastschriftSEPA(mybic, myiban, myname, srcbic,
				srciban, srcname, value, usage, mandatid, creditorid, colldate,
				signdate, seqtype, this.hbciInterface);
	}

	/**
	 * Create the job from the transfer data. Execute the job and return
	 * status.
	 */
	public HBCIExecThreadedStatus initJob() throws HBCI_Exception {
		HBCIExecThreadedStatus status = null;
		try {
			// create job
			job = hbciInterface.getHandler().newJob("LastSEPA");
			// Set job parameters

			hbciInterface.getLogmanager().info("Lastschrift: Set Job Parameters");
			hbciInterface.getLogmanager().info(
					"Lastschrift: dst bic: " + myLastschriftSepa.mybic);
			hbciInterface.getLogmanager().info(
					"Lastschrift: dst iban: " + myLastschriftSepa.myiban);
			hbciInterface.getLogmanager().info(
					"Lastschrift: dst name: " + myLastschriftSepa.myname);
			hbciInterface.getLogmanager().info(
					"Lastschrift: src bic " + myLastschriftSepa.srcbic);
			hbciInterface.getLogmanager().info(
					"Lastschrift: src iban: " + myLastschriftSepa.srciban);
			// srcname is dereferenced through toString(), so a null name fails here, before any
			// parameter is set, and is caught by the RuntimeException branch.
			hbciInterface.getLogmanager().info(
					"Lastschrift: src name: " + myLastschriftSepa.srcname.toString());
			hbciInterface.getLogmanager().info(
					"Lastschrift: usage: " + myLastschriftSepa.usage);

			// The holder's my* fields fill the job's src.* parameters and its src* fields fill
			// dst.*; swapping these two groups would reverse the direction of the debit.
			JobUtils.setParam(job, "src.bic", myLastschriftSepa.mybic);
			JobUtils.setParam(job, "src.iban", myLastschriftSepa.myiban);
			JobUtils.setParam(job, "src.name", myLastschriftSepa.myname);

			JobUtils.setParam(job, "dst.bic", myLastschriftSepa.srcbic);
			JobUtils.setParam(job, "dst.iban", myLastschriftSepa.srciban);
			JobUtils.setParam(job, "dst.name", myLastschriftSepa.srcname);

			JobUtils.setParam(job, "btg.value", myLastschriftSepa.value);
			// The currency is always EUR; the amount is passed on as the holder's string, with no
			// parsing in this method.
			JobUtils.setParam(job, "btg.curr", "EUR");

			JobUtils.setParam(job, "usage", myLastschriftSepa.usage);

			// The collection date, sequence type, mandate id, signature date and creditor id are
			// passed unchanged as strings.
			JobUtils.setParam(job, "targetdate", myLastschriftSepa.colldate);
			JobUtils.setParam(job, "sequencetype", myLastschriftSepa.seqtype);
			JobUtils.setParam(job, "mandateid", myLastschriftSepa.mandatid);
			JobUtils.setParam(job, "manddateofsig", myLastschriftSepa.signdate);
			JobUtils.setParam(job, "creditorid", myLastschriftSepa.creditorid);

			job.addToQueue();
			status = hbciInterface.getHandler().executeThreaded();
		} catch (HBCI_Exception e) {
			hbciInterface.getLogmanager().log(e);
			hbciInterface.getLogmanager().info("cancelling job");
			hbciInterface.getHandler().reset();
			// Unlike the plain rethrow in LastJob, this adds a message and keeps the original
			// exception as the cause.
			throw new HBCI_Exception("Unable to init SEPA-Lastschrift job", e);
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
