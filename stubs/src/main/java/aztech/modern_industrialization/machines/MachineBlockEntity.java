// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.MachineBlockEntity): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines;

import aztech.modern_industrialization.inventory.MIInventory;
import aztech.modern_industrialization.machines.components.DropableComponent;
import aztech.modern_industrialization.machines.components.OrientationComponent;
import aztech.modern_industrialization.machines.components.PlacedByComponent;
import aztech.modern_industrialization.machines.gui.GuiComponentServer;
import aztech.modern_industrialization.machines.gui.MachineGuiParameters;
import aztech.modern_industrialization.machines.gui.MachineMenuServer;
import aztech.modern_industrialization.machines.models.MachineModelClientData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

/** A machine block entity made of components that are saved and loaded together. */
public abstract class MachineBlockEntity extends BlockEntity implements MenuProvider {
    public final MachineGuiParameters guiParams;
    public final OrientationComponent orientation;
    public final PlacedByComponent placedBy;
    private final List<IComponent> components = new ArrayList<>();
    private final List<GuiComponentServer<?, ?>> guiComponents = new ArrayList<>();

    public MachineBlockEntity(BEP bep, MachineGuiParameters guiParams, OrientationComponent.Params orientationParams) {
        super(bep.type(), bep.pos(), bep.state());
        this.guiParams = guiParams;
        this.orientation = new OrientationComponent(orientationParams);
        this.placedBy = new PlacedByComponent();
        registerComponents(orientation, placedBy);
    }

    protected final void registerComponents(IComponent... components) {
        Collections.addAll(this.components, components);
    }

    protected final void registerGuiComponent(GuiComponentServer<?, ?>... components) {
        Collections.addAll(this.guiComponents, components);
    }

    public List<GuiComponentServer<?, ?>> getGuiComponents() {
        return Collections.unmodifiableList(guiComponents);
    }

    public abstract MIInventory getInventory();

    public abstract MachineModelClientData getMachineModelData();

    /** Extra stacks dropped when the machine is broken, besides its block item. */
    public List<ItemStack> dropExtra() {
        List<ItemStack> drops = new ArrayList<>();
        for (IComponent component : components) {
            if (component instanceof DropableComponent dropable) {
                ItemStack drop = dropable.getDrop();
                if (!drop.isEmpty()) {
                    drops.add(drop);
                }
            }
        }
        return drops;
    }

    public void openMenu(ServerPlayer player) {
        player.openMenu(this, this::writeMenuOpeningData);
    }

    /** What the client builds its menu from: the position, the inventory, then each GUI component's params and data. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void writeMenuOpeningData(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(worldPosition);
        CompoundTag inventory = new CompoundTag();
        getInventory().writeNbt(inventory, buf.registryAccess());
        buf.writeNbt(inventory);
        for (GuiComponentServer component : guiComponents) {
            component.getType().paramsCodec().encode(buf, component.getParams());
            component.getType().dataCodec().encode(buf, component.extractData());
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable(getBlockState().getBlock().getDescriptionId());
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new MachineMenuServer(this, containerId, inventory);
    }

    public boolean hasRedstoneHighSignal() {
        return level != null && level.hasNeighborSignal(worldPosition);
    }

    public void sync() {
        sync(true);
    }

    public void sync(boolean forceClientResync) {
        if (level != null && !level.isClientSide()) {
            setChanged();
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        for (IComponent component : components) {
            component.writeNbt(tag, registries);
        }
    }

    /** The client's copy loads its components' client data; a server load reads the saved data. */
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        for (IComponent component : components) {
            if (level != null && level.isClientSide()) {
                component.readClientNbt(tag, registries);
            } else {
                component.readNbt(tag, registries, false);
            }
        }
    }

    /** What each block update carries to the client's copy: every component's client data. */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        for (IComponent component : components) {
            component.writeClientNbt(tag, registries);
        }
        return tag;
    }
}
