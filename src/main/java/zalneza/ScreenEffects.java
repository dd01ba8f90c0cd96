/*
 * Keeps, for each screen effect, a list of conditions registered from anywhere in the client. An
 * effect counts as suppressed while any of its registered conditions currently returns true.
 */
package zalneza;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

public final class ScreenEffects {
	private static final Map<ScreenEffect, List<BooleanSupplier>> SUPPRESSORS =
			new EnumMap<>(ScreenEffect.class);

	static {
		for (ScreenEffect effect : ScreenEffect.values()) {
			// Every constant gets its list here, so suppressWhen never finds a missing entry, and
			// copy-on-write lists let registration run while isSuppressed iterates.
			SUPPRESSORS.put(effect, new CopyOnWriteArrayList<>());
		}
	}

	private ScreenEffects() {
	}

	public static void suppressWhen(ScreenEffect effect, BooleanSupplier condition) {
		SUPPRESSORS.get(Objects.requireNonNull(effect, "effect")).add(Objects.requireNonNull(condition, "condition"));
	}

	public static boolean isSuppressed(ScreenEffect effect) {
		// Conditions run in registration order, and the first true one ends the scan.
		for (BooleanSupplier condition : SUPPRESSORS.get(effect)) {
			if (condition.getAsBoolean()) {
				return true;
			}
		}
		return false;
	}
}
