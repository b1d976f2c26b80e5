package de.lorviza.hbci.jobs;

import de.lorviza.hbci.Errors;
import de.lorviza.hbci.HBCIInterface;

import org.kapott.hbci.GV_Result.GVRKUms;
import org.kapott.hbci.exceptions.HBCI_Exception;
import org.kapott.hbci.status.HBCIExecThreadedStatus;
import org.kapott.hbci.structures.Konto;

/**
 * 
 * @file NewUmzJob.java
 *	
 *   Job for getting the list of new Umsätze.
 */
public class NewUmzJob extends ThreadedJob {

	// number of account
	private String number;

	/**
	 * Initialize job with interface layer.
	 */
	public NewUmzJob(HBCIInterface m_hbciInterface, String m_number) {
		hbciInterface = m_hbciInterface;
		number = m_number;
	}

	/**
	 * Identify account via passport and create job KUmsNew. Execute the job and return
	 * status.
	 */
	public HBCIExecThreadedStatus initJob() throws HBCI_Exception {
		HBCIExecThreadedStatus status = null;
		try {
			// get account
			Konto src = hbciInterface.getPassport().getAccount(number);
			hbciInterface.getLogmanager().info("HBCIInterface: Trying to get New Umsätze for account "
					+ src.toString());
			job = hbciInterface.getHandler().newJob("KUmsNew");

			// set parameters
			job.setParam("my", src);
			job.addToQueue();

			// execute job
			status = hbciInterface.getHandler().executeThreaded();

			// show status
			hbciInterface.getLogmanager().info("Status: " + status.toString());
		} catch (HBCI_Exception e) {
			hbciInterface.getLogmanager().log(e);
			throw new HBCI_Exception("Unable to init new umzaetze job", e);
		} catch (RuntimeException e) {
			hbciInterface.getLogmanager().log(e);
			throw new RuntimeException(e);
		}
		return status;
	}

	/**
	 * Process return of Job. If isCallback callback has happened. Otherwise
	 * extract account information. Stop evaluation if error.
	 */
	protected String processStatus(HBCIExecThreadedStatus status) {
		// processing status
		hbciInterface.getLogmanager().info("Processing status for ThreadedUmzNewJob!");

		if (status.isCallback()) {
			hbciInterface.getLogmanager().info("status: "+ status.getCallbackData().toString());
			return (String) status.getCallbackData().get("msg");
		} else {
			// get result from job
			GVRKUms umsaetze = (GVRKUms) job.getJobResult();
			statusJobProtocol(umsaetze);

			// show status
			hbciInterface.getLogmanager().info("Status: " + status.toString());

			// stop if status not OK
			if (!status.getExecStatus().isOK()) {
				hbciInterface.getLogmanager().error("Status: " + status.toString());
				return Errors.error_execution(status.getExecStatus().getErrorString());
			}
			// stop if return not OK
			if (umsaetze.isOK()) {
				// all correct, add umz
				hbciInterface.getLogmanager().info("HBCIInterface: GetAccount: done.");
				hbciInterface.getLogmanager().info(umsaetze.toString());
				// signal success
				String auszug_number = hbciInterface.getManagerKUms().addAuszug(umsaetze);
				return auszug_number;
			} else {
				// job not ok
				hbciInterface.getLogmanager().error("***job error");
				hbciInterface.getLogmanager().error(umsaetze.jobStatus.getErrorString());
				return Errors.error_job(umsaetze.jobStatus.getErrorString());
			}
		}
	}

}
