// Stand-in for Minecraft's MutableComponent.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    /** A literal when args is null, else a translation key and its arguments. */
    MutableComponent(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** The console prints no colours, so the style is not kept. */
    public MutableComponent m_130940_(ChatFormatting style) {
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(args == null ? text : translate());
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    private String translate() {
        Object[] values = args.clone();
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof Component component) values[i] = component.getString();
        }
        // A format that does not fit the arguments throws here; Minecraft shows the translated
        // text unformatted.
        return String.format(LANGUAGE.getOrDefault(text, text), values);
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(text, args);
        copy.siblings.addAll(siblings);
        return copy;
    }
}
