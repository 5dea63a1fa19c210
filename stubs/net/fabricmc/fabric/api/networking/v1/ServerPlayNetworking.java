// Stand-in for Fabric API's ServerPlayNetworking: in-process loopback; each receiver gets its own copy of the buffer.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
	private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new ConcurrentHashMap<>();

	private ServerPlayNetworking() {
	}

	public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
		return RECEIVERS.putIfAbsent(channel, handler) == null;
	}

	/** The player's client receiver runs at once. */
	public static void send(class_3222 player, class_2960 channel, class_2540 buf) {
		ClientPlayNetworking.receive(player.field_13987.clientHandler(), channel, buf);
	}

	/** Hands a packet from the player's client to its receiver at once (plain host entry). */
	public static void receive(MinecraftServer server, class_3222 player, class_2960 channel, class_2540 buf) {
		PlayChannelHandler handler = RECEIVERS.get(channel);
		if (handler != null) handler.receive(server, player, player.field_13987, buf.copy(), (c, b) -> send(player, c, b));
	}

	@FunctionalInterface
	public interface PlayChannelHandler {
		void receive(MinecraftServer server, class_3222 player, class_3244 handler, class_2540 buf, PacketSender responseSender);
	}
}
