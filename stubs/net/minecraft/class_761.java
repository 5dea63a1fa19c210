// Stand-in for Minecraft 1.20.1's WorldRenderer (class_761): draws nothing, but consults the entity-outline check like the game.
package net.minecraft;

import org.joml.Matrix4f;

public class class_761 {
	private int outlinePasses;

	public void method_22710(class_4587 matrices, float tickDelta, long limitTime, boolean renderBlockOutline,
			class_4184 camera, class_757 gameRenderer, class_765 lightmap, Matrix4f projection) {
		if (method_3270()) {
			outlinePasses++;
		}
	}

	public boolean method_3270() {
		return true;
	}

	public void method_32133(class_4587 matrices, class_243 pos, Matrix4f projection) {
	}

	/** Host: how many renders ran the entity-outline pass. */
	public int outlinePasses() {
		return outlinePasses;
	}
}
