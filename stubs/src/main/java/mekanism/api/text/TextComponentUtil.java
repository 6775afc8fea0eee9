// Stand-in for Mekanism (mekanism.api.text.TextComponentUtil): only what mekmi calls; written from mekmi's callers.
package mekanism.api.text;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;

/** Builds components keeping translation keys and arguments; an EnumColor colours what follows it. */
public final class TextComponentUtil {
    private TextComponentUtil() {
    }

    public static MutableComponent build(Object... parts) {
        MutableComponent result = null;
        EnumColor color = null;
        for (Object part : parts) {
            // Each EnumColor colours every later part until the next one. Other style values, such
            // as a ChatFormatting, are not recognised and fall through to literal text. Mekanism's
            // own builder applies ChatFormatting as style instead.
            if (part instanceof EnumColor enumColor) {
                color = enumColor;
                continue;
            }
            MutableComponent current = toComponent(part);
            if (color != null) {
                TextColor textColor = color.getColor();
                current = current.withStyle(style -> style.withColor(textColor));
            }
            result = result == null ? current : result.append(current);
        }
        return result == null ? Component.empty() : result;
    }

    public static MutableComponent translate(String key, Object... args) {
        Object[] converted = new Object[args.length];
        int count = 0;
        EnumColor color = null;
        for (Object arg : args) {
            if (arg instanceof EnumColor enumColor) {
                color = enumColor;
                continue;
            }
            Object value = arg;
            if (color != null || arg instanceof IHasTextComponent || arg instanceof IHasTranslationKey) {
                MutableComponent component = toComponent(arg);
                if (color != null) {
                    TextColor textColor = color.getColor();
                    component = component.withStyle(style -> style.withColor(textColor));
                    color = null;
                }
                value = component;
            }
            converted[count++] = value;
        }
        return Component.translatable(key, java.util.Arrays.copyOf(converted, count));
    }

    private static MutableComponent toComponent(Object part) {
        if (part instanceof Component component) {
            return component.copy();
        } else if (part instanceof ILangEntry entry) {
            return entry.translate();
        } else if (part instanceof IHasTextComponent hasText) {
            return hasText.getTextComponent().copy();
        } else if (part instanceof IHasTranslationKey hasKey) {
            return Component.translatable(hasKey.getTranslationKey());
        }
        return Component.literal(String.valueOf(part));
    }
}
