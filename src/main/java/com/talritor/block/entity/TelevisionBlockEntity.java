/*
 * Stores a channel number for a television block, saves it, and sends each change to tracking
 * clients; setChannel and cycleChannel both wrap into the allowed range.
 */
package com.talritor.block.entity;

import com.talritor.ModBlockEntities;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public class TelevisionBlockEntity extends class_2586 {
	public static final int DEFAULT_CHANNEL = 100;
	public static final int MAX_CHANNEL = 9999;

	private int channel = DEFAULT_CHANNEL;

	public TelevisionBlockEntity(class_2338 pos, class_2680 state) {
		super(ModBlockEntities.TELEVISION, pos, state);
	}

	public int getChannel() {
		return this.channel;
	}

	public void setChannel(int channel) {
		// Wraps into 0..9998, negatives included: -1 becomes 9998 and 9999 becomes 0.
		this.channel = Math.floorMod(channel, MAX_CHANNEL);
		this.method_5431();
		this.syncToClients();
	}

	public void cycleChannel(int amount) {
		// Stepping past either end wraps around: from 9998, +3 gives 10001, stored as 2; from 0,
		// -1 gives 9998.
		this.setChannel(this.channel + amount);
	}

	private void syncToClients() {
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
		// No wrapping on load, and a missing Channel key yields 0 rather than DEFAULT_CHANNEL.
		this.channel = nbt.method_10550("Channel");
	}

	@Override
	protected void method_11007(class_2487 nbt) {
		super.method_11007(nbt);
		nbt.method_10569("Channel", this.channel);
	}

	@Override
	public class_2487 method_16887() {
		// Initial chunk data is the full saved compound, so newly loading clients get the channel
		// too.
		return this.method_38244();
	}

	@Override
	public class_2596<class_2602> method_38235() {
		return class_2622.method_38585(this);
	}
}
