// Stand-in for Minecraft.
package net.minecraft.network.protocol;

/** A packet handled by a listener of type T (the stand-in has no listeners). */
public interface Packet<T> {
}
