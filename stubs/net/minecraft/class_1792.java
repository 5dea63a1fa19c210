// Stand-in for Minecraft 1.20.1's Item (class_1792): use, tooltip, raycast from the eyes, translated name.
package net.minecraft;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_1792 implements class_1935 {
	static final Map<class_2248, class_1792> BLOCK_ITEMS = new HashMap<>();

	public class_1792(class_1793 settings) {
	}

	@Override
	public class_1792 asItem() {
		return this;
	}

	public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
		return class_1271.method_22430(user.method_5998(hand));
	}

	public void method_7851(class_1799 stack, class_1937 world, List<class_2561> tooltip, class_1836 context) {
	}

	/** Steps from the eyes along the look vector up to 5 blocks; a hit on the first non-air block, else a miss. */
	protected static class_3965 method_7872(class_1937 world, class_1657 player, class_3959.class_242 fluidHandling) {
		class_243 eye = player.method_33571(), dir = player.method_5828(1.0f);
		class_2338 pos = null;
		for (double t = 0; t <= 5.0; t += 0.01) {
			pos = class_2338.ofFloored(eye.field_1352 + dir.field_1352 * t, eye.field_1351 + dir.field_1351 * t, eye.field_1350 + dir.field_1350 * t);
			if (!world.method_8320(pos).isAir()) return new class_3965(class_239.class_240.field_1332, pos);
		}
		return new class_3965(class_239.class_240.MISS, pos);
	}

	/** "item.ns.path" from the item registry (plain name). */
	public String getTranslationKey() {
		class_2960 id = class_7923.field_41178.getId(this);
		return "item." + id.getNamespace() + "." + id.getPath();
	}

	@Override
	public String toString() {
		return String.valueOf(class_7923.field_41178.getId(this));
	}

	public static class class_1793 {
		public class_1793 method_7889(int maxCount) {
			return this;
		}
	}
}
