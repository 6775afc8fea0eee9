// Stand-in for Mekanism (mekanism.common.util.text.OwnerDisplay): only what mekmi calls; written from mekmi's callers.
package mekanism.common.util.text;

import java.util.UUID;

import mekanism.api.text.EnumColor;
import mekanism.api.text.IHasTextComponent;
import mekanism.common.MekanismLang;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public record OwnerDisplay(@Nullable Player player, @Nullable UUID ownerUUID, @Nullable String ownerName) implements IHasTextComponent {
    public static OwnerDisplay of(@Nullable Player player, @Nullable UUID ownerUUID, @Nullable String ownerName) {
        return new OwnerDisplay(player, ownerUUID, ownerName);
    }

    @Override
    public Component getTextComponent() {
        if (ownerUUID == null) {
            return MekanismLang.NO_OWNER.translateColored(EnumColor.RED);
        }
        String name = ownerName;
        if (name == null && player != null && ownerUUID.equals(player.getUUID())) {
            name = player.getName().getString();
        }
        return MekanismLang.OWNER.translateColored(EnumColor.GRAY, EnumColor.DARK_GRAY, name == null ? ownerUUID.toString() : name);
    }
}
