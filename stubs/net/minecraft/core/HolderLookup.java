// Stand-in for Minecraft.
package net.minecraft.core;

public interface HolderLookup {
    interface RegistryLookup<T> extends HolderGetter<T> {
    }
}
