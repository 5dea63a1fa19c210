// Stand-in for Minecraft 1.20.1's World (class_1937): chunks of block states and block entities, entities, time.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class class_1937 implements class_1922, class_1945 {
	public final boolean field_9236;
	final Map<Long, class_2818> chunks = new LinkedHashMap<>();
	final List<class_1297> entities = new ArrayList<>();
	long time;

	protected class_1937(boolean isClient) {
		field_9236 = isClient;
	}

	static long key(int cx, int cz) {
		return ((long) cx << 32) | (cz & 0xFFFFFFFFL);
	}

	/** The loaded chunk holding pos; the server makes missing chunks when asked to. */
	class_2818 chunkAt(class_2338 pos, boolean create) {
		int cx = pos.method_10263() >> 4, cz = pos.method_10260() >> 4;
		return create && !field_9236 ? chunks.computeIfAbsent(key(cx, cz), k -> new class_2818()) : chunks.get(key(cx, cz));
	}

	@Override
	public class_2680 method_8320(class_2338 pos) {
		class_2818 chunk = chunkAt(pos, false);
		return chunk == null ? class_2248.AIR.method_9564() : chunk.states.getOrDefault(pos, class_2248.AIR.method_9564());
	}

	@Override
	public class_2586 method_8321(class_2338 pos) {
		class_2818 chunk = chunkAt(pos, false);
		return chunk == null ? null : chunk.blockEntities.get(pos);
	}

	/** Sets the state; the old state's onStateReplaced runs on the server, and a block entity is made for a new provider block. */
	@Override
	public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
		class_2818 chunk = chunkAt(pos, true);
		class_2680 old = method_8320(pos);
		if (chunk == null || old.equals(state)) return false;
		if (state.isAir()) chunk.states.remove(pos);
		else chunk.states.put(pos, state);
		if (!field_9236) old.method_26204().method_9536(old, this, pos, state, false);
		else if (!old.method_27852(state.method_26204())) removeBlockEntity(pos);
		if (state.method_26204() instanceof class_2343 provider && method_8321(pos) == null) {
			class_2586 be = provider.method_10123(pos, state);
			if (be != null) {
				be.field_11863 = this;
				chunk.blockEntities.put(pos, be);
			}
		}
		onBlockChanged(pos, state);
		return true;
	}

	@Override
	public boolean method_8650(class_2338 pos, boolean move) {
		return method_8652(pos, class_2248.AIR.method_9564(), 3);
	}

	void removeBlockEntity(class_2338 pos) {
		class_2818 chunk = chunkAt(pos, false);
		if (chunk != null) chunk.blockEntities.remove(pos);
	}

	void onBlockChanged(class_2338 pos, class_2680 state) {
	}

	public long method_8532() {
		return time;
	}

	public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
	}

	public boolean method_8649(class_1297 entity) {
		entities.add(entity);
		return true;
	}

	/** All block entities of the loaded chunks (plain host accessor). */
	public Collection<class_2586> blockEntities() {
		List<class_2586> all = new ArrayList<>();
		for (class_2818 chunk : chunks.values()) all.addAll(chunk.blockEntities.values());
		return all;
	}
}
