// Stand-in for Minecraft 1.20.1's Block (class_2248): state manager built from appendProperties, default and placement states.
package net.minecraft;

public class class_2248 extends class_4970 implements class_1935 {
	/** The empty block (plain host name). */
	public static final class_2248 AIR = new class_2248(class_2251.method_9637());
	protected final class_2689<class_2248, class_2680> field_10647;
	private class_2680 defaultState;

	public class_2248(class_2251 settings) {
		super(settings);
		class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>(this);
		method_9515(builder);
		field_10647 = builder.build(values -> new class_2680(this, values));
		defaultState = field_10647.method_11664();
	}

	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
	}

	protected final void method_9590(class_2680 state) {
		defaultState = state;
	}

	public final class_2680 method_9564() {
		return defaultState;
	}

	public class_2680 method_9605(class_1750 ctx) {
		return method_9564();
	}

	public void method_9567(class_1937 world, class_2338 pos, class_2680 state, class_1309 placer, class_1799 itemStack) {
	}

	@Override
	public class_1792 asItem() {
		// A block with no block item gives null here; Minecraft gives the air item.
		return class_1792.BLOCK_ITEMS.get(this);
	}

	@Override
	public String toString() {
		return this == AIR ? "air" : String.valueOf(class_7923.field_41175.getId(this));
	}
}
