// Stand-in for Minecraft's CompoundTag: a map of named values, saved with Java serialization.
package net.minecraft.nbt;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class CompoundTag implements Serializable {
    private final Map<String, Object> values = new HashMap<>();

    public void m_128347_(String key, double value) {
        values.put(key, value);
    }

    public void m_128359_(String key, String value) {
        values.put(key, value);
    }

    public void m_128365_(String key, CompoundTag value) {
        values.put(key, value);
    }

    public void m_128379_(String key, boolean value) {
        values.put(key, value);
    }

    public void m_128405_(String key, int value) {
        values.put(key, value);
    }

    public boolean m_128441_(String key) {
        return values.containsKey(key);
    }

    /**
     * Only a value stored as an int is read, else 0; Minecraft's getter converts any number, so a
     * double 3.7 gives 3, and the double getter below likewise reads only doubles here.
     */
    public int m_128451_(String key) {
        return values.get(key) instanceof Integer value ? value : 0;
    }

    public double m_128459_(String key) {
        return values.get(key) instanceof Double value ? value : 0;
    }

    public String m_128461_(String key) {
        return values.get(key) instanceof String value ? value : "";
    }

    public CompoundTag m_128469_(String key) {
        return values.get(key) instanceof CompoundTag value ? value : new CompoundTag();
    }

    public boolean m_128471_(String key) {
        return values.get(key) instanceof Boolean value && value;
    }

    public void m_128473_(String key) {
        values.remove(key);
    }

    /** Host: writes the tag to a file. */
    public void write(Path file) {
        try {
            Files.createDirectories(file.getParent());
            try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(file))) {
                out.writeObject(this);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Host: reads a tag that write saved. */
    public static CompoundTag read(Path file) {
        try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file))) {
            return (CompoundTag) in.readObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
