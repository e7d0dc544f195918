// Plain stand-in for Minecraft 1.20.1's SharedSuggestionProvider: only the members this mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface SharedSuggestionProvider {
    /** getOnlinePlayerNames() */
    Collection<String> m_5982_();
    /** hasPermission(level) */
    boolean m_6761_(int level);

    /** suggest(values, builder): the values starting with what was typed */
    static CompletableFuture<Suggestions> m_82981_(Stream<String> values, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        // Only a prefix match counts here, while Minecraft also accepts a match that starts right
        // after an underscore in the value.
        values.filter(v -> v.toLowerCase(Locale.ROOT).startsWith(typed)).forEach(builder::suggest);
        return builder.buildFuture();
    }
    /** suggest(values, builder) */
    static CompletableFuture<Suggestions> m_82970_(Iterable<String> values, SuggestionsBuilder builder) {
        Stream.Builder<String> s = Stream.builder();
        values.forEach(s::add);
        return m_82981_(s.build(), builder);
    }
}
