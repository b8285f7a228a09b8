// Stand-in for Brigadier.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = new Parse<>(input, root, source);
        Match<S> match = parse.walk(root, 0, null);
        if (match == null) {
            throw parse.error;
        }
        Map<String, Object> arguments = new HashMap<>();
        for (Value value = match.values; value != null; value = value.previous) {
            arguments.putIfAbsent(value.name, value.value); // the deepest value of a name wins
        }
        // Unlike Brigadier, which follows redirects and forks and can report each result to a
        // consumer, this stub runs the one matched node's command directly, with a context holding
        // only the source and argument values.
        return match.node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** Parsed argument values, newest first; shared between branches, so backtracking costs nothing. */
    private record Value(String name, Object value, Value previous) {
    }

    private record Match<S>(CommandNode<S> node, Value values) {
    }

    private static final class Parse<S> {
        private final String input;
        private final RootCommandNode<S> root;
        private final S source;
        private CommandSyntaxException error;

        Parse(String input, RootCommandNode<S> root, S source) {
            this.input = input;
            this.root = root;
            this.source = source;
        }

        /** Node has been read up to cursor; returns the node whose command handles the whole input, or null. */
        Match<S> walk(CommandNode<S> node, int cursor, Value values) {
            if (cursor == input.length()) {
                if (node.getCommand() != null) {
                    return new Match<>(node, values);
                }
                fail(new CommandSyntaxException("Unknown or incomplete command", input, cursor));
                return null;
            }
            // After a non-root node the cursor sits on the single separating space.
            int start = node == root ? cursor : cursor + 1;
            if (node.getChildren().isEmpty()) {
                fail(new CommandSyntaxException("Incorrect argument for command", input, start));
                return null;
            }
            // Every usable child is tried in insertion order and the first full match wins,
            // whereas Brigadier considers only a literal child when one matches the next word.
            for (CommandNode<S> child : node.getChildren()) {
                // A node the source may not use is unknown to it.
                if (!child.canUse(source)) {
                    fail(new CommandSyntaxException("Unknown or incomplete command", input, start));
                    continue;
                }
                StringReader reader = new StringReader(input);
                reader.setCursor(start);
                Object value;
                try {
                    value = child.parse(reader);
                } catch (CommandSyntaxException e) {
                    fail(e.getInput() != null ? e : new CommandSyntaxException(e.getMessage(), input, reader.getCursor()));
                    continue;
                }
                if (reader.canRead() && reader.peek() != ' ') {
                    fail(new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                        input, reader.getCursor()));
                    continue;
                }
                Value next = child instanceof ArgumentCommandNode ? new Value(child.getName(), value, values) : values;
                Match<S> match = walk(child, reader.getCursor(), next);
                if (match != null) {
                    return match;
                }
            }
            return null;
        }

        /** Keeps the error that got furthest into the input (the first one on a tie). */
        private void fail(CommandSyntaxException e) {
            if (error == null || e.getCursor() > error.getCursor()) {
                error = e;
            }
        }
    }
}
