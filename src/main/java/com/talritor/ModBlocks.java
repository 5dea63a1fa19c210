/*
 * Creates the mod's eight blocks as static fields and registers each one, together with a block
 * item under the same id. The fields are built when the class loads, which can happen first
 * through ModBlockEntities or ModItems reading them. register() is the first call in
 * Cameramen.onInitialize, so blocks exist before their items and block entity types are
 * registered.
 */
package com.talritor;

import com.talritor.block.CameraBlock;
import com.talritor.block.Mp4TransmitterBlock;
import com.talritor.block.TapeCameraBlock;
import com.talritor.block.TapeCopierBlock;
import com.talritor.block.TapeJoinerBlock;
import com.talritor.block.TapePlayerBlock;
import com.talritor.block.TapeTransmitterBlock;
import com.talritor.block.TelevisionBlock;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_2960;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

public final class ModBlocks {
	/**
	 * All eight blocks share the same builder chain and class_2498.field_11533. They differ only
	 * in block class and in the method_9629 pair: 1.5f/3.0f for the camera, MP4 transmitter, tape
	 * camera and tape transmitter, and 2.0f/4.0f for the television, tape player, tape copier and
	 * tape joiner.
	 */
	public static final class_2248 CAMERA = new CameraBlock(
			class_4970.class_2251.method_9637()
					.method_9626(class_2498.field_11533)
					.method_9629(1.5f, 3.0f)
					.method_22488()
	);

	public static final class_2248 TELEVISION = new TelevisionBlock(
			class_4970.class_2251.method_9637()
					.method_9626(class_2498.field_11533)
					.method_9629(2.0f, 4.0f)
					.method_22488()
	);

	public static final class_2248 MP4_TRANSMITTER = new Mp4TransmitterBlock(
			class_4970.class_2251.method_9637()
					.method_9626(class_2498.field_11533)
					.method_9629(1.5f, 3.0f)
					.method_22488()
	);

	public static final class_2248 TAPE_CAMERA = new TapeCameraBlock(
			class_4970.class_2251.method_9637()
					.method_9626(class_2498.field_11533)
					.method_9629(1.5f, 3.0f)
					.method_22488()
	);

	public static final class_2248 TAPE_TRANSMITTER = new TapeTransmitterBlock(
			class_4970.class_2251.method_9637()
					.method_9626(class_2498.field_11533)
					.method_9629(1.5f, 3.0f)
					.method_22488()
	);

	public static final class_2248 TAPE_PLAYER = new TapePlayerBlock(
			class_4970.class_2251.method_9637()
					.method_9626(class_2498.field_11533)
					.method_9629(2.0f, 4.0f)
					.method_22488()
	);

	public static final class_2248 TAPE_COPIER = new TapeCopierBlock(
			class_4970.class_2251.method_9637()
					.method_9626(class_2498.field_11533)
					.method_9629(2.0f, 4.0f)
					.method_22488()
	);

	public static final class_2248 TAPE_JOINER = new TapeJoinerBlock(
			class_4970.class_2251.method_9637()
					.method_9626(class_2498.field_11533)
					.method_9629(2.0f, 4.0f)
					.method_22488()
	);

	private ModBlocks() {
	}

	/**
	 * Each name here also becomes an item id, because the helper reuses it for the block item.
	 * These names therefore share class_7923.field_41178 with ModItems' "remote" and "video_tape".
	 */
	public static void register() {
		register("camera_block", CAMERA);
		register("television_block", TELEVISION);
		register("mp4_transmitter", MP4_TRANSMITTER);
		register("tape_camera", TAPE_CAMERA);
		register("tape_transmitter", TAPE_TRANSMITTER);
		register("tape_player", TAPE_PLAYER);
		register("tape_copier", TAPE_COPIER);
		register("tape_joiner", TAPE_JOINER);
	}

	// Registers the block and a matching block item under the same id
	private static void register(String name, class_2248 block) {
		class_2960 id = Cameramen.id(name);
		// The block is registered first, and only then is the class_1747 that wraps it built and
		// registered.
		class_2378.method_10230(class_7923.field_41175, id, block);
		// A new class_1792.class_1793 with no builder calls applied is created for each block, so
		// every block item gets the same unmodified settings.
		class_2378.method_10230(class_7923.field_41178, id, new class_1747(block, new class_1792.class_1793()));
	}
}
