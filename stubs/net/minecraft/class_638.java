// Stand-in for Minecraft 1.20.1's ClientWorld (class_638): the client's own copy of the loaded chunks.
package net.minecraft;

public class class_638 extends class_1937 {
	public class_638() {
		super(true);
	}

	/** Applies a block the server sent: the state, then its block entity data if any. */
	void receiveBlock(class_2338 pos, class_2680 state, class_2487 nbt) {
		if (chunkAt(pos, false) == null) return;
		method_8652(pos, state, 3);
		class_2586 be = method_8321(pos);
		if (be != null && nbt != null) be.method_11014(nbt);
	}
}
