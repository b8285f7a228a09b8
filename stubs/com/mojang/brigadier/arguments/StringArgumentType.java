// Stand-in for Brigadier.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A single unquoted word or a double-quoted string. */
public class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {
    }

    public static StringArgumentType string() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '"') {
            return reader.readQuotedString();
        }
        String word = reader.readUnquotedString();
        // Brigadier's string() returns an empty word as "" without throwing; this check exists
        // only in the stub.
        if (word.isEmpty()) {
            throw new CommandSyntaxException("Expected string", reader.getString(), start);
        }
        return word;
    }
}
