// Stand-in for Minecraft's Component: chat text, literal or translated from the loaded lang files.
package net.minecraft.network.chat;

import java.util.HashMap;
import java.util.Map;

public interface Component {
    /** Host: the lang entries loaded from the mods. */
    Map<String, String> LANGUAGE = new HashMap<>();

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null);
    }

    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(key, args);
    }

    static MutableComponent m_237119_() {
        return m_237113_("");
    }

    String getString();

    MutableComponent m_6881_();
}
