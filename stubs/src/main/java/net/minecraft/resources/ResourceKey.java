// Stand-in for Minecraft's ResourceKey: interned, so one registry and location give one instance.
package net.minecraft.resources;

import java.util.HashMap;
import java.util.Map;

public final class ResourceKey<T> {
    private static final Map<String, ResourceKey<?>> VALUES = new HashMap<>();
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation location) {
        this.location = location;
    }

    public static <T> ResourceKey<T> m_135785_(ResourceKey<?> registry, ResourceLocation location) {
        return intern(registry.location.toString(), location);
    }

    /** Host: the key of a registry itself, in the root registry. */
    public static <T> ResourceKey<T> registry(String name) {
        return intern("minecraft:root", new ResourceLocation("minecraft", name));
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> intern(String registry, ResourceLocation location) {
        return (ResourceKey<T>) VALUES.computeIfAbsent(registry + " " + location, k -> new ResourceKey<>(location));
    }

    public ResourceLocation m_135782_() {
        return location;
    }
}
