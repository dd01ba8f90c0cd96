package zalneza;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import zalneza.donut.DonutMoneyAutomation;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_634;

/**
 * Plays the host for a try of the mod: starts it as the loader does, connects the client and pays
 * as another mod would. A second run within a day finds both players already paid.
 */
public final class ExampleClient implements ZalnezaEntrypoint {
	/** Listed under "zalneza" in the test fabric.mod.json, as another mod would be. */
	@Override
	public void onInitializeZalneza() {
		ScreenEffects.suppressWhen(ScreenEffect.PORTAL, DonutMoneyAutomation.instance()::isActionBarQuiet);
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		FabricLoader.getInstance()
				.invokeEntrypoints("client", ClientModInitializer.class, ClientModInitializer::onInitializeClient);
		class_310.method_1551().connection = new class_634();
		pay("Steve", 100L);
		pay("Alex", 250L);
		pay("Steve", 100L);
		// Thirty client ticks of 50 ms give the queued command its one-second turn.
		for (int tick = 0; tick < 30; tick++) {
			DonutMoneyAutomation.instance().tick();
			Thread.sleep(50L);
		}
		System.out.println("action bar quiet: " + DonutMoneyAutomation.instance().isActionBarQuiet());
		System.out.println("portal overlay suppressed: " + ScreenEffects.isSuppressed(ScreenEffect.PORTAL));
	}

	private static void pay(String player, long amount) throws IOException {
		UUID account = UUID.nameUUIDFromBytes(player.getBytes(StandardCharsets.UTF_8));
		boolean accepted = DonutMoneyAutomation.instance().pay(account, player, amount);
		System.out.println(accepted
				? "pay " + player + " " + amount + ": accepted"
				: "pay " + player + " " + amount + ": refused, already paid within a day");
	}
}
