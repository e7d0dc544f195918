// Plain stand-in for brigadier's CommandContext: only the members this mod calls.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.List;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;
    private final Command<S> command;
    private final List<CommandNode<S>> nodes;
    private final CommandContext<S> child;

    public CommandContext(S source, String input, Map<String, Object> arguments, Command<S> command, List<CommandNode<S>> nodes, CommandContext<S> child) {
        this.source = source; this.input = input; this.arguments = arguments; this.command = command; this.nodes = nodes; this.child = child;
    }

    public CommandContext<S> copyFor(S newSource) {
        return newSource == source ? this : new CommandContext<>(newSource, input, arguments, command, nodes, child);
    }
    public S getSource() { return source; }
    public Command<S> getCommand() { return command; }
    public CommandContext<S> getChild() { return child; }

    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        if (!arguments.containsKey(name)) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        Object result = arguments.get(name);
        // A primitive class passes without checking the value's type, unlike brigadier, which maps
        // it to its wrapper class and throws on a mismatch.
        if (clazz.isInstance(result) || clazz.isPrimitive()) return (V) result;
        throw new IllegalArgumentException("Argument '" + name + "' is defined as " + result.getClass().getSimpleName() + ", not " + clazz);
    }
}
