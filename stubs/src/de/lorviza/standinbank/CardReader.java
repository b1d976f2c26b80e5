/*
 * Stand-in for a chip-card reader, used by the tests and the example (see README).
 * A javax.smartcardio provider (terminal factory type "StandInReader") with one terminal that holds the card
 * the caller puts in (insert); an empty terminal answers at once that no card is present. The JVM selects it
 * as it selects any terminal factory: stubs/data/standin-reader.security registers the provider, and the system
 * property javax.smartcardio.TerminalFactory.DefaultType names its type (see README).
 */
package de.lorviza.standinbank;

import java.nio.ByteBuffer;
import java.security.Provider;
import java.util.List;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardNotPresentException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactorySpi;

public class CardReader extends Provider {

	public static final String NAME = "Stand-in Kartenleser";

	/** Eine Chipkarte im Leser: beantwortet Kommandos (APDUs) */
	public interface Chip {
		/** Uebertragungsprotokoll, T=0 oder T=1 */
		String protocol();

		ResponseAPDU transmit(CommandAPDU command);

		/** Antwort mit Statuswort */
		static ResponseAPDU answer(byte[] data, int sw) {
			byte[] r = java.util.Arrays.copyOf(data, data.length + 2);
			r[data.length] = (byte) (sw >> 8);
			r[data.length + 1] = (byte) sw;
			return new ResponseAPDU(r);
		}

		static ResponseAPDU ok(byte[] data) {
			return answer(data, 0x9000);
		}

		static ResponseAPDU status(int sw) {
			return answer(new byte[0], sw);
		}
	}

	private static volatile Chip inserted;

	public CardReader() {
		super("StandInReader", "1.0", "Stand-in card reader");
		put("TerminalFactory.StandInReader", Factory.class.getName());
	}

	/** Steckt eine Karte in den Leser */
	public static void insert(Chip card) {
		inserted = card;
	}

	/** Zieht die Karte aus dem Leser */
	public static void eject() {
		inserted = null;
	}

	public static class Factory extends TerminalFactorySpi {
		public Factory(Object params) {
		}

		@Override
		protected CardTerminals engineTerminals() {
			return TERMINALS;
		}
	}

	static final CardTerminal TERMINAL = new CardTerminal() {
		@Override
		public String getName() {
			return NAME;
		}

		@Override
		public boolean isCardPresent() {
			return inserted != null;
		}

		/** antwortet sofort: ein leerer Leser wartet nicht auf eine Karte */
		@Override
		public boolean waitForCardPresent(long timeout) {
			return isCardPresent();
		}

		@Override
		public boolean waitForCardAbsent(long timeout) {
			return !isCardPresent();
		}

		@Override
		public Card connect(String protocol) throws CardException {
			Chip chip = inserted;
			if (chip == null) throw new CardNotPresentException("Keine Karte im " + NAME);
			return new Connected(chip);
		}
	};

	static final CardTerminals TERMINALS = new CardTerminals() {
		@Override
		public List<CardTerminal> list(State state) {
			State now = inserted != null ? State.CARD_PRESENT : State.CARD_ABSENT;
			return state == State.ALL || state == now ? List.of(TERMINAL) : List.of();
		}

		@Override
		public boolean waitForChange(long timeout) {
			return false;
		}
	};

	/** Die Verbindung zur eingesteckten Karte; nur der Basiskanal, keine Steuerkommandos (kein PIN-Pad) */
	static class Connected extends Card {
		private final Chip chip;
		private final CardChannel channel = new CardChannel() {
			@Override
			public Card getCard() {
				return Connected.this;
			}

			@Override
			public int getChannelNumber() {
				return 0;
			}

			@Override
			public ResponseAPDU transmit(CommandAPDU command) {
				return chip.transmit(command);
			}

			@Override
			public int transmit(ByteBuffer command, ByteBuffer response) {
				byte[] c = new byte[command.remaining()];
				command.get(c);
				byte[] r = chip.transmit(new CommandAPDU(c)).getBytes();
				response.put(r);
				return r.length;
			}

			@Override
			public void close() {
				throw new IllegalStateException("Der Basiskanal kann nicht geschlossen werden");
			}
		};

		Connected(Chip chip) {
			this.chip = chip;
		}

		@Override
		public ATR getATR() {
			return new ATR(new byte[] { 0x3B, 0x00 });
		}

		@Override
		public String getProtocol() {
			return chip.protocol();
		}

		@Override
		public CardChannel getBasicChannel() {
			return channel;
		}

		@Override
		public CardChannel openLogicalChannel() throws CardException {
			throw new CardException("Logische Kanaele werden nicht unterstuetzt");
		}

		@Override
		public void beginExclusive() {
		}

		@Override
		public void endExclusive() {
		}

		@Override
		public byte[] transmitControlCommand(int controlCode, byte[] command) throws CardException {
			throw new CardException("Steuerkommandos werden nicht unterstuetzt");
		}

		@Override
		public void disconnect(boolean reset) {
		}
	}
}
