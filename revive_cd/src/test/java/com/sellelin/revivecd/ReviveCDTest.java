/*
 * Exercises the revive-countdown mod by starting servers on world folders under one temporary
 * directory, feeding console lines through Main.run and comparing what they print and the players
 * listing. Time passes only through tick lines, at 20 ticks to a second, so each expectation is
 * counted in ticks. Stopping a server and starting another on the same folder tests what stop
 * saved.
 */
package com.sellelin.revivecd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

/**
 * Drives the mod as the host loads it, through console lines on the stand-in server. The Forge bus
 * and the handler's map are static, so the mod is loaded once and each test has its own players.
 */
class ReviveCDTest {
    private static final List<String> OUT = new ArrayList<>();

    /**
     * Shared by all tests; each uses its own folder name, so durations set in one test stay out of
     * the others.
     */
    @TempDir
    static Path worlds;

    @BeforeAll
    static void loadMod() throws Exception {
        MinecraftServer.loadMod(Path.of("target/classes"));
    }

    private static MinecraftServer start(String world) {
        return new MinecraftServer(worlds.resolve(world), OUT::add);
    }

    /** Runs console lines and returns what they printed. */
    private static List<String> run(MinecraftServer server, String... lines) {
        // Clearing first leaves only this call's lines, and the copy stays fixed when the next
        // call clears the list.
        OUT.clear();
        for (String line : lines) Main.run(server, line);
        return List.copyOf(OUT);
    }

    private static String last(List<String> out) {
        return out.get(out.size() - 1);
    }

    @Test
    void commandQueriesSetsRefusesAndKeepsDurations() {
        MinecraftServer server = start("command");
        // The range errors are printed rather than failing the test because Main.run reports a
        // throwing line as "Error: " plus its message.
        assertEquals(List.of("Revive countdown: sourceless 3s, normal 10s",
                "Sourceless death countdown set to 5s", "Normal death countdown set to 7s",
                "Sourceless death countdown: 5s", "Normal death countdown: 7s",
                "Error: Integer must be between 1 and 300, found 0",
                "Error: Integer must be between 1 and 300, found 301"),
            run(server, "revivecd", "revivecd sourceless 5", "revivecd normal 7", "revivecd sourceless",
                "revivecd normal", "revivecd normal 0", "revivecd sourceless 301"));
        // Permission 0 fails the node's requirement, so the dispatcher throws instead of printing.
        assertThrows(CommandSyntaxException.class,
            () -> server.dispatcher.execute("revivecd", new CommandSourceStack(server, 0)));
        server.stop();
        // A second server on the same folder still reports 5s and 7s.
        assertEquals(List.of("Revive countdown: sourceless 5s, normal 7s"), run(start("command"), "revivecd"));
    }

    @Test
    void mobDeathWaitsAsSpectatorThenReturnsAtSpawn() {
        MinecraftServer server = start("death");
        // Kind mob sets a Zombie as last attacker, so the death gets the normal 10s.
        assertEquals(List.of("Alice was slain by Zombie", "Alice title: §c10s",
                "Alice subtitle: §7Alice was slain by Zombie | XP lost: 21",
                "Alice minecraft:overworld (10.5, 64.0, 10.5) spectator 20.0"),
            run(server, "join Alice", "xp Alice 3", "tp Alice overworld 10 60 10", "hurt Alice 100 mob",
                "tick 1", "players"));
        // Teleporting away is undone, and 21 ticks in, the title has dropped to 9s.
        assertEquals(List.of("Alice title: §c9s", "Alice minecraft:overworld (10.5, 64.0, 10.5) spectator 20.0"),
            run(server, "tp Alice overworld 30 70 30", "tick 20", "players"));
        // 1 + 20 + 178 = 199 ticks, one short of the 200 in 10s, so the player still waits.
        assertEquals("Alice minecraft:overworld (10.5, 64.0, 10.5) spectator 20.0",
            last(run(server, "tick 178", "players")));
        // The 200th tick ends it, and the player returns in survival at spawn rather than at the
        // death point.
        List<String> out = run(server, "tick 1", "players");
        assertTrue(out.containsAll(List.of("Alice title cleared", "Alice subtitle cleared")));
        assertEquals("Alice minecraft:overworld (0.5, 64.0, 0.5) survival 20.0", last(out));
    }

    @Test
    void deathKindsPickTheDurationAndTheXpLine() {
        MinecraftServer server = start("kinds");
        // No entity is involved, so the sourceless 3s applies.
        assertEquals(List.of("Bea died", "Bea title: §c3s", "Bea subtitle: §7Bea died | XP lost: 100"),
            run(server, "join Bea", "xp Bea 20", "hurt Bea 20", "tick 1"));
        // A kill death gets no countdown; Bea leaves so the listing shows only Cid.
        assertEquals(List.of("Cid was killed", "Cid minecraft:overworld (0.5, 64.0, 0.5) survival 20.0"),
            run(server, "join Cid", "tp Cid overworld 5 70 5", "hurt Cid 20 kill", "tick 1", "leave Bea",
                "players"));
        // keepInventory removes the XP part of the subtitle despite xp 2.
        assertEquals(List.of("Dan died", "Dan title: §c3s", "Dan subtitle: §7Dan died"),
            run(server, "gamerule keepInventory true", "leave Cid", "join Dan", "xp Dan 2", "hurt Dan 20",
                "tick 1"));
    }

    @Test
    void mobHitWithinSixtyTicksStillCountsAsASource() {
        MinecraftServer server = start("recent");
        // Both are hit on one tick; Ida dies 60 ticks later and still gets 10s, while Jon dies at
        // 61 ticks and gets 3s.
        List<String> out = run(server, "join Ida", "join Jon", "tick 100", "hurt Ida 1 mob", "hurt Jon 1 mob",
            "tick 60", "hurt Ida 20", "tick 1", "hurt Jon 20", "tick 1");
        assertTrue(out.containsAll(List.of("Ida title: §c10s", "Jon title: §c3s")), out.toString());
    }

    @Test
    void damageIsCancelledDuringTheCountdownExceptKill() {
        MinecraftServer server = start("damage");
        run(server, "join Eve", "hurt Eve 20", "tick 1");
        // The cancelled hit prints no death and leaves health at 20.0, while kill damage below
        // still goes through.
        assertEquals(List.of("Eve minecraft:overworld (0.5, 64.0, 0.5) spectator 20.0"),
            run(server, "hurt Eve 50 mob", "players"));
        assertEquals(List.of("Eve was killed"), run(server, "hurt Eve 50 kill"));
    }

    @Test
    void gameModeChangedElsewhereEndsTheCountdown() {
        MinecraftServer server = start("mode");
        run(server, "join Fay", "hurt Fay 20", "tick 1");
        assertEquals(List.of("Fay title cleared", "Fay subtitle cleared",
                "Fay minecraft:overworld (0.5, 64.0, 0.5) creative 20.0"),
            run(server, "gamemode creative Fay", "tick 1", "players"));
        // 100 ticks outlast the 60 of the sourceless countdown without changing the mode back.
        assertEquals(List.of("Fay minecraft:overworld (0.5, 64.0, 0.5) creative 20.0"),
            run(server, "tick 100", "players"));
    }

    @Test
    void netherDeathWaitsInTheNetherWithTheServerDurationAndReturnsInTheOverworld() {
        MinecraftServer server = start("nether");
        // 2s is 40 ticks, and the teleport to the overworld is undone on the next tick.
        assertEquals("Gus minecraft:the_nether (5.5, 70.0, 5.5) spectator 20.0",
            last(run(server, "revivecd sourceless 2", "join Gus", "tp Gus the_nether 5 70 5", "hurt Gus 20", "tick 1",
                "tp Gus overworld 5.5 70 5.5", "tick 1", "players")));
        // 1 + 1 + 38 = 40 ticks, and the return is to the overworld spawn.
        assertEquals("Gus minecraft:overworld (0.5, 64.0, 0.5) survival 20.0", last(run(server, "tick 38", "players")));
    }

    @Test
    void countdownPausesOfflineAndResumesFromTheSavedRecord() {
        MinecraftServer server = start("login");
        // The 100 offline ticks don't count: 1 + 58 = 59 online ticks still leave Kim waiting.
        assertEquals("Kim minecraft:overworld (0.5, 64.0, 0.5) spectator 20.0",
            last(run(server, "join Kim", "hurt Kim 20", "tick 1", "leave Kim", "tick 100", "join Kim", "tick 58",
                "players")));
        assertEquals("Kim minecraft:overworld (0.5, 64.0, 0.5) survival 20.0", last(run(server, "tick 1", "players")));

        // As after a restart: the record is only in the player's saved data.
        run(server, "join Hal");
        // A hand-made record with 60 of 200 ticks left and KeepInventory set, so no XP part shows.
        CompoundTag record = new CompoundTag();
        record.m_128347_("DeathX", 3.5);
        record.m_128347_("DeathY", 64);
        record.m_128347_("DeathZ", 3.5);
        record.m_128359_("DeathDim", "minecraft:overworld");
        record.m_128359_("DeathMsg", "Hal died");
        record.m_128379_("KeepInventory", true);
        record.m_128405_("TotalTicks", 200);
        record.m_128405_("RemainingTicks", 60);
        // stop writes this into Hal's player file, since Hal is still online.
        server.player("Hal").getPersistentData().m_128365_("ReviveCD_Data", record);
        server.stop();
        server = start("login");
        assertEquals(List.of("Hal minecraft:overworld (0.5, 64.0, 0.5) spectator 20.0"),
            run(server, "join Hal", "players"));
        // The title follows RemainingTicks, 60 ticks being 3s, and Hal is moved to the recorded
        // point.
        assertEquals(List.of("Hal title: §c3s", "Hal subtitle: §7Hal died",
                "Hal minecraft:overworld (3.5, 64.0, 3.5) spectator 20.0"),
            run(server, "tick 1", "players"));
        // 1 + 59 = 60 ticks use up the record.
        assertEquals("Hal minecraft:overworld (0.5, 64.0, 0.5) survival 20.0", last(run(server, "tick 59", "players")));
    }

    @Test
    void serverStartTurnsImmediateRespawnOn() {
        // ServerStartedEvent is posted in the constructor, so the rule must be on once start
        // returns; tick uses it to respawn dead players at once.
        assertTrue(start("rules").m_129880_(Level.f_46428_).m_46469_().m_46207_(GameRules.f_46156_));
    }
}
