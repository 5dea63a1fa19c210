// Stand-in for Minecraft 1.20.1's Registry (class_2378): ids to entries, in registration order.
package net.minecraft;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class class_2378<T> {
	private static final Logger LOGGER = LoggerFactory.getLogger("Registry stand-in");
	private final String name;
	private final Map<class_2960, T> entries = new LinkedHashMap<>();
	private final Map<T, class_2960> ids = new IdentityHashMap<>();

	public class_2378(String name) {
		this.name = name;
	}

	public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
		// A repeated id overwrites the entry here; Minecraft's registry throws on a duplicate id.
		registry.entries.put(id, entry);
		registry.ids.put(entry, id);
		LOGGER.info("Registered {} {}", registry.name, id);
		return entry;
	}

	public T get(class_2960 id) {
		return entries.get(id);
	}

	public class_2960 getId(T entry) {
		return ids.get(entry);
	}

	public Map<class_2960, T> entries() {
		return Collections.unmodifiableMap(entries);
	}
}
