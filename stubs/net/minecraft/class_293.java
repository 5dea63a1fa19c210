// Stand-in for Minecraft 1.20.1's VertexFormat (class_293) and its DrawMode.
package net.minecraft;

public class class_293 {
	public enum class_5596 {
		field_27382
	}
}
