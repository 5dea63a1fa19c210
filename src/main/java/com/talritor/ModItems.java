/*
 * Creates the remote and video tape items, plus an item group built with FabricItemGroup that
 * lists every mod block followed by those two items. register() adds both items and then the group
 * under the mod namespace. It runs after ModBlocks.register, so the blocks the group lists are
 * already registered.
 */
package com.talritor;

import com.talritor.item.RemoteItem;
import com.talritor.item.VideoTapeItem;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_7923;

public final class ModItems {
	public static final class_1792 REMOTE = new RemoteItem(new class_1792.class_1793().method_7889(1));
	public static final class_1792 VIDEO_TAPE = new VideoTapeItem(new class_1792.class_1793().method_7889(16));

	/**
	 * The icon and the entries are lambdas, so the ModBlocks and ModItems fields are read only
	 * when the group calls them, not while this field is built. Entries are added in a fixed
	 * order: eight blocks, then the remote, then the tape.
	 */
	public static final class_1761 CAMERAMEN = FabricItemGroup.builder()
			.method_47320(() -> new class_1799(ModBlocks.CAMERA))
			.method_47321(class_2561.method_43471("itemGroup.cameramen"))
			.method_47317((displayContext, entries) -> {
				entries.method_45421(ModBlocks.CAMERA);
				entries.method_45421(ModBlocks.TELEVISION);
				entries.method_45421(ModBlocks.MP4_TRANSMITTER);
				entries.method_45421(ModBlocks.TAPE_CAMERA);
				entries.method_45421(ModBlocks.TAPE_TRANSMITTER);
				entries.method_45421(ModBlocks.TAPE_PLAYER);
				entries.method_45421(ModBlocks.TAPE_COPIER);
				entries.method_45421(ModBlocks.TAPE_JOINER);
				entries.method_45421(ModItems.REMOTE);
				entries.method_45421(ModItems.VIDEO_TAPE);
			})
			.method_47324();

	private ModItems() {
	}

	public static void register() {
		class_2378.method_10230(class_7923.field_41178, Cameramen.id("remote"), REMOTE);
		class_2378.method_10230(class_7923.field_41178, Cameramen.id("video_tape"), VIDEO_TAPE);
		// The group is registered last, under class_7923.field_44687, after both of the items it
		// lists.
		class_2378.method_10230(class_7923.field_44687, Cameramen.id("cameramen"), CAMERAMEN);
	}
}
