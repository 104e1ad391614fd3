// Stand-in for Minecraft's Player.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    public int f_36078_;
    public float f_36080_;

    public Player(String name, UUID uuid, Level level, Vec3 position) {
        super(name, uuid, level, position);
    }

    public abstract boolean m_5833_();

    /** Does nothing on the server: the client asks for the respawn (the host's tick does it). */
    public void m_7583_() {
    }
}
