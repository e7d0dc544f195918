/*
 * Registers a client-side /portal list command. Its executor walks every entity in the client's
 * current level and prints one line per engine Portal, giving its origin, destination dimension id
 * and destination position. It returns how many lines it printed.
 */
package com.evtenia.twodoors.engine.core.commands;

import com.evtenia.twodoors.engine.core.portal.Portal;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Client command /portal list: each portal in the client's world with where it leads.
 */
public final class Command {
    @SubscribeEvent
    public static void register(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("portal").then(Commands.m_82127_("list").executes(context -> list(context.getSource()))));
    }

    private static int list(CommandSourceStack source) {
        var level = Minecraft.m_91087_().f_91073_;
        int count = 0;
        // Without a loaded world, nothing is printed and the result is 0.
        if (level == null) return 0;
        for (Entity entity : level.m_104735_()) {
            if (!(entity instanceof Portal portal)) continue;
            count++;
            String line = portal.getOriginPos() + " -> " + portal.getDestDim().m_135782_() + " " + portal.getDestPos();
            source.m_288197_(() -> Component.m_237113_(line), false);
        }
        // The count becomes the command's result, which is 0 when there are no portals.
        return count;
    }

    private Command() {}
}
