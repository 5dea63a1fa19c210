/*
 * Builds one block entity type per mod block and registers each one under the mod namespace. Every
 * type is created in a static field from a constructor reference and the matching block in
 * ModBlocks, so loading this class also loads ModBlocks. register() then adds all eight types to
 * class_7923.field_41181. Cameramen.onInitialize calls it after ModBlocks.register and
 * ModItems.register.
 */
package com.talritor;

import com.talritor.block.entity.CameraBlockEntity;
import com.talritor.block.entity.Mp4TransmitterBlockEntity;
import com.talritor.block.entity.TapeCameraBlockEntity;
import com.talritor.block.entity.TapeCopierBlockEntity;
import com.talritor.block.entity.TapeJoinerBlockEntity;
import com.talritor.block.entity.TapePlayerBlockEntity;
import com.talritor.block.entity.TapeTransmitterBlockEntity;
import com.talritor.block.entity.TelevisionBlockEntity;

import net.minecraft.class_2378;
import net.minecraft.class_2591;
import net.minecraft.class_7923;

public final class ModBlockEntities {
	/**
	 * Each type ties a constructor reference to a single block through
	 * class_2591.class_2592.method_20528, so this entity is bound only to ModBlocks.CAMERA. Adding
	 * a block entity means adding a field here and a matching line in register().
	 */
	public static final class_2591<CameraBlockEntity> CAMERA = class_2591.class_2592.method_20528(
					CameraBlockEntity::new,
					ModBlocks.CAMERA)
			.method_11034(null);

	public static final class_2591<TelevisionBlockEntity> TELEVISION = class_2591.class_2592.method_20528(
					TelevisionBlockEntity::new,
					ModBlocks.TELEVISION)
			.method_11034(null);

	public static final class_2591<Mp4TransmitterBlockEntity> MP4_TRANSMITTER = class_2591.class_2592.method_20528(
					Mp4TransmitterBlockEntity::new,
					ModBlocks.MP4_TRANSMITTER)
			.method_11034(null);

	public static final class_2591<TapeCameraBlockEntity> TAPE_CAMERA = class_2591.class_2592.method_20528(
					TapeCameraBlockEntity::new,
					ModBlocks.TAPE_CAMERA)
			.method_11034(null);

	public static final class_2591<TapeTransmitterBlockEntity> TAPE_TRANSMITTER = class_2591.class_2592.method_20528(
					TapeTransmitterBlockEntity::new,
					ModBlocks.TAPE_TRANSMITTER)
			.method_11034(null);

	public static final class_2591<TapePlayerBlockEntity> TAPE_PLAYER = class_2591.class_2592.method_20528(
					TapePlayerBlockEntity::new,
					ModBlocks.TAPE_PLAYER)
			.method_11034(null);

	public static final class_2591<TapeCopierBlockEntity> TAPE_COPIER = class_2591.class_2592.method_20528(
					TapeCopierBlockEntity::new,
					ModBlocks.TAPE_COPIER)
			.method_11034(null);

	public static final class_2591<TapeJoinerBlockEntity> TAPE_JOINER = class_2591.class_2592.method_20528(
					TapeJoinerBlockEntity::new,
					ModBlocks.TAPE_JOINER)
			.method_11034(null);

	private ModBlockEntities() {
	}

	/**
	 * Ids here are bare names such as "camera" and "television", while ModBlocks registers those
	 * two blocks as "camera_block" and "television_block"; the other six ids match their block
	 * ids. This must run after ModBlocks.register, and the call order in Cameramen.onInitialize
	 * ensures that.
	 */
	public static void register() {
		class_2378.method_10230(class_7923.field_41181, Cameramen.id("camera"), CAMERA);
		class_2378.method_10230(class_7923.field_41181, Cameramen.id("television"), TELEVISION);
		class_2378.method_10230(class_7923.field_41181, Cameramen.id("mp4_transmitter"), MP4_TRANSMITTER);
		class_2378.method_10230(class_7923.field_41181, Cameramen.id("tape_camera"), TAPE_CAMERA);
		class_2378.method_10230(class_7923.field_41181, Cameramen.id("tape_transmitter"), TAPE_TRANSMITTER);
		class_2378.method_10230(class_7923.field_41181, Cameramen.id("tape_player"), TAPE_PLAYER);
		class_2378.method_10230(class_7923.field_41181, Cameramen.id("tape_copier"), TAPE_COPIER);
		class_2378.method_10230(class_7923.field_41181, Cameramen.id("tape_joiner"), TAPE_JOINER);
	}
}
