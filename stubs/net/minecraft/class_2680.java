// Stand-in for Minecraft 1.20.1's BlockState (class_2680): a block with a value for each of its properties.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2680 {
	private final class_2248 block;
	private final Map<class_2769<?>, Comparable<?>> values;

	class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
		this.block = block;
		this.values = values;
	}

	public class_2248 method_26204() {
		return block;
	}

	public boolean method_27852(class_2248 other) {
		return block == other;
	}

	public boolean isAir() {
		return block == class_2248.AIR;
	}

	public boolean method_28498(class_2769<?> property) {
		return values.containsKey(property);
	}

	public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
		if (!values.containsKey(property)) throw new IllegalArgumentException("No property " + property + " on " + this);
		return property.type.cast(values.get(property));
	}

	public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
		if (!values.containsKey(property)) throw new IllegalArgumentException("No property " + property + " on " + this);
		Map<class_2769<?>, Comparable<?>> copy = new LinkedHashMap<>(values);
		// Values outside the property's allowed set are accepted here; Minecraft throws.
		copy.put(property, value);
		// Each call makes a new object; Minecraft returns one shared instance per state.
		return new class_2680(block, copy);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof class_2680 s && s.block == block && s.values.equals(values);
	}

	@Override
	public int hashCode() {
		return block.hashCode() * 31 + values.hashCode();
	}

	@Override
	public String toString() {
		return block + "" + values;
	}
}
