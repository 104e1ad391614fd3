// Stand-in for Minecraft's SavedData.
package net.minecraft.world.level.saveddata;

import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    public abstract CompoundTag m_7176_(CompoundTag tag);

    public void m_77762_() {
        dirty = true;
    }

    /** Host: writes the data to the file when it was marked dirty. */
    public void save(Path file) {
        if (!dirty) return;
        m_7176_(new CompoundTag()).write(file);
        dirty = false;
    }
}
