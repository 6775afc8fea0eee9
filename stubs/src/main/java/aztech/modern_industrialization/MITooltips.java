// Stand-in for Modern Industrialization (aztech.modern_industrialization.MITooltips): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Style;

public final class MITooltips {
    public static final Style DEFAULT_STYLE = Style.EMPTY.withColor(ChatFormatting.GRAY).withItalic(false);
    public static final Style NUMBER_TEXT = Style.EMPTY.withColor(ChatFormatting.GOLD).withItalic(false);

    private MITooltips() {
    }
}
