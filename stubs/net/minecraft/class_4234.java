// Stand-in for Minecraft 1.20.1's AudioStream (class_4234): a type only; the stand-in sound system plays no streams.
package net.minecraft;

public interface class_4234 {
}
