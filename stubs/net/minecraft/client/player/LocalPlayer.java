// Stand-in for Minecraft.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** The client's own player, with the connection its packets go through. */
public class LocalPlayer extends Player {
    public final ClientPacketListener f_108617_;

    public LocalPlayer(Level level, ClientPacketListener connection) {
        super(level);
        this.f_108617_ = connection;
    }
}
