/*
 * Reports each class_4231 buffer and each class_4234 stream to TapeAudioMixer, together with the
 * class_4224 source receiving it. Both hooks run at the head of their method, before the source's
 * own code.
 */
package com.talritor.mixin;

import com.talritor.client.TapeAudioMixer;

import net.minecraft.class_4224;
import net.minecraft.class_4231;
import net.minecraft.class_4234;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4224.class)
public class SourceMixin {

    @Inject(method = "method_19642(Lnet/minecraft/class_4231;)V", at = @At("HEAD"))
    private void cameramen$captureBuffer(class_4231 sound, CallbackInfo ci) {
        try {
            // The cast through Object is needed because the mixin class is not a class_4224 at
            // compile time. Any throwable is swallowed, so capture never stops playback.
            TapeAudioMixer.getInstance().registerBuffer((class_4224) (Object) this, sound);
        } catch (Throwable ignored) {
        }
    }

    @Inject(method = "method_19643(Lnet/minecraft/class_4234;)V", at = @At("HEAD"))
    private void cameramen$captureStream(class_4234 stream, CallbackInfo ci) {
        try {
            TapeAudioMixer.getInstance().registerStream((class_4224) (Object) this, stream);
        } catch (Throwable ignored) {
        }
    }
}
