/*
 * Checks the once-per-interval rule through the state file: each check builds a fresh limiter with
 * a fixed clock, so it must read what an earlier instance wrote, and unreadable state must fail as
 * an IOException.
 */
package zalneza.donut;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DailyPaymentLimiterTest {
	private static final UUID ACCOUNT = UUID.fromString("0f8fad5b-d9cb-469f-a165-70867728950e");

	@TempDir
	Path dir;

	/**
	 * A new limiter each call, on the same file in the test's temp folder, frozen at the given
	 * millisecond.
	 */
	private DailyPaymentLimiter at(long millis) {
		return new DailyPaymentLimiter(this.dir.resolve("state.json"), Clock.fixed(Instant.ofEpochMilli(millis), ZoneOffset.UTC));
	}

	@Test
	void reservesOncePerIntervalAcrossInstances() throws IOException {
		assertTrue(at(1_000L).reserve(ACCOUNT));
		DailyPaymentLimiter later = at(3_601_000L);
		assertFalse(later.reserve(ACCOUNT));
		// Paid at 1 000 and checked at 3 601 000, an hour later: 86 400 000 − 3 600 000 = 82 800
		// 000 ms remain, so the interval is 24 hours.
		assertEquals(82_800_000L, later.millisUntilEligible(ACCOUNT));
		// Exactly one interval after the payment the account is eligible again.
		assertTrue(at(1_000L + DailyPaymentLimiter.INTERVAL_MILLIS).reserve(ACCOUNT));
	}

	@Test
	void clockRollbackWaitsTheRollbackPlusAnInterval() throws IOException {
		assertTrue(at(600_000L).reserve(ACCOUNT));
		// Paid at 600 000 with the clock then at 300 000, the wait still runs from the recorded
		// 600 000: the 300 000 ms rollback plus a full interval.
		assertEquals(300_000L + DailyPaymentLimiter.INTERVAL_MILLIS, at(300_000L).millisUntilEligible(ACCOUNT));
	}

	@Test
	void malformedOrNonCanonicalStateIsAnIOException() throws IOException {
		// Each is refused: no accounts object, an upper-case account key, a fractional time, and
		// extra text after the object.
		for (String state : List.of(
				"{\"schemaVersion\":1}",
				"{\"schemaVersion\":1,\"accounts\":{\"" + ACCOUNT.toString().toUpperCase() + "\":1}}",
				"{\"schemaVersion\":1,\"accounts\":{\"" + ACCOUNT + "\":1.5}}",
				"{\"schemaVersion\":1,\"accounts\":{}} {}")) {
			Files.writeString(this.dir.resolve("state.json"), state);
			// The state text is the failure message, naming the case that did not throw.
			assertThrows(IOException.class, () -> at(1_000L).isEligible(ACCOUNT), state);
		}
	}
}
