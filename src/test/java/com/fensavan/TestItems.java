/*
 * Registers a cobblestone item and a single-argument-property pickaxe under the minecraft
 * namespace in the built-in item registry through static fields, so registration runs once, when
 * the class is first loaded.
 */
package com.fensavan;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** Items the tests use, registered once as the game would. */
public final class TestItems {
    public static final Item COBBLESTONE = register("cobblestone", new Item(new Item.Properties()));
    public static final Item PICKAXE = register("diamond_pickaxe", new Item(new Item.Properties().m_41487_(1)));

    private TestItems() {
    }

    private static Item register(String name, Item item) {
        return BuiltInRegistries.f_257033_.register(new ResourceLocation("minecraft", name), item);
    }
}
