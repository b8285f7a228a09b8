/*
 * Collects the mod's items in a DeferredRegister keyed by FensaVan.MODID, with the linking wand as
 * its only entry, and attaches that register to an event bus through register.
 */
package com.fensavan;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * MODのRegistryObjectをここで一元管理。
 */
public class ModRegistries {

    // ── アイテム ──────────────────────────────────────────────
    public static final DeferredRegister<Item> ITEMS =
        DeferredRegister.create(ForgeRegistries.ITEMS, FensaVan.MODID);

    /**
     * The supplier builds the wand when the registry fires, passing Properties set with
     * m_41487_(1).
     */
    public static final RegistryObject<LinkingWand> LINKING_WAND =
        ITEMS.register("linking_wand",
            () -> new LinkingWand(new Item.Properties().m_41487_(1)));

    // ── 登録 ──────────────────────────────────────────────────
    public static void register(IEventBus bus) {
        // Attaches the deferred register to the given bus; without this call the wand is never
        // registered.
        ITEMS.register(bus);
    }
}
