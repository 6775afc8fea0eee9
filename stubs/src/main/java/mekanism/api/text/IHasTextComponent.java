// Stand-in for Mekanism (mekanism.api.text.IHasTextComponent): only what mekmi calls; written from mekmi's callers.
package mekanism.api.text;

import net.minecraft.network.chat.Component;

public interface IHasTextComponent {
    Component getTextComponent();
}
