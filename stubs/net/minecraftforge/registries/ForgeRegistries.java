// Stand-in for Forge.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = view(BuiltInRegistries.f_256975_);
    public static final IForgeRegistry<Item> ITEMS = view(BuiltInRegistries.f_257033_);

    /** A view of a vanilla registry: reads and writes go to it. */
    private static <V> IForgeRegistry<V> view(Registry<V> registry) {
        return new IForgeRegistry<>() {
            @Override
            public ResourceLocation getKey(V value) {
                return registry.m_7981_(value);
            }

            @Override
            public V getValue(ResourceLocation key) {
                return registry.m_7745_(key);
            }

            @Override
            public boolean containsKey(ResourceLocation key) {
                return registry.m_6612_(key).isPresent();
            }

            @Override
            public void register(ResourceLocation key, V value) {
                // The stub writes straight to the vanilla registry, while Forge's own registries
                // refuse registration outside the RegisterEvent.
                registry.register(key, value);
            }
        };
    }
}
