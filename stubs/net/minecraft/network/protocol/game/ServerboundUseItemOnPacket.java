// Stand-in for Minecraft.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;

/** The client used the item in a hand on a block. */
public class ServerboundUseItemOnPacket implements Packet<Object> {
    private final InteractionHand hand;
    private final BlockHitResult hit;
    private final int sequence;

    public ServerboundUseItemOnPacket(InteractionHand hand, BlockHitResult hit, int sequence) {
        this.hand = hand;
        this.hit = hit;
        this.sequence = sequence;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public BlockHitResult getHitResult() {
        return hit;
    }

    public int getSequence() {
        return sequence;
    }
}
