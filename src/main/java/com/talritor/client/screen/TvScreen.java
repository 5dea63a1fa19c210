/*
 * Lets the player pick the channel a television block shows. The field is filled from the client's
 * copy of the block entity when the screen opens. Applying the value sends it to the server with
 * the block position and then closes the screen. The Set Channel button and Enter both go through
 * apply, so they behave the same.
 */
package com.talritor.client.screen;

import com.talritor.ModNetworking;
import com.talritor.block.entity.TelevisionBlockEntity;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

/** Television settings GUI: picks the displayed channel. */
public class TvScreen extends class_437 {

    private final class_2338 pos;
    /**
     * Built in init and read by the input handlers and by apply.
     */
    private class_342 channelField;

    public TvScreen(class_2338 pos) {
        super(class_2561.method_43470("Television Settings"));
        this.pos = pos;
    }

    @Override
    protected void method_25426() {
        int cx = this.field_22789 / 2;
        channelField = new class_342(this.field_22793, cx - 75, 52, 150, 20,
                class_2561.method_43470("Channel"));
        TelevisionBlockEntity be = tv();
        // If the block entity can't be found, the field starts empty.
        if (be != null) {
            channelField.method_1852(String.valueOf(be.getChannel()));
        }
        // Input is capped at five characters.
        channelField.method_1880(5);
        this.method_37063(channelField);
        this.method_48265(channelField);

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Set Channel"), b -> apply())
                .method_46434(cx - 75, 82, 150, 20).method_46431());
    }

    private TelevisionBlockEntity tv() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return null;
        // Null when no world is loaded or the block at pos is not a television.
        return mc.field_1687.method_8321(pos) instanceof TelevisionBlockEntity tv ? tv : null;
    }

    private void apply() {
        // Only a value in [0, MAX_CHANNEL) is sent; anything else parse returns is dropped without
        // a message.
        int value = CameraScreen.parse(channelField.method_1882());
        if (value >= 0 && value < TelevisionBlockEntity.MAX_CHANNEL) {
            class_2540 buf = PacketByteBufs.create();
            buf.method_10807(pos);
            buf.writeInt(value);
            ClientPlayNetworking.send(ModNetworking.SET_TV_CHANNEL, buf);
        }
        // The screen closes even when nothing was sent, so an out-of-range entry simply discards
        // the change.
        this.method_25419();
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // A key the field consumes stops here; Enter reaches apply only when the field does not
        // consume it.
        if (channelField.method_25404(keyCode, scanCode, modifiers)) return true;
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            apply();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (channelField.method_25400(chr, modifiers)) return true;
        return super.method_25400(chr, modifiers);
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        this.method_25420(ctx);
        ctx.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 24, 0xFFFFFF);
        ctx.method_27534(this.field_22793, class_2561.method_43470("Channel"),
                this.field_22789 / 2, 40, 0xA0A0A0);
        super.method_25394(ctx, mx, my, delta);
    }
}
