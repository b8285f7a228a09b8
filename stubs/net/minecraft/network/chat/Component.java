// Stand-in for Minecraft.
package net.minecraft.network.chat;

/** A chat text; the stand-in keeps literal text only. */
public final class Component {
    private final String text;

    private Component(String text) {
        this.text = text;
    }

    public static Component m_237113_(String text) {
        return new Component(text);
    }

    public String getString() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
