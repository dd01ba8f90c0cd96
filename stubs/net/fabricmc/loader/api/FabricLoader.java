// Stand-in for the host's mod loader, which cannot be had here.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.function.Consumer;

/** Finds the mods' entrypoints in every fabric.mod.json on the class path, as the loader does. */
public final class FabricLoader {
	private static final FabricLoader INSTANCE = new FabricLoader();

	private FabricLoader() {
	}

	public static FabricLoader getInstance() {
		return INSTANCE;
	}

	/** The game's run folder is the working directory. */
	public Path getConfigDir() {
		return Path.of("config").toAbsolutePath();
	}

	/** Creates each class listed under entrypoints.key, in the listed order, and hands it to the invoker. */
	public <T> void invokeEntrypoints(String key, Class<T> type, Consumer<? super T> invoker) {
		try {
			// The class loader that loaded this class also sees the mods under exec:java.
			Enumeration<URL> mods = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
			while (mods.hasMoreElements()) {
				JsonObject mod;
				try (Reader reader = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
					mod = JsonParser.parseReader(reader).getAsJsonObject();
				}
				JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
				if (entrypoints == null || !entrypoints.has(key)) {
					continue;
				}
				for (JsonElement name : entrypoints.getAsJsonArray(key)) {
					Class<?> entrypoint = Class.forName(name.getAsString(), true, FabricLoader.class.getClassLoader());
					invoker.accept(type.cast(entrypoint.getDeclaredConstructor().newInstance()));
				}
			}
		} catch (IOException | ReflectiveOperationException exception) {
			throw new IllegalStateException("Could not invoke the " + key + " entrypoints", exception);
		}
	}
}
