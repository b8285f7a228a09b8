// Stand-in for Minecraft.
package net.minecraft.client.gui;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;

/**
 * Paints fills and outlines into an ARGB image of the screen's size and records the strings drawn
 * (glyphs are not painted).
 */
public class GuiGraphics {
    /** A string drawn at (x, y), its top left corner; a tooltip line has tooltip set. */
    public record DrawnString(String text, int x, int y, int color, boolean shadow, boolean tooltip) {
        /** The text without § codes. */
        public String plain() {
            return Font.stripFormatting(text);
        }
    }

    private final BufferedImage image;
    public final List<DrawnString> strings = new ArrayList<>();

    public GuiGraphics(int width, int height) {
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    public BufferedImage getImage() {
        return image;
    }

    public void savePng(Path path) throws IOException {
        ImageIO.write(image, "png", path.toFile());
    }

    /** Fills the rectangle from (x1, y1) to (x2, y2), exclusive, blending by the colour's alpha. */
    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        int left = Math.max(0, Math.min(x1, x2));
        int right = Math.min(image.getWidth(), Math.max(x1, x2));
        int top = Math.max(0, Math.min(y1, y2));
        int bottom = Math.min(image.getHeight(), Math.max(y1, y2));
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                image.setRGB(x, y, blend(argb, image.getRGB(x, y)));
            }
        }
    }

    /** A one pixel frame just inside the rectangle at (x, y) of size w x h. */
    public void m_280637_(int x, int y, int w, int h, int argb) {
        m_280509_(x, y, x + w, y + 1, argb);
        m_280509_(x, y + h - 1, x + w, y + h, argb);
        m_280509_(x, y + 1, x + 1, y + h - 1, argb);
        m_280509_(x + w - 1, y + 1, x + w, y + h - 1, argb);
    }

    /** Records the string; returns the x just past it. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        strings.add(new DrawnString(text, x, y, color, shadow, false));
        return x + font.width(text);
    }

    public int m_280137_(Font font, String text, int centerX, int y, int color) {
        return m_280056_(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    /** A box beside the mouse, kept on screen, with one recorded line per component. */
    public void m_280666_(Font font, List<Component> lines, int mouseX, int mouseY) {
        if (lines.isEmpty()) return;
        int w = 0;
        for (Component line : lines) {
            w = Math.max(w, font.width(line.getString()));
        }
        int h = lines.size() * 10 - 2;
        int x = mouseX + 12;
        int y = mouseY - 12;
        if (x + w + 4 > image.getWidth()) x = Math.max(4, mouseX - 16 - w);
        y = Math.max(4, Math.min(y, image.getHeight() - h - 4));
        m_280509_(x - 3, y - 3, x + w + 3, y + h + 3, 0xF0100010);
        m_280637_(x - 3, y - 3, w + 6, h + 6, 0x505000FF);
        for (Component line : lines) {
            strings.add(new DrawnString(line.getString(), x, y, 0xFFFFFFFF, true, true));
            y += 10;
        }
    }

    /** Source over destination, both non-premultiplied ARGB. */
    private static int blend(int src, int dst) {
        int sa = src >>> 24;
        if (sa == 255) return src;
        if (sa == 0) return dst;
        int da = dst >>> 24;
        int oa = sa + da * (255 - sa) / 255;
        int out = oa << 24;
        for (int shift = 0; shift <= 16; shift += 8) {
            int sc = src >> shift & 0xFF;
            int dc = dst >> shift & 0xFF;
            int c = (sc * sa * 255 + dc * da * (255 - sa)) / (oa * 255);
            out |= Math.min(255, c) << shift;
        }
        return out;
    }
}
