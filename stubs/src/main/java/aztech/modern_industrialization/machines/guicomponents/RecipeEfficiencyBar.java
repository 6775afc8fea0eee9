// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.guicomponents.RecipeEfficiencyBar): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines.guicomponents;

import aztech.modern_industrialization.MI;
import aztech.modern_industrialization.machines.components.CrafterComponent;
import aztech.modern_industrialization.machines.gui.GuiComponentServer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** Current recipe EU/t against the machine's maximum. */
public final class RecipeEfficiencyBar implements GuiComponentServer<RecipeEfficiencyBar.Params, RecipeEfficiencyBar.Data> {
    public static final Type<Params, Data> TYPE = new Type<>(MI.id("recipe_efficiency_bar"),
            new StreamCodec<RegistryFriendlyByteBuf, Params>() {
                @Override
                public Params decode(RegistryFriendlyByteBuf buf) {
                    return new Params(buf.readVarInt(), buf.readVarInt());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, Params params) {
                    buf.writeVarInt(params.renderX());
                    buf.writeVarInt(params.renderY());
                }
            },
            new StreamCodec<RegistryFriendlyByteBuf, Data>() {
                @Override
                public Data decode(RegistryFriendlyByteBuf buf) {
                    return new Data(buf.readBoolean(), buf.readLong(), buf.readLong());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, Data data) {
                    buf.writeBoolean(data.hasActiveRecipe());
                    buf.writeLong(data.currentRecipeEu());
                    buf.writeLong(data.maxRecipeEu());
                }
            });

    private final Params params;
    private final CrafterComponent crafter;

    public RecipeEfficiencyBar(Params params, CrafterComponent crafter) {
        this.params = params;
        this.crafter = crafter;
    }

    @Override
    public Params getParams() {
        return params;
    }

    @Override
    public Data extractData() {
        return new Data(crafter.hasActiveRecipe(), crafter.getCurrentRecipeEu(), crafter.getBehavior().getMaxRecipeEu());
    }

    @Override
    public Type<Params, Data> getType() {
        return TYPE;
    }

    public record Params(int renderX, int renderY) {
    }

    public record Data(boolean hasActiveRecipe, long currentRecipeEu, long maxRecipeEu) {
    }
}
