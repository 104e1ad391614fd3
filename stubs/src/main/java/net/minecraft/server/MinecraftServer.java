// Stand-in for Minecraft's dedicated server, with the host's part: it loads mods, ticks, lets
// players join, leave, be hurt and respawn, prints what a console shows, and saves at stop.
package net.minecraft.server;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;

import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class MinecraftServer {
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final GameRules rules = new GameRules();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Path world;
    private final Consumer<String> out;

    /** Starts a server on the world folder; out takes each printed line. */
    public MinecraftServer(Path world, Consumer<String> out) {
        this.world = world;
        this.out = out;
        // Only the overworld and the nether are created; a real server also has the end, so
        // level("the_end") throws here.
        for (ResourceKey<Level> key : List.of(Level.f_46428_, Level.NETHER)) {
            Path data = world.resolve("data").resolve(key.m_135782_().path());
            levels.put(key, new ServerLevel(this, key, rules, new DimensionDataStorage(data)));
        }
        // Only RegisterCommandsEvent and ServerStartedEvent are posted, at once in the
        // constructor; Forge also posts ServerAboutToStartEvent and ServerStartingEvent first.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** Loads a mod jar, or a folder of its classes, as Forge does: its lang file and @Mod classes. */
    public static void loadMod(Path jar) throws Exception {
        Path root = Files.isDirectory(jar) ? jar : FileSystems.newFileSystem(jar).getPath("/");
        ClassLoader loader = new URLClassLoader(new URL[] {jar.toUri().toURL()},
            MinecraftServer.class.getClassLoader());
        List<Path> classes;
        try (Stream<Path> files = Files.walk(root)) {
            classes = files.filter(file -> file.toString().endsWith(".class")).toList();
        }
        for (Path file : classes) {
            String name = root.relativize(file).toString().replace(".class", "").replace('/', '.');
            Class<?> type = Class.forName(name, false, loader);
            Mod mod = type.getAnnotation(Mod.class);
            if (mod == null) continue;
            Path lang = root.resolve("assets/" + mod.value() + "/lang/en_us.json");
            if (Files.exists(lang)) {
                JsonParser.parseString(Files.readString(lang)).getAsJsonObject().entrySet()
                    .forEach(entry -> Component.LANGUAGE.put(entry.getKey(), entry.getValue().getAsString()));
            }
            type.getConstructor(FMLJavaModLoadingContext.class).newInstance(new FMLJavaModLoadingContext());
        }
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }

    /** A level by name, such as "the_nether" or "minecraft:overworld". */
    public ServerLevel level(String name) {
        ResourceLocation location = ResourceLocation.m_135820_(name);
        ServerLevel level = location == null ? null
            : levels.get(ResourceKey.m_135785_(Registries.f_256858_, location));
        if (level == null) throw new IllegalArgumentException("Unknown level: " + name);
        return level;
    }

    public ServerPlayer player(String name) {
        for (ServerPlayer player : playerList.players.values()) {
            if (player.name.equals(name)) return player;
        }
        throw new IllegalArgumentException("Unknown player: " + name);
    }

    public void print(String line) {
        out.accept(line);
    }

    /** The player saved in the world folder, else a new one at the overworld's spawn. */
    public void join(String name) {
        // A player with no file keeps this fixed point whatever the level's spawn, where a real
        // server places a new player around the world spawn.
        ServerPlayer player = new ServerPlayer(this, name, m_129880_(Level.f_46428_), new Vec3(0.5, 64, 0.5));
        Path file = playerFile(player);
        if (Files.exists(file)) player.load(CompoundTag.read(file));
        playerList.players.put(player.m_20148_(), player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void leave(String name) {
        ServerPlayer player = player(name);
        // No PlayerLoggedOutEvent is posted here, unlike Forge on logout.
        playerList.players.remove(player.m_20148_());
        player.save().write(playerFile(player));
    }

    /** kind: generic (no entity), mob (a zombie) or kill (as /kill). */
    public void hurt(String name, float amount, String kind) {
        ServerPlayer player = player(name);
        LivingEntity mob = null;
        ResourceKey<?> type;
        switch (kind) {
            case "generic" -> type = DamageTypes.GENERIC;
            case "kill" -> type = DamageTypes.f_286979_;
            case "mob" -> {
                type = DamageTypes.MOB_ATTACK;
                mob = new LivingEntity("Zombie", UUID.randomUUID(), player.m_9236_(), player.m_20182_());
                player.setLastHurtByMob(mob);
            }
            default -> throw new IllegalArgumentException("Unknown damage kind: " + kind);
        }
        DamageSource source = new DamageSource(type, mob);
        LivingDamageEvent damage = new LivingDamageEvent(player, source, amount);
        // Only LivingDamageEvent is posted, with no LivingAttackEvent or LivingHurtEvent before
        // it, and no armour reduces the amount.
        if (MinecraftForge.EVENT_BUS.post(damage)) return;
        player.m_21153_(player.health() - damage.getAmount());
        if (!player.m_21224_()) return;
        // Cancelling LivingDeathEvent does not stop the death here, as it does in Forge.
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(player, source));
        print(source.m_6157_(player).getString());
    }

    /** A new player entity replaces the old one at its respawn point; the mod's tag is not copied. */
    public void respawn(String name) {
        ServerPlayer old = player(name);
        ServerLevel level = m_129880_(old.m_8963_());
        BlockPos pos = level.m_220360_(); // no player here has a respawn position of its own (m_8961_)
        ServerPlayer player = new ServerPlayer(this, name, level,
            new Vec3(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5));
        player.gameMode = old.gameMode;
        player.f_8906_ = old.f_8906_;
        playerList.players.put(player.m_20148_(), player);
        // No PlayerRespawnEvent follows the Clone event, unlike Forge.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old));
    }

    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        if (rules.m_46207_(GameRules.f_46156_)) {
            // As the client asks at once when the rule is on.
            for (ServerPlayer player : List.copyOf(playerList.players.values())) {
                if (player.m_21224_()) respawn(player.name);
            }
        }
        playerList.players.values().forEach(player -> player.f_19797_++);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    public void stop() {
        // No ServerStoppingEvent or ServerStoppedEvent is posted, unlike Forge.
        levels.values().forEach(level -> level.m_8895_().save());
        playerList.players.values().forEach(player -> player.save().write(playerFile(player)));
    }

    private Path playerFile(ServerPlayer player) {
        return world.resolve("playerdata").resolve(player.m_20148_() + ".dat");
    }
}
