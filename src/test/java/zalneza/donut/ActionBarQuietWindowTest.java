/*
 * Pins the quiet window's length and its answers for clock readings at or before its start, or
 * below zero.
 */
package zalneza.donut;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ActionBarQuietWindowTest {
	@Test
	void quietForTenSeconds() {
		ActionBarQuietWindow window = new ActionBarQuietWindow();
		window.start(1_000L);
		// Started at 1 000, the window is open through 10 999 and shut at 11 000, a span of 10 000
		// ms.
		assertTrue(window.isActive(10_999L));
		assertFalse(window.isActive(11_000L));
	}

	@Test
	void backwardsOrNegativeTimeClearsTheWindow() {
		ActionBarQuietWindow window = new ActionBarQuietWindow();
		window.start(5_000L);
		// A reading at or before the start reports no quiet.
		assertFalse(window.isActive(4_000L));
		assertFalse(window.isActive(5_000L));
		window.start(6_000L);
		// A negative start is refused with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> window.start(-1L));
		assertFalse(window.isActive(6_000L));
	}
}
