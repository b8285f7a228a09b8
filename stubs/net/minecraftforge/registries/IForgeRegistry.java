// Stand-in for Forge.
package net.minecraftforge.registries;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    /** The id of a value, or null if it is not registered. */
    @Nullable
    ResourceLocation getKey(V value);

    /** The value under an id; the registry's default (air) when unknown. */
    V getValue(ResourceLocation key);

    boolean containsKey(ResourceLocation key);

    void register(ResourceLocation key, V value);
}
