/*
 * Stand-in for hbci4j's native DDV library, used by the tests and the example (see README): its Java half.
 * stubs/native/hbci4java-card-standin.c hands each native method of HBCIPassportDDV on to call(); it reaches the
 * stand-in DDV card in the stand-in card reader through hbci4j's own DDV card service, and sets on the passport
 * what the native library sets.
 */
package de.lorviza.standinbank;

import org.kapott.hbci.datatypes.SyntaxCtr;
import org.kapott.hbci.manager.HBCIKey;
import org.kapott.hbci.passport.HBCIPassportDDV;
import org.kapott.hbci.smartcardio.DDVBankData;
import org.kapott.hbci.smartcardio.DDVCardService;
import org.kapott.hbci.smartcardio.DDVKeyData;
import org.kapott.hbci.smartcardio.SmartCardService;

public class DdvLibrary {

	private static DDVCardService card;

	public static synchronized Object call(String method, HBCIPassportDDV p, byte[] data) {
		switch (method) {
		case "initCT":
			card = SmartCardService.createInstance(DDVCardService.class, null);
			p.setCID(card.getCID());
			p.setCardId(card.getCardId());
			return null;
		case "ctReadBankData": {
			DDVBankData bank = card.readBankData(p.getEntryIdx() - 1);
			p.setBLZ(bank.blz);
			p.setCountry(SyntaxCtr.getName(bank.country));
			p.setHost(bank.commaddr);
			p.setUserId(bank.userid);
			return null;
		}
		case "ctReadKeyData": {
			p.setSigId(Long.valueOf(card.readSigId()));
			DDVKeyData[] keys = card.readKeyData();
			p.setInstSigKey(new HBCIKey(p.getCountry(), p.getBLZ(), p.getUserId(), "" + keys[0].num, "" + keys[0].version, null));
			p.setInstEncKey(new HBCIKey(p.getCountry(), p.getBLZ(), p.getUserId(), "" + keys[1].num, "" + keys[1].version, null));
			return null;
		}
		case "ctEnterPIN":
			if (p.getUseSoftPin() == 1) card.verifySoftPIN(1, p.getSoftPin());
			else card.verifyHardPIN(1);
			return null;
		case "ctSaveBankData": {
			DDVBankData bank = card.readBankData(p.getEntryIdx() - 1);
			bank.country = SyntaxCtr.getCode(p.getCountry());
			bank.blz = p.getBLZ();
			bank.commaddr = p.getHost();
			bank.userid = p.getUserId();
			card.writeBankData(p.getEntryIdx() - 1, bank);
			return null;
		}
		case "ctSaveSigId":
			card.writeSigId(p.getSigId().intValue());
			return null;
		case "ctSign":
			return card.sign(data);
		case "ctEncrypt":
			return card.getEncryptionKeys(Integer.parseInt(p.getInstEncKeyNum()));
		case "ctDecrypt":
			return card.decrypt(Integer.parseInt(p.getInstEncKeyNum()), data);
		case "closeCT":
			if (card != null) card.close();
			card = null;
			return null;
		default:
			throw new UnsupportedOperationException(method);
		}
	}
}
