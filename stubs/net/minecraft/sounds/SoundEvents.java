// Stand-in for Minecraft.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    /**
     * Each location's path is the field's own name, not the game's sound id for this event.
     */
    public static final SoundEvent f_12275_ = new SoundEvent(new ResourceLocation("minecraft", "f_12275_"));
    public static final SoundEvent f_11664_ = new SoundEvent(new ResourceLocation("minecraft", "f_11664_"));
}
