package com.talritor.mixin;

import com.talritor.client.TapeAudioMixer;
import com.talritor.client.TvChannelManager;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1113;
import net.minecraft.class_1140;
import net.minecraft.class_4235;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Client-only, since both hooks call client-side managers.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_1140.class)
public class SoundSystemMixin {

    /**
     * Only read here; the live map is handed whole to TapeAudioMixer each tick.
     */
    @Shadow
    private Map<class_1113, class_4235.class_4236> field_18950;

    /**
     * Hands every sound to TvChannelManager as it starts playing.
     */
    @Inject(method = "method_4852(Lnet/minecraft/class_1113;I)V", at = @At("HEAD"))
    private void cameramen$relayCameraSounds(class_1113 sound, int startDelay, CallbackInfo ci) {
        try {
            // Runs at HEAD, before the sound starts, with the start delay exactly as passed in.
            TvChannelManager.getInstance().onSoundPlayed(sound, startDelay);
        } catch (Throwable ignored) {
            // Never crash sound playback over the TV.
        }
    }

    /**
     * Runs at the very start of the sound engine's tick and lets TapeAudioMixer
     * look at the currently playing sources.
     */
    @Inject(method = "method_20185(Z)V", at = @At("HEAD"))
    private void cameramen$captureTapeAudio(boolean tickListener, CallbackInfo ci) {
        try {
            // Passed directly, not copied, so TapeAudioMixer sees the sources as they stand before
            // the rest of the tick runs.
            TapeAudioMixer.getInstance().onSoundEngineTick(field_18950);
        } catch (Throwable ignored) {
            // Tape audio is best-effort; never crash the sound engine over it.
        }
    }
}
