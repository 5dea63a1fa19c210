// Stand-in for Minecraft 1.20.1's ServerWorld (class_3218): mirrors block changes and sounds to its players' clients.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3218 extends class_1937 {
	final List<class_3222> players = new ArrayList<>();

	public class_3218() {
		super(false);
	}

	/** Players in this world (plain host accessor). */
	public List<class_3222> players() {
		return players;
	}

	@Override
	void onBlockChanged(class_2338 pos, class_2680 state) {
		class_2586 be = method_8321(pos);
		class_2487 nbt = be == null ? null : be.method_16887();
		for (class_3222 player : players) player.field_13987.sendToClient(h -> h.onBlockUpdate(pos, state, nbt));
	}

	@Override
	public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
		// Every player but except hears it, with no distance limit, unlike Minecraft, which sends
		// only to nearby players.
		for (class_3222 player : players) {
			if (player == except) continue;
			player.field_13987.sendToClient(h -> h.client().method_1483().method_4872(new class_1109(sound.method_14833(), category,
					volume, pitch, class_5819.create(), false, 0, class_1113.class_1114.field_5476,
					pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, false), 0));
		}
	}
}
