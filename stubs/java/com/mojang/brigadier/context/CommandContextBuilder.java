// Plain stand-in for brigadier's CommandContextBuilder: only the members this mod calls.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandContextBuilder<S> {
    private final Map<String, Object> arguments = new LinkedHashMap<>();
    private final List<CommandNode<S>> nodes = new ArrayList<>();
    private final CommandNode<S> root;
    private final int start;
    private S source;
    private Command<S> command;
    private CommandContextBuilder<S> child;
    private int end;

    public CommandContextBuilder(CommandNode<S> root, S source, int start) { this.root = root; this.source = source; this.start = start; this.end = start; }

    public CommandContextBuilder<S> withSource(S s) { source = s; return this; }
    public S getSource() { return source; }
    public CommandContextBuilder<S> withArgument(String name, Object value) { arguments.put(name, value); return this; }
    public CommandContextBuilder<S> withCommand(Command<S> c) { command = c; return this; }
    public CommandContextBuilder<S> withNode(CommandNode<S> node, int nodeEnd) { nodes.add(node); end = nodeEnd; return this; }
    public CommandContextBuilder<S> withChild(CommandContextBuilder<S> c) { child = c; return this; }
    /** Whether this context consumed any input. */
    public boolean isEmptyRange() { return end == start; }

    public CommandContextBuilder<S> copy() {
        CommandContextBuilder<S> c = new CommandContextBuilder<>(root, source, start);
        c.command = command; c.child = child; c.end = end;
        c.arguments.putAll(arguments); c.nodes.addAll(nodes);
        return c;
    }
    public CommandContext<S> build(String input) {
        return new CommandContext<>(source, input, Map.copyOf(arguments), command, List.copyOf(nodes), child == null ? null : child.build(input));
    }
}
