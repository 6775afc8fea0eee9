// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.player.Player): only what mekmi calls; written from mekmi's callers.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends net.minecraft.world.entity.LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private boolean creative;
    /** Messages shown to this player through displayClientMessage, in order (text, overlay flag). */
    public final List<Component> displayedMessages = new ArrayList<>();

    protected Player(Level level, GameProfile gameProfile) {
        super(level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
        this.inventoryMenu = new InventoryMenu(inventory, this);
        this.containerMenu = inventoryMenu;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.setItem(inventory.selected, stack);
        } else {
            inventory.offhand.set(0, stack);
        }
    }

    public boolean isCreative() {
        // This is always false, since nothing sets creative, where Minecraft reads the game mode.
        return creative;
    }

    public void displayClientMessage(Component message, boolean overlay) {
        // Only the text is kept and the overlay flag is dropped.
        displayedMessages.add(message);
    }

    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    public boolean canInteractWithBlock(net.minecraft.core.BlockPos pos, double buffer) {
        // This measures from the feet to the block centre with a fixed 4.5 reach, where Minecraft
        // uses the eye position, the block's box and the reach attribute.
        double reach = 4.5 + buffer;
        return distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < reach * reach;
    }
}
