// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.guicomponents.SlotPanel): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines.guicomponents;

import aztech.modern_industrialization.MI;
import aztech.modern_industrialization.machines.gui.GuiComponentServer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.Unit;

/** The side panel of extra slots; params are the slot count. */
public final class SlotPanel implements GuiComponentServer<Integer, Unit> {
    public static final Type<Integer, Unit> TYPE = new Type<>(MI.id("slot_panel"),
            new StreamCodec<RegistryFriendlyByteBuf, Integer>() {
                @Override
                public Integer decode(RegistryFriendlyByteBuf buf) {
                    return buf.readVarInt();
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, Integer count) {
                    buf.writeVarInt(count);
                }
            },
            StreamCodec.unit(Unit.INSTANCE));

    private final int slotCount;

    public SlotPanel(int slotCount) {
        this.slotCount = slotCount;
    }

    /** Y of the panel's index-th slot. */
    public static int getSlotY(int index) {
        return 19 + 20 * index;
    }

    public static int getSlotX(int backgroundWidth) {
        return backgroundWidth + 6;
    }

    @Override
    public Integer getParams() {
        return slotCount;
    }

    @Override
    public Unit extractData() {
        return Unit.INSTANCE;
    }

    @Override
    public Type<Integer, Unit> getType() {
        return TYPE;
    }
}
