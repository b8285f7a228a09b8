// Stand-in for Minecraft.
package net.minecraft.nbt;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Reads the SNBT that the stand-in's tags write: compounds, lists, strings, b/L/int numbers, [B;..]. */
public class TagParser {
    private final StringReader reader;

    private TagParser(String text) {
        this.reader = new StringReader(text);
    }

    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(text);
        CompoundTag tag = parser.readCompound();
        parser.skipSpace();
        if (parser.reader.canRead()) throw parser.error("Unexpected trailing data");
        return tag;
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message, reader.getString(), reader.getCursor());
    }

    private void skipSpace() {
        while (reader.canRead() && Character.isWhitespace(reader.peek())) reader.skip();
    }

    private void expect(char c) throws CommandSyntaxException {
        skipSpace();
        reader.expect(c);
    }

    private CompoundTag readCompound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipSpace();
        while (reader.canRead() && reader.peek() != '}') {
            skipSpace();
            String key = reader.canRead() && reader.peek() == '"' ? reader.readQuotedString() : readWord();
            if (key.isEmpty()) throw error("Expected key");
            expect(':');
            tag.m_128365_(key, readValue());
            skipSpace();
            if (!reader.canRead() || reader.peek() != ',') break;
            reader.skip();
            skipSpace();
        }
        expect('}');
        return tag;
    }

    private Tag readValue() throws CommandSyntaxException {
        skipSpace();
        if (!reader.canRead()) throw error("Expected value");
        char c = reader.peek();
        if (c == '{') return readCompound();
        // Only a double quote starts a quoted string here, where the game also takes single-quoted
        // strings.
        if (c == '"') return new ValueTag(Tag.TAG_STRING, reader.readQuotedString());
        if (c == '[') return readList();
        String word = readWord();
        if (word.isEmpty()) throw error("Expected value");
        try {
            if (word.matches("-?\\d+[bB]")) return new ValueTag(Tag.TAG_BYTE, Byte.parseByte(word.substring(0, word.length() - 1)));
            if (word.matches("-?\\d+[lL]")) return new ValueTag(Tag.TAG_LONG, Long.parseLong(word.substring(0, word.length() - 1)));
            if (word.matches("-?\\d+")) return new ValueTag(Tag.TAG_INT, Integer.parseInt(word));
        } catch (NumberFormatException e) {
            // An out-of-range number is an error here, where the game reads that word as a string
            // tag.
            throw error("Number out of range: " + word);
        }
        if (word.equals("true") || word.equals("false")) return new ValueTag(Tag.TAG_BYTE, (byte) (word.equals("true") ? 1 : 0));
        // Words such as 1.5, 2s or 3f become strings here, where the game reads double, short and
        // float tags.
        return new ValueTag(Tag.TAG_STRING, word);
    }

    private Tag readList() throws CommandSyntaxException {
        expect('[');
        if (reader.getRemaining().startsWith("B;")) {
            reader.setCursor(reader.getCursor() + 2);
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            skipSpace();
            while (reader.canRead() && reader.peek() != ']') {
                if (!(readValue() instanceof ValueTag v) || v.getId() != Tag.TAG_BYTE) throw error("Expected byte");
                bytes.write((Byte) v.value());
                skipSpace();
                if (reader.canRead() && reader.peek() == ',') reader.skip();
                skipSpace();
            }
            expect(']');
            return new ValueTag(Tag.TAG_BYTE_ARRAY, bytes.toByteArray());
        }
        ListTag list = new ListTag();
        skipSpace();
        while (reader.canRead() && reader.peek() != ']') {
            // Mixed element types are all kept, where the game's parser rejects a mixed list.
            list.add(readValue());
            skipSpace();
            if (!reader.canRead() || reader.peek() != ',') break;
            reader.skip();
        }
        expect(']');
        return list;
    }

    private String readWord() {
        int start = reader.getCursor();
        while (reader.canRead() && String.valueOf(reader.peek()).matches("[A-Za-z0-9._+-]")) reader.skip();
        return reader.getString().substring(start, reader.getCursor());
    }
}
