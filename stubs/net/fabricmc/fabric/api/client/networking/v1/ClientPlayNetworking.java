// Stand-in for Fabric API's ClientPlayNetworking: in-process loopback; each receiver gets its own copy of the buffer.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.StandInGame;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;

public final class ClientPlayNetworking {
	private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new ConcurrentHashMap<>();

	private ClientPlayNetworking() {
	}

	public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
		return RECEIVERS.putIfAbsent(channel, handler) == null;
	}

	/** The server receiver runs at once, for the stand-in game's server player. */
	public static void send(class_2960 channel, class_2540 buf) {
		StandInGame game = StandInGame.get();
		ServerPlayNetworking.receive(game.server(), game.serverPlayer(), channel, buf);
	}

	/** Hands a packet from the server to its receiver at once (plain host entry). */
	public static void receive(class_634 handler, class_2960 channel, class_2540 buf) {
		PlayChannelHandler receiver = RECEIVERS.get(channel);
		if (receiver != null) receiver.receive(handler.client(), handler, buf.copy(), ClientPlayNetworking::send);
	}

	@FunctionalInterface
	public interface PlayChannelHandler {
		void receive(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender);
	}
}
