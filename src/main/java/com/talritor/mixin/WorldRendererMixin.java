/*
 * Hooks the world renderer twice. After each world render, it hands the client, this renderer and
 * the frame's timing and render helpers to TvChannelManager to capture camera feeds. While
 * WorldCapture reports a capture in progress, it forces method_3270 to return false so the outline
 * pass is skipped.
 */
package com.talritor.mixin;

import com.talritor.client.TvChannelManager;
import com.talritor.client.WorldCapture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_757;
import net.minecraft.class_761;
import net.minecraft.class_765;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Captures camera feeds right after the world is rendered.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_761.class)
public class WorldRendererMixin {
    @Inject(method = "method_22710(Lnet/minecraft/class_4587;FJZLnet/minecraft/class_4184;Lnet/minecraft/class_757;Lnet/minecraft/class_765;Lorg/joml/Matrix4f;)V", at = @At("TAIL"))
    private void cameramen$captureCameras(class_4587 matrices, float tickDelta, long limitTime, boolean renderBlockOutline,
                                          class_4184 camera, class_757 gameRenderer, class_765 lightmapTextureManager,
                                          Matrix4f projectionMatrix, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        // Runs at TAIL, so the player's own frame is already complete before any camera is
        // captured. The cast through Object reaches the target class's this.
        TvChannelManager.getInstance().captureCameras(client, (class_761) (Object) this, tickDelta, limitTime, gameRenderer, lightmapTextureManager);
    }

    /**
     * Skip the entity outline pass while a camera capture is running.
     */
    @Inject(method = "method_3270()Z", at = @At("HEAD"), cancellable = true)
    private void cameramen$skipOutlinesWhileCapturing(CallbackInfoReturnable<Boolean> cir) {
        // Outside a capture, the return value is left alone and the original method runs. Marking
        // the injection cancellable is what allows setReturnValue.
        if (WorldCapture.isCapturing()) {
            cir.setReturnValue(false);
        }
    }
}
