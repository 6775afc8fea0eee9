// Stand-in for Minecraft 1.21.1 (net.minecraft.util.FormattedCharSequence): only what mekmi calls; written from mekmi's callers.
package net.minecraft.util;

import net.minecraft.network.chat.Component;

/** A line of styled text ready to draw; here it keeps the component it came from. */
public interface FormattedCharSequence {
    Component asComponent();

    static FormattedCharSequence of(Component component) {
        return () -> component;
    }
}
