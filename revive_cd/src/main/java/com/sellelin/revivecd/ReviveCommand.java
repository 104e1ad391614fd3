/*
 * Adds the revivecd command tree. With no argument it reports both durations, and sourceless or
 * normal alone reports that one. Adding a number of seconds sets that duration in the server-wide
 * ReviveSavedData. Each reply is a translation key filled with the current or new value.
 */
package com.sellelin.revivecd;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public class ReviveCommand {

    private static final String KEY_ALL         = "revive_cd.cmd.all";
    private static final String KEY_SRC_QUERY   = "revive_cd.cmd.sourceless.query";
    private static final String KEY_SRC_SET     = "revive_cd.cmd.sourceless.set";
    private static final String KEY_NORM_QUERY  = "revive_cd.cmd.normal.query";
    private static final String KEY_NORM_SET    = "revive_cd.cmd.normal.set";

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires check sits on the root, so sources that fail it cannot reach any
        // subcommand, query branches included.
        var root = Commands.m_82127_("revivecd")
            .requires(src -> src.m_6761_(2))
            .executes(ctx -> {
                ReviveSavedData data = getData(ctx.getSource());
                ctx.getSource().m_288197_(() -> Component.m_237110_(KEY_ALL,
                    data.sourcelessDuration, data.normalDuration), false);
                return 1;
            })
            .then(Commands.m_82127_("sourceless")
                .executes(ctx -> {
                    ReviveSavedData data = getData(ctx.getSource());
                    ctx.getSource().m_288197_(() -> Component.m_237110_(KEY_SRC_QUERY,
                        data.sourcelessDuration), false);
                    return 1;
                })
                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, 300))
                    .executes(ctx -> {
                        int sec = IntegerArgumentType.getInteger(ctx, "seconds");
                        ReviveSavedData data = getData(ctx.getSource());
                        data.sourcelessDuration = sec;
                        // The new value applies from the next death onward, since each running
                        // countdown keeps the totalTicks fixed when it started.
                        data.m_77762_();
                        ctx.getSource().m_288197_(() -> Component.m_237110_(KEY_SRC_SET, sec), true);
                        return 1;
                    })))
            .then(Commands.m_82127_("normal")
                .executes(ctx -> {
                    ReviveSavedData data = getData(ctx.getSource());
                    ctx.getSource().m_288197_(() -> Component.m_237110_(KEY_NORM_QUERY,
                        data.normalDuration), false);
                    return 1;
                })
                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, 300))
                    .executes(ctx -> {
                        int sec = IntegerArgumentType.getInteger(ctx, "seconds");
                        ReviveSavedData data = getData(ctx.getSource());
                        data.normalDuration = sec;
                        // Same as the sourceless branch, for deaths that have a source.
                        data.m_77762_();
                        ctx.getSource().m_288197_(() -> Component.m_237110_(KEY_NORM_SET, sec), true);
                        return 1;
                    })));

        dispatcher.register(root);
    }

    /**
     * Durations come from the saved data that ReviveSavedData.get keeps for the whole server,
     * whatever the command source's level.
     */
    private static ReviveSavedData getData(CommandSourceStack source) {
        return ReviveSavedData.get(source.m_81372_());
    }
}
