// Stand-in for Minecraft's Level: a flat world, stone below y = 64 and air above.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class Level {
    public static final ResourceKey<Level> f_46428_ =
        ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld"));
    public static final ResourceKey<Level> NETHER =
        ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "the_nether"));

    public final boolean f_46443_ = false;
    private final ResourceKey<Level> dimension;
    private final GameRules gameRules;

    public Level(ResourceKey<Level> dimension, GameRules gameRules) {
        this.dimension = dimension;
        this.gameRules = gameRules;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public GameRules m_46469_() {
        return gameRules;
    }

    public BlockState m_8055_(BlockPos pos) {
        return new BlockState(pos.m_123342_() >= 64);
    }

    /**
     * Always (0, 64, 0) here; Minecraft reads the world spawn from the level's data.
     */
    public BlockPos m_220360_() {
        return new BlockPos(0, 64, 0);
    }
}
