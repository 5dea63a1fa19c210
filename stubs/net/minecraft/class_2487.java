// Stand-in for Minecraft 1.20.1's NbtCompound (class_2487): named values; missing or mistyped keys read as 0, false, "", empty.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2487 implements class_2520 {
	private final Map<String, Object> values = new LinkedHashMap<>();

	public boolean method_10545(String key) {
		return values.containsKey(key);
	}

	public void method_10569(String key, int value) {
		values.put(key, value);
	}

	public int method_10550(String key) {
		// Only ints are read here; Minecraft's compound turns any numeric tag, booleans included,
		// into an int.
		return values.get(key) instanceof Integer i ? i : 0;
	}

	public void method_10556(String key, boolean value) {
		// Kept as a Boolean here; Minecraft stores a byte.
		values.put(key, value);
	}

	public boolean method_10577(String key) {
		return values.get(key) instanceof Boolean b && b;
	}

	public void method_10582(String key, String value) {
		values.put(key, value);
	}

	public String method_10558(String key) {
		return values.get(key) instanceof String s ? s : "";
	}

	public class_2520 method_10566(String key, class_2520 element) {
		return (class_2520) (values.put(key, element) instanceof class_2520 old ? old : null);
	}

	public class_2487 method_10562(String key) {
		return values.get(key) instanceof class_2487 c ? c : new class_2487();
	}

	/** The element type is not checked. */
	public class_2499 method_10554(String key, int type) {
		return values.get(key) instanceof class_2499 l ? l : new class_2499();
	}

	@Override
	public class_2487 copy() {
		class_2487 copy = new class_2487();
		values.forEach((k, v) -> copy.values.put(k, v instanceof class_2520 e ? e.copy() : v));
		return copy;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof class_2487 c && c.values.equals(values);
	}

	@Override
	public int hashCode() {
		return values.hashCode();
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
