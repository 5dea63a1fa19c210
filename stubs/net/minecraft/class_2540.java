// Stand-in for Minecraft 1.20.1's PacketByteBuf (class_2540): a netty ByteBuf with block pos and string helpers.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;

public class class_2540 {
	private final ByteBuf buf;

	public class_2540(ByteBuf buf) {
		this.buf = buf;
	}

	/** Independent copy of the readable bytes (plain host helper). */
	public class_2540 copy() {
		return new class_2540(buf.copy());
	}

	public int readableBytes() {
		return buf.readableBytes();
	}

	public int readInt() {
		return buf.readInt();
	}

	public class_2540 writeInt(int value) {
		buf.writeInt(value);
		return this;
	}

	public byte readByte() {
		return buf.readByte();
	}

	public class_2540 writeByte(int value) {
		buf.writeByte(value);
		return this;
	}

	public class_2540 method_10807(class_2338 pos) {
		// Three ints here; Minecraft packs the position into one long.
		buf.writeInt(pos.method_10263()).writeInt(pos.method_10264()).writeInt(pos.method_10260());
		return this;
	}

	public class_2338 method_10811() {
		return new class_2338(buf.readInt(), buf.readInt(), buf.readInt());
	}

	public class_2540 method_10788(String s, int maxLength) {
		// Minecraft throws netty's EncoderException here.
		if (s.length() > maxLength) throw new IllegalArgumentException("String too long (" + s.length() + " > " + maxLength + ")");
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		// Length is a four-byte int here; Minecraft writes a VarInt.
		buf.writeInt(bytes.length).writeBytes(bytes);
		return this;
	}

	public String method_10800(int maxLength) {
		int n = buf.readInt();
		if (n < 0 || n > maxLength * 3 || n > buf.readableBytes()) throw new IllegalArgumentException("Bad string length " + n);
		String s = buf.readCharSequence(n, StandardCharsets.UTF_8).toString();
		if (s.length() > maxLength) throw new IllegalArgumentException("String too long (" + s.length() + " > " + maxLength + ")");
		return s;
	}
}
