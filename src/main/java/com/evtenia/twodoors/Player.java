/*
 * Registers a permission-gated command, /twodoors doors <left> <right>, that sets which two stages
 * the caller's party's lobby doors lead to. Stage names are parsed into Stage values, and
 * suggestions offer only selectable stages. On execution the party's state is checked before the
 * pair is handed to Sessions.setDoorChoices.
 */
package com.evtenia.twodoors;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.evtenia.twodoors.world.Party;
import com.evtenia.twodoors.world.Sessions;
import com.evtenia.twodoors.world.Stage;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = Doors.ID)
public final class Player {
    /**
     * The same message is used for every rejection, whether the input or the party state is at
     * fault.
     */
    private static final SimpleCommandExceptionType INVALID = new SimpleCommandExceptionType(Component.m_237113_("Choose two different, unvisited destinations while in the door lobby."));

    private static Stage parse(String value) {
        // "freakity" is a fixed alias for HEAD_COUNTDOWN and skips the selectable() check; any
        // other word must match the id of a selectable stage, otherwise null is returned.
        if (value.equals("freakity")) return Stage.HEAD_COUNTDOWN; for (Stage s : Stage.values()) if (s.id.equals(value) && s.selectable()) return s; return null;
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        LiteralArgumentBuilder<CommandSourceStack> command = net.minecraft.commands.Commands.m_82127_(Doors.ID).requires(source -> source.m_6761_(2))
            .then(net.minecraft.commands.Commands.m_82127_("doors").then(net.minecraft.commands.Commands.m_82129_("left", StringArgumentType.word())
                .suggests((context, builder) -> { builder.suggest("freakity"); for (Stage s : Stage.values()) if (s.selectable()) builder.suggest(s.id); return builder.buildFuture(); })
                .then(net.minecraft.commands.Commands.m_82129_("right", StringArgumentType.word())
                    .suggests((context, builder) -> { Stage leftStage = parse(StringArgumentType.getString(context, "left")); for (Stage s : Stage.values()) if (s != leftStage && s.selectable()) builder.suggest(s.id); return builder.buildFuture(); })
                    .executes(context -> { ServerPlayer player = context.getSource().m_81375_(); Party p = Sessions.party(player); Stage leftStage = parse(StringArgumentType.getString(context, "left")); Stage rightStage = parse(StringArgumentType.getString(context, "right")); if (p == null || !p.stage.equals("hub") || !player.m_9236_().m_46472_().equals(Stage.HUB.dimension()) || p.doormanPlayer || leftStage == null || rightStage == null || leftStage == rightStage || p.visited.contains(leftStage.id) || p.visited.contains(rightStage.id)) throw INVALID.create(); if (!Sessions.setDoorChoices(p, leftStage, rightStage)) throw INVALID.create(); return 1; }))));
        event.getDispatcher().register(command);
    }
}
