/*
 * Client start-up hook that calls DonutMoneyAutomation.instance() first and then
 * onInitializeZalneza on every entrypoint registered under the zalneza key.
 */
package zalneza;

import zalneza.donut.DonutMoneyAutomation;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;

public final class Zalneza implements ClientModInitializer {
	public static final String ENTRYPOINT_KEY = "zalneza";

	@Override
	public void onInitializeClient() {
		DonutMoneyAutomation.instance();
		FabricLoader.getInstance()
				.invokeEntrypoints(ENTRYPOINT_KEY, ZalnezaEntrypoint.class, ZalnezaEntrypoint::onInitializeZalneza);
	}
}
