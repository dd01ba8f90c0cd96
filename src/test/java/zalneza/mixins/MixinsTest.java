/*
 * Calls the mixin handlers by reflection with hand-made callback objects, as the woven game code
 * would. One test checks that the portal overlay draw is skipped when any registered condition
 * holds. The other pays through the shared automation and drives the client tick, reading what the
 * connection prints to standard output.
 */
package zalneza.mixins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import zalneza.ScreenEffect;
import zalneza.ScreenEffects;
import zalneza.donut.DonutMoneyAutomation;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_634;

/** Calls the handlers as the woven game code would. */
class MixinsTest {
	@Test
	void portalOverlayIsSkippedOnlyWhileSuppressed() throws Exception {
		// Found by exact signature; the Operation passed in counts how often the original draw
		// runs.
		Method handler = handler(MixinGui.class, "skipSuppressedPortalOverlay",
				class_329.class, class_332.class, float.class, Operation.class);
		AtomicInteger draws = new AtomicInteger();
		Operation<Void> original = args -> {
			draws.incrementAndGet();
			return null;
		};
		// This expects a draw, so no condition may hold yet.
		handler.invoke(new MixinGui(), new class_329(), new class_332(), 1.0F, original);
		assertEquals(1, draws.get());

		AtomicBoolean inCutscene = new AtomicBoolean();
		// Two conditions on one effect: one always false, one the test toggles.
		ScreenEffects.suppressWhen(ScreenEffect.PORTAL, () -> false);
		ScreenEffects.suppressWhen(ScreenEffect.PORTAL, inCutscene::get);
		// Both false, so the draw runs a second time.
		handler.invoke(new MixinGui(), new class_329(), new class_332(), 1.0F, original);
		inCutscene.set(true);
		handler.invoke(new MixinGui(), new class_329(), new class_332(), 1.0F, original);
		// One true condition is enough to skip, even with the other false, so the count stays at
		// 2.
		assertEquals(2, draws.get());
		// Conditions belong to one effect; the underwater one stays off.
		assertFalse(ScreenEffects.isSuppressed(ScreenEffect.UNDERWATER));
	}

	@Test
	void clientTickSendsQueuedCommandsAndTheActionBarGoesQuiet() throws Exception {
		Method actionBar = handler(MixinGui.class, "hideActionBarWhileQuiet",
				class_2561.class, boolean.class, CallbackInfo.class);
		Method clientTick = handler(MixinMinecraft.class, "tickMoneyAutomation", CallbackInfo.class);
		// A cancellable callback for the action-bar setter; left uncancelled, the message is
		// shown.
		CallbackInfo shown = new CallbackInfo("method_1758", true);
		actionBar.invoke(new MixinGui(), new class_2561(), false, shown);
		assertFalse(shown.isCancelled());

		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The connection prints each sent command, so standard output is captured to read them
		// back.
		System.setOut(new PrintStream(printed, true));
		class_310.method_1551().connection = new class_634();
		// Random accounts keep the daily state file from refusing them; Steve is sent at once and
		// Alex is queued.
		DonutMoneyAutomation.instance().pay(UUID.randomUUID(), "Steve", 100L);
		DonutMoneyAutomation.instance().pay(UUID.randomUUID(), "Alex", 250L);
		CallbackInfo hidden = new CallbackInfo("method_1758", true);
		actionBar.invoke(new MixinGui(), new class_2561(), false, hidden);
		// Steve's send opened the quiet window, so the handler cancels the action-bar update.
		assertTrue(hidden.isCancelled());

		// Less than a second after Steve's send, the tick sends nothing more.
		clientTick.invoke(new MixinMinecraft(), new CallbackInfo("method_1574", false));
		assertEquals("sent /pay Steve 100", printed.toString().strip());
		// instance() uses the system clock, so a real one-second wait makes Alex due.
		Thread.sleep(1_000L);
		clientTick.invoke(new MixinMinecraft(), new CallbackInfo("method_1574", false));
		// Line separators are replaced so the comparison holds on any platform.
		assertEquals("sent /pay Steve 100\nsent /pay Alex 250", printed.toString().strip().replace(System.lineSeparator(), "\n"));
	}

	/**
	 * The handlers are private, so access is forced open.
	 */
	private static Method handler(Class<?> mixin, String name, Class<?>... parameters) throws NoSuchMethodException {
		Method method = mixin.getDeclaredMethod(name, parameters);
		method.setAccessible(true);
		return method;
	}
}
