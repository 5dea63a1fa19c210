// Stand-in for Minecraft 1.20.1's Camera (class_4184): position and rotation; a subclass places it through the protected setters.
package net.minecraft;

public class class_4184 {
	private boolean field_18709;
	private class_1922 field_18710;
	private class_1297 field_18711;
	private class_243 field_18712 = new class_243(0, 0, 0);
	private float field_18718;
	private float field_18717;

	/** Places the camera at the entity's eyes, looking its way. */
	public void method_19321(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta) {
		field_18709 = true;
		field_18710 = area;
		field_18711 = focusedEntity;
		method_19325(focusedEntity.method_5705(tickDelta), focusedEntity.method_5695(tickDelta));
		method_19322(focusedEntity.method_33571());
	}

	protected void method_19325(float yaw, float pitch) {
		field_18718 = yaw;
		field_18717 = pitch;
	}

	protected void method_19327(double x, double y, double z) {
		method_19322(new class_243(x, y, z));
	}

	protected void method_19322(class_243 pos) {
		field_18712 = pos;
	}

	public class_243 method_19326() {
		return field_18712;
	}

	public float method_19329() {
		return field_18717;
	}

	public float method_19330() {
		return field_18718;
	}
}
