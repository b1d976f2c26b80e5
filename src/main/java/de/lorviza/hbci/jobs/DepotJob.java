package de.lorviza.hbci.jobs;

import de.lorviza.hbci.Errors;
import de.lorviza.hbci.HBCIInterface;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.kapott.hbci.GV_Result.GVRWPDepotList;
import org.kapott.hbci.exceptions.HBCI_Exception;
import org.kapott.hbci.manager.HBCIUtilsInternal;
import org.kapott.hbci.status.HBCIExecThreadedStatus;
import org.kapott.hbci.structures.Konto;

/**
 * 
 * @file DepotJob.java
 *	
 *   Job for getting the status of the depot.
 */
public class DepotJob extends ThreadedJob {

	// number of depot
	private String number;
	// result depotlist
	private GVRWPDepotList DepotResult;

	/**
	 * Initialize job with interface layer, number of depot and set result
	 * depotlist to null.
	 */
	public DepotJob(HBCIInterface m_hbciInterface, String m_number) {
		// DepotResult stays null until processStatus sees a successful job result, so getResult
		// returns null before that.
		hbciInterface = m_hbciInterface;
		number = m_number;
		DepotResult = null;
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

			String header = HBCIUtilsInternal.withCounter("KInfo", 0);
			// account number from the UPD (looked up, not used further)
			hbciInterface.getPassport().getUPD().getProperty(header
					+ ".KTV.number");
			// The job goes into the inherited field so processStatus can read its result after the
			// threaded run.
			job = hbciInterface.getHandler().newJob("WPDepotList");
			job.setParam("my", my);

			job.addToQueue();
			// The returned status may be a callback rather than a finished run; processStatus
			// handles both cases.
			status = hbciInterface.getHandler().executeThreaded();
		} catch (HBCI_Exception e) {
			System.out.println("threadedjob status not ok5");
			hbciInterface.getLogmanager().log(e);
			hbciInterface.getLogmanager().info("cancelling job");
			// The handler is reset before rethrowing so a failed job does not stay in its state
			// for the next job.
			hbciInterface.getHandler().reset();
			// The caught exception is kept as the cause.
			throw new HBCI_Exception("Unable to init Depodreq job", e);
		} catch (RuntimeException e) {
			hbciInterface.getLogmanager().log(e);
			hbciInterface.getLogmanager().info("cancelling job");
			hbciInterface.getHandler().reset();
			System.out.println("threadedjob status not ok4");
			throw new RuntimeException(e);
		}
		return status;
	}

	// return result of Depotlist job
	public GVRWPDepotList getResult() {
		return DepotResult;
	}

	/**
	 * Process return of job. If isCallback callback has happened. Otherwise
	 * extract depotlist. Stop evaluation if status or depotlist not OK.
	 */
	protected String processStatus(HBCIExecThreadedStatus status) {
		// For a callback, the "msg" entry of the callback data is the return value; it must hold a
		// String or the cast fails.
		if (status.isCallback()) {
			hbciInterface.getLogmanager().info(
					"status: " + status.getCallbackData().toString());
			return (String) status.getCallbackData().get("msg");
		} else {
			// get result from job
			GVRWPDepotList jResult = (GVRWPDepotList) job.getJobResult();
			// The job protocol is written before the status checks, so it is logged on failure
			// too.
			statusJobProtocol(jResult);
			// stop if status not OK
			if (!status.getExecStatus().isOK()) {
				System.out.println("threadedjob stat3");
				hbciInterface.getLogmanager().error(
						"Status: " + status.toString());
				return Errors
						.error_execution(status.getExecStatus().getErrorString());
			}
			// stop if return not OK
			if (jResult.isOK()) {
				// all correct, go on with result (depotlist)
				hbciInterface.getLogmanager().info("job done.");
				hbciInterface.getLogmanager().info(
						"Saldo: " + jResult.getEntries()[0].toString());
				// The result is stored only on this success path; every other path leaves the
				// previous value.
				DepotResult = jResult;
				return Errors.STR_OK;
			} else {
				hbciInterface.getLogmanager().error("job error");
				hbciInterface.getLogmanager().error(jResult.getJobStatus().getErrorString());
				hbciInterface.getLogmanager().error(
						jResult.getGlobStatus().getErrorString());
				// The returned error uses the global status, while the job status is only logged.
				return Errors.error_job(jResult.getGlobStatus().getErrorString());
			}
		}
	}

}
