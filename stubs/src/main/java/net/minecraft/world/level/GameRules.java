// Stand-in for Minecraft's GameRules: the two boolean rules the mod reads, one set per server.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

public class GameRules {
    public static final Key<BooleanValue> f_46133_ = new Key<>("keepInventory");
    public static final Key<BooleanValue> f_46156_ = new Key<>("doImmediateRespawn");
    private final Map<String, BooleanValue> rules = new HashMap<>();

    public GameRules() {
        for (Key<BooleanValue> key : List.of(f_46133_, f_46156_)) rules.put(key.name, new BooleanValue());
    }

    @SuppressWarnings("unchecked")
    public <T> T m_46170_(Key<T> key) {
        return (T) rules.get(key.name);
    }

    public boolean m_46207_(Key<BooleanValue> key) {
        return m_46170_(key).value;
    }

    /** Host: the rule of that name, or null. */
    public BooleanValue rule(String name) {
        return rules.get(name);
    }

    public record Key<T>(String name) {
    }

    public static class BooleanValue {
        private boolean value;

        /**
         * The server argument is ignored here; Minecraft hands it to the rule's change callback.
         */
        public void m_46246_(boolean value, MinecraftServer server) {
            this.value = value;
        }
    }
}
