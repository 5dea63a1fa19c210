// Stand-in for Minecraft 1.20.1's PlayerInventory (class_1661): the stacks it was given.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1661 {
	private final List<class_1799> stacks = new ArrayList<>();

	public void method_7398(class_1799 stack) {
		if (!stack.method_7960()) stacks.add(stack);
	}

	/** Stacks offered so far (plain host accessor). */
	public List<class_1799> stacks() {
		return stacks;
	}
}
