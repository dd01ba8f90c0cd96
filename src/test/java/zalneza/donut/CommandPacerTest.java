/*
 * Feeds the pacer hand-picked times and a list as its sender, to pin the send order, the spacing
 * and how a failed send is handled.
 */
package zalneza.donut;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CommandPacerTest {
	private final List<String> sent = new ArrayList<>();

	@Test
	void sendsInOrderOneIntervalAfterEachActualDispatch() {
		CommandPacer pacer = new CommandPacer(1_000L, this.sent::add);
		// With nothing sent before, the first submit goes out at once.
		pacer.submit("pay Steve 1", 0L);
		pacer.submit("pay Alex 2", 0L);
		// Alex is due 1 000 ms after Steve's send at 0, so at 999 he still waits.
		pacer.tick(999L);
		// A late submit still waits behind the queue.
		pacer.submit("pay Sam 3", 2_000L);
		assertEquals(List.of("pay Steve 1"), this.sent);
		// Alex goes out late at 2 500; Sam is then due at 3 500, one interval after that real
		// send, not after his submit at 2 000.
		pacer.tick(2_500L);
		pacer.tick(3_499L);
		assertEquals(List.of("pay Steve 1", "pay Alex 2"), this.sent);
		pacer.tick(3_500L);
		assertEquals(List.of("pay Steve 1", "pay Alex 2", "pay Sam 3"), this.sent);
	}

	@Test
	void keepsACommandWhoseDispatchFailedAndRefusesBlankOnes() {
		boolean[] failing = {false};
		CommandPacer pacer = new CommandPacer(1_000L, command -> {
			if (failing[0]) {
				throw new IllegalStateException("not connected");
			}
			this.sent.add(command);
		});
		pacer.submit("pay Steve 1", 0L);
		pacer.submit("pay Alex 2", 0L);
		failing[0] = true;
		// Steve went out when submitted; the thrown send leaves Alex queued.
		assertThrows(IllegalStateException.class, () -> pacer.tick(1_000L));
		assertEquals(1, pacer.pendingCount());
		failing[0] = false;
		// The retry at the same time succeeds, so a failed send does not restart the interval.
		pacer.tick(1_000L);
		assertEquals(List.of("pay Steve 1", "pay Alex 2"), this.sent);
		assertThrows(IllegalArgumentException.class, () -> pacer.submit(" ", 5_000L));
	}
}
