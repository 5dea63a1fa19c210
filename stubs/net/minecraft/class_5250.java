// Stand-in for Minecraft 1.20.1's MutableText (class_5250): literal or translatable, resolved through assets/*/lang/en_us.json.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class class_5250 implements class_2561 {
	private static final Map<String, Map<String, String>> LANG = new HashMap<>();
	private final String literal, key;

	class_5250(String literal, String key) {
		this.literal = literal;
		this.key = key;
	}

	/** Formatting is not kept. */
	public class_5250 method_27692(class_124 formatting) {
		return this;
	}

	@Override
	public String getString() {
		if (literal != null) return literal;
		// The namespace is one of the key's dot-separated parts: item.cameramen.remote, itemGroup.cameramen.
		for (String ns : key.split("\\.")) {
			String v = lang(ns).get(key);
			if (v != null) return v;
		}
		return key;
	}

	/**
	 * Only English, and only from namespaces among the key's dot parts; Minecraft merges all
	 * namespaces' files for the selected language over en_us.
	 */
	private static synchronized Map<String, String> lang(String ns) {
		return LANG.computeIfAbsent(ns, n -> {
			try (InputStream in = class_5250.class.getClassLoader().getResourceAsStream("assets/" + n + "/lang/en_us.json")) {
				if (in == null) return Map.of();
				return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() {}.getType());
			} catch (Exception e) {
				return Map.of();
			}
		});
	}

	@Override
	public String toString() {
		return getString();
	}
}
