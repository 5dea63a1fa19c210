// Stand-in for Minecraft 1.20.1's Random (class_5819): plain java.util.Random behind it.
package net.minecraft;

public interface class_5819 {
	float nextFloat();

	long nextLong();

	int nextInt(int bound);

	static class_5819 create() {
		java.util.Random r = new java.util.Random();
		return new class_5819() {
			public float nextFloat() {
				return r.nextFloat();
			}

			public long nextLong() {
				return r.nextLong();
			}

			public int nextInt(int bound) {
				return r.nextInt(bound);
			}
		};
	}
}
