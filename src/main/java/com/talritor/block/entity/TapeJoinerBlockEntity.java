/*
 * Holds up to twelve single-item tape stacks and one output stack for a joining block, saves them
 * with the block, and resends its state to nearby clients after every change. Callers load tapes
 * with insertTape, then call startJoin. That issues a random pending id once two or more loaded
 * tapes carry recordings. The join then ends with either finalizeJoin, called with that same id,
 * which empties every source and writes the id, frame count and rate onto the output tape, or
 * cancelJoin. Each mutator marks the entity dirty first and then syncs.
 */
package com.talritor.block.entity;

import com.talritor.ModBlockEntities;
import com.talritor.ModItems;
import com.talritor.item.VideoTapeItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public class TapeJoinerBlockEntity extends class_2586 {
	public static final int SOURCE_COUNT = 12;

	/**
	 * Empty slots hold the shared empty stack, never null; the constructor fills them so every
	 * loop can test emptiness directly.
	 */
	private final class_1799[] sources = new class_1799[SOURCE_COUNT];
	private class_1799 output = class_1799.field_8037;
	private boolean joining;
	/**
	 * This id lives only in memory: the save writes the joining flag but not the id, so after a
	 * load finalizeJoin has nothing to match until cancelJoin and a new startJoin.
	 */
	private String pendingId;

	public TapeJoinerBlockEntity(class_2338 pos, class_2680 state) {
		super(ModBlockEntities.TAPE_JOINER, pos, state);
		Arrays.fill(this.sources, class_1799.field_8037);
	}

	public class_1799[] getSources() {
		// Array clone is shallow: the caller gets a fresh array, but the stacks inside are the
		// live ones.
		return this.sources.clone();
	}

	public class_1799 getOutput() {
		return this.output;
	}

	public boolean isJoining() {
		return this.joining;
	}

	public boolean insertTape(class_1799 stack) {
		// Takes the first empty slot by index; the stack is not checked for being a tape, and
		// false means all twelve slots are full.
		for (int i = 0; i < this.sources.length; i++) {
			if (this.sources[i].method_7960()) {
				this.sources[i] = stack.method_7972();
				// Each slot holds exactly one item, whatever the count of the stack passed in.
				this.sources[i].method_7939(1);
				this.method_5431();
				this.syncToClients();
				return true;
			}
		}
		return false;
	}

	public class_1799 ejectSource(int slot) {
		// An out-of-range slot returns empty without saving or syncing; an in-range empty slot
		// also returns empty but still does both.
		if (slot < 0 || slot >= this.sources.length) {
			return class_1799.field_8037;
		}
		class_1799 out = this.sources[slot];
		this.sources[slot] = class_1799.field_8037;
		this.method_5431();
		this.syncToClients();
		return out;
	}

	public class_1799 ejectOutput() {
		class_1799 out = this.output;
		this.output = class_1799.field_8037;
		this.method_5431();
		this.syncToClients();
		return out;
	}

	public void setOutput(class_1799 stack) {
		this.output = stack.method_7972();
		this.output.method_7939(1);
		this.method_5431();
		this.syncToClients();
	}

	public int recordedCount() {
		int count = 0;
		for (class_1799 stack : this.sources) {
			if (!stack.method_7960() && VideoTapeItem.hasRecording(stack)) {
				count++;
			}
		}
		return count;
	}

	public List<String> getRecordingIds() {
		List<String> ids = new ArrayList<>();
		for (class_1799 stack : this.sources) {
			if (!stack.method_7960() && VideoTapeItem.hasRecording(stack)) {
				ids.add(VideoTapeItem.getRecordingId(stack));
			}
		}
		return ids;
	}

	public int getJoinFps() {
		// The rate comes from the first recorded tape in slot order, and the other tapes' rates
		// are not compared; with no recorded tape it falls back to DEFAULT_FPS.
		for (class_1799 stack : this.sources) {
			if (!stack.method_7960() && VideoTapeItem.hasRecording(stack)) {
				return VideoTapeItem.getFps(stack);
			}
		}
		return VideoTapeItem.DEFAULT_FPS;
	}

	/** Marks the joiner as joining when at least two recorded tapes are loaded and returns the new pending id, or null. */
	public String startJoin() {
		// While a join is pending, a second call returns null instead of replacing the id, so the
		// first id stays the only one finalizeJoin accepts.
		if (this.joining || this.recordedCount() < 2) {
			return null;
		}
		this.pendingId = UUID.randomUUID().toString();
		this.joining = true;
		this.method_5431();
		this.syncToClients();
		return this.pendingId;
	}

	public String getPendingId() {
		return this.pendingId;
	}

	public void finalizeJoin(String pendingId, int frames, int fps) {
		// A stale or foreign id is ignored; the argument must be non-null because equals is called
		// on it.
		if (!pendingId.equals(this.pendingId)) {
			return;
		}
		this.joining = false;
		this.pendingId = null;
		// Sources are cleared only on a successful finish; cancelJoin leaves them loaded.
		Arrays.fill(this.sources, class_1799.field_8037);
		// An existing output tape is reused and its data overwritten; an empty or non-tape output
		// is replaced with a fresh tape.
		if (this.output.method_7960() || !(this.output.method_7909() instanceof VideoTapeItem)) {
			this.output = new class_1799(ModItems.VIDEO_TAPE, 1);
		}
		class_2487 nbt = this.output.method_7948();
		nbt.method_10582("RecordingId", pendingId);
		// Clamped so fps is at least 1 and frames at least 0: fps 0 is stored as 1, and frames -5
		// as 0.
		nbt.method_10569("Fps", Math.max(1, fps));
		nbt.method_10569("Frames", Math.max(0, frames));
		this.method_5431();
		this.syncToClients();
	}

	public void cancelJoin() {
		this.joining = false;
		this.pendingId = null;
		this.method_5431();
		this.syncToClients();
	}

	private void syncToClients() {
		// Runs only on the server, so on a client world this does nothing; the packet is built
		// once and sent to each player tracking this block position.
		if (this.field_11863 instanceof class_3218 serverWorld) {
			class_2596<class_2602> packet = this.method_38235();
			for (class_3222 player : PlayerLookup.tracking(serverWorld, this.field_11867)) {
				player.field_13987.method_14364(packet);
			}
		}
	}

	@Override
	public void method_11014(class_2487 nbt) {
		super.method_11014(nbt);
		// 10 is the compound tag type
		class_2499 list = nbt.method_10554("Sources", 10);
		// Slots past the saved list's length keep whatever they held, and entries without an Item
		// become empty.
		for (int i = 0; i < this.sources.length && i < list.size(); i++) {
			class_2487 entry = list.method_10602(i);
			this.sources[i] = entry.method_10545("Item") ? class_1799.method_7915(entry.method_10562("Item")) : class_1799.field_8037;
		}
		this.output = nbt.method_10545("Output") ? class_1799.method_7915(nbt.method_10562("Output")) : class_1799.field_8037;
		// A missing key reads as false.
		this.joining = nbt.method_10577("Joining");
	}

	@Override
	protected void method_11007(class_2487 nbt) {
		super.method_11007(nbt);
		class_2499 list = new class_2499();
		// One entry per slot, empty compounds included, so the list index matches the slot index
		// on load.
		for (class_1799 stack : this.sources) {
			class_2487 entry = new class_2487();
			if (!stack.method_7960()) {
				entry.method_10566("Item", stack.method_7953(new class_2487()));
			}
			list.add(entry);
		}
		nbt.method_10566("Sources", list);
		if (!this.output.method_7960()) {
			nbt.method_10566("Output", this.output.method_7953(new class_2487()));
		}
		nbt.method_10556("Joining", this.joining);
	}

	@Override
	public class_2487 method_16887() {
		// Initial chunk data carries the full saved state, so clients that load the chunk see the
		// same contents that update packets give.
		return this.method_38244();
	}

	@Override
	public class_2596<class_2602> method_38235() {
		return class_2622.method_38585(this);
	}
}
