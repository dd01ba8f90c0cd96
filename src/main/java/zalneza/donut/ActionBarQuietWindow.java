/*
 * Tracks a ten-second quiet period against timestamps the caller supplies, and drops the period
 * when time is negative or moves backwards.
 */
package zalneza.donut;

public final class ActionBarQuietWindow {
	public static final long DURATION_MILLIS = 10_000L;
	/**
	 * -1 means no window is running, and lastObserved holds the newest accepted timestamp.
	 */
	private long expiresAt = -1L;
	private long lastObserved = -1L;

	/** Starts a new quiet period. Rejected or non-forward timestamps conservatively reset first. */
	public void start(long nowMillis) {
		if (nowMillis < 0L) {
			reset();
			throw new IllegalArgumentException("Quiet-window time must be nonnegative");
		}
		if (advanceTime(nowMillis)) {
			// The end time saturates at Long.MAX_VALUE instead of overflowing; for example,
			// start(5_000) expires at 15_000.
			this.expiresAt = nowMillis > Long.MAX_VALUE - DURATION_MILLIS ? Long.MAX_VALUE : nowMillis + DURATION_MILLIS;
		}
	}

	public boolean isActive(long nowMillis) {
		if (!advanceTime(nowMillis) || this.expiresAt < 0L) {
			return false;
		}
		if (nowMillis >= this.expiresAt) {
			// Clearing on expiry means later calls return false without the comparison.
			this.expiresAt = -1L;
			return false;
		}
		return true;
	}

	public void reset() {
		this.expiresAt = -1L;
		this.lastObserved = -1L;
	}

	private boolean advanceTime(long nowMillis) {
		// A backwards step, such as 9_000 after 10_000, clears both the window and the last
		// timestamp.
		if (nowMillis < 0L || nowMillis < this.lastObserved) {
			reset();
			return false;
		}
		this.lastObserved = nowMillis;
		return true;
	}
}
