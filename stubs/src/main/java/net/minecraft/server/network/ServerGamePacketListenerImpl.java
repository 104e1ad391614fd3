// Stand-in for Minecraft's player connection: prints the title and subtitle each time they change.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.MinecraftServer;

public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    private final String name;
    private String title = "";
    private String subtitle = "";

    public ServerGamePacketListenerImpl(MinecraftServer server, String name) {
        this.server = server;
        this.name = name;
    }

    /**
     * Drops every packet but a title or subtitle that differs from the last one shown; Minecraft's
     * send sends each packet.
     */
    public void m_9829_(Packet packet) {
        if (packet instanceof ClientboundSetTitleTextPacket p && !p.text().getString().equals(title)) {
            title = p.text().getString();
            show("title", title);
        } else if (packet instanceof ClientboundSetSubtitleTextPacket p && !p.text().getString().equals(subtitle)) {
            subtitle = p.text().getString();
            show("subtitle", subtitle);
        }
    }

    private void show(String what, String text) {
        server.print(name + " " + what + (text.isEmpty() ? " cleared" : ": " + text));
    }
}
