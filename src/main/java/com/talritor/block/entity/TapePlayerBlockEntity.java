/*
 * Holds a single tape stack for a player block, saves it with the block, and resends it to
 * tracking clients whenever it is set or ejected. setTape stores a one-item copy, and ejectTape
 * hands back the held stack and leaves the slot empty.
 */
package com.talritor.block.entity;

import com.talritor.ModBlockEntities;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public class TapePlayerBlockEntity extends class_2586 {
	private class_1799 tape = class_1799.field_8037;

	public TapePlayerBlockEntity(class_2338 pos, class_2680 state) {
		super(ModBlockEntities.TAPE_PLAYER, pos, state);
	}

	public boolean hasTape() {
		return !this.tape.method_7960();
	}

	public class_1799 getTape() {
		return this.tape;
	}

	public void setTape(class_1799 tape) {
		this.tape = tape.method_7972();
		// The count is forced to one, so inserting from a larger stack stores just a single tape.
		this.tape.method_7939(1);
		this.method_5431();
		this.syncToClients();
	}

	public class_1799 ejectTape() {
		// Returns the empty stack if no tape is held, yet still marks dirty and syncs.
		class_1799 out = this.tape;
		this.tape = class_1799.field_8037;
		this.method_5431();
		this.syncToClients();
		return out;
	}

	private void syncToClients() {
		// Server only: the update packet goes to each player tracking this position.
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
		// An absent key means no tape, which matches the save, since it omits Tape when the slot
		// is empty.
		this.tape = nbt.method_10545("Tape") ? class_1799.method_7915(nbt.method_10562("Tape")) : class_1799.field_8037;
	}

	@Override
	protected void method_11007(class_2487 nbt) {
		super.method_11007(nbt);
		if (!this.tape.method_7960()) {
			nbt.method_10566("Tape", this.tape.method_7953(new class_2487()));
		}
	}

	@Override
	public class_2487 method_16887() {
		// New clients receive the tape in the initial chunk data as well as in later update
		// packets.
		return this.method_38244();
	}

	@Override
	public class_2596<class_2602> method_38235() {
		return class_2622.method_38585(this);
	}
}
