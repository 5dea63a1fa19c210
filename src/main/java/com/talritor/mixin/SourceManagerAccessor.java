/*
 * Exposes the class_4224 source held in field_18941 of each class_4235.class_4236, through a
 * getter that Mixin generates.
 */
package com.talritor.mixin;

import net.minecraft.class_4224;
import net.minecraft.class_4235;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_4235.class_4236.class)
public interface SourceManagerAccessor {

    @Accessor("field_18941")
    class_4224 cameramen$getSource();
}
