// Stand-in for Minecraft.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.BlockHitResult;

/** The client's side of playing: using an item on a block is left to the server. */
public class MultiPlayerGameMode {
    private int sequence;

    /** Sends the use to the server, numbered in order, and does nothing locally. */
    public InteractionResult m_233732_(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        player.f_108617_.m_104955_(new ServerboundUseItemOnPacket(hand, hit, ++sequence));
        return InteractionResult.PASS;
    }
}
