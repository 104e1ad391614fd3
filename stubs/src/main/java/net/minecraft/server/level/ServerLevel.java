// Stand-in for Minecraft's ServerLevel: a Level with its saved data storage.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final DimensionDataStorage dataStorage;

    public ServerLevel(ResourceKey<Level> dimension, GameRules gameRules, DimensionDataStorage dataStorage) {
        super(dimension, gameRules);
        this.dataStorage = dataStorage;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }
}
