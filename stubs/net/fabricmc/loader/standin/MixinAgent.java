// Stand-in for Fabric Loader's Mixin bootstrap: a Java agent that starts the real Mixin and applies the mods' mixin configs as classes load.
package net.fabricmc.loader.standin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * Runs as a Java agent: premain starts Mixin, adds each mod's mixin configs, moves to the default
 * phase, then registers the transformer. Unlike Fabric Loader, which transforms through its own
 * class loader, this stub sends only classes under the two package prefixes it checks through
 * Mixin. A Mixin error there is logged, and the class loads unchanged.
 */
public class MixinAgent implements ClassFileTransformer {
	private static final Logger LOGGER = LoggerFactory.getLogger("Loader stand-in");
	private final IMixinTransformer mixins;

	private MixinAgent(IMixinTransformer mixins) {
		this.mixins = mixins;
	}

	public static void premain(String args, Instrumentation instrumentation) throws IOException {
		MixinBootstrap.init();
		MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
		for (JsonObject mod : mods()) {
			for (JsonElement config : mod.getAsJsonArray("mixins")) {
				LOGGER.info("Adding mixin config {} of {}", config.getAsString(), mod.get("id").getAsString());
				Mixins.addConfiguration(config.getAsString());
			}
		}
		StandInMixinService service = (StandInMixinService) MixinService.getService();
		service.phases.accept(MixinEnvironment.Phase.DEFAULT);
		instrumentation.addTransformer(new MixinAgent(service.createTransformer()));
	}

	/** Every fabric.mod.json on the class path. */
	static List<JsonObject> mods() throws IOException {
		List<JsonObject> mods = new ArrayList<>();
		for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
			try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
				mods.add(JsonParser.parseReader(reader).getAsJsonObject());
			}
		}
		return mods;
	}

	@Override
	public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
		if (name == null || !name.startsWith("net/minecraft/") && !name.startsWith("com/talritor/")) {
			return null;
		}
		try {
			String className = name.replace('/', '.');
			return mixins.transformClassBytes(className, className, bytes);
		} catch (Throwable t) {
			// The JVM would drop this silently and load the class untransformed.
			LOGGER.error("Mixin failed on {}", name, t);
			return null;
		}
	}
}
