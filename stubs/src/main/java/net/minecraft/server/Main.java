// The host's console start: loads the mod jar into the stand-in server and reads console lines.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Locale;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

/**
 * Unlike Minecraft's Main, which takes flags such as --world, main here takes the mod jar and
 * world folder by position.
 */
public class Main {
    /** Arguments: the mod jar, then the world folder (default "world"). */
    public static void main(String[] args) throws Exception {
        MinecraftServer.loadMod(Path.of(args[0]));
        MinecraftServer server = new MinecraftServer(Path.of(args.length > 1 ? args[1] : "world"),
            System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            run(server, line);
        }
        server.stop();
    }

    /** Carries out one line; a line that is no verb goes to the dispatcher as the console. */
    public static void run(MinecraftServer server, String line) {
        String[] a = line.trim().split("\\s+");
        try {
            switch (a[0]) {
                case "join" -> server.join(a[1]);
                case "leave" -> server.leave(a[1]);
                case "hurt" -> server.hurt(a[1], Float.parseFloat(a[2]), a.length > 3 ? a[3] : "generic");
                case "respawn" -> server.respawn(a[1]);
                case "tp" -> {
                    ServerPlayer player = server.player(a[1]);
                    player.m_8999_(server.level(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]),
                        Double.parseDouble(a[5]), player.m_146908_(), player.m_146909_());
                }
                // Vanilla /xp needs add, set or query; this verb sets the field outright.
                case "xp" -> server.player(a[1]).f_36078_ = Integer.parseInt(a[2]);
                case "gamemode" -> server.player(a[2]).m_143403_(GameType.valueOf(a[1].toUpperCase(Locale.ROOT)));
                case "gamerule" -> {
                    // Only boolean rules are found and a value is required; vanilla /gamerule also
                    // has integer rules and queries a rule given alone.
                    GameRules.BooleanValue rule = server.m_129880_(Level.f_46428_).m_46469_().rule(a[1]);
                    if (rule == null || !a[2].matches("true|false")) {
                        throw new IllegalArgumentException("Unknown rule or value: " + line);
                    }
                    rule.m_46246_(Boolean.parseBoolean(a[2]), server);
                }
                case "tick" -> {
                    for (int i = Integer.parseInt(a[1]); i > 0; i--) server.tick();
                }
                case "players" -> server.m_6846_().players.values().forEach(player -> server.print(player.name
                    + " " + player.m_9236_().m_46472_().m_135782_() + " " + player.m_20182_() + " "
                    + player.gameMode.name().toLowerCase(Locale.ROOT) + " " + player.health()));
                default -> server.dispatcher.execute(line, new CommandSourceStack(server, 4));
            }
        } catch (CommandSyntaxException | RuntimeException e) {
            server.print("Error: " + (e instanceof IndexOutOfBoundsException ? "malformed line: " + line
                : e.getMessage()));
        }
    }
}
