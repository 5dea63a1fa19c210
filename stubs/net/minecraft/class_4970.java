// Stand-in for Minecraft 1.20.1's AbstractBlock (class_4970): the block callbacks the mod overrides and its settings.
package net.minecraft;

public abstract class class_4970 {
	protected class_4970(class_2251 settings) {
	}

	public class_1269 method_9534(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
		return class_1269.PASS;
	}

	/** Removes the block entity when the block changes. */
	public void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
		if (state.method_26204() instanceof class_2343 && !state.method_27852(newState.method_26204())) world.removeBlockEntity(pos);
	}

	public class_2464 method_9604(class_2680 state) {
		return class_2464.field_11458;
	}

	/** Block settings; the stand-in keeps none of them. */
	public static class class_2251 {
		public static class_2251 method_9637() {
			return new class_2251();
		}

		public class_2251 method_9626(class_2498 sounds) {
			return this;
		}

		public class_2251 method_9629(float hardness, float resistance) {
			return this;
		}

		public class_2251 method_22488() {
			return this;
		}
	}
}
