// Stand-in for Minecraft 1.20.1's BlockEntityRendererFactory (class_5614) and its Context.
package net.minecraft;

@FunctionalInterface
public interface class_5614<T extends class_2586> {
	class_827<T> create(class_5615 ctx);

	final class class_5615 {
	}
}
