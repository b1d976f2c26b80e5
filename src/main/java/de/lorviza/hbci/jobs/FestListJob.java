package de.lorviza.hbci.jobs;

import de.lorviza.hbci.Errors;
import de.lorviza.hbci.HBCIInterface;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.kapott.hbci.GV_Result.GVRFestList;
import org.kapott.hbci.exceptions.HBCI_Exception;
import org.kapott.hbci.status.HBCIExecThreadedStatus;
import org.kapott.hbci.structures.Konto;

/**
 * 
 * @file FestListJob.java
 *	
 *   Job for getting the list of Festgeld.
 */
public class FestListJob extends ThreadedJob {

	// number of account
	private String number;

	/**
	 * Initialize job.
	 */
	public FestListJob(HBCIInterface m_hbciInterface, String m_number) {
		hbciInterface   = m_hbciInterface;
		number   = m_number;
	}
	
	/**
	 * Identify job via passport and create job. Execute the job and return
	 * status.
	 */
	public HBCIExecThreadedStatus initJob() throws HBCI_Exception,
	FileNotFoundException, IOException {
		HBCIExecThreadedStatus status = null;
		try {
			// get source account
			Konto src = hbciInterface.getPassport().getAccount(number);
			hbciInterface.getLogmanager().info("HBCIInterface: FestList for account " + src.toString());
			// create HBCI job
			job = hbciInterface.getHandler().newJob("FestList");

			// set parameters
			job.setParam("my", src);
			// Restrictions are logged after the account parameter is set on the created job.
			hbciInterface.getLogmanager().info("FestList restrictions: " + job.getJobRestrictions().toString());

			job.addToQueue();
			status = hbciInterface.getHandler().executeThreaded();
		} catch (HBCI_Exception e) {
			hbciInterface.getLogmanager().log(e);
			throw new HBCI_Exception("Unable to init FestList job", e);
		} catch (RuntimeException e) {
			hbciInterface.getLogmanager().log(e);
			throw new RuntimeException(e);
		}
		return status;
	}

	/**
	 * Process return of job. If isCallback callback has happened. Otherwise
	 * extract account information. Stop evaluation if error.
	 */
	protected String processStatus(HBCIExecThreadedStatus status) {
		hbciInterface.getLogmanager().info("Processing status for FestList!");
		if (status.isCallback()) {
			hbciInterface.getLogmanager().info("status: "+status.getCallbackData().toString());
			// For a callback, the "msg" entry must hold a String or the cast fails.
			return (String) status.getCallbackData().get("msg");
		} else {
			// get result from job
			GVRFestList festlist = (GVRFestList) job.getJobResult();
			// The job protocol is written before the status checks, so it is logged on failure
			// too.
			statusJobProtocol(festlist);
			hbciInterface.getLogmanager().info("Status: " + status.toString());

			// stop if status not OK
			if (!status.getExecStatus().isOK()) {
				hbciInterface.getLogmanager().error("Status: " + status.toString());
				return Errors
						.error_execution(status.getExecStatus().getErrorString());
			}
			hbciInterface.getLogmanager().info("Job done, trying to get result");
			if (festlist.isOK()) {
				// all correct, add festlist
				hbciInterface.getLogmanager().info("HBCIInterface: DauerList: done.");
				hbciInterface.getLogmanager().info(festlist.toString());
				// signal success
				String festlist_number = hbciInterface.getManagerFest().addFestList(festlist);
				return festlist_number;
			} else {
				// job not ok 
				hbciInterface.getLogmanager().error("***job error");
				hbciInterface.getLogmanager().error(festlist.jobStatus.getErrorString());
				// The error text comes from the jobStatus field of the result.
				return Errors.error_job(festlist.jobStatus.getErrorString());
			}
		}
	}

}
