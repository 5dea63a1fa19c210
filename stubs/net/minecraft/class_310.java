// Stand-in for Minecraft 1.20.1's MinecraftClient (class_310): task queue, tick, one plain frame, screens, window, framebuffer, options, sound.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;

public class class_310 {
	public static final boolean field_1703 = false;
	private static class_310 instance;
	public final File field_1697;
	public class_638 field_1687;
	public class_746 field_1724;
	public class_437 field_1755;
	public final class_315 field_1690 = new class_315();
	/** Host: the text renderer screens and widgets draw with. */
	public final class_327 textRenderer = new class_327();
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private final class_1041 window = new class_1041(854, 480);
	private final class_276 framebuffer = new class_6367(854, 480, true, false);
	private final class_1140 soundSystem;
	private final class_1144 soundManager;
	private final class_761 worldRenderer = new class_761();
	private final class_757 gameRenderer = new class_757();
	private final class_765 lightmap = new class_765();
	private final class_4184 camera = new class_4184();
	private final class_4597 vertexConsumers = new class_4597() {
	};
	private final Map<class_2591<?>, class_827<?>> renderers = new HashMap<>();

	public class_310(File runDirectory) {
		instance = this;
		this.field_1697 = runDirectory;
		this.soundSystem = new class_1140(runDirectory);
		this.soundManager = new class_1144(soundSystem);
	}

	public static class_310 method_1551() {
		return instance;
	}

	public void execute(Runnable task) {
		tasks.add(task);
	}

	/** Host: runs the queued tasks, including those queued meanwhile. */
	public void runTasks() {
		Runnable task;
		while ((task = tasks.poll()) != null) {
			task.run();
		}
	}

	/** Host: one client tick. */
	public void tick() {
		runTasks();
		ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
		soundSystem.method_20185(false);
	}

	/** Host: one frame: the world render (draws nothing), then the block entity renderers at their block positions. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void render() {
		class_289.method_1348().clearQuads();
		framebuffer.method_1235(true);
		class_1297 entity = method_1560();
		if (field_1687 != null && entity != null) {
			camera.method_19321(field_1687, entity, false, false, 1.0F);
			soundSystem.updateListener(camera.method_19326());
		}
		worldRenderer.method_22710(new class_4587(), 1.0F, System.nanoTime(), true, camera, gameRenderer, lightmap,
				RenderSystem.getProjectionMatrix());
		if (field_1687 == null) {
			return;
		}
		for (class_2586 blockEntity : field_1687.blockEntities()) {
			class_827 renderer = renderers.computeIfAbsent(blockEntity.getType(), type -> {
				class_5614<?> factory = BlockEntityRendererRegistry.get(type);
				return factory == null ? null : factory.create(new class_5614.class_5615());
			});
			if (renderer != null) {
				class_4587 matrices = new class_4587();
				class_2338 pos = blockEntity.method_11016();
				matrices.method_22904(pos.method_10263(), pos.method_10264(), pos.method_10260());
				renderer.method_3569(blockEntity, 1.0F, matrices, vertexConsumers, 0xF000F0, 0xA0000);
			}
		}
	}

	/** Host: draws the current screen and returns the strings it drew, in order. */
	public List<String> renderScreen() {
		class_332 context = new class_332();
		if (field_1755 != null) {
			field_1755.method_25394(context, 0, 0, 1.0F);
		}
		return context.texts();
	}

	public void method_1507(class_437 screen) {
		field_1755 = screen;
		if (screen != null) {
			screen.method_25423(this, window.method_4489(), window.method_4506());
		}
	}

	/** Host: closes the sound system's OpenAL device (finishing the wave file). */
	public void close() {
		soundSystem.close();
	}

	public class_1144 method_1483() {
		return soundManager;
	}

	public class_1140 getSoundSystem() {
		return soundSystem;
	}

	public class_276 method_1522() {
		return framebuffer;
	}

	public class_1041 method_22683() {
		return window;
	}

	public class_1297 method_1560() {
		return field_1724;
	}

	/** Host: the world renderer, for reading its entity-outline pass count. */
	public class_761 worldRenderer() {
		return worldRenderer;
	}
}
