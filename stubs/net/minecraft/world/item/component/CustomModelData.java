// Stand-in for Minecraft's CustomModelData (the host is not available here): values an item model may read.
package net.minecraft.world.item.component;

import java.util.List;

public record CustomModelData(List<Float> floats, List<Boolean> flags, List<String> strings, List<Integer> colors) {
}
