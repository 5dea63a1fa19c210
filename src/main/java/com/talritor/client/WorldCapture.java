package com.talritor.client;

import com.talritor.client.feed.CameraFeed;
import com.talritor.client.feed.CaptureCamera;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_1297;
import net.minecraft.class_156;
import net.minecraft.class_1922;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_6367;
import net.minecraft.class_638;
import net.minecraft.class_757;
import net.minecraft.class_761;
import net.minecraft.class_765;
import net.minecraft.class_7833;
import net.minecraft.class_8251;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

/**
 * Re-renders the world from a {@link CaptureCamera} viewpoint into a {@link CameraFeed}
 * framebuffer, producing a flat texture for the camera's screen.
 */
public final class WorldCapture {
    private static final float FOV = 70.0F;
    private static final float NEAR = 0.05F;
    private static final float FAR = 256.0F;
    /**
     * This flag is set only for the duration of captureFrame, so other render code can tell a
     * capture pass from a normal frame.
     */
    private static boolean capturing;

    private WorldCapture() {
    }

    /** True while a frame is being captured into a feed's framebuffer. */
    public static boolean isCapturing() {
        return capturing;
    }

    /** Render one frame from the feed's camera into its framebuffer. */
    public static void captureFrame(class_310 client, class_761 worldRenderer, CameraFeed feed, float tickDelta,
                                    long limitTime, class_757 gameRenderer, class_765 lightmap) {
        class_638 world = client.field_1687;
        // Prefer the current camera entity, otherwise the player.
        class_1297 cameraEntity = client.method_1560() != null ? client.method_1560() : client.field_1724;
        if (world == null || cameraEntity == null) {
            return;
        }

        class_6367 capture = feed.getFramebuffer();
        // The previous projection is saved and then restored in finally, even if rendering throws.
        Matrix4f previousProjection = RenderSystem.getProjectionMatrix();
        capturing = true;
        try {
            CaptureCamera camera = new CaptureCamera(feed.getSourcePos(), feed.getFacing());
            camera.prepare(world, cameraEntity, tickDelta);

            capture.method_1235(true);
            // The viewport is sized to the capture framebuffer, not to the window.
            RenderSystem.viewport(0, 0, capture.field_1482, capture.field_1481);
            RenderSystem.clearColor(0.0F, 0.0F, 0.0F, 1.0F);
            RenderSystem.clear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT, class_310.field_1703);

            // Fixed 16:9 aspect ratio.
            Matrix4f projection = new Matrix4f().setPerspective((float) Math.toRadians(FOV),
                    16.0F / 9.0F, NEAR, FAR);
            RenderSystem.setProjectionMatrix(projection, class_8251.field_43360);

            // Compose the camera rotation the way GameRenderer/Camera does: pitch, then yaw+180.
            class_4587 matrices = new class_4587();
            matrices.method_34426();
            matrices.method_22907(class_7833.field_40714.rotationDegrees(camera.method_19329()));
            matrices.method_22907(class_7833.field_40716.rotationDegrees(camera.method_19330() + 180.0F));
            // The inverse of the rotation's normal matrix becomes the inverse view rotation for
            // this capture.
            Matrix3f normal = new Matrix3f(matrices.method_23760().method_23762()).invert();
            RenderSystem.setInverseViewRotationMatrix(normal);

            // Set up the frustum, then render the world from the capture camera.
            worldRenderer.method_32133(matrices, camera.method_19326(), projection);
            worldRenderer.method_22710(matrices, tickDelta, limitTime, false, camera, gameRenderer, lightmap, projection);
            // The feed is marked as captured only after the world render returns.
            feed.markCaptured(class_156.method_658());

            // The main framebuffer and window viewport are rebound only on success; finally
            // restores just the projection and the flag.
            client.method_1522().method_1235(true);
            RenderSystem.viewport(0, 0, client.method_22683().method_4489(), client.method_22683().method_4506());
        } finally {
            capturing = false;
            RenderSystem.setProjectionMatrix(previousProjection, class_8251.field_43360);
        }
    }
}
