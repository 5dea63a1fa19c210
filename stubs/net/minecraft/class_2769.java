// Stand-in for Minecraft 1.20.1's Property (class_2769): a name, a value type and its allowed values.
package net.minecraft;

import java.util.List;

public abstract class class_2769<T extends Comparable<T>> {
	private final String name;
	final Class<T> type;
	final List<T> values;

	protected class_2769(String name, Class<T> type, List<T> values) {
		this.name = name;
		this.type = type;
		this.values = values;
	}

	@Override
	public String toString() {
		return name;
	}
}
