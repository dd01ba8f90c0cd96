/*
 * Sends command strings through a dispatcher so that successive sends are at least intervalMillis
 * apart, and queues any that arrive too early. submit dispatches at once when allowed; otherwise
 * the caller must keep calling tick, which releases one queued command per call in FIFO order. All
 * times come from the caller and must not be negative.
 */
package zalneza.donut;

import java.util.ArrayDeque;
import java.util.Objects;
import java.util.function.Consumer;

/** Keeps at least one interval between dispatched commands. */
public final class CommandPacer {
	private final long intervalMillis;
	private final Consumer<String> dispatcher;
	private final ArrayDeque<String> queue = new ArrayDeque<>();
	/**
	 * This is the earliest time the next dispatch may happen, and it starts at 0 so the first
	 * command goes out at once.
	 */
	private long nextDispatchAt;

	public CommandPacer(long intervalMillis, Consumer<String> dispatcher) {
		if (intervalMillis <= 0L) {
			throw new IllegalArgumentException("Command interval must be positive");
		}
		this.intervalMillis = intervalMillis;
		this.dispatcher = Objects.requireNonNull(dispatcher, "dispatcher");
	}

	/** Sends immediately only when nothing is queued and the pacing interval has elapsed. */
	public void submit(String command, long nowMillis) {
		validate(command, nowMillis);
		// Checking the queue stops a fresh command from overtaking older queued ones.
		if (this.queue.isEmpty() && nowMillis >= this.nextDispatchAt) {
			this.dispatcher.accept(command);
			this.nextDispatchAt = deadline(nowMillis, this.intervalMillis);
			return;
		}
		this.queue.addLast(command);
	}

	/** Dispatches at most one queued command in submission order. */
	public void tick(long nowMillis) {
		if (nowMillis < 0L) {
			throw new IllegalArgumentException("Time must not be negative");
		}
		if (this.queue.isEmpty() || nowMillis < this.nextDispatchAt) {
			return;
		}
		String command = this.queue.getFirst();
		this.dispatcher.accept(command);
		// The command is removed only after accept returns, so a dispatcher that throws leaves it
		// at the head for the next tick.
		this.queue.removeFirst();
		// With an interval of 1_000, a dispatch at 2_500 lets the next one go at 3_500.
		this.nextDispatchAt = deadline(nowMillis, this.intervalMillis);
	}

	public void reset() {
		this.queue.clear();
		// Clearing the deadline lets the next submit go out immediately.
		this.nextDispatchAt = 0L;
	}

	int pendingCount() {
		return this.queue.size();
	}

	private static void validate(String command, long nowMillis) {
		if (command == null || command.isBlank() || nowMillis < 0L) {
			throw new IllegalArgumentException("Command and time must be valid");
		}
	}

	private static long deadline(long time, long delay) {
		// Saturates at Long.MAX_VALUE when time plus delay would overflow.
		return delay > Long.MAX_VALUE - time ? Long.MAX_VALUE : time + delay;
	}
}
