// Stand-in for Minecraft's PlayerList: the online players.
package net.minecraft.server.players;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    public final Map<UUID, ServerPlayer> players = new LinkedHashMap<>();

    public ServerPlayer m_11259_(UUID uuid) {
        return players.get(uuid);
    }
}
