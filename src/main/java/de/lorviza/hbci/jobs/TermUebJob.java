/*
 * Submits a new scheduled single transfer. The constructor builds an Ueberweisung from the
 * transfer fields without an order id. initJob creates a "TermUeb" job, fills it through
 * setJobParam and starts threaded execution. processStatus passes callback messages through, or
 * returns an Errors message when execution or the job failed. On success it stores the order id
 * returned in the result as the interface's last order id, which later edit or delete jobs can
 * take as their orderid.
 */
package de.lorviza.hbci.jobs;

import de.lorviza.hbci.Errors;
import de.lorviza.hbci.HBCIInterface;
import de.lorviza.hbci.structures.Ueberweisung;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;

import org.kapott.hbci.GV_Result.GVRTermUeb;
import org.kapott.hbci.exceptions.HBCI_Exception;
import org.kapott.hbci.status.HBCIExecThreadedStatus;

public class TermUebJob extends ThreadedJob {

    private Ueberweisung myUeberweisung;

    /**
     * date is the execution date handed to Ueberweisung; ParseException is declared because it can
     * surface while building it.
     */
    public TermUebJob(HBCIInterface m_hbciInterface, String number_s, final String blz_d, final String number_d,
                      final String value, final String name, final String name2, final String usage, final String usage_2,
                      final String date) throws ParseException {
        hbciInterface = m_hbciInterface;
        // The order id is null here: a new order has none yet, and the id arrives later in the
        // GVRTermUeb result.
        myUeberweisung = new Ueberweisung(number_s, blz_d, number_d, value, name, name2, usage, usage_2, date, null, hbciInterface);

    }

    @Override
    public HBCIExecThreadedStatus initJob() throws HBCI_Exception, FileNotFoundException, IOException {
        HBCIExecThreadedStatus status = null;
        try {

            // Erzeuge Job
            hbciInterface.getLogmanager().info("HBCIInterface: Erzeuge Terminierte Einzelüberweisung");
            // Created before setJobParam below, which writes the transfer data into this job.
            job = hbciInterface.getHandler().newJob("TermUeb");
            
            // Setze Job Parameter
            myUeberweisung.setJobParam(job);

			hbciInterface.getLogmanager().info("TermUeb restrictions: " + job.getJobRestrictions().toString());

            // Füge Job zur Queue hinzu
            job.addToQueue();

            // Führe Job aus
            status = hbciInterface.getHandler().executeThreaded();
            return status;
        } catch (HBCI_Exception e) {
            hbciInterface.getLogmanager().log(e);
            throw new HBCI_Exception("Unable to init TermUeb job", e);
        } catch (RuntimeException e) {
            hbciInterface.getLogmanager().log(e);
            // Runtime failures are wrapped and rethrown after logging, with no handler reset.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected String processStatus(HBCIExecThreadedStatus status) {
        hbciInterface.getLogmanager().info("Processing status for ThreadedTermUebJob!");

        if (status.isCallback()) {
            hbciInterface.getLogmanager().info("status: " + status.getCallbackData().toString());
            return (String)status.getCallbackData().get("msg");
        }

        // Read and protocolled before the execution check, so even failed submissions are
        // recorded.
        GVRTermUeb termueb = (GVRTermUeb)job.getJobResult();
        statusJobProtocol(termueb);

        hbciInterface.getLogmanager().info("Status: " + status.toString());
        // execution failed
        if (!status.getExecStatus().isOK()) {
            hbciInterface.getLogmanager().error("Status: " + status.toString());
            // On an execution failure the result is not inspected, and the last order id stays as
            // it was.
            return Errors.error_execution(status.getExecStatus().getErrorString());
        }

        hbciInterface.getLogmanager().info("Job done, trying to get result");

        if (termueb.isOK()) {
            hbciInterface.getLogmanager().info("HBCIInterface: TermUeb: done.");
            hbciInterface.getLogmanager().info(termueb.toString());
            // A successful result without an order id stores an empty string, so the last order id
            // is never null after success.
            String orderid = termueb.getOrderId();
            if (orderid != null) {
                hbciInterface.setLastOrderID(orderid);
            } else
            {
                hbciInterface.setLastOrderID("");
            }
            return Errors.STR_OK;
        } else {
            hbciInterface.getLogmanager().error("***job error");
            hbciInterface.getLogmanager().error(termueb.jobStatus.getErrorString());
            // The error text is taken from the job status rather than the global status.
            return Errors.error_job(termueb.jobStatus.getErrorString());
        }

    }

}
