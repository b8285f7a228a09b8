// Stand-in for Forge.
package net.minecraftforge.network;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

/** Where a server sends a packet. */
public class PacketDistributor<T> {
    /** To one player's client. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

    private PacketDistributor() {
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(input);
    }

    public static class PacketTarget {
        private final Supplier<?> receiver;

        private PacketTarget(Supplier<?> receiver) {
            this.receiver = receiver;
        }

        /** The receiver (for PLAYER, the player), asked at send time. */
        public Object getReceiver() {
            return receiver.get();
        }
    }
}
