// Stand-in for Minecraft's ServerPlayer, with the host's save and load of a player.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public ServerGamePacketListenerImpl f_8906_;
    public GameType gameMode = GameType.SURVIVAL;

    public ServerPlayer(MinecraftServer server, String name, ServerLevel level, Vec3 position) {
        super(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), level,
            position);
        this.f_8924_ = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(server, name);
    }

    public boolean m_143403_(GameType gameMode) {
        if (this.gameMode == gameMode) return false;
        this.gameMode = gameMode;
        return true;
    }

    @Override
    public boolean m_5833_() {
        return gameMode == GameType.SPECTATOR;
    }

    /**
     * Only sets the level, position and rotation; Minecraft's teleportTo also updates the client
     * and moves the player between levels.
     */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        this.level = level;
        this.position = new Vec3(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** The stand-in world has no beds or anchors, so no player has a respawn position of its own. */
    public BlockPos m_8961_() {
        return null;
    }

    /**
     * Always the overworld here; Minecraft returns the dimension stored with the player's respawn
     * point.
     */
    public ResourceKey<Level> m_8963_() {
        return Level.f_46428_;
    }

    /** Host: what the world folder keeps of the player. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("ForgeData", persistentData);
        tag.m_128359_("Dimension", level.m_46472_().m_135782_().toString());
        tag.m_128347_("X", position.f_82479_);
        tag.m_128347_("Y", position.f_82480_);
        tag.m_128347_("Z", position.f_82481_);
        tag.m_128347_("Health", health);
        tag.m_128359_("GameMode", gameMode.name());
        tag.m_128405_("XpLevel", f_36078_);
        tag.m_128347_("XpP", f_36080_);
        return tag;
    }

    /** Host: takes back what save wrote. */
    public void load(CompoundTag tag) {
        persistentData = tag.m_128469_("ForgeData");
        level = f_8924_.level(tag.m_128461_("Dimension"));
        position = new Vec3(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"));
        health = (float) tag.m_128459_("Health");
        gameMode = GameType.valueOf(tag.m_128461_("GameMode"));
        f_36078_ = tag.m_128451_("XpLevel");
        f_36080_ = (float) tag.m_128459_("XpP");
    }
}
