// Stand-in for Minecraft 1.20.1's BlockEntity (class_2586): position, state, world and the NBT hooks the mod overrides.
package net.minecraft;

public class class_2586 {
	private final class_2591<?> type;
	private final class_2680 cachedState;
	protected class_1937 field_11863;
	protected final class_2338 field_11867;

	public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
		this.type = type;
		this.field_11867 = pos;
		this.cachedState = state;
	}

	public class_2591<?> getType() {
		return type;
	}

	public class_2338 method_11016() {
		return field_11867;
	}

	public class_2680 method_11010() {
		return cachedState;
	}

	public void method_11014(class_2487 nbt) {
	}

	protected void method_11007(class_2487 nbt) {
	}

	public final class_2487 method_38244() {
		class_2487 nbt = new class_2487();
		method_11007(nbt);
		return nbt;
	}

	public class_2487 method_16887() {
		return new class_2487();
	}

	public class_2596<class_2602> method_38235() {
		return null;
	}

	/**
	 * Does nothing here; Minecraft's marks the chunk for saving and updates comparators.
	 */
	public void method_5431() {
	}
}
