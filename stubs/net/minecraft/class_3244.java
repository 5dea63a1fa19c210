// Stand-in for Minecraft 1.20.1's ServerPlayNetworkHandler (class_3244): queues what it sends on its client, in order.
package net.minecraft;

import java.util.function.Consumer;

public class class_3244 {
	private final class_634 clientHandler;

	public class_3244(class_634 clientHandler) {
		this.clientHandler = clientHandler;
	}

	/** The client side of this connection (plain host accessor). */
	public class_634 clientHandler() {
		return clientHandler;
	}

	@SuppressWarnings("unchecked")
	public void method_14364(class_2596<?> packet) {
		sendToClient(((class_2596<class_2602>) packet)::apply);
	}

	/** Runs the task with the client handler on the client thread, after what was sent before. */
	public void sendToClient(Consumer<class_634> task) {
		clientHandler.client().execute(() -> task.accept(clientHandler));
	}
}
