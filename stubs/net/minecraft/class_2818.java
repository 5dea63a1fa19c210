// Stand-in for Minecraft 1.20.1's WorldChunk (class_2818): a 16x16 column's block states and block entities.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2818 {
	final Map<class_2338, class_2680> states = new LinkedHashMap<>();
	final Map<class_2338, class_2586> blockEntities = new LinkedHashMap<>();

	public Map<class_2338, class_2586> method_12214() {
		return blockEntities;
	}
}
