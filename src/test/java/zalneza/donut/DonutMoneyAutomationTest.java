/*
 * Builds the automation through its package-private constructor with a settable clock and a list
 * as its sender. This lets one test check the daily refusal, the pacing, the hold while
 * disconnected and the quiet window without the game or waiting in real time.
 */
package zalneza.donut;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.class_310;
import net.minecraft.class_634;

class DonutMoneyAutomationTest {
	/**
	 * Time in ms that the clock below reads; the test moves it forward by hand.
	 */
	private final AtomicLong now = new AtomicLong(5_000L);
	/**
	 * Only instant() matters here, so withZone just returns the same clock.
	 */
	private final Clock clock = new Clock() {
		@Override
		public ZoneId getZone() {
			return ZoneOffset.UTC;
		}

		@Override
		public Clock withZone(ZoneId zone) {
			return this;
		}

		@Override
		public Instant instant() {
			return Instant.ofEpochMilli(now.get());
		}
	};

	@Test
	void paysEachAccountOncePacedWhileConnectedAndQuietsTheActionBar(@TempDir Path dir) throws IOException {
		List<String> sent = new ArrayList<>();
		// The sender only records, so sending needs no connection; the connection matters only in
		// tick, which reads the shared game client.
		DonutMoneyAutomation money = new DonutMoneyAutomation(dir.resolve("state.json"), this.clock, sent::add);
		UUID steve = UUID.randomUUID();
		assertFalse(money.isActionBarQuiet());
		assertTrue(money.pay(steve, "Steve", 100L));
		assertTrue(money.pay(UUID.randomUUID(), "Alex", 250L));
		// The limiter refuses Steve's second payment before it reaches the pacer; Alex waits
		// behind Steve's immediate send.
		assertFalse(money.pay(steve, "Steve", 100L));
		assertEquals(List.of("pay Steve 100"), sent);
		// Steve's send at 5 000 opened the window.
		assertTrue(money.isActionBarQuiet());

		this.now.addAndGet(DonutMoneyAutomation.COMMAND_INTERVAL_MILLIS);
		class_310.method_1551().connection = null;
		// At 6 000 Alex is due, but with no connection tick skips the pacer and he stays queued.
		money.tick();
		assertEquals(1, sent.size());
		class_310.method_1551().connection = new class_634();
		money.tick();
		assertEquals(List.of("pay Steve 100", "pay Alex 250"), sent);
		// The quiet window restarts with the second command.
		this.now.addAndGet(ActionBarQuietWindow.DURATION_MILLIS - 1L);
		// At 15 999 the window opened by Alex's send at 6 000 is still open; one opened at 5 000
		// would have shut at 15 000.
		assertTrue(money.isActionBarQuiet());
		this.now.incrementAndGet();
		// At 16 000 it shuts.
		assertFalse(money.isActionBarQuiet());
	}
}
