package zalneza.donut;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Clock;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

/**
 * Joins the pacer, the daily limit and the quiet window to the game, so other mods can pay
 * players without flooding the server or paying one account twice a day.
 */
public final class DonutMoneyAutomation {
	/** Keeps automated commands one second apart. */
	static final long COMMAND_INTERVAL_MILLIS = 1_000L;
	private static DonutMoneyAutomation instance;

	private final DailyPaymentLimiter limiter;
	private final Clock clock;
	private final ActionBarQuietWindow quietWindow = new ActionBarQuietWindow();
	private final CommandPacer pacer;

	DonutMoneyAutomation(Path stateFile, Clock clock, Consumer<String> commandSender) {
		this.limiter = new DailyPaymentLimiter(stateFile, clock);
		this.clock = clock;
		// Each sent command hides the server's answers on the action bar for a while.
		this.pacer = new CommandPacer(COMMAND_INTERVAL_MILLIS, command -> {
			commandSender.accept(command);
			this.quietWindow.start(this.clock.millis());
		});
	}

	/** Created on the first call, at client start, before the other mods' entrypoints run. */
	public static synchronized DonutMoneyAutomation instance() {
		if (instance == null) {
			instance = new DonutMoneyAutomation(
					FabricLoader.getInstance().getConfigDir().resolve("zalneza-money-state.json"),
					Clock.systemUTC(),
					command -> class_310.method_1551().method_1562().method_45730(command));
		}
		return instance;
	}

	/** Sends or queues the payment, unless this account was already paid within the interval. */
	public boolean pay(UUID accountId, String playerName, long amount) throws IOException {
		if (!this.limiter.reserve(accountId)) {
			return false;
		}
		this.pacer.submit("pay " + playerName + " " + amount, this.clock.millis());
		return true;
	}

	/** Called every client tick; queued commands wait while there is no server to send them to. */
	public void tick() {
		if (class_310.method_1551().method_1562() != null) {
			this.pacer.tick(this.clock.millis());
		}
	}

	public boolean isActionBarQuiet() {
		return this.quietWindow.isActive(this.clock.millis());
	}
}
