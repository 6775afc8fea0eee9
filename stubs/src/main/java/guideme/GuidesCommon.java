// Stand-in for GuideME (guideme.GuidesCommon): only what mekmi calls; written from mekmi's callers.
package guideme;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/** What a guide book item calls; the stand-in has no screen, it remembers the guide last opened. */
public final class GuidesCommon {
    @Nullable
    private static Guide lastOpened;

    private GuidesCommon() {
    }

    public static void openGuide(Player player, ResourceLocation guideId) {
        Guide guide = Guide.byId(guideId);
        if (guide == null) {
            throw new IllegalArgumentException("Unknown guide: " + guideId);
        }
        lastOpened = guide;
    }

    @Nullable
    public static Guide lastOpened() {
        return lastOpened;
    }
}
