// Stand-in for Minecraft.
package net.minecraft.client.gui;

/** A fixed-width font: 6 px a character; § formatting codes take no room. */
public class Font {
    public static final int CHAR_WIDTH = 6;

    public int width(String text) {
        return stripFormatting(text).length() * CHAR_WIDTH;
    }

    /** The text without its § codes (a § and the character after it). */
    public static String stripFormatting(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '§') {
                i++;
            } else {
                out.append(text.charAt(i));
            }
        }
        return out.toString();
    }
}
