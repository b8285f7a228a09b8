// Stand-in for Minecraft.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/** Who runs a command (by default an operator at the console); records every message it is sent. */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final int permissionLevel;
    public final List<Component> messages = Collections.synchronizedList(new ArrayList<>());

    public CommandSourceStack(MinecraftServer server, ServerLevel level) {
        this(server, level, 4);
    }

    public CommandSourceStack(MinecraftServer server, ServerLevel level, int permissionLevel) {
        this.server = server;
        this.level = level;
        this.permissionLevel = permissionLevel;
    }

    /** hasPermission: whether the source's level reaches the given one. */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public ServerLevel m_81372_() {
        return level;
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        messages.add(message.get());
    }

    public void m_243053_(Component message) {
        messages.add(message);
    }
}
