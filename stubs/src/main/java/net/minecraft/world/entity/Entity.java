// Stand-in for Minecraft's Entity.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    public final String name;
    public int f_19797_;
    protected final UUID uuid;
    protected Level level;
    protected Vec3 position;
    protected float yRot;
    protected float xRot;
    protected CompoundTag persistentData = new CompoundTag();

    public Entity(String name, UUID uuid, Level level, Vec3 position) {
        this.name = name;
        this.uuid = uuid;
        this.level = level;
        this.position = position;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public Vec3 m_20182_() {
        return position;
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274446_(position);
    }

    public Level m_9236_() {
        return level;
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }
}
