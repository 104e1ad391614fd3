// Stand-in for Minecraft's ChatFormatting; the console prints text without colours.
package net.minecraft;

public enum ChatFormatting {
    /**
     * Only this one format exists here; Minecraft defines many more.
     */
    YELLOW
}
