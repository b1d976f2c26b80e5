/*
 * Extends Ueberweisung for an IBAN-based transfer. The superclass receives the source number,
 * amount and usage, with empty or null values for its other arguments. This class keeps the IBAN
 * and the names for its own parameters.
 */
package de.lorviza.hbci.structures;

import de.lorviza.hbci.HBCIInterface;
import de.lorviza.hbci.JobUtils;

import java.text.ParseException;

import org.kapott.hbci.GV.HBCIJob;

public class UeberweisungEU extends Ueberweisung {

	private String iban;
	private String nameSrc;
	private String nameEmpf;
	private String dstKIName;


	public UeberweisungEU (
			String number_s,
			String nameSrc,
			String value,
			String nameEmpf,
			String usage,
			String iban,
			String dstKIName,
			HBCIInterface hbciInterface) throws ParseException {

		super (number_s, "", "", value, null, null, usage, null, "", "", hbciInterface);

		this.iban        = iban;
		this.nameSrc     = nameSrc;
		this.nameEmpf    = nameEmpf;
		this.dstKIName   = dstKIName;
	}

	@Override
	public void setJobParam (HBCIJob job) {
		// super.setJobParam runs first, so these four keys are added on top of the superclass
		// parameters.
		super.setJobParam (job);
		JobUtils.setParam(job, "src.name"  , this.nameSrc);
		JobUtils.setParam(job, "dst.iban"  , this.iban);
		JobUtils.setParam(job, "dst.name"  , this.nameEmpf);
		JobUtils.setParam(job, "dst.kiname"  , this.dstKIName);
	}

}
