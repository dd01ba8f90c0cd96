// Stand-in for the host's mod loader, which cannot be had here.
package net.fabricmc.api;

/** A mod's client entrypoint, run by the loader at start. */
public interface ClientModInitializer {
	void onInitializeClient();
}
