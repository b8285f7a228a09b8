// Stand-in for Minecraft.
package net.minecraft.world.level.material;

/** A fluid kind, such as water or lava; compared by identity. */
public class Fluid {
}
