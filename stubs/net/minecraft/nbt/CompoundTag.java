// Stand-in for Minecraft.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new HashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public Tag m_128365_(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public void m_128359_(String key, String value) {
        tags.put(key, new ValueTag(TAG_STRING, value));
    }

    public void m_128356_(String key, long value) {
        tags.put(key, new ValueTag(TAG_LONG, value));
    }

    public void m_128379_(String key, boolean value) {
        tags.put(key, new ValueTag(TAG_BYTE, (byte) (value ? 1 : 0)));
    }

    public void m_128382_(String key, byte[] value) {
        tags.put(key, new ValueTag(TAG_BYTE_ARRAY, value));
    }

    public void m_128405_(String key, int value) {
        tags.put(key, new ValueTag(TAG_INT, value));
    }

    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    private Object value(String key, byte type) {
        // Matches the exact tag type only, so the getters below give their defaults for a value of
        // another numeric type, such as a byte read as an int, which the game's getters convert.
        return tags.get(key) instanceof ValueTag t && t.getId() == type ? t.value() : null;
    }

    public int m_128451_(String key) {
        return value(key, TAG_INT) instanceof Integer i ? i : 0;
    }

    public long m_128454_(String key) {
        return value(key, TAG_LONG) instanceof Long l ? l : 0L;
    }

    public String m_128461_(String key) {
        return value(key, TAG_STRING) instanceof String s ? s : "";
    }

    public byte[] m_128463_(String key) {
        return value(key, TAG_BYTE_ARRAY) instanceof byte[] b ? b : new byte[0];
    }

    public boolean m_128471_(String key) {
        return value(key, TAG_BYTE) instanceof Byte b && b != 0;
    }

    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The list under key when its elements are of the given type, else an empty list. */
    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type)) return l;
        return new ListTag();
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && tags.equals(c.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    /** SNBT, keys sorted, e.g. {Name:"minecraft:furnace",Properties:{facing:"east"}}. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (String key : new TreeSet<>(tags.keySet())) {
            if (sb.length() > 1) sb.append(',');
            sb.append(key.matches("[A-Za-z0-9._+-]+") ? key : ValueTag.quote(key)).append(':').append(tags.get(key));
        }
        return sb.append('}').toString();
    }
}
