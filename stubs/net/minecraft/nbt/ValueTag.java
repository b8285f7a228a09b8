// Stand-in for Minecraft.
package net.minecraft.nbt;

import java.util.Arrays;

/** The stand-in's one class for the plain tags: byte, int, long, string and byte array. */
public final class ValueTag implements Tag {
    private final byte id;
    private final Object value;

    ValueTag(byte id, Object value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public byte getId() {
        return id;
    }

    Object value() {
        return value;
    }

    @Override
    public Tag m_6426_() {
        return value instanceof byte[] b ? new ValueTag(id, b.clone()) : this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ValueTag t && id == t.id && Arrays.deepEquals(new Object[]{value}, new Object[]{t.value});
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(new Object[]{value}) * 31 + id;
    }

    @Override
    public String toString() {
        return switch (id) {
            case TAG_BYTE -> value + "b";
            case TAG_LONG -> value + "L";
            case TAG_STRING -> quote((String) value);
            case TAG_BYTE_ARRAY -> {
                StringBuilder sb = new StringBuilder("[B;");
                byte[] bytes = (byte[]) value;
                for (int i = 0; i < bytes.length; i++) sb.append(i == 0 ? "" : ",").append(bytes[i]).append('B');
                yield sb.append(']').toString();
            }
            default -> String.valueOf(value);
        };
    }

    static String quote(String s) {
        // Always double quotes, where the game switches to single quotes when the first quote
        // inside the string is a double quote.
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
