// Stand-in for Minecraft 1.20.1's ServerPlayerEntity (class_3222): its network handler carries messages to its client.
package net.minecraft;

public class class_3222 extends class_1657 {
	public final class_3244 field_13987;

	public class_3222(class_3218 world, class_3244 networkHandler) {
		super(world);
		field_13987 = networkHandler;
	}

	@Override
	public void method_7353(class_2561 message, boolean overlay) {
		field_13987.sendToClient(h -> h.client().field_1724.method_7353(message, overlay));
	}
}
