// Stand-in for Minecraft's BlockState: only whether the block is air.
package net.minecraft.world.level.block.state;

public record BlockState(boolean air) {
    public boolean m_60795_() {
        return air;
    }
}
