// Stand-in for Minecraft.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BuiltInRegistries {
    private static final ResourceLocation AIR = new ResourceLocation("minecraft", "air");

    public static final Registry<Block> f_256975_ = new Registry<>(AIR);
    public static final Registry<Item> f_257033_ = new Registry<>(AIR);

    static {
        // Only air is registered here, where the game registers every vanilla block and item.
        f_256975_.register(AIR, Blocks.f_50016_);
        f_257033_.register(AIR, Items.f_41852_);
    }
}
