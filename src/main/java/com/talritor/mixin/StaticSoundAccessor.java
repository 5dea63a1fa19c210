/*
 * Reads the sample ByteBuffer and its AudioFormat out of a class_4231, the buffer type that
 * SourceMixin reports to TapeAudioMixer.
 */
package com.talritor.mixin;

import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

import net.minecraft.class_4231;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_4231.class)
public interface StaticSoundAccessor {

    @Accessor("field_18916")
    ByteBuffer cameramen$getSample();

    @Accessor("field_18917")
    AudioFormat cameramen$getFormat();
}
