// Stand-in for Minecraft 1.20.1's ItemStack (class_1799): item, count and NBT tag, with NBT round-trip and tooltip.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_1799 {
	public static final class_1799 field_8037 = new class_1799((class_1935) null, 0);
	private final class_1792 item;
	private int count;
	private class_2487 nbt;

	public class_1799(class_1935 item) {
		this(item, 1);
	}

	public class_1799(class_1935 item, int count) {
		this.item = item == null ? null : item.asItem();
		this.count = count;
	}

	/** The item, or null for an empty stack. */
	public class_1792 method_7909() {
		// Empty stacks give null here; Minecraft gives the air item.
		return method_7960() ? null : item;
	}

	public boolean method_7960() {
		return item == null || count <= 0;
	}

	public int getCount() {
		return method_7960() ? 0 : count;
	}

	public void method_7939(int count) {
		this.count = count;
	}

	public void method_7934(int amount) {
		count -= amount;
	}

	public class_1799 method_7971(int amount) {
		int n = Math.min(amount, getCount());
		class_1799 split = method_7972();
		split.count = n;
		method_7934(n);
		return split;
	}

	public class_1799 method_7972() {
		if (method_7960()) return field_8037;
		class_1799 copy = new class_1799(item, count);
		copy.nbt = nbt == null ? null : nbt.copy();
		return copy;
	}

	public class_2487 method_7969() {
		return nbt;
	}

	public class_2487 method_7948() {
		if (nbt == null) nbt = new class_2487();
		return nbt;
	}

	public class_2487 method_7953(class_2487 out) {
		out.method_10582("id", String.valueOf(class_7923.field_41178.getId(item)));
		// Count is stored as an int here; Minecraft writes it as a byte.
		out.method_10569("Count", count);
		if (nbt != null) out.method_10566("tag", nbt.copy());
		return out;
	}

	public static class_1799 method_7915(class_2487 in) {
		class_1792 item = class_7923.field_41178.get(new class_2960(in.method_10558("id")));
		if (item == null) return field_8037;
		class_1799 stack = new class_1799(item, in.method_10550("Count"));
		if (in.method_10545("tag")) stack.nbt = in.method_10562("tag").copy();
		return stack;
	}

	/** The item's name, then the lines its appendTooltip adds. */
	public List<class_2561> method_7950(class_1657 player, class_1836 context) {
		// Custom names, enchantments and the other extra lines Minecraft's ItemStack adds are left
		// out here.
		List<class_2561> lines = new ArrayList<>();
		if (method_7960()) return lines;
		lines.add(class_2561.method_43471(item.getTranslationKey()));
		item.method_7851(this, player == null ? null : player.method_37908(), lines, context);
		return lines;
	}

	@Override
	public String toString() {
		return getCount() + " " + item;
	}
}
