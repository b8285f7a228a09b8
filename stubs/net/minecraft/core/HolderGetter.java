// Stand-in for Minecraft.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface HolderGetter<T> {
    /**
     * Looks up the value itself by location, where the game's getter takes a resource key and
     * returns a holder.
     */
    Optional<T> get(ResourceLocation id);
}
