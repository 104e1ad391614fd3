/*
 * Mod entry point. It puts the event handler and itself on the Forge bus, so the revivecd command
 * is added at command registration and GameRules.f_46156_ is set to true on every level when the
 * server starts.
 */
package com.sellelin.revivecd;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(ReviveCD.MODID)
public class ReviveCD {
    public static final String MODID = "revive_cd";

    /**
     * Both handlers go on the Forge game bus.
     */
    public ReviveCD(FMLJavaModLoadingContext context) {
        MinecraftForge.EVENT_BUS.register(new ReviveEventHandler());
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        ReviveCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // 启动时在所有维度开启该游戏规则
        for (ServerLevel level : event.getServer().m_129785_()) {
            // This runs at each start, so a value changed in game lasts only until the next
            // restart.
            level.m_46469_()
                .m_46170_(GameRules.f_46156_)
                .m_46246_(true, event.getServer());
        }
    }
}
