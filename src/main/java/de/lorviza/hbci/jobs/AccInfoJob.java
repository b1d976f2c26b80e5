/*
 * Requests account information for one account through an HBCI "AccInfo" job. The constructor
 * resolves the account number to a Konto. initJob creates the job with that account as "my",
 * queues it and starts threaded execution, and processStatus turns each status that comes back
 * into a string. A callback status yields the callback's "msg" entry. Otherwise the result is
 * checked first by execution status, then by job result, and a success is stored in the
 * interface's managerAccInfo and reported as Errors.STR_OK.
 */
package de.lorviza.hbci.jobs;

import de.lorviza.hbci.Errors;
import de.lorviza.hbci.HBCIInterface;
import de.lorviza.hbci.JobUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.kapott.hbci.GV_Result.GVRAccInfo;
import org.kapott.hbci.exceptions.HBCI_Exception;
import org.kapott.hbci.status.HBCIExecThreadedStatus;
import org.kapott.hbci.structures.Konto;

public class AccInfoJob extends ThreadedJob {
	private Konto my;

	public AccInfoJob(HBCIInterface m_hbciInterface, String my) {
		hbciInterface = m_hbciInterface;
		// The account is resolved once here, so getPassport() must already return a loaded
		// passport when the job is built; every initJob call reuses this Konto.
		this.my = hbciInterface.getPassport().getAccount(my);
	}

	@Override
	public HBCIExecThreadedStatus initJob() throws HBCI_Exception,
			FileNotFoundException, IOException {
		HBCIExecThreadedStatus status = null;
		try {
			hbciInterface.getLogmanager().info(
					"HBCIInterface: Hole Konto Informationen");
			job = hbciInterface.getHandler().newJob("AccInfo");
			JobUtils.setParam(job, "my", my);
			hbciInterface.getLogmanager().info(
					"AccInfo restrictions: "
							+ job.getJobRestrictions().toString());
			// The job must be in the handler's queue before executeThreaded runs it; the returned
			// status may be a callback or the final outcome.
			job.addToQueue();
			status = hbciInterface.getHandler().executeThreaded();
		} catch (HBCI_Exception e) {
			hbciInterface.getLogmanager().log(e);
			// The cause is kept, so callers see this job-specific message with the library's
			// original exception beneath it.
			throw new HBCI_Exception("Unable to init AccInfo job", e);
		} catch (RuntimeException e) {
			hbciInterface.getLogmanager().log(e);
			throw new RuntimeException(e);
		}
		return status;
	}

	@Override
	protected String processStatus(HBCIExecThreadedStatus status) {
		if (status.isCallback()) {
			hbciInterface.getLogmanager().info(
					"status: " + status.getCallbackData().toString());
			return (String) status.getCallbackData().get("msg");
		} else {
			// The cast relies on the job having been created as "AccInfo" in initJob; job stays
			// unset if initJob failed before newJob.
			GVRAccInfo jResult = (GVRAccInfo) job.getJobResult();

			statusJobProtocol(jResult);

			// Status
			if (!status.getExecStatus().isOK()) {
				hbciInterface.getLogmanager().error(
						"Status: " + status.toString());
				return Errors.error_execution(status.getExecStatus()
						.getErrorString());
			} else {
				if (jResult.isOK()) {
					hbciInterface.getLogmanager().info("job done.");
					// Ergebnis
					hbciInterface.getLogmanager().info(
							"AccInfo: " + jResult.getEntries()[0].toString());
					// The result goes to the interface's shared managerAccInfo rather than onto
					// this object, so later readers fetch it from there.
					hbciInterface.managerAccInfo.setResult(jResult);
					return Errors.STR_OK;
				} else {
					hbciInterface.getLogmanager().error("job error");
					hbciInterface.getLogmanager().error(jResult.getJobStatus().getErrorString());
					hbciInterface.getLogmanager().error(jResult.getGlobStatus().getErrorString());
					// The returned error uses the global status text, while the job status text is
					// only logged.
					return Errors.error_job(jResult.getGlobStatus().getErrorString());
				}
			}
		}
	}
}
