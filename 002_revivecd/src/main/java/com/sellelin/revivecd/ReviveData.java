/*
 * Holds one player's pending revive, meaning where and how they died, the countdown length and the
 * ticks still left. The event handler creates it at death, and it is written to and rebuilt from
 * the player's persistent data.
 */
package com.sellelin.revivecd;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ReviveData {
    public UUID playerUUID;
    public final ResourceKey<Level> deathDimension;
    public Vec3 deathPos;
    public final BlockPos deathBlockPos;
    public final String deathMessage;
    public final int droppedXP;
    public final boolean keepInventory;
    public final int totalTicks;
    /**
     * Starts equal to totalTicks and drops by one per server tick, so any value below totalTicks
     * means the countdown has begun.
     */
    public int remainingTicks;
    /**
     * Stays false until the tick loop first switches the player and moves them to the safe spot.
     */
    public boolean spectatorSet;

    public ReviveData(UUID uuid, ResourceKey<Level> dimension, Vec3 pos, BlockPos blockPos, String msg, int xp,
                      boolean keepInv, int total) {
        this.playerUUID = uuid;
        this.deathDimension = dimension;
        this.deathPos = pos;
        this.deathBlockPos = blockPos;
        this.deathMessage = msg;
        this.droppedXP = xp;
        this.keepInventory = keepInv;
        this.totalTicks = total;
        this.remainingTicks = total;
        this.spectatorSet = false;
    }
}
