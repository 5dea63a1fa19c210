// Host for the stand-in game (not part of Minecraft): one client, one integrated server, a world and a player on each side, and player actions.
package net.minecraft;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;

public final class StandInGame {
	private static final int CHUNK_RADIUS = 4;
	private static StandInGame instance;
	private final class_310 client;
	private final MinecraftServer server = new MinecraftServer();
	private final class_3218 serverWorld = new class_3218();
	private final class_638 clientWorld = new class_638();
	private final class_3222 serverPlayer;
	private final class_746 clientPlayer;

	private StandInGame(File runDir) {
		client = new class_310(runDir);
		clientPlayer = new class_746(clientWorld);
		client.field_1687 = clientWorld;
		client.field_1724 = clientPlayer;
		serverPlayer = new class_3222(serverWorld, new class_3244(new class_634(client)));
		serverWorld.players.add(serverPlayer);
		setPlayerPos(0.5, 64, 0.5, 0, 0);
		for (int cx = -CHUNK_RADIUS; cx <= CHUNK_RADIUS; cx++) {
			for (int cz = -CHUNK_RADIUS; cz <= CHUNK_RADIUS; cz++) loadChunk(cx, cz);
		}
	}

	/** Starts the game once per JVM; later calls return the running one. */
	public static synchronized StandInGame start(File runDir) {
		if (instance == null) instance = new StandInGame(runDir);
		return instance;
	}

	public static StandInGame get() {
		return instance;
	}

	public MinecraftServer server() {
		return server;
	}

	public class_3218 serverWorld() {
		return serverWorld;
	}

	public class_3222 serverPlayer() {
		return serverPlayer;
	}

	public class_310 client() {
		return client;
	}

	public class_638 clientWorld() {
		return clientWorld;
	}

	/** Server tasks, world time +1, then the client tick. */
	public void tick() {
		server.runTasks();
		serverWorld.time++;
		clientWorld.time++;
		client.tick();
	}

	public void frame() {
		client.render();
	}

	/** tick + frame, 20 times a second, in real time. */
	public void run(double seconds) {
		long start = System.nanoTime();
		for (int i = 0; i < Math.round(seconds * 20); i++) {
			tick();
			frame();
			long wait = start + (i + 1) * 50_000_000L - System.nanoTime();
			if (wait > 0) {
				try {
					Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	public void setPlayerPos(double x, double y, double z, float yaw, float pitch) {
		for (class_1657 p : List.of(serverPlayer, clientPlayer)) {
			p.setPos(x, y, z);
			p.setRotation(yaw, pitch);
		}
	}

	/** Server player's hand; the client player gets a copy. */
	public void setHeld(class_1268 hand, class_1799 stack) {
		serverPlayer.setStackInHand(hand, stack);
		clientPlayer.setStackInHand(hand, stack.method_7972());
	}

	/** Placement state from the player's facing, set on the server, then onPlaced. */
	public void placeBlock(class_2338 pos, class_2248 block) {
		class_2680 state = block.method_9605(new class_1750(serverPlayer));
		if (state != null && serverWorld.method_8652(pos, state, 3)) {
			block.method_9567(serverWorld, pos, state, serverPlayer, new class_1799(block));
		}
	}

	/** onUse on the client world, then on the server world. */
	public void useBlock(class_2338 pos, class_1268 hand) {
		class_3965 hit = new class_3965(class_239.class_240.field_1332, pos);
		class_2680 c = clientWorld.method_8320(pos);
		c.method_26204().method_9534(c, clientWorld, pos, clientPlayer, hand, hit);
		class_2680 s = serverWorld.method_8320(pos);
		s.method_26204().method_9534(s, serverWorld, pos, serverPlayer, hand, hit);
	}

	/** The held item's use on both sides; the server's returned stack goes back in the hand. */
	public void useItem(class_1268 hand) {
		class_1799 c = clientPlayer.method_5998(hand);
		if (!c.method_7960()) c.method_7909().method_7836(clientWorld, clientPlayer, hand);
		class_1799 s = serverPlayer.method_5998(hand);
		if (!s.method_7960()) serverPlayer.setStackInHand(hand, s.method_7909().method_7836(serverWorld, serverPlayer, hand).getValue());
	}

	/** Server removes the block (its onStateReplaced runs with air, moved = false). */
	public void breakBlock(class_2338 pos) {
		serverWorld.method_8650(pos, false);
	}

	/** Client loads the server's chunk: blocks and block entity data, then CHUNK_LOAD; queued after what the server already sent. */
	public void loadChunk(int cx, int cz) {
		class_2818 src = serverWorld.chunks.get(class_1937.key(cx, cz));
		Map<class_2338, class_2680> states = src == null ? Map.of() : new LinkedHashMap<>(src.states);
		Map<class_2338, class_2487> nbts = new LinkedHashMap<>();
		if (src != null) src.blockEntities.forEach((pos, be) -> nbts.put(pos, be.method_16887()));
		client.execute(() -> {
			if (clientWorld.chunks.containsKey(class_1937.key(cx, cz))) return;
			class_2818 chunk = new class_2818();
			clientWorld.chunks.put(class_1937.key(cx, cz), chunk);
			states.forEach((pos, state) -> clientWorld.receiveBlock(pos, state, nbts.get(pos)));
			ClientChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(clientWorld, chunk);
		});
		client.runTasks();
	}

	/** CHUNK_UNLOAD, then the client drops the chunk. */
	public void unloadChunk(int cx, int cz) {
		client.execute(() -> {
			class_2818 chunk = clientWorld.chunks.get(class_1937.key(cx, cz));
			if (chunk == null) return;
			ClientChunkEvents.CHUNK_UNLOAD.invoker().onChunkUnload(clientWorld, chunk);
			clientWorld.chunks.remove(class_1937.key(cx, cz));
		});
		client.runTasks();
	}

	public void setScreen(class_437 screen) {
		client.method_1507(screen);
	}

	public boolean click(double x, double y) {
		return client.field_1755 != null && client.field_1755.method_25402(x, y, 0);
	}

	public void type(String chars) {
		for (char c : chars.toCharArray()) {
			if (client.field_1755 != null) client.field_1755.method_25400(c, 0);
		}
	}

	public void pressKey(int glfwKey) {
		if (client.field_1755 != null) client.field_1755.method_25404(glfwKey, 0, 0);
	}

	public List<String> screenText() {
		return client.renderScreen();
	}

	public List<String> tooltip(class_1799 stack) {
		List<String> lines = new ArrayList<>();
		for (class_2561 t : stack.method_7950(clientPlayer, class_1836.BASIC)) lines.add(t.getString());
		return lines;
	}

	/** Last action-bar message the client got, or null. */
	public String actionBar() {
		return clientPlayer.actionBar == null ? null : clientPlayer.actionBar.getString();
	}

	public List<class_1542> itemEntities() {
		List<class_1542> items = new ArrayList<>();
		for (class_1297 e : serverWorld.entities) {
			if (e instanceof class_1542 item) items.add(item);
		}
		return items;
	}

	/** The player leaves the world: DISCONNECT, as the game fires it. */
	public void leaveWorld() {
		ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(serverPlayer.field_13987.clientHandler(), client);
	}

	public void stop() {
		leaveWorld();
		client.close();
	}
}
