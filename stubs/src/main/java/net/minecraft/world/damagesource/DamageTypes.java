// Stand-in for Minecraft's DamageTypes: the three kinds the host deals.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DamageTypes {
    private static final ResourceKey<?> REGISTRY = ResourceKey.registry("damage_type");
    public static final ResourceKey<?> GENERIC = create("generic");
    public static final ResourceKey<?> MOB_ATTACK = create("mob_attack");
    public static final ResourceKey<?> f_286979_ = create("generic_kill");

    private static ResourceKey<?> create(String name) {
        return ResourceKey.m_135785_(REGISTRY, new ResourceLocation("minecraft", name));
    }
}
