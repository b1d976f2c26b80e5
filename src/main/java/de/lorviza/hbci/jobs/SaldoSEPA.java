/*
 * Requests the balance of one SEPA account, identified by its BIC and IBAN, as a SaldoReq job run
 * by the interface's handler in threaded mode. initJob sets the two account parameters, queues the
 * job and starts execution, and resets the handler before rethrowing on failure. processStatus
 * reads the job created by initJob. It returns the callback message while the handler waits for
 * input, an error string when execution or the job fails, and otherwise the balance value as text.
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

public class SaldoSEPA extends ThreadedJob {
	private String bic;
	private String iban;
	public SaldoSEPA(HBCIInterface m_hbciInterface, String bic, String iban) {
		hbciInterface = m_hbciInterface;
		this.bic = bic;
		this.iban = iban;
    }

    @Override
    public HBCIExecThreadedStatus initJob() throws HBCI_Exception, FileNotFoundException, IOException {
        HBCIExecThreadedStatus status = null;
        try {

			String header = HBCIUtilsInternal.withCounter("KInfo", 0);

			hbciInterface.getPassport().getUPD().getProperty(
					header + ".KTV.number");
        		job = hbciInterface.getHandler().newJob("SaldoReq");
								
        		// The account is addressed through the BIC and IBAN subparameters of "my" rather
        		// than through an account object.
        		job.setParam("my.bic", bic);
        		job.setParam("my.iban", iban);
            job.addToQueue();
		status = hbciInterface.getHandler().executeThreaded();
		System.out.println(status);
            return status;
        } catch (HBCI_Exception e) {
            System.out.println("getsaldo :HBCI_Exception");
        	System.out.println(e.getMessage());
		    hbciInterface.getLogmanager().log(e);
		    hbciInterface.getLogmanager().info("cancelling job");
		    // Resetting drops the queued SaldoReq job so it is not sent with the next execution.
		    hbciInterface.getHandler().reset();
		    throw new HBCI_Exception("Unable to init saldoreq job",e);
        } catch (RuntimeException e) {
        	System.out.println("getsaldo :RuntimeException");
        	System.out.println(e.getMessage());
		    hbciInterface.getLogmanager().log(e);
		    hbciInterface.getLogmanager().info("cancelling job");
		    hbciInterface.getHandler().reset();
		    throw new RuntimeException(e);
        }
    }


    @Override
    protected String processStatus(HBCIExecThreadedStatus status) {
        // Callback statuses return early with the message text, before any job result is cast or
        // read.
        if (status.isCallback()) {
        	hbciInterface.getLogmanager().info("status: "+status.getCallbackData().toString());
            return (String)status.getCallbackData().get("msg");
        }
        
        // The cast assumes the result of a SaldoReq job is a GVRSaldoReq.
        GVRSaldoReq jResult = (GVRSaldoReq)job.getJobResult();
        statusJobProtocol(jResult);

        // execution failed
        if (!status.getExecStatus().isOK()) {
        	hbciInterface.getLogmanager().error("Status: "+status.toString());
        	// Execution errors take precedence over the job's own result.
        	return Errors.error_execution(status.getExecStatus().getErrorString());
        }

        // evaluate job result
        if (jResult.isOK()) {
        	hbciInterface.getLogmanager().info("job done.");
        	hbciInterface.getLogmanager().info("Saldo: " + jResult.getEntries()[0].toString());
        	// Only the first entry is used, and only the value part of its ready balance becomes
        	// the returned string.
        	return jResult.getEntries()[0].ready.value.toString();
            
        } else {
        	hbciInterface.getLogmanager().error("job error");
        	hbciInterface.getLogmanager().error(jResult.getJobStatus().getErrorString());
        	hbciInterface.getLogmanager().error(jResult.getGlobStatus().getErrorString());
        	// The job status error is only logged; the returned error text comes from the global
        	// status.
        	return Errors.error_job(jResult.getGlobStatus().getErrorString());
        }
    }
}
