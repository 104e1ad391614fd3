/*
 * Stores the two revive waits, in seconds, for the whole server, using 3 for sourceless deaths and
 * 10 for others when nothing is stored. load reads each key only if it is present, so missing keys
 * keep their defaults, and the save override writes both keys back. get returns the shared
 * instance, and the event handler multiplies these values by 20 to get ticks.
 */
package com.sellelin.revivecd;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class ReviveSavedData extends SavedData {
    private static final String NAME = "revive_cd_config";

    public int sourcelessDuration = 3;
    public int normalDuration = 10;

    public static ReviveSavedData load(CompoundTag tag) {
        ReviveSavedData data = new ReviveSavedData();
        if (tag.m_128441_("SourcelessDuration")) {
            data.sourcelessDuration = tag.m_128451_("SourcelessDuration");
        }
        if (tag.m_128441_("NormalDuration")) {
            data.normalDuration = tag.m_128451_("NormalDuration");
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_("SourcelessDuration", this.sourcelessDuration);
        tag.m_128405_("NormalDuration", this.normalDuration);
        return tag;
    }

    public static ReviveSavedData get(ServerLevel level) {
        // Loads the stored config from the overworld's data storage, one for the whole server, or
        // creates one with defaults.
        return level.m_7654_().m_129783_().m_8895_().m_164861_(
                ReviveSavedData::load,
                ReviveSavedData::new,
                NAME
        );
    }
}
