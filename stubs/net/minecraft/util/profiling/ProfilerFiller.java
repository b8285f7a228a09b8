// Stand-in for Minecraft.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}
