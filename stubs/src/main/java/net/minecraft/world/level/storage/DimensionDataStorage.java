// Stand-in for Minecraft's DimensionDataStorage: a level's saved data, one file per name.
package net.minecraft.world.level.storage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path folder;

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        return (T) cache.computeIfAbsent(name, n -> {
            Path file = folder.resolve(n + ".dat");
            return Files.exists(file) ? load.apply(CompoundTag.read(file)) : create.get();
        });
    }

    /** Host: writes each dirty entry at stop. */
    public void save() {
        cache.forEach((name, data) -> data.save(folder.resolve(name + ".dat")));
    }
}
