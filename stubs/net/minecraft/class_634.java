// Stand-in for Minecraft 1.20.1's ClientPlayNetworkHandler (class_634): applies what the server sends to the client world.
package net.minecraft;

public class class_634 implements class_2602 {
	private final class_310 client;

	public class_634(class_310 client) {
		this.client = client;
	}

	public class_310 client() {
		return client;
	}

	@Override
	public void onBlockEntityUpdate(class_2622 packet) {
		class_2586 be = client.field_1687.method_8321(packet.pos);
		if (be != null) be.method_11014(packet.nbt);
	}

	void onBlockUpdate(class_2338 pos, class_2680 state, class_2487 nbt) {
		client.field_1687.receiveBlock(pos, state, nbt);
	}
}
