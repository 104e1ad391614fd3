/*
 * Keeps the two revive durations, in seconds, as world saved data shared by the whole server. The
 * death handler reads them, and the revivecd command changes them.
 */
package com.sellelin.revivecd;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class ReviveSavedData extends SavedData {

    private static final String NAME = "revive_cd_config";

    /**
     * The defaults of 3 and 30 seconds apply to a new save and to any key missing on load, since
     * load overwrites only values whose keys are present.
     */
    public int sourcelessDuration = 3;
    public int normalDuration = 30;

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
        tag.m_128405_("SourcelessDuration", sourcelessDuration);
        tag.m_128405_("NormalDuration", normalDuration);
        return tag;
    }

    /**
     * Created and cached by the overworld's data storage under NAME, one for the whole server, and
     * loaded from disk on first access.
     */
    public static ReviveSavedData get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(
            ReviveSavedData::load,
            ReviveSavedData::new,
            NAME
        );
    }
}
