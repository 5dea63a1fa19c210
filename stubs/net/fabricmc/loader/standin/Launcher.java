// Stand-in for Fabric Loader's launch: starts the stand-in game, calls the mods' entrypoints, runs the game for a few seconds.
package net.fabricmc.loader.standin;

import java.io.File;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.StandInGame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Launcher {
	private static final Logger LOGGER = LoggerFactory.getLogger("Launcher stand-in");
	private static boolean booted;

	/** Starts the game and calls every "main" then every "client" entrypoint, once per JVM (tests share it). */
	public static synchronized StandInGame boot() throws Exception {
		if (booted) {
			return StandInGame.get();
		}
		booted = true;
		File runDir = new File(System.getProperty("cameramen.runDir", "run"));
		LOGGER.info("Starting the stand-in game in {}", runDir.getAbsolutePath());
		runDir.mkdirs();
		StandInGame game = StandInGame.start(runDir);
		List<JsonObject> mods = MixinAgent.mods();
		for (String kind : List.of("main", "client")) {
			for (JsonObject mod : mods) {
				for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray(kind)) {
					LOGGER.info("Calling {} entrypoint {} of {}", kind, entrypoint.getAsString(), mod.get("id").getAsString());
					Object instance = Class.forName(entrypoint.getAsString()).getConstructor().newInstance();
					if (kind.equals("main")) {
						((ModInitializer) instance).onInitialize();
					} else {
						((ClientModInitializer) instance).onInitializeClient();
					}
				}
			}
		}
		return game;
	}

	public static void main(String[] args) throws Exception {
		StandInGame game = boot();
		double seconds = args.length > 0 ? Double.parseDouble(args[0]) : 3;
		LOGGER.info("Running the game for {} seconds", seconds);
		game.run(seconds);
		game.stop();
		LOGGER.info("Stopped");
		System.exit(0);
	}
}
