package icu.kudikan.mekmi.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aztech.modern_industrialization.MI;
import aztech.modern_industrialization.machines.init.MIMachineRecipeTypes;
import aztech.modern_industrialization.machines.recipe.MachineRecipeBuilder;
import aztech.modern_industrialization.machines.recipe.MachineRecipeType;
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.fluid.FluidVariant;
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.item.ItemVariant;
import icu.kudikan.mekmi.MekmiTestWorld;
import icu.kudikan.mekmi.client.gui.CompactVacuumFreezerMenu;
import icu.kudikan.mekmi.init.MekmiAuxiliaryRegistry;
import icu.kudikan.mekmi.init.MekmiCompactRegistry;
import icu.kudikan.mekmi.init.MekmiMIProcessingRegistry;
import icu.kudikan.mekmi.init.MekmiUniversalFactoryRegistry;
import icu.kudikan.mekmi.init.MekmiVacuumFreezerRegistry;
import icu.kudikan.mekmi.machines.blockentities.CompactElectricBlastFurnaceBlockEntity;
import icu.kudikan.mekmi.machines.blockentities.CompactMIProcessingMachineBlockEntity;
import icu.kudikan.mekmi.machines.blockentities.CompactUniversalFactoryBlockEntity;
import icu.kudikan.mekmi.machines.blockentities.CompactVacuumFreezerBlockEntity;
import icu.kudikan.mekmi.machines.compact.CompactEbfVariant;
import icu.kudikan.mekmi.machines.compact.CompactMIProcessingKind;
import icu.kudikan.mekmi.machines.compact.CompactMIProcessingVariant;
import icu.kudikan.mekmi.machines.compact.CompactMenuSync;
import icu.kudikan.mekmi.machines.compact.CompactPortMode;
import icu.kudikan.mekmi.machines.compact.CompactPortType;
import icu.kudikan.mekmi.machines.compact.CompactRedstoneMode;
import icu.kudikan.mekmi.machines.compact.CompactUniversalFactoryVariant;
import icu.kudikan.mekmi.machines.compact.CompactVacuumFreezerVariant;
import mekanism.api.RelativeSide;
import mekanism.api.Upgrade;
import mekanism.api.tier.BaseTier;
import mekanism.common.registries.MekanismItems;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Each payload sent as the mod sends it, through its codec to its handler, against a machine whose menu the player opened. */
class MekmiPayloadsTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);
    private final ServerLevel level = MekmiTestWorld.level();
    private ServerPlayer player;

    /** A fresh world, the machine placed by the player, then right-clicked with an empty hand. */
    @SuppressWarnings("unchecked")
    private <T> T open(Item item) {
        player = MekmiTestWorld.player(level);
        MekmiTestWorld.place(level, POS, item, player, Direction.NORTH);
        openAs(player);
        return (T) level.getBlockEntity(POS);
    }

    private void openAs(ServerPlayer who) {
        who.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        level.getBlockState(POS).useWithoutItem(level, who, new BlockHitResult(POS, Direction.UP));
    }

    private CompactVacuumFreezerBlockEntity freezer() {
        return open(MekmiVacuumFreezerRegistry.COMPACT_VACUUM_FREEZER_ITEM.get());
    }

    private CompactElectricBlastFurnaceBlockEntity ebf() {
        return open(MekmiCompactRegistry.ITEMS_BY_VARIANT.get(CompactEbfVariant.BASIC).get());
    }

    private int menu() {
        return player.containerMenu.containerId;
    }

    private int count(Item item) {
        int n = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(item)) n += player.getInventory().getItem(i).getCount();
        }
        return n;
    }

    private static void send(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }

    @Test
    void cycleRedstone() {
        var machine = freezer();
        send(new CycleCompactRedstonePacket(menu(), false));
        assertEquals(CompactRedstoneMode.HIGH, machine.redstoneMode());
        send(new CycleCompactRedstonePacket(menu(), true));
        send(new CycleCompactRedstonePacket(menu(), true));
        assertEquals(CompactRedstoneMode.LOW, machine.redstoneMode());
    }

    @Test
    void cycleUniversalFactoryRecipe() {
        addRecipe(MIMachineRecipeTypes.MACERATOR, "uf/a");
        addRecipe(MIMachineRecipeTypes.PACKER, "uf/b");
        CompactUniversalFactoryBlockEntity factory = open(MekmiUniversalFactoryRegistry.item(CompactUniversalFactoryVariant.BASIC).get());
        var slot = factory.getInventory().getItemStacks().get(0);
        slot.setKey(ItemVariant.of(Items.COBBLESTONE));
        slot.setAmount(4);
        assertFalse(factory.hasExplicitRecipeSelection());
        send(new CycleUniversalFactoryRecipePacket(menu(), true));
        assertEquals(1, factory.recipeSelectionIndex());
        send(new CycleUniversalFactoryRecipePacket(menu(), false));
        assertEquals(0, factory.recipeSelectionIndex());
        assertTrue(factory.hasExplicitRecipeSelection());
    }

    private void addRecipe(MachineRecipeType type, String path) {
        var recipe = new MachineRecipeBuilder(type, 2, 20).addItemInput("minecraft:cobblestone", 1)
                .addItemOutput("minecraft:gravel", 1).build();
        level.getRecipeManager().addRecipe(new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("mekmi", path), recipe));
    }

    @Test
    void setSecurityByPlacer() {
        var machine = freezer();
        send(new SetCompactSecurityPacket(menu()));
        assertTrue(machine.isPrivate());
    }

    @Test
    void setPortCyclesSideAndCapability() {
        var machine = freezer();
        Direction dir = RelativeSide.LEFT.getDirection(machine.orientation.facingDirection);
        CompactPortMode before = machine.sideConfiguration().get(CompactPortType.ITEM, RelativeSide.LEFT);
        Object handlerBefore = level.getCapability(Capabilities.ItemHandler.BLOCK, POS, dir);
        send(new SetCompactPortPacket(menu(), CompactPortType.ITEM.ordinal(), RelativeSide.LEFT.ordinal()));
        assertEquals(before.next(true), machine.sideConfiguration().get(CompactPortType.ITEM, RelativeSide.LEFT));
        assertNotSame(handlerBefore, level.getCapability(Capabilities.ItemHandler.BLOCK, POS, dir));
    }

    @Test
    void clearPorts() {
        var machine = freezer();
        machine.sideConfiguration().set(CompactPortType.FLUID, RelativeSide.TOP, CompactPortMode.OUTPUT);
        send(new ClearCompactPortsPacket(menu(), CompactPortType.FLUID.ordinal()));
        for (RelativeSide side : RelativeSide.values()) {
            assertEquals(CompactPortMode.NONE, machine.sideConfiguration().get(CompactPortType.FLUID, side));
        }
    }

    @Test
    void setFluidAutoEject() {
        var machine = freezer();
        boolean before = machine.isFluidAutoEject();
        send(new SetCompactFluidAutoEjectPacket(menu(), !before));
        assertEquals(!before, machine.isFluidAutoEject());
    }

    @Test
    void clearFluidInput() {
        var machine = freezer();
        var tank = machine.getInventory().getFluidStacks().get(0);
        tank.setKey(FluidVariant.of(Fluids.WATER));
        tank.setAmount(1000);
        send(new ClearCompactFluidInputPacket(menu()));
        assertTrue(tank.isResourceBlank());
    }

    @Test
    void toggleEbfAutoSort() {
        var machine = ebf();
        boolean before = machine.isAutoSorting();
        send(new ToggleCompactAutoSortPacket(menu()));
        assertEquals(!before, machine.isAutoSorting());
    }

    @Test
    void clickCoilSlotInAndOut() {
        var machine = ebf();
        Item coil = BuiltInRegistries.ITEM.get(MI.id("cupronickel_coil"));
        player.getInventory().setItem(5, new ItemStack(coil));
        send(new ClickCompactCoilSlotPacket(menu(), 3));
        assertTrue(machine.coilInventory().getItem(3).is(coil));
        assertTrue(player.getInventory().getItem(5).isEmpty());
        send(new ClickCompactCoilSlotPacket(menu(), 3));
        assertTrue(machine.coilInventory().getItem(3).isEmpty());
        assertEquals(1, count(coil));
    }

    @Test
    void clickAuxiliarySlotInAndOut() {
        CompactMIProcessingMachineBlockEntity<?> machine = open(
                MekmiMIProcessingRegistry.item(CompactMIProcessingKind.ASSEMBLER, CompactMIProcessingVariant.BASIC).get());
        Item template = MekmiAuxiliaryRegistry.UNIVERSAL_TEMPLATE.get();
        player.containerMenu.setCarried(new ItemStack(template));
        send(new ClickCompactAuxiliarySlotPacket(menu(), false, 2));
        assertTrue(machine.templateInventory().getItem(2).is(template));
        assertTrue(player.containerMenu.getCarried().isEmpty());
        send(new ClickCompactAuxiliarySlotPacket(menu(), false, 2));
        assertTrue(machine.templateInventory().getItem(2).isEmpty());
        assertEquals(1, count(template));
    }

    @Test
    void clickUpgradeInputThenShiftInstall() {
        var machine = freezer();
        player.containerMenu.setCarried(new ItemStack(MekanismItems.UPGRADES.get(Upgrade.SPEED).get(), 2));
        send(new ClickCompactUpgradeInputPacket(menu(), false));
        assertEquals(2, machine.mekUpgrades().input().getCount());
        assertTrue(player.containerMenu.getCarried().isEmpty());
        send(new ClickCompactUpgradeInputPacket(menu(), true));
        assertEquals(2, machine.mekUpgrades().installed(Upgrade.SPEED));
        assertTrue(machine.mekUpgrades().input().isEmpty());
    }

    @Test
    void uninstallUpgradeOneThenAll() {
        var machine = freezer();
        machine.mekUpgrades().installImmediately(new ItemStack(MekanismItems.UPGRADES.get(Upgrade.ENERGY).get(), 3));
        send(new UninstallCompactUpgradePacket(menu(), Upgrade.ENERGY.ordinal(), false));
        assertEquals(2, machine.mekUpgrades().installed(Upgrade.ENERGY));
        assertEquals(1, machine.mekUpgrades().output().getCount());
        machine.setMekUpgradeOutput(ItemStack.EMPTY);
        send(new UninstallCompactUpgradePacket(menu(), Upgrade.ENERGY.ordinal(), true));
        assertEquals(0, machine.mekUpgrades().installed(Upgrade.ENERGY));
        assertEquals(2, machine.mekUpgrades().output().getCount());
    }

    @Test
    void clickCompressionInputPromotesTier() {
        freezer();
        player.containerMenu.setCarried(new ItemStack(MekanismItems.TIER_INSTALLERS.get(BaseTier.BASIC).get()));
        send(new ClickCompactCompressionInputPacket(menu(), true));
        var promoted = (CompactVacuumFreezerBlockEntity) level.getBlockEntity(POS);
        assertEquals(CompactVacuumFreezerVariant.BASIC, promoted.variant());
    }

    @Test
    void energySyncReachesOpenClientMenu() {
        var machine = freezer();
        level.getCapability(Capabilities.EnergyStorage.BLOCK, POS, Direction.UP).receiveEnergy(12_345, false);
        var server = (CompactVacuumFreezerMenu) player.containerMenu;
        var client = (CompactVacuumFreezerMenu) Minecraft.getInstance().player.containerMenu;
        assertFalse(machine.feEnergyState().storedNumber().equals(client.storedEnergyNumber()));
        CompactMenuSync.broadcastFullState(level, machine);
        assertEquals(machine.feEnergyState().storedNumber(), client.storedEnergyNumber());
        assertEquals(server.energyCapacityNumber(), client.energyCapacityNumber());
    }

    @Test
    void noMachineOrNoAccessChangesNothing() {
        var machine = freezer();
        ServerPlayer placer = player;
        send(new SetCompactSecurityPacket(menu()));
        // a stranger cannot open the private machine, so its packets find no compact menu
        player = MekmiTestWorld.player(level);
        openAs(player);
        send(new CycleCompactRedstonePacket(menu(), false));
        send(new ClearCompactPortsPacket(menu(), CompactPortType.ITEM.ordinal()));
        assertEquals(CompactRedstoneMode.DISABLED, machine.redstoneMode());
        // the placer toggles back; a public stranger's security toggle does nothing
        PacketDistributor.connect(placer);
        send(new SetCompactSecurityPacket(placer.containerMenu.containerId));
        PacketDistributor.connect(player);
        openAs(player);
        send(new SetCompactSecurityPacket(menu()));
        assertFalse(machine.isPrivate());
        // a menu id that is not the open menu's
        send(new CycleCompactRedstonePacket(menu() + 1, false));
        assertEquals(CompactRedstoneMode.DISABLED, machine.redstoneMode());
    }
}
