/*
 * Builds a single Brigadier literal, 2doors, and registers it with the dispatcher when the command
 * registration event fires. The start, leave, join and status subcommands act on the executing
 * player through Sessions, and the bare command and scenes only print text. The operator
 * subcommands next, rescue and scene each pick a Stage and pass it to enter, which asks
 * Sessions.selectScene to load it for the player's party and turns the outcome into a message and
 * a result of 1 or 0.
 */
package com.evtenia.twodoors;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.evtenia.twodoors.world.Party;
import com.evtenia.twodoors.world.Sessions;
import com.evtenia.twodoors.world.Stage;

import java.util.Arrays;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Registers the /2doors command tree; scene commands require permission level 2. */
public final class Commands {
    /**
     * Thrown by the scene subcommand when no Stage has the typed id; its text becomes the error
     * shown to the user.
     */
    private static final SimpleCommandExceptionType UNKNOWN_SCENE =
            new SimpleCommandExceptionType(Component.m_237113_(
                    "Unknown scene. Use /2doors scenes to see the available scenes."));

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // Bare /2doors prints the usage text and always returns 1.
        var root = net.minecraft.commands.Commands.m_82127_("2doors")
                .executes(context -> {
                    context.getSource().m_288197_(() -> Component.m_237113_(
                            "/2doors start | leave | join <player> | status | scenes\n"
                                    + "Operator: /2doors scene <id> | next | rescue\n"
                                    + "Scene commands move your whole party and set its story progress."), false);
                    return 1;
                })
                .then(net.minecraft.commands.Commands.m_82127_("start").executes(context -> {
                    // m_81375_ requires a player as the source, so this and the other player
                    // commands fail with a command error when run from the console or a command
                    // block.
                    Sessions.start(context.getSource().m_81375_());
                    return 1;
                }))
                .then(net.minecraft.commands.Commands.m_82127_("leave").executes(context -> {
                    Sessions.leave(context.getSource().m_81375_());
                    return 1;
                }))
                .then(net.minecraft.commands.Commands.m_82127_("join").then(
                        net.minecraft.commands.Commands.m_82129_("player", EntityArgument.m_91466_()).executes(context ->
                        Sessions.join(context.getSource().m_81375_(),
                                      EntityArgument.m_91474_(context, "player")) ? 1 : 0)))
                .then(net.minecraft.commands.Commands.m_82127_("status").executes(context -> {
                    // With no party the reply is a fixed message; otherwise it shows the stage,
                    // the completed-scene count and how many members the party holds.
                    Party party = Sessions.party(context.getSource().m_81375_());
                    context.getSource().m_288197_(() -> Component.m_237113_(
                            party == null ? "No active journey"
                                          : party.stage + " · completed scenes: "
                                                  + party.completed + " · players: " + party.members.size()),
                            false);
                    return 1;
                }))
                .then(net.minecraft.commands.Commands.m_82127_("scenes").executes(context -> {
                    context.getSource().m_288197_(
                            () -> Component.m_237113_("Story scenes, in order:"), false);
                    // Story scenes are listed in Stage.storyStages order, while the other scene
                    // ids below are fixed text not taken from Stage.
                    for (var stage : Stage.storyStages()) {
                        context.getSource().m_288197_(
                                () -> Component.m_237113_(stage.id + " - " + stage.title), false);
                    }
                    context.getSource().m_288197_(() -> Component.m_237113_(
                                    "Other scenes: arrival, hub, desert, red_face, "
                                            + "watcher_passage, smiling_chamber\n"
                                            + "Use /2doors rescue to start the ice-cream rescue visit."),
                            false);
                    return 1;
                }))
                .then(net.minecraft.commands.Commands.m_82127_("next")
                        .requires(source -> source.m_6761_(2))
                        .executes(context -> {
                            // The story position works out as follows: with no party it is 0, with
                            // a party on a story stage it is that stage's position plus one, and
                            // on a stage outside the story list it falls back to the party's
                            // completed count. For example, a party on the story stage at position
                            // 2 moves to route(3); if the list has four stages, a party at
                            // position 3 computes 4 and hits the final-scene check.
                            Party party = Sessions.party(context.getSource().m_81375_());
                            var current = party == null ? Stage.CORRIDOR : Stage.byId(party.stage);
                            int index = party == null ? 0 : Stage.storyIndex(current) < 0
                                    ? party.completed : Stage.storyIndex(current) + 1;
                            // This check stops Stage.route from being asked for a position past
                            // the end of the story list.
                            if (index >= Stage.storyStages().size()) {
                                context.getSource().m_81352_(
                                        Component.m_237113_("You are already at the final scene."));
                                return 0;
                            }
                            return enter(context.getSource(), Stage.route(index), false);
                        }))
                .then(net.minecraft.commands.Commands.m_82127_("rescue")
                        .requires(source -> source.m_6761_(2))
                        .executes(context -> enter(context.getSource(), Stage.CHAIR_MAZE, true)))
                .then(net.minecraft.commands.Commands.m_82127_("scene")
                        .requires(source -> source.m_6761_(2))
                        .then(net.minecraft.commands.Commands.m_82129_("id", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.m_82981_(
                                        Arrays.stream(Stage.values())
                                                .filter(stage -> stage != Stage.NIGHT_VISION)
                                                .map(stage -> stage.id), builder))
                                .executes(context -> {
                                    // The lookup excludes NIGHT_VISION just as the suggestions do,
                                    // so that scene cannot be entered even by typing its id; an
                                    // unmatched id throws UNKNOWN_SCENE.
                                    var id = StringArgumentType.getString(context, "id");
                                    var stage = Arrays.stream(Stage.values())
                                            .filter(value -> value.id.equals(id)
                                                    && value != Stage.NIGHT_VISION)
                                            .findFirst().orElseThrow(UNKNOWN_SCENE::create);
                                    return enter(context.getSource(), stage, false);
                                })));
        event.getDispatcher().register(root);
    }

    /**
     * Returns 0 with an error when Sessions.selectScene refuses the request, and 1 with a loading
     * notice otherwise; the notice gets a rescue-visit suffix when rescue is true.
     */
    private static int enter(CommandSourceStack source, Stage scene, boolean rescue)
            throws CommandSyntaxException {
        if (!Sessions.selectScene(source.m_81375_(), scene, rescue)) {
            source.m_81352_(Component.m_237113_(
                    "A scene is still loading. Try again when the doorway is ready."));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_(
                "Loading " + scene.title + (rescue ? " - rescue visit" : "") + " for your party."), false);
        return 1;
    }

    /**
     * Only static members are used, so the class is not instantiated.
     */
    private Commands() {}
}
