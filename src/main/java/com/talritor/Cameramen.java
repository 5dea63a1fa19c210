/*
 * Mod entry point: on initialization it registers blocks, then items, then block entity types,
 * then calls ModNetworking.registerC2S; id() prefixes every path with the mod's namespace.
 */
package com.talritor;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cameramen implements ModInitializer {
	public static final String MOD_ID = "cameramen";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		ModBlocks.register();
		ModItems.register();
		ModBlockEntities.register();
		ModNetworking.registerC2S();
	}

	public static class_2960 id(String path) {
		return new class_2960(MOD_ID, path);
	}
}
