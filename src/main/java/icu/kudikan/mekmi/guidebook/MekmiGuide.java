/*
 * Holds a single GuideME guide with id mekmi:book. init builds it on first call from the
 * mekmi_guidebook folder with zh_cn as the default language and the recipe mappings attached.
 * Later calls to init do nothing, and guide() returns null until init has run.
 */
package icu.kudikan.mekmi.guidebook;

import guideme.Guide;
import guideme.compiler.tags.RecipeTypeMappingSupplier;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public final class MekmiGuide {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("mekmi", "book");
    @Nullable
    private static Guide guide;

    private MekmiGuide() {
    }

    public static void init() {
        if (guide == null)
            guide = Guide.builder(ID)
                    .folder("mekmi_guidebook")
                    .defaultLanguage("zh_cn")
                    .extension(RecipeTypeMappingSupplier.EXTENSION_POINT, new MekmiGuideRecipeMappings())
                    .build();
    }

    @Nullable
    public static Guide guide() {
        return guide;
    }
}
