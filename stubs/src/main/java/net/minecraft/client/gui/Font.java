// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.Font): only what mekmi calls; written from mekmi's callers.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** Text measure of the default font: most glyphs 6 px wide with the usual narrow and wide exceptions. */
public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                i++;
                continue;
            }
            width += charWidth(c);
        }
        return width;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    static int charWidth(char c) {
        return switch (c) {
            case 'i', '!', '.', ',', ':', ';', '|', '\'' -> 2;
            case 'l', '`' -> 3;
            case ' ', 't', 'I', '[', ']' -> 4;
            case 'f', 'k', '<', '>', '"', '(', ')', '{', '}', '*' -> 5;
            case '@', '~' -> 7;
            default -> 6;
        };
    }
}
