/*
 * Sets up the mod's single network channel and registers its packet type on it.
 */
package com.fensavan.network;

import com.fensavan.FensaVan;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class ModNetwork {
    private static final String PROTOCOL = "1";
    /**
     * Both sides report protocol "1" and accept only a peer whose version string equals it
     * exactly.
     */
    public static final SimpleChannel CHANNEL =
        NetworkRegistry.newSimpleChannel(
            new ResourceLocation(FensaVan.MODID, "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
        );

    /**
     * Message IDs follow call order, so register must run in the same order on both sides.
     * OpenMapPacket gets ID 0 on the first call.
     */
    private static int msgId = 0;

    public static void register() {
        CHANNEL.registerMessage(msgId++, OpenMapPacket.class,
            OpenMapPacket::encode, OpenMapPacket::decode, OpenMapPacket::handle);
    }
}
