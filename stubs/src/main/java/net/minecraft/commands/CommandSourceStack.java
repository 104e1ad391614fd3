// Stand-in for Minecraft's CommandSourceStack: who runs a command, in the overworld.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final int permission;

    /** permission: 4 for the console, 0 for a player who is not an op. */
    public CommandSourceStack(MinecraftServer server, int permission) {
        this.server = server;
        this.permission = permission;
    }

    public boolean m_6761_(int level) {
        return permission >= level;
    }

    public void m_288197_(Supplier<Component> message, boolean broadcast) {
        server.print(message.get().getString());
    }

    /**
     * This is always the overworld, whatever the source; Minecraft gives the source's own level.
     */
    public ServerLevel m_81372_() {
        return server.m_129880_(Level.f_46428_);
    }
}
