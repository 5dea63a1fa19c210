// Stand-in for Minecraft 1.20.1's Entity (class_1297): world, position and look direction.
package net.minecraft;

public class class_1297 {
	private final class_1937 world;
	private double x, y, z;
	private float yaw, pitch;

	public class_1297(class_1937 world) {
		this.world = world;
	}

	public class_1937 method_37908() {
		return world;
	}

	public void setPos(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void setRotation(float yaw, float pitch) {
		this.yaw = yaw;
		this.pitch = pitch;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	protected double eyeHeight() {
		return 0;
	}

	public class_243 method_33571() {
		return new class_243(x, y + eyeHeight(), z);
	}

	/** Squared distance from the entity's position to a point. */
	public double method_5707(class_243 pos) {
		double dx = x - pos.field_1352, dy = y - pos.field_1351, dz = z - pos.field_1350;
		return dx * dx + dy * dy + dz * dz;
	}

	/** Unit look vector; yaw 0 looks south (+z), pitch 90 straight down. */
	public class_243 method_5828(float tickDelta) {
		double p = Math.toRadians(pitch), w = Math.toRadians(-yaw);
		return new class_243(Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
	}

	public float method_36454() {
		return yaw;
	}

	public float method_5705(float tickDelta) {
		return yaw;
	}

	public float method_36455() {
		return pitch;
	}

	public float method_5695(float tickDelta) {
		return pitch;
	}
}
