/*
 * Runs a death countdown for players. On a player's death it records where and how they died, both
 * in a shared map keyed by UUID and in the player's persistent data, and while that entry exists
 * other damage is cancelled. On each server tick after the player is alive again, it puts them
 * into spectator mode at a clear spot near the death point, holds them there, counts down and
 * shows the remaining seconds as a title. When the count reaches zero it moves them to their
 * respawn point in survival mode. Clone moves the entry to the new player object, and login
 * rebuilds it from persistent data.
 */
package com.sellelin.revivecd;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class ReviveEventHandler {

    /**
     * Shared by every handler instance because it is static. An entry lives from death, or from a
     * login restore, until the tick loop removes it, and its presence is what makes onLivingDamage
     * cancel damage.
     */
    private static final Map<UUID, ReviveData> REVIVING_PLAYERS = new HashMap<>();

    private static final String REVIVE_TAG = "ReviveCD_Data";
    private static final String TAG_DEATH_X = "DeathX";
    private static final String TAG_DEATH_Y = "DeathY";
    private static final String TAG_DEATH_Z = "DeathZ";
    private static final String TAG_DEATH_DIM = "DeathDim";
    private static final String TAG_DEATH_MSG = "DeathMsg";
    private static final String TAG_XP = "DroppedXP";
    private static final String TAG_KEEP_INV = "KeepInventory";
    private static final String TAG_TOTAL = "TotalTicks";
    private static final String TAG_REMAINING = "RemainingTicks";

    // --- NBT Persistence Helpers ---

    private static void saveToNBT(ServerPlayer player, ReviveData data) {
        // Writes a single sub-tag under REVIVE_TAG and replaces any earlier one. deathBlockPos and
        // playerUUID are not written, because loading rebuilds them from the stored position and
        // from the player.
        CompoundTag tag = player.getPersistentData();
        CompoundTag revive = new CompoundTag();
        revive.m_128347_(TAG_DEATH_X, data.deathPos.f_82479_);
        revive.m_128347_(TAG_DEATH_Y, data.deathPos.f_82480_);
        revive.m_128347_(TAG_DEATH_Z, data.deathPos.f_82481_);
        revive.m_128359_(TAG_DEATH_DIM, data.deathDimension.m_135782_().toString());
        revive.m_128359_(TAG_DEATH_MSG, data.deathMessage);
        revive.m_128405_(TAG_XP, data.droppedXP);
        revive.m_128379_(TAG_KEEP_INV, data.keepInventory);
        revive.m_128405_(TAG_TOTAL, data.totalTicks);
        revive.m_128405_(TAG_REMAINING, data.remainingTicks);
        tag.m_128365_(REVIVE_TAG, revive);
    }

    private static ReviveData loadFromNBT(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        // Returns null when no sub-tag is stored, which is how login tells that no revive is
        // pending.
        if (!tag.m_128441_(REVIVE_TAG)) return null;

        CompoundTag revive = tag.m_128469_(REVIVE_TAG);
        Vec3 pos = new Vec3(
                revive.m_128459_(TAG_DEATH_X),
                revive.m_128459_(TAG_DEATH_Y),
                revive.m_128459_(TAG_DEATH_Z)
        );
        // If parsing the stored dimension string yields null, the key falls back to
        // Level.f_46428_.
        ResourceLocation dimLoc = ResourceLocation.m_135820_(revive.m_128461_(TAG_DEATH_DIM));
        ResourceKey<Level> dim = dimLoc != null
                ? ResourceKey.m_135785_(Registries.f_256858_, dimLoc)
                : Level.f_46428_;

        // Rebuilt from the stored position, which after placement is the safe spot rather than the
        // original death point.
        BlockPos blockPos = BlockPos.m_274446_(pos);

        ReviveData data = new ReviveData(
                player.m_20148_(), dim, pos, blockPos,
                revive.m_128461_(TAG_DEATH_MSG),
                revive.m_128451_(TAG_XP),
                revive.m_128471_(TAG_KEEP_INV),
                revive.m_128451_(TAG_TOTAL)
        );
        // Overrides the constructor's full countdown so a restored timer resumes from the last
        // save. Because saves happen every 20 ticks, up to 19 ticks can be replayed.
        data.remainingTicks = revive.m_128451_(TAG_REMAINING);
        data.spectatorSet = (data.remainingTicks < data.totalTicks); // if timer started, we were spectator
        return data;
    }

    private static void clearNBT(ServerPlayer player) {
        // Called whenever the tick loop drops an entry, so a later login does not restore a
        // finished revive.
        player.getPersistentData().m_128473_(REVIVE_TAG);
    }

    // --- Event Handlers ---

    @SubscribeEvent
    public void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Level level = player.m_9236_();
        if (level.f_46443_) return;

        DamageSource source = event.getSource();
        // Deaths from this one damage type get no entry, so the player respawns normally.
        // onLivingDamage also lets the same type through.
        if (source.m_276093_(DamageTypes.f_286979_)) return;

        Vec3 pos = player.m_20182_();
        BlockPos blockPos = player.m_20183_();
        ResourceKey<Level> dim = level.m_46472_();
        String deathMsg = source.m_6157_(player).getString();

        // XP drop: level * 7, plus 7 for partial progress, capped at 100
        int xp = (player.f_36078_ * 7) + (player.f_36080_ > 0 ? 7 : 0);
        // Example: level 5 with some progress gives 35 + 7 = 42, and level 20 gives 140, which is
        // cut to 100 here.
        xp = Math.min(xp, 100);

        // A death counts as sourceless when both source entity lookups are null and the
        // player-side lookup is null or more than 60 ticks old by the tick difference shown. Such
        // deaths get the shorter configured wait.
        boolean isSourceless = (source.m_7639_() == null)
                && (source.m_7640_() == null)
                && (player.m_21188_() == null || player.f_19797_ - player.m_21213_() > 60);

        ReviveSavedData savedData = ReviveSavedData.get((ServerLevel)level);
        // Config durations are in seconds and converted at 20 ticks each. With the defaults, 3 s
        // gives 60 ticks and 10 s gives 200.
        int totalTicks = isSourceless
                ? savedData.sourcelessDuration * 20
                : savedData.normalDuration * 20;

        // Read once at death and kept in the entry, so the HUD decides from this snapshot whether
        // to show the XP line.
        boolean keepInv = level.m_46469_().m_46207_(GameRules.f_46133_);

        ReviveData data = new ReviveData(
                player.m_20148_(), dim, pos, blockPos, deathMsg, xp, keepInv, totalTicks
        );

        // Kept both in memory and in persistent data, so a player who logs out during the
        // countdown can be restored at login.
        REVIVING_PLAYERS.put(player.m_20148_(), data);
        saveToNBT(player, data);
    }

    @SubscribeEvent
    public void onLivingDamage(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.m_9236_().f_46443_) return;
        if (!REVIVING_PLAYERS.containsKey(player.m_20148_())) return;
        if (event.getSource().m_276093_(DamageTypes.f_286979_)) return;

        // The amount is zeroed and the event cancelled, so while an entry exists the player takes
        // no damage except from the exempted type.
        event.setAmount(0);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public void onPlayerClone(PlayerEvent.Clone event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.m_9236_().f_46443_) return;

        Player original = event.getOriginal();
        ReviveData data = REVIVING_PLAYERS.get(original.m_20148_());
        if (data == null) return;

        // Removing before putting keeps the entry even when the old and new UUIDs are equal.
        // Putting first and then removing would drop it.
        REVIVING_PLAYERS.remove(original.m_20148_());
        // The tick loop finds the player through this field, not the map key, so the field must
        // follow the new UUID.
        data.playerUUID = player.m_20148_();
        REVIVING_PLAYERS.put(player.m_20148_(), data);
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.m_9236_().f_46443_) return;
        // An entry still in memory wins over persistent data, which may be up to 19 ticks behind.
        if (REVIVING_PLAYERS.containsKey(player.m_20148_())) return; // already in map

        ReviveData data = loadFromNBT(player);
        if (data != null) {
            // Forces spectator right away so a restored player cannot act before the next tick.
            // Placement still runs on that tick if the timer had not started.
            if (!player.m_5833_()) {
                player.m_143403_(GameType.SPECTATOR);
            }
            REVIVING_PLAYERS.put(player.m_20148_(), data);
        }
    }

    // --- Server Tick ---

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Each countdown step runs once per tick, and only in the end phase.
        if (event.phase != TickEvent.Phase.END) return;

        // Removals are collected and applied after the loop, because removing from the HashMap
        // while iterating its entry set would throw ConcurrentModificationException.
        List<UUID> toRemove = new ArrayList<>();

        for (Map.Entry<UUID, ReviveData> entry : REVIVING_PLAYERS.entrySet()) {
            ReviveData data = entry.getValue();
            ServerPlayer player = event.getServer().m_6846_().m_11259_(data.playerUUID);
            // Offline players are skipped, so their countdown pauses until they log in again.
            if (player == null) continue;

            // Player is still dead; the countdown waits until they are alive again
            if (player.m_21224_()) {
                player.m_7583_();
                continue;
            }

            ServerLevel deathLevel = player.f_8924_.m_129880_(data.deathDimension);
            // Falls back to the player's current level when no level is found for the death
            // dimension.
            if (deathLevel == null) deathLevel = (ServerLevel) player.m_9236_();

            // If spectator mode was already set and the player has since left it, the revive ends
            // here without the respawn teleport or the switch to survival.
            if (data.spectatorSet && !player.m_5833_()) {
                clearHUD(player);
                clearNBT(player);
                toRemove.add(entry.getKey());
                continue;
            }

            // On the first tick alive, this places the player in spectator mode at a clear spot.
            // deathPos becomes that spot so the lock below holds them there.
            if (!data.spectatorSet) {
                Vec3 safePos = findSafePosition(deathLevel, data.deathBlockPos);
                player.m_143403_(GameType.SPECTATOR);
                player.m_8999_(deathLevel, safePos.f_82479_, safePos.f_82480_, safePos.f_82481_,
                        player.m_146908_(), player.m_146909_());
                data.spectatorSet = true;
                data.deathPos = safePos;
            }

            // Lock spectator to death position/dimension
            Vec3 currentPos = player.m_20182_();
            // Any drift of more than 0.1 blocks, or any change of dimension, snaps the player back
            // on the same tick.
            if (currentPos.m_82554_(data.deathPos) > 0.1 ||
                    player.m_9236_().m_46472_() != data.deathDimension) {
                player.m_8999_(deathLevel, data.deathPos.f_82479_, data.deathPos.f_82480_, data.deathPos.f_82481_,
                        player.m_146908_(), player.m_146909_());
            }

            data.remainingTicks--;
            // Rounds up to whole seconds. For example, 200 or 181 ticks left gives 10, 180 gives
            // 9, 1 gives 1 and 0 gives 0, and max keeps the display from going negative.
            int secondsLeft = Math.max(0, (data.remainingTicks + 19) / 20);
            // Resent on every tick, so the title's 25-tick stay never runs out while the countdown
            // lasts.
            sendHUD(player, secondsLeft, data);

            // Save progress occasionally (every second)
            if (data.remainingTicks % 20 == 0) {
                // At zero this save runs just before the clear below removes it again.
                saveToNBT(player, data);
            }

            // At zero or below, the player is moved to their respawn point, switched to survival
            // and given a health reset. All revive state is then cleared.
            if (data.remainingTicks <= 0) {
                teleportToRespawn(player);
                player.m_143403_(GameType.SURVIVAL);
                player.m_21153_(player.m_21233_());
                clearHUD(player);
                clearNBT(player);
                toRemove.add(entry.getKey());
            }
        }

        for (UUID uuid : toRemove) {
            REVIVING_PLAYERS.remove(uuid);
        }
    }

    // --- Position Helpers ---

    private Vec3 findSafePosition(Level level, BlockPos deathPos) {
        // Candidates form a box of 17 by 16 by 17, which is 4624 positions. The box reaches 8
        // blocks each way in x and z, and from the death block's y up to 15 blocks above it.
        List<BlockPos> candidates = new ArrayList<>();
        for (int dx = -8; dx <= 8; dx++) {
            for (int dy = 0; dy < 16; dy++) {
                for (int dz = -8; dz <= 8; dz++) {
                    candidates.add(deathPos.m_7918_(dx, dy, dz));
                }
            }
        }

        // Sorted by Manhattan distance to the death block. For example, from (10, 64, -3) the
        // candidate (11, 65, -3) scores 2. Equal scores keep their insertion order because
        // List.sort is stable.
        candidates.sort(Comparator.comparingInt(p ->
                Math.abs(p.m_123341_() - deathPos.m_123341_()) +
                        Math.abs(p.m_123342_() - deathPos.m_123342_()) +
                        Math.abs(p.m_123343_() - deathPos.m_123343_())
        ));

        for (BlockPos check : candidates) {
            BlockPos headPos = check.m_7494_();
            // A spot is used only when both the block and the block above it pass the state check,
            // leaving two blocks of height.
            if (level.m_8055_(headPos).m_60795_() && level.m_8055_(check).m_60795_()) {
                // Centres the result on the block in x and z.
                return new Vec3(check.m_123341_() + 0.5, check.m_123342_(), check.m_123343_() + 0.5);
            }
        }

        // If no candidate passes, the death block itself is used, centred the same way.
        return new Vec3(deathPos.m_123341_() + 0.5, deathPos.m_123342_(), deathPos.m_123343_() + 0.5);
    }

    private void sendHUD(ServerPlayer player, int seconds, ReviveData data) {
        // Uses a fade-in of 0 ticks, a stay of 25 ticks and a fade-out of 5 ticks.
        player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(0, 25, 5));
        player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(Component.m_237113_("§c" + seconds + "s")));

        Component sub = Component.m_237113_("§7" + data.deathMessage);
        // The XP line is added only when inventory was not kept at death. It uses the translation
        // key with droppedXP as its argument.
        if (!data.keepInventory) {
            sub = sub.m_6881_().m_7220_(Component.m_237110_("revive_cd.hud.xp", data.droppedXP)
                    .m_130940_(ChatFormatting.YELLOW));
        }
        player.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(sub));
    }

    private void clearHUD(ServerPlayer player) {
        // An empty title and subtitle with a 1-tick stay replace the countdown display.
        player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(0, 1, 5));
        player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(Component.m_237119_()));
        player.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(Component.m_237119_()));
    }

    private void teleportToRespawn(ServerPlayer player) {
        // Uses the player's own respawn position when one is set. If that position is null but the
        // respawn level exists, the level's shared spawn is used instead, and if the level is null
        // the player is not moved.
        ServerLevel respawnLevel = player.f_8924_.m_129880_(player.m_8963_());
        BlockPos respawnPos = player.m_8961_();

        if (respawnPos != null && respawnLevel != null) {
            player.m_8999_(respawnLevel, respawnPos.m_123341_() + 0.5, respawnPos.m_123342_(),
                    respawnPos.m_123343_() + 0.5, player.m_146908_(), player.m_146909_());
        } else if (respawnLevel != null) {
            BlockPos worldSpawn = respawnLevel.m_220360_();
            player.m_8999_(respawnLevel, worldSpawn.m_123341_() + 0.5, worldSpawn.m_123342_(),
                    worldSpawn.m_123343_() + 0.5, player.m_146908_(), player.m_146909_());
        }
    }
}
