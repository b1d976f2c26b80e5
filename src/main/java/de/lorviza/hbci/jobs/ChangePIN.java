/*
 * Changes the PIN for an account through an HBCI "ChangePIN" job. The constructor only stores the
 * account number and the new PIN. initJob looks up the account, sets "my" and "newpin", queues the
 * job and starts threaded execution. If setup throws, the handler is reset before the exception is
 * rethrown. processStatus follows the same callback, execution and job checks as the other jobs,
 * and it keeps a successful result in PINChanResult for getResult.
 */
package de.lorviza.hbci.jobs;

import de.lorviza.hbci.Errors;
import de.lorviza.hbci.HBCIInterface;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.kapott.hbci.GV_Result.HBCIJobResultImpl;
import org.kapott.hbci.exceptions.HBCI_Exception;
import org.kapott.hbci.manager.HBCIUtilsInternal;
import org.kapott.hbci.status.HBCIExecThreadedStatus;
import org.kapott.hbci.structures.Konto;

public class ChangePIN extends ThreadedJob {
	private String number;
	/**
	 * This stays null until processStatus sees a successful result; callbacks and failures leave
	 * it unchanged.
	 */
	private HBCIJobResultImpl PINChanResult;
	private String newPIN;

	public ChangePIN(HBCIInterface m_hbciInterface, String m_number, String pin2) {
		hbciInterface = m_hbciInterface;
		number = m_number;
		PINChanResult = null;
		newPIN = pin2;
	}

	@Override
	public HBCIExecThreadedStatus initJob() throws HBCI_Exception,
			FileNotFoundException, IOException {
		HBCIExecThreadedStatus status = null;
		try {
			// Unlike AccInfoJob, the account is resolved on each initJob call, so the passport
			// only has to be ready by then.
			Konto my = hbciInterface.getPassport().getAccount(number);

			String header = HBCIUtilsInternal.withCounter("KInfo", 0);

			hbciInterface.getPassport().getUPD()
					.getProperty(header + ".KTV.number");
			job = hbciInterface.getHandler().newJob("ChangePIN");
			job.setParam("my", my);
			job.setParam("newpin", newPIN);
			job.addToQueue();

			status = hbciInterface.getHandler().executeThreaded();
		} catch (HBCI_Exception e) {
			hbciInterface.getLogmanager().log(e);
			hbciInterface.getLogmanager().info("cancelling job");
			// The handler is reset on both failure paths before rethrowing, so a later job starts
			// from a reset handler instead of this partly built one.
			hbciInterface.getHandler().reset();
			throw new HBCI_Exception("Unable to init PinChan job", e);
		} catch (RuntimeException e) {
			hbciInterface.getLogmanager().log(e);
			hbciInterface.getLogmanager().info("cancelling job");
			hbciInterface.getHandler().reset();
			throw new RuntimeException(e);
		}
		return status;
	}

	/**
	 * Returns null before a successful run, so callers must check processStatus returned
	 * Errors.STR_OK first.
	 */
	public HBCIJobResultImpl getResult() {
		return PINChanResult;
	}

	@Override
	protected String processStatus(HBCIExecThreadedStatus status) {
		if (status.isCallback()) {
			hbciInterface.getLogmanager().info(
					"status: " + status.getCallbackData().toString());
			return (String) status.getCallbackData().get("msg");
		} else {
			// A plain HBCIJobResultImpl is used because only isOK and the status texts are read
			// from it.
			HBCIJobResultImpl jResult = (HBCIJobResultImpl) job.getJobResult();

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
							"ChangePIN: " + jResult.toString());
					// Only the success branch assigns this, which is what makes a non-null
					// getResult mean the change went through.
					PINChanResult = jResult;
					return Errors.STR_OK;
				} else {
					hbciInterface.getLogmanager().error("job error");
					hbciInterface.getLogmanager().error(jResult.getJobStatus().getErrorString());
					hbciInterface.getLogmanager().error(jResult.getGlobStatus().getErrorString());
					return Errors.error_job(jResult.getGlobStatus().getErrorString());
				}
			}
		}
	}
}
