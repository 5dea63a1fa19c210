// Stand-in for Minecraft 1.20.1's VertexSorter (class_8251): only the two sorters, as names.
package net.minecraft;

public enum class_8251 {
	field_43360, field_43361
}
