/*
 * Holds one player's pending revive: the death dimension and position, the death message, the XP
 * shown as dropped, the keep-inventory flag and a countdown in ticks. ReviveEventHandler creates
 * it at death, counts remainingTicks down on each server tick and moves it to the new UUID on
 * clone.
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
    /**
     * Not final because it is replaced by the safe spectator spot once the player is placed.
     */
    public Vec3 deathPos;
    public final BlockPos deathBlockPos;
    public final String deathMessage;
    public final int droppedXP;
    public final boolean keepInventory;
    public final int totalTicks;
    public int remainingTicks;
    public boolean spectatorSet;

    public ReviveData(UUID uuid, ResourceKey<Level> dimension, Vec3 pos, BlockPos blockPos,
                      String msg, int xp, boolean keepInv, int total) {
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
