/*
 * Places compact machines in a test world and checks three compression behaviours. First, a
 * compressed machine item scales batch count, energy, item and fluid capacity by its ratio.
 * Second, a tier installer or a compression kit replaces the block with the next variant while
 * carrying over its state. Third, breaking a machine drops its own ratio item plus its stored
 * extras, each once. Every test builds state through the `place` helper and then inspects the
 * block entity that sits at the fixed position afterwards. Drops are counted by scanning every
 * `ItemEntity` left in the level.
 */
package icu.kudikan.mekmi.machines.compression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aztech.modern_industrialization.items.ForgeTool;
import icu.kudikan.compressionupgradekit.api.CompressionRatio;
import icu.kudikan.compressionupgradekit.api.CompressionUpgradeGrade;
import icu.kudikan.compressionupgradekit.registry.CompressionUpgradeKitRegistry;
import icu.kudikan.mekmi.MekmiTestWorld;
import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.init.MekmiAuxiliaryRegistry;
import icu.kudikan.mekmi.init.MekmiCompactRegistry;
import icu.kudikan.mekmi.init.MekmiMIProcessingRegistry;
import icu.kudikan.mekmi.machines.blockentities.CompactElectricBlastFurnaceBlockEntity;
import icu.kudikan.mekmi.machines.blockentities.CompactMIProcessingMachineBlockEntity;
import icu.kudikan.mekmi.machines.compact.CompactEbfVariant;
import icu.kudikan.mekmi.machines.compact.CompactFactorySlotCapacity;
import icu.kudikan.mekmi.machines.compact.CompactMIMachineBlock;
import icu.kudikan.mekmi.machines.compact.CompactMIProcessingKind;
import icu.kudikan.mekmi.machines.compact.CompactMIProcessingVariant;
import icu.kudikan.mekmi.network.ClickCompactCompressionInputPacket;
import icu.kudikan.parallelapi.ParallelNumbers;
import java.util.ArrayList;
import java.util.List;
import mekanism.api.Upgrade;
import mekanism.api.tier.BaseTier;
import mekanism.common.registries.MekanismItems;
import mekanism.common.util.UpgradeUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Compression ratios, tier promotion by installer and by kit, and what a broken machine drops. */
class CompactCompressionJobsTest {
    /**
     * Every placement in this class uses this position, except the second machine in the drop
     * test, which goes one block above it so that both can exist at once.
     */
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    private final ServerLevel level = MekmiTestWorld.level();
    private final ServerPlayer player = MekmiTestWorld.player(level);

    /**
     * Picks the plain registry item for X1 and the compressed item for any other ratio, places it
     * facing east as the test player, and casts the result. The cast fails with a
     * `ClassCastException` if the placed block entity is not a compact processing machine.
     */
    private CompactMIProcessingMachineBlockEntity<?> place(CompactMIProcessingKind kind, CompactMIProcessingVariant variant,
            MekCompressionRatio ratio) {
        Item item = ratio == MekCompressionRatio.X1 ? MekmiMIProcessingRegistry.item(kind, variant).get()
                : MekmiMIProcessingRegistry.compressedItem(kind, variant, ratio).get();
        return (CompactMIProcessingMachineBlockEntity<?>) MekmiTestWorld.place(level, POS, item, player, Direction.EAST);
    }

    /**
     * Collects the stack of every `ItemEntity` in the level at the moment of the call. The result
     * therefore includes drops from earlier steps of the same test, and its order follows the
     * level's entity iteration order.
     */
    private List<ItemStack> dropped() {
        List<ItemStack> drops = new ArrayList<>();
        level.getAllEntities().forEach(entity -> {
            if (entity instanceof ItemEntity item) drops.add(item.getItem());
        });
        return drops;
    }

    private static Item kit(CompressionUpgradeGrade grade, CompressionRatio ratio) {
        return CompressionUpgradeKitRegistry.item(grade, ratio).get();
    }

    @Test
    void compressedItemPlacesAMachineScaledByItsRatio() {
        var plain = place(CompactMIProcessingKind.MIXER, CompactMIProcessingVariant.BASIC, MekCompressionRatio.X1);
        // The plain x1 mixer gives the baseline values. The block is removed afterwards so that
        // the x128 machine can be placed at the same position.
        long energy = plain.feEnergyState().capacity();
        long items = ((CompactFactorySlotCapacity) plain.getInventory().getItemStacks().get(0)).mekmi$getFactoryCapacity();
        long fluid = plain.getInventory().getFluidStacks().get(0).getCapacity();
        level.removeBlock(POS, false);

        var machine = place(CompactMIProcessingKind.MIXER, CompactMIProcessingVariant.BASIC, MekCompressionRatio.X128);
        assertSame(MekCompressionRatio.X128, machine.compressionUpgrades().ratio());
        // The assertion expects the basic mixer's 3 parallel processes multiplied by the ratio: 3
        // × 128 = 384. It is converted with an exact long conversion so that an out-of-range value
        // fails instead of wrapping.
        assertEquals(3 * 128, ParallelNumbers.toLongExact(machine.menuBatchProcessesExact()));
        assertEquals(energy * 128, machine.feEnergyState().capacity());
        assertEquals(items * 128, ((CompactFactorySlotCapacity) machine.getInventory().getItemStacks().get(0)).mekmi$getFactoryCapacity());
        assertEquals(fluid * 128, machine.getInventory().getFluidStacks().get(0).getCapacity());
    }

    @Test
    void installerPromotesAnX1MachineKeepingFacingContentsAndSettings() {
        var machine = place(CompactMIProcessingKind.PACKER, CompactMIProcessingVariant.COMPACT, MekCompressionRatio.X1);
        Direction facing = machine.orientation.facingDirection;
        // Inserts 40 cobblestone into slot 0 through the block's item capability with a null side.
        // This gives the promotion some contents to carry over.
        level.getCapability(Capabilities.ItemHandler.BLOCK, POS, null).insertItem(0, new ItemStack(Items.COBBLESTONE, 40), false);
        machine.cycleRedstoneMode(false);
        var redstone = machine.redstoneMode();
        // Two speed upgrades are placed in the upgrade input. The 21 ticks that follow let them
        // install, so the promoted machine can be checked for exactly 2.
        machine.setMekUpgradeInput(UpgradeUtils.getStack(Upgrade.SPEED).copyWithCount(2));
        machine.templateInventory().setStack(0, new ItemStack(MekmiAuxiliaryRegistry.UNIVERSAL_TEMPLATE.get()));
        MekmiTestWorld.tick(level, 21);
        machine.feEnergyState().receive(5_000, false);

        // A basic kit is not the installer an x1 machine takes.
        assertFalse(machine.compressionUpgrades().accepts(new ItemStack(kit(CompressionUpgradeGrade.BASIC, CompressionRatio.X2))));
        // The menu must be open before the click packet is sent, because the packet names the
        // player's open container id.
        machine.openMenu(player);
        // Three basic installers are carried so that the test can see that only one is spent.
        player.containerMenu.setCarried(new ItemStack(MekanismItems.TIER_INSTALLERS.get(BaseTier.BASIC).get(), 3));
        PacketDistributor.sendToServer(new ClickCompactCompressionInputPacket(player.containerMenu.containerId, false));
        MekmiTestWorld.tick(level, 20);

        // The block entity is fetched again because promotion swaps the block. The old `machine`
        // reference is no longer the one at the position.
        var promoted = (CompactMIProcessingMachineBlockEntity<?>) level.getBlockEntity(POS);
        assertSame(CompactMIProcessingVariant.BASIC, promoted.variant());
        assertSame(MekmiMIProcessingRegistry.block(CompactMIProcessingKind.PACKER, CompactMIProcessingVariant.BASIC).get(),
                level.getBlockState(POS).getBlock());
        assertEquals(facing, promoted.orientation.facingDirection);
        assertEquals(40, promoted.getInventory().getItemStacks().get(0).getAmount());
        assertEquals(redstone, promoted.redstoneMode());
        assertEquals(2, promoted.mekUpgrades().installed(Upgrade.SPEED));
        assertEquals(5_000, promoted.feEnergyState().stored());
        assertFalse(promoted.templateInventory().stack(0).isEmpty());
        // The two installers left over come back; nothing else falls out.
        List<ItemStack> drops = dropped();
        // Three installers were carried and one was spent, so the only entity expected is a stack
        // of 2. The speed upgrades, template, energy and cobblestone all stay inside the promoted
        // machine.
        assertEquals(1, drops.size(), drops.toString());
        assertTrue(ItemStack.matches(new ItemStack(MekanismItems.TIER_INSTALLERS.get(BaseTier.BASIC).get(), 2), drops.get(0)));
    }

    @Test
    void kitPromotesACompressedMachineAndInstallsFromTheHand() {
        // The starting machine is a basic EBF compressed at x8.
        var item = MekmiCompactRegistry.COMPRESSED_ITEMS_BY_VARIANT.get(CompactEbfVariant.BASIC).get(MekCompressionRatio.X8).get();
        var ebf = (CompactElectricBlastFurnaceBlockEntity) MekmiTestWorld.place(level, POS, item, player, Direction.WEST);
        ebf.setCoilStack(0, new ItemStack(coil()));
        var installer = new ItemStack(MekanismItems.TIER_INSTALLERS.get(BaseTier.ADVANCED).get());
        // The three rejected items each differ from the accepted one (an advanced kit at X8) in a
        // single respect: item type (an installer), ratio (X2), or grade (basic).
        assertFalse(ebf.compressionUpgrades().accepts(installer));
        assertFalse(ebf.compressionUpgrades().accepts(new ItemStack(kit(CompressionUpgradeGrade.ADVANCED, CompressionRatio.X2))));
        assertFalse(ebf.compressionUpgrades().accepts(new ItemStack(kit(CompressionUpgradeGrade.BASIC, CompressionRatio.X8))));

        // The kit used on the machine: the kit item calls CompressionUpgradeTarget.installCompressionUpgrade.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(kit(CompressionUpgradeGrade.ADVANCED, CompressionRatio.X8), 2));
        // Calls the kit item's `useOn` directly with a hit on the machine's position. This goes
        // through the same code path as using the item on the block.
        var result = player.getItemInHand(InteractionHand.MAIN_HAND).getItem().useOn(
                new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(POS, Direction.UP)));
        assertTrue(result.consumesAction());
        // The hand held 2 kits and 1 is consumed.
        assertEquals(1, player.getItemInHand(InteractionHand.MAIN_HAND).getCount());
        MekmiTestWorld.tick(level, 1);

        var promoted = (CompactElectricBlastFurnaceBlockEntity) level.getBlockEntity(POS);
        assertSame(CompactEbfVariant.ADVANCED, promoted.variant());
        assertSame(MekCompressionRatio.X8, promoted.compressionUpgrades().ratio());
        // The old `ebf` object still holds the facing it was placed with, so it serves as the
        // reference for the promoted block.
        assertEquals(ebf.orientation.facingDirection, promoted.orientation.facingDirection);
        assertTrue(promoted.coilInventory().stack(0).is(coil()));
        // A kit promotion leaves no items in the world; the coil stays in the machine.
        assertTrue(dropped().isEmpty(), dropped().toString());
    }

    /** A pack's forge hammer tool: an item in MI's tool tag (once per JVM). */
    private static synchronized Item hammer() {
        ResourceLocation id = ResourceLocation.parse("mekmi_test:hammer");
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            BuiltInRegistries.ITEM.bindTag(ForgeTool.TAG, List.of(Registry.register(BuiltInRegistries.ITEM, id,
                    new Item(new Item.Properties().durability(100)))));
        }
        return BuiltInRegistries.ITEM.get(id);
    }

    private static Item coil() {
        // The coil is looked up by its registry id in the `modern_industrialization` namespace.
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("modern_industrialization", "kanthal_coil"));
    }

    @Test
    void brokenMachinesDropTheirRatioItemAndExtrasOnce() {
        var machine = place(CompactMIProcessingKind.PACKER, CompactMIProcessingVariant.BASIC, MekCompressionRatio.X32);
        // Three stack upgrades are installed over the 21 ticks, so that they show up among the
        // drops as one stack of 3.
        machine.setMekUpgradeInput(UpgradeUtils.getStack(Upgrade.STACK).copyWithCount(3));
        MekmiTestWorld.tick(level, 21);
        ItemStack template = new ItemStack(MekmiAuxiliaryRegistry.UNIVERSAL_TEMPLATE.get());
        machine.templateInventory().setStack(0, template);
        ItemStack tool = new ItemStack(hammer());
        machine.toolInventory().setStack(0, tool);
        // `destroyBlock` with `true` drops the block's items.
        level.destroyBlock(POS, true, player);
        List<ItemStack> drops = dropped();
        // Four entities are expected: the tool, the x32 packer item, one stack of 3 stack
        // upgrades, and the template. A duplicated drop would raise the count.
        assertEquals(4, drops.size(), drops.toString());
        assertTrue(drops.stream().anyMatch(s -> ItemStack.matches(s, tool)));
        assertTrue(drops.stream().anyMatch(s -> s.is(MekmiMIProcessingRegistry.compressedItem(CompactMIProcessingKind.PACKER,
                CompactMIProcessingVariant.BASIC, MekCompressionRatio.X32).get())));
        assertTrue(drops.stream().anyMatch(s -> ItemStack.matches(s, UpgradeUtils.getStack(Upgrade.STACK).copyWithCount(3))));
        assertTrue(drops.stream().anyMatch(s -> ItemStack.matches(s, template)));

        // The EBF drops its ratio item and each of its coils.
        var ebfItem = MekmiCompactRegistry.COMPRESSED_ITEMS_BY_VARIANT.get(CompactEbfVariant.ELITE).get(MekCompressionRatio.X2).get();
        BlockPos ebfPos = POS.above();
        var ebf = (CompactElectricBlastFurnaceBlockEntity) MekmiTestWorld.place(level, ebfPos, ebfItem, player, Direction.SOUTH);
        Item coil = coil();
        ebf.setCoilStack(0, new ItemStack(coil));
        // Coils go into slots 0 and 5, so two separate coil stacks are expected.
        ebf.setCoilStack(5, new ItemStack(coil));
        level.destroyBlock(ebfPos, true, player);
        // Skips the first four entities, which belong to the packer. This relies on the level
        // listing those older entities first; `dropped()` is built twice here, once for the bounds
        // and once for the list.
        List<ItemStack> ebfDrops = dropped().subList(4, dropped().size());
        // Three drops are expected: one ratio item plus the two coils.
        assertEquals(3, ebfDrops.size(), ebfDrops.toString());
        assertEquals(1, ebfDrops.stream().filter(s -> s.is(ebfItem)).count());
        assertEquals(2, ebfDrops.stream().filter(s -> s.is(coil)).count());
        assertTrue(level.getBlockState(ebfPos).isAir());
        // Both positions must be air afterwards, with no compact machine block left at the first
        // one.
        assertTrue(level.getBlockState(POS).isAir() && !(level.getBlockState(POS).getBlock() instanceof CompactMIMachineBlock));
    }
}
