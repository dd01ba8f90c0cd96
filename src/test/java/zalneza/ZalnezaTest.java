/*
 * Runs the client entrypoints listed in the class path's fabric.mod.json files, connects the
 * shared client, and checks that one payment through the shared automation turns on the portal
 * suppression that an entrypoint registered.
 */
package zalneza;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import zalneza.donut.DonutMoneyAutomation;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_634;

class ZalnezaTest {
	@Test
	void startRunsTheOtherModsEntrypointsWithTheAutomationReady() throws IOException {
		FabricLoader.getInstance()
				.invokeEntrypoints("client", ClientModInitializer.class, ClientModInitializer::onInitializeClient);
		// Holds only while the shared automation's quiet window is closed, since the automation
		// and the client are static singletons shared across tests.
		assertFalse(ScreenEffects.isSuppressed(ScreenEffect.PORTAL));
		// instance() sends through this connection, and the first payment is sent at once, so it
		// must be set before paying.
		class_310.method_1551().connection = new class_634();
		// ExampleClient's entrypoint suppresses the portal overlay while the action bar is quiet.
		assertTrue(DonutMoneyAutomation.instance().pay(UUID.randomUUID(), "Steve", 100L));
		// A random account keeps the state file in the config folder, which outlives runs, from
		// refusing the payment as already made.
		assertTrue(ScreenEffects.isSuppressed(ScreenEffect.PORTAL));
	}
}
