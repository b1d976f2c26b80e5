/*
 * Fetches the balance of one account. initJob looks up the account by its number in the passport,
 * queues a "SaldoReq" job with it as the "my" parameter and starts threaded execution on the
 * handler, returning that status. processStatus then turns each status into a string: a callback's
 * "msg" text, an Errors message on failure, or the balance value itself. initJob must run first,
 * because processStatus reads the job field that initJob sets.
 */
package de.lorviza.hbci.jobs;

import de.lorviza.hbci.Errors;
import de.lorviza.hbci.HBCIInterface;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.kapott.hbci.GV_Result.GVRSaldoReq;
import org.kapott.hbci.exceptions.HBCI_Exception;
import org.kapott.hbci.manager.HBCIUtilsInternal;
import org.kapott.hbci.status.HBCIExecThreadedStatus;
import org.kapott.hbci.structures.Konto;

public class SaldoJob extends ThreadedJob {
	/**
	 * Account number that initJob resolves to a Konto through the passport.
	 */
	private String number;

	public SaldoJob(HBCIInterface m_hbciInterface, String m_number) {
		hbciInterface = m_hbciInterface;
		number = m_number;
	}

	@Override
	public HBCIExecThreadedStatus initJob() throws HBCI_Exception, FileNotFoundException, IOException {
		HBCIExecThreadedStatus status = null;
		try {

			// The account is resolved at init time, not at construction, and is passed to the job
			// as its "my" parameter below.
			Konto my = hbciInterface.getPassport().getAccount(number);
			HBCIUtilsInternal.withCounter("KInfo", 0);
			job = hbciInterface.getHandler().newJob("SaldoReq");
			job.setParam("my", my);
			job.addToQueue();
			status = hbciInterface.getHandler().executeThreaded();
			return status;

		} catch (HBCI_Exception e) {
			System.out.println("getsaldo :HBCI_Exception");
			System.out.println(e.getMessage());
			hbciInterface.getLogmanager().log(e);
			hbciInterface.getLogmanager().info("cancelling job");
			// The handler is reset in both catch branches before the exception is rethrown.
			hbciInterface.getHandler().reset();
			throw new HBCI_Exception("Unable to init saldoreq job", e);
		} catch (RuntimeException e) {
			System.out.println("getsaldo :RuntimeException");
			System.out.println(e.getMessage());
			hbciInterface.getLogmanager().log(e);
			// Read before the handler reset and used below to pick the exception type: a non-OK
			// interface status makes the failure surface as a missing bank connection.
			int hbciInterfaceStatus = hbciInterface.HBCIInterfaceStatus;
			System.out.println("++++" + hbciInterface.HBCIInterfaceStatus);
			hbciInterface.getLogmanager().info("cancelling job");
			hbciInterface.getHandler().reset();
			// status 1: connection to the bank is established
			if(hbciInterfaceStatus != Errors.OK) {
				throw new HBCI_Exception("Keine Verbindung mit Bank, bitte zuerst eine Verbindung mit Bank aufbauen", e);
			} else {
				// With an OK interface status the original runtime failure is rethrown wrapped,
				// unchanged in meaning.
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	protected String processStatus(HBCIExecThreadedStatus status) {
		if (status.isCallback()) {
			hbciInterface.getLogmanager().info("status: " + status.getCallbackData().toString());
			return (String) status.getCallbackData().get("msg");
		}

		// The result is read and protocolled before the execution status is checked, so the
		// protocol is written even when execution failed.
		GVRSaldoReq jResult = (GVRSaldoReq) job.getJobResult();
		statusJobProtocol(jResult);

		// execution failed
		if (!status.getExecStatus().isOK()) {
			hbciInterface.getLogmanager().error("Status: " + status.toString());
			return Errors.error_execution(status.getExecStatus().getErrorString());
		}

                // evaluate job result
                if (jResult.isOK()) {
                	hbciInterface.getLogmanager().info("job done.");
                	hbciInterface.getLogmanager().info("Saldo: " + jResult.getEntries()[0].toString());
                	// Only the first entry is used, and its ready balance value is returned as a
                	// plain string; an empty entries array would throw here.
                	return jResult.getEntries()[0].ready.value.toString();
                    
                } else {
                	hbciInterface.getLogmanager().error("job error");
                	hbciInterface.getLogmanager().error(jResult.getJobStatus().getErrorString());
                	hbciInterface.getLogmanager().error(jResult.getGlobStatus().getErrorString());
			        // Both statuses are logged, but the returned error text is built from the
			        // global status only.
			        return Errors.error_job(jResult.getGlobStatus().getErrorString());
                }
	}
}
