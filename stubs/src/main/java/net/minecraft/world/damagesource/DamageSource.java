// Stand-in for Minecraft's DamageSource; a mob is both the causing and the direct entity.
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class DamageSource {
    private final ResourceKey<?> type;
    private final Entity entity;

    public DamageSource(ResourceKey<?> type, Entity entity) {
        this.type = type;
        this.entity = entity;
    }

    public boolean m_276093_(ResourceKey<?> type) {
        return this.type == type;
    }

    /**
     * Builds plain English text; Minecraft returns a translatable death message.
     */
    public Component m_6157_(LivingEntity victim) {
        if (entity != null) return Component.m_237113_(victim.name + " was slain by " + entity.name);
        return Component.m_237113_(victim.name + (type == DamageTypes.f_286979_ ? " was killed" : " died"));
    }

    public Entity m_7639_() {
        return entity;
    }

    public Entity m_7640_() {
        return entity;
    }
}
