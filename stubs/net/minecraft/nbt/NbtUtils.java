// Stand-in for Minecraft.
package net.minecraft.nbt;

import java.util.Map;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class NbtUtils {
    /** {Name:"ns:path", Properties:{name:"value",...}}, Properties only when the state has any. */
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", String.valueOf(BuiltInRegistries.f_256975_.m_7981_(state.m_60734_())));
        if (!state.getValues().isEmpty()) {
            CompoundTag properties = new CompoundTag();
            for (Map.Entry<Property<?>, Comparable<?>> e : state.getValues().entrySet()) {
                properties.m_128359_(e.getKey().getName(), e.getValue().toString());
            }
            tag.m_128365_("Properties", properties);
        }
        return tag;
    }

    /** No or an unknown Name gives air; properties are set by name from their string values. */
    public static BlockState m_247651_(HolderGetter<Block> blocks, CompoundTag tag) {
        if (!tag.m_128441_("Name")) return Blocks.f_50016_.m_49966_();
        Block block;
        try {
            block = blocks.get(new ResourceLocation(tag.m_128461_("Name"))).orElse(null);
        } catch (RuntimeException e) {
            block = null;
        }
        if (block == null) return Blocks.f_50016_.m_49966_();
        BlockState state = block.m_49966_();
        CompoundTag properties = tag.m_128469_("Properties");
        for (Property<?> property : block.getProperties()) {
            if (properties.m_128441_(property.getName())) {
                state = withValue(state, property, properties.m_128461_(property.getName()));
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String text) {
        // A value that does not parse leaves the state unchanged silently, where the game also
        // logs a warning.
        return property.getValue(text).map(v -> state.setValue(property, v)).orElse(state);
    }
}
