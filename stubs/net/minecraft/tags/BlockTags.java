// Stand-in for Minecraft.
package net.minecraft.tags;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockTags {
    /** Which blocks each tag holds: the data pack's to say, bound through bind. */
    private static final Map<TagKey<Block>, Set<Block>> BOUND = new HashMap<>();

    public static TagKey<Block> create(ResourceLocation location) {
        return new TagKey<>(location);
    }

    public static synchronized void bind(TagKey<Block> tag, Block... blocks) {
        BOUND.computeIfAbsent(tag, k -> new HashSet<>()).addAll(Set.of(blocks));
    }

    public static synchronized boolean contains(TagKey<Block> tag, Block block) {
        return BOUND.getOrDefault(tag, Set.of()).contains(block);
    }
}
