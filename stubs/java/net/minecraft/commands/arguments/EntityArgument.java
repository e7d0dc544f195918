// Plain stand-in for Minecraft 1.20.1's EntityArgument: only the members this mod calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.concurrent.CompletableFuture;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** A single player, named or {@code @s} / {@code @p}; the argument's value is the text typed. */
public class EntityArgument implements ArgumentType<String> {
    private static final SimpleCommandExceptionType NO_PLAYERS_FOUND = new SimpleCommandExceptionType(Component.m_237113_("No player was found"));

    /** player() */
    public static EntityArgument m_91466_() { return new EntityArgument(); }

    /** getPlayer(context, name) */
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String typed = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        if (typed.equals("@s")) return source.m_81375_();
        ServerPlayer best = null;
        for (ServerPlayer p : source.m_81377_().m_6846_().m_11314_()) {
            // Here @p takes the nearest player in any level of the server, while Minecraft's @p
            // looks only in the source's level.
            if (typed.equals("@p")) {
                if (best == null || p.m_20238_(source.m_81371_()) < best.m_20238_(source.m_81371_())) best = p;
            } else if (p.m_6302_().equalsIgnoreCase(typed)) return p;
        }
        if (best == null) throw NO_PLAYERS_FOUND.create();
        return best;
    }

    @Override public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') reader.skip();
        reader.readUnquotedString();
        return reader.getString().substring(start, reader.getCursor());
    }

    @Override public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // Only player names are offered, while Minecraft also suggests selectors such as @p.
        return context.getSource() instanceof SharedSuggestionProvider s ? SharedSuggestionProvider.m_82970_(s.m_5982_(), builder) : builder.buildFuture();
    }
}
