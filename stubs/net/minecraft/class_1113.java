// Stand-in for Minecraft 1.20.1's SoundInstance (class_1113) and its AttenuationType (class_1114).
package net.minecraft;

public interface class_1113 {
	class_2960 method_4775();

	class_3419 method_4774();

	float method_4781();

	float method_4782();

	double method_4784();

	double method_4779();

	double method_4778();

	boolean method_4787();

	class_1114 method_4777();

	boolean method_4786();

	static class_5819 method_43221() {
		return class_5819.create();
	}

	enum class_1114 {
		field_5478, field_5476
	}
}
