/*
 * Runs the revive countdown. A player's death creates a ReviveData in the static REVIVING_PLAYERS
 * map and copies it into the player's persistent data. Each server tick then holds every online
 * tracked player as a spectator at a free spot near the death, shows the seconds left as a title,
 * and at zero returns them to survival at their respawn point. The clone and login handlers keep
 * the map keyed by the live player and restore it after a relog or restart. While an entry exists,
 * damage other than one type is cancelled.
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
     * Keyed by the live player's UUID, which must equal data.playerUUID. Entries for offline
     * players stay here, and the tick loop skips them, so their countdown pauses.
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

    /**
     * Writes every field except playerUUID, deathBlockPos and spectatorSet into a fresh compound
     * that replaces any earlier one under REVIVE_TAG. loadFromNBT derives those three back.
     */
    private static void saveToNBT(ServerPlayer player, ReviveData data) {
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

    /**
     * Returns null when no revive compound is stored, which tells login that the player has no
     * pending revive.
     */
    private static ReviveData loadFromNBT(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        if (!tag.m_128441_(REVIVE_TAG)) return null;
        CompoundTag revive = tag.m_128469_(REVIVE_TAG);
        Vec3 pos = new Vec3(
            revive.m_128459_(TAG_DEATH_X),
            revive.m_128459_(TAG_DEATH_Y),
            revive.m_128459_(TAG_DEATH_Z)
        );
        // If the stored dimension text yields a null location, Level.f_46428_ is used instead.
        ResourceLocation dimLoc = ResourceLocation.m_135820_(revive.m_128461_(TAG_DEATH_DIM));
        ResourceKey<Level> dim = dimLoc != null
            ? ResourceKey.m_135785_(Registries.f_256858_, dimLoc)
            : Level.f_46428_;
        BlockPos blockPos = BlockPos.m_274446_(pos);
        ReviveData data = new ReviveData(
            player.m_20148_(),
            dim,
            pos,
            blockPos,
            revive.m_128461_(TAG_DEATH_MSG),
            revive.m_128451_(TAG_XP),
            revive.m_128471_(TAG_KEEP_INV),
            revive.m_128451_(TAG_TOTAL)
        );
        data.remainingTicks = revive.m_128451_(TAG_REMAINING);
        // The tick loop sets spectatorSet before its first decrement, so any spent tick implies it
        // was set. With a total of 600, a saved remaining of 580 gives true and 600 gives false,
        // and false makes the loop redo the safe-spot teleport.
        data.spectatorSet = data.remainingTicks < data.totalTicks;
        return data;
    }

    private static void clearNBT(ServerPlayer player) {
        player.getPersistentData().m_128473_(REVIVE_TAG);
    }

    @SubscribeEvent
    public void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        if (player.m_9236_().f_46443_) return;

        Vec3 pos = player.m_20182_();
        BlockPos blockPos = player.m_20183_();

        String deathMsg = event.getSource().m_6157_(player).getString();

        // f_36078_ times 7, plus 7 when f_36080_ is positive, capped at 100. For example, f_36078_
        // of 5 with a positive f_36080_ gives 35 + 7 = 42, while f_36078_ of 20 gives at least
        // 140, which is cut to 100.
        int xp = player.f_36078_ * 7 + (player.f_36080_ > 0 ? 7 : 0);
        xp = Math.min(xp, 100);

        // A death counts as sourceless only when both source lookups return null.
        boolean sourceless = event.getSource().m_7639_() == null
            && event.getSource().m_7640_() == null;

        ReviveSavedData savedData = ReviveSavedData.get((ServerLevel) (Object) player.m_9236_());
        // Durations are stored in seconds and turned into ticks at 20 per second, so the defaults
        // give 60 or 600 ticks. They are read only here, so later command changes leave running
        // countdowns alone.
        int totalTicks = sourceless
            ? savedData.sourcelessDuration * 20
            : savedData.normalDuration * 20;

        boolean keepInv = player.m_9236_().m_46469_()
            .m_46207_(GameRules.f_46133_);

        ReviveData data = new ReviveData(
            player.m_20148_(), player.m_9236_().m_46472_(), pos, blockPos, deathMsg, xp, keepInv, totalTicks
        );
        REVIVING_PLAYERS.put(player.m_20148_(), data);
        saveToNBT(player, data);
    }

    @SubscribeEvent
    public void onLivingDamage(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.m_9236_().f_46443_) return;
        if (!REVIVING_PLAYERS.containsKey(player.m_20148_())) return;
        if (event.getSource().m_276093_(DamageTypes.f_286979_)) return;

        // A spectator held in the void still takes its damage, so all but /kill is cancelled while
        // reviving, or the player would die again and restart the countdown.
        event.setAmount(0);
        event.setCanceled(true);
    }

    /**
     * Respawning brings a new player entity. Moving the entry under its UUID and updating
     * data.playerUUID keeps the map key and the tick loop's lookup on the live player.
     */
    @SubscribeEvent
    public void onPlayerClone(PlayerEvent.Clone event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        if (player.m_9236_().f_46443_) return;

        Player original = event.getOriginal();
        ReviveData data = REVIVING_PLAYERS.get(original.m_20148_());

        if (data == null) return;

        REVIVING_PLAYERS.remove(original.m_20148_());
        data.playerUUID = player.m_20148_();
        REVIVING_PLAYERS.put(player.m_20148_(), data);
    }

    /**
     * An entry still in the map is newer than the last once-a-second save, so it wins over the
     * stored compound.
     */
    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        if (player.m_9236_().f_46443_) return;

        // 已在 REVIVING_PLAYERS 中则跳过
        if (REVIVING_PLAYERS.containsKey(player.m_20148_())) return;

        ReviveData data = loadFromNBT(player);
        if (data == null) return;

        // Without switching here, a restored entry with spectatorSet true would hit the tick
        // loop's non-spectator check and be dropped at once.
        if (!player.m_5833_()) {
            player.m_143403_(GameType.SPECTATOR);
        }
        REVIVING_PLAYERS.put(player.m_20148_(), data);
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase counts, so each countdown drops by exactly one per server tick.
        if (event.phase != TickEvent.Phase.END) return;

        // Finished entries are removed after the loop, because removing from the HashMap while
        // iterating its entry set would throw a ConcurrentModificationException.
        List<UUID> toRemove = new ArrayList<>();

        for (Map.Entry<UUID, ReviveData> entry : REVIVING_PLAYERS.entrySet()) {
            ReviveData data = entry.getValue();
            ServerPlayer player = event.getServer().m_6846_()
                .m_11259_(data.playerUUID);

            // Skipped without a decrement, so an offline player's countdown resumes where it
            // stopped.
            if (player == null) continue;

            // 玩家已死亡：本 tick 跳过
            if (player.m_21224_()) {
                player.m_7583_();
                continue;
            }

            ServerLevel deathLevel = player.f_8924_.m_129880_(data.deathDimension);
            if (deathLevel == null) deathLevel = (ServerLevel) player.m_9236_();

            // 如果已被外部改为非观察模式，立即清除 HUD 并移除
            if (data.spectatorSet && !player.m_5833_()) {
                clearHUD(player);
                clearNBT(player);
                toRemove.add(entry.getKey());
                continue;
            }

            // 首次进入观察模式
            if (!data.spectatorSet) {
                Vec3 safePos = findSafePosition(deathLevel, data.deathBlockPos);
                player.m_143403_(GameType.SPECTATOR);
                player.m_8999_(deathLevel, safePos.f_82479_, safePos.f_82480_, safePos.f_82481_,
                    player.m_146908_(), player.m_146909_());
                data.spectatorSet = true;
                // From here on, the lock holds the player at the safe spot rather than the exact
                // death position.
                data.deathPos = safePos;
            }

            // 等待期间：锁定位置
            var currentPos = player.m_20182_();
            // Any movement more than 0.1 blocks away, or into another dimension, snaps the spectator
            // back, so they stay at the revive spot.
            if (currentPos.m_82554_(data.deathPos) > 0.1 ||
                    player.m_9236_().m_46472_() != data.deathDimension) {
                player.m_8999_(deathLevel, data.deathPos.f_82479_, data.deathPos.f_82480_, data.deathPos.f_82481_,
                    player.m_146908_(), player.m_146909_());
            }

            // The decrement comes before the HUD value, which rounds ticks up to seconds: 599 and
            // 581 show 30, 580 shows 29, and 0 shows 0.
            data.remainingTicks--;

            // HUD：每 tick 发送标题
            int secondsLeft = Math.max(0, (data.remainingTicks + 19) / 20);
            sendHUD(player, secondsLeft, data);

            // 每秒保存一次 NBT
            if (data.remainingTicks % 20 == 0) {
                // Saving on multiples of 20 loses at most 19 ticks of progress on a restart. With
                // a total of 600, saves happen at 580, 560 and so on down to 0.
                saveToNBT(player, data);
            }

            // The stored compound must be cleared as well, or the next login would rebuild the
            // finished revive from it.
            if (data.remainingTicks <= 0) {
                player.m_143403_(GameType.SURVIVAL);
                teleportToRespawn(player);
                player.m_21153_(player.m_21233_());
                // 先清 HUD 再清 NBT
                clearHUD(player);
                clearNBT(player);
                toRemove.add(entry.getKey());
            }
        }

        for (UUID uuid : toRemove) {
            REVIVING_PLAYERS.remove(uuid);
        }
    }

    /**
     * Searches a box 17 wide on x and z and 16 tall from the death block upward, 4,624 positions
     * in all. It returns the nearest one, by Manhattan distance, where that block and the one
     * above both pass m_60795_, taking the block's centre on x and z.
     */
    private Vec3 findSafePosition(Level level, BlockPos deathPos) {
        List<BlockPos> candidates = new ArrayList<>();

        for (int dx = -8; dx <= 8; dx++) {
            for (int dy = 0; dy < 16; dy++) {
                for (int dz = -8; dz <= 8; dz++) {
                    candidates.add(deathPos.m_7918_(dx, dy, dz));
                }
            }
        }

        // List.sort is stable, so positions at equal distance keep insertion order: lowest dx,
        // then dy, then dz. The death block itself, at distance 0, is tried first.
        candidates.sort(Comparator.comparingInt(p ->
            Math.abs(p.m_123341_() - deathPos.m_123341_()) +
            Math.abs(p.m_123342_() - deathPos.m_123342_()) +
            Math.abs(p.m_123343_() - deathPos.m_123343_())
        ));

        for (BlockPos check : candidates) {
            BlockPos headPos = check.m_7494_();
            if (level.m_8055_(headPos).m_60795_() && level.m_8055_(check).m_60795_()) {
                return new Vec3(check.m_123341_() + 0.5, check.m_123342_(), check.m_123343_() + 0.5);
            }
        }

        return new Vec3(deathPos.m_123341_() + 0.5, deathPos.m_123342_(), deathPos.m_123343_() + 0.5);
    }

    /**
     * Sent every tick with a stay of 25 ticks, so the title never lapses between updates.
     */
    private void sendHUD(ServerPlayer player, int seconds, ReviveData data) {
        // fadeIn=0, stay=25(1.25s), fadeOut=5
        player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(0, 25, 5));
        player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(
            Component.m_237113_("§c" + seconds + "s")));

        Component sub = Component.m_237113_("§7" + data.deathMessage);
        if (!data.keepInventory) {
            sub = sub.m_6881_().m_7220_(
                Component.m_237110_("revive_cd.hud.xp", data.droppedXP)
                    .m_130940_(ChatFormatting.YELLOW));
        }
        player.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(sub));
    }

    private void clearHUD(ServerPlayer player) {
        // fadeIn=0, stay=1, fadeOut=5，并发送空标题
        player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(0, 1, 5));
        player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(Component.m_237119_()));
        player.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(Component.m_237119_()));
    }

    /**
     * Uses the stored respawn position in its level when both are known, and otherwise that
     * level's m_220360_ position. If the respawn level is not found, the player is not moved.
     */
    private void teleportToRespawn(ServerPlayer player) {
        ServerLevel respawnLevel = player.f_8924_.m_129880_(player.m_8963_());
        BlockPos respawnPos = player.m_8961_();

        if (respawnPos != null && respawnLevel != null) {
            player.m_8999_(respawnLevel,
                respawnPos.m_123341_() + 0.5, respawnPos.m_123342_(), respawnPos.m_123343_() + 0.5,
                player.m_146908_(), player.m_146909_());
        } else if (respawnLevel != null) {
            BlockPos worldSpawn = respawnLevel.m_220360_();
            player.m_8999_(respawnLevel,
                worldSpawn.m_123341_() + 0.5, worldSpawn.m_123342_(), worldSpawn.m_123343_() + 0.5,
                player.m_146908_(), player.m_146909_());
        }
    }
}
