// Stand-in for Minecraft's LivingEntity.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class LivingEntity extends Entity {
    protected float health = 20;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;

    public LivingEntity(String name, UUID uuid, Level level, Vec3 position) {
        super(name, uuid, level, position);
    }

    public boolean m_21224_() {
        return health <= 0;
    }

    public float health() {
        return health;
    }

    /**
     * Not clamped, unlike Minecraft's setHealth, which keeps health between zero and the maximum.
     */
    public void m_21153_(float health) {
        this.health = health;
    }

    public float m_21233_() {
        return 20;
    }

    public LivingEntity m_21188_() {
        return lastHurtByMob;
    }

    public int m_21213_() {
        return lastHurtByMobTimestamp;
    }

    /** Host: a mob hurt this entity now. */
    public void setLastHurtByMob(LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = f_19797_;
    }
}
