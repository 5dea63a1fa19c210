package com.talritor.client.feed;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_2350;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_4587;
import net.minecraft.class_757;
import net.minecraft.class_7833;

import org.joml.Matrix4f;

/**
 * Draws a texture as a flat quad on one face of the block being rendered.
 */
public final class QuadRenderer {
    private QuadRenderer() {
    }

    /**
     * Draws {@code textureId} on the face {@code facing} points to, covering the given fractions
     * of that face (x left to right, y bottom to top as seen from the front), {@code offset}
     * blocks in front of it. {@code flipV} turns framebuffer pictures (stored bottom row first)
     * upright.
     */
    public static void drawScreen(class_4587 matrices, class_2350 facing, float minX, float minY,
                                  float maxX, float maxY, float offset, int textureId, float alpha,
                                  boolean flipV) {
        matrices.method_22903();
        // Turn the south face (z = 1, seen from +z with +x to the right) onto the facing side.
        matrices.method_46416(0.5F, 0.5F, 0.5F);
        matrices.method_22907(class_7833.field_40716.rotationDegrees(-facing.method_10144()));
        matrices.method_46416(-0.5F, -0.5F, -0.5F);
        Matrix4f matrix = matrices.method_23760().method_23761();
        float z = 1.0F + offset;
        float vTop = flipV ? 1.0F : 0.0F;
        float vBottom = flipV ? 0.0F : 1.0F;

        RenderSystem.setShader(class_757::method_34542);
        RenderSystem.setShaderTexture(0, textureId);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, alpha);
        class_289 tessellator = class_289.method_1348();
        class_287 buffer = tessellator.method_1349();
        buffer.method_1328(class_293.class_5596.field_27382, class_290.field_1585);
        buffer.method_22918(matrix, minX, minY, z).method_22913(0.0F, vBottom).method_1344();
        buffer.method_22918(matrix, maxX, minY, z).method_22913(1.0F, vBottom).method_1344();
        buffer.method_22918(matrix, maxX, maxY, z).method_22913(1.0F, vTop).method_1344();
        buffer.method_22918(matrix, minX, maxY, z).method_22913(0.0F, vTop).method_1344();
        tessellator.method_1350();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
        matrices.method_22909();
    }
}
