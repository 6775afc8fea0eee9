/*
 * Tests a compact electric blast furnace across its two layouts: COMPACT has one lane input at
 * slot 0, the shared auxiliary at 1 and the output at 2, and BASIC has lanes 0 to 2, the auxiliary
 * at 3 and outputs 4 to 6. Each test builds furnaces through furnace(), which places, installs a
 * coil and charges. It then feeds items and advances ticks through the shared MachineJobKit.
 * slot() turns slot contents into strings, so whole layouts compare as lists.
 */
package icu.kudikan.mekmi.machines.blockentities;

import static aztech.modern_industrialization.machines.init.MIMachineRecipeTypes.BLAST_FURNACE;
import static icu.kudikan.mekmi.machines.blockentities.MachineJobKit.item;
import static icu.kudikan.mekmi.machines.blockentities.MachineJobKit.items;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aztech.modern_industrialization.inventory.ConfigurableItemStack;
import aztech.modern_industrialization.machines.recipe.MachineRecipeBuilder;
import icu.kudikan.mekmi.init.MekmiCompactRegistry;
import icu.kudikan.mekmi.machines.compact.CompactEbfVariant;
import java.util.List;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The compact EBF: blast furnace recipes over its lanes and shared auxiliary slot, limited by its coils. */
class CompactEbfJobTest {
    private final MachineJobKit kit = new MachineJobKit();

    /**
     * Registers the recipes every test below relies on. JUnit makes a fresh instance, and so a
     * fresh kit, for each test, so they are registered anew each time. All three recipes last 10
     * ticks. Gravel and ice both take 1 cobblestone, so separate lanes draw on the one auxiliary
     * slot.
     */
    CompactEbfJobTest() {
        // 4 sand + 1 cobblestone (the smaller input: the auxiliary) -> 1 gravel; the same with crafting tables -> ice
        kit.recipe("gravel", new MachineRecipeBuilder(BLAST_FURNACE, 16, 10)
                .addItemInput("minecraft:sand", 4).addItemInput("minecraft:cobblestone", 1).addItemOutput("minecraft:gravel", 1));
        kit.recipe("ice", new MachineRecipeBuilder(BLAST_FURNACE, 16, 10)
                .addItemInput("minecraft:crafting_table", 4).addItemInput("minecraft:cobblestone", 1).addItemOutput("minecraft:ice", 1));
        // Same shape at 100 EU/t, the value the coil test weighs against each coil's limit.
        kit.recipe("hot", new MachineRecipeBuilder(BLAST_FURNACE, 100, 10)
                .addItemInput("minecraft:redstone_block", 2).addItemInput("minecraft:cobblestone", 1).addItemOutput("minecraft:gravel", 1));
    }

    /**
     * Places the variant's item, moves one coil from the player's inventory into coil slot 0 by a
     * click, then charges the furnace. The coil is what the EU limit test varies.
     */
    private CompactElectricBlastFurnaceBlockEntity furnace(CompactEbfVariant variant, String coil) {
        CompactElectricBlastFurnaceBlockEntity be = kit.place(MekmiCompactRegistry.ITEMS_BY_VARIANT.get(variant).get());
        kit.player.getInventory().add(new ItemStack(item("modern_industrialization:" + coil)));
        be.clickCoilSlot(kit.player, 0);
        kit.power(be, 10_000_000);
        return be;
    }

    private static String slot(CompactElectricBlastFurnaceBlockEntity be, int index) {
        ConfigurableItemStack stack = be.getInventory().getItemStacks().get(index);
        // Gives "itemxcount", or "-" for an empty slot.
        return stack.isEmpty() ? "-" : stack.getVariant().getItem() + "x" + stack.getAmount();
    }

    @Test
    void compactRunsOneLaneOverTheAuxiliarySlot() {
        CompactElectricBlastFurnaceBlockEntity be = furnace(CompactEbfVariant.COMPACT, "cupronickel_coil");
        kit.feed(be, new ItemStack(Items.SAND, 20), new ItemStack(Items.COBBLESTONE, 5));
        // slots: the lane's input, the auxiliary input, the output
        assertEquals(List.of("minecraft:sandx20", "minecraft:cobblestonex5"), List.of(slot(be, 0), slot(be, 1)));
        // 20 sand at 4 per run and 5 cobblestone at 1 per run allow five 10-tick runs in the
        // single lane, so 60 ticks uses both inputs up.
        kit.tick(60);
        assertEquals(List.of("-", "-", "minecraft:gravelx5"), List.of(slot(be, 0), slot(be, 1), slot(be, 2)));
    }

    @Test
    void higherTierRunsEachLaneWithItsOwnInputAndOutput() {
        CompactElectricBlastFurnaceBlockEntity be = furnace(CompactEbfVariant.BASIC, "cupronickel_coil");
        kit.feed(be, new ItemStack(Items.SAND, 8), new ItemStack(Items.CRAFTING_TABLE, 8), new ItemStack(Items.COBBLESTONE, 4));
        // three lanes, then the shared auxiliary slot, then three outputs
        assertEquals(List.of("minecraft:sandx8", "minecraft:crafting_tablex8", "-", "minecraft:cobblestonex4"),
                List.of(slot(be, 0), slot(be, 1), slot(be, 2), slot(be, 3)));
        // By tick 12, lanes 0 and 1 have each finished one run, gravel from sand and ice from
        // crafting tables, each into its own output slot.
        kit.tick(12);
        assertEquals(List.of("minecraft:gravelx1", "minecraft:icex1"), List.of(slot(be, 4), slot(be, 5)));
        kit.tick(20);
        // By tick 32 each lane has run twice on its 8 inputs, taking the 4 cobblestone between
        // them. Lane 2 had no input, so its output stays empty.
        assertEquals(List.of("minecraft:gravelx2", "minecraft:icex2", "-"), List.of(slot(be, 4), slot(be, 5), slot(be, 6)));
    }

    @Test
    void coilsLimitTheRecipeEu() {
        CompactElectricBlastFurnaceBlockEntity cupronickel = furnace(CompactEbfVariant.COMPACT, "cupronickel_coil");
        CompactElectricBlastFurnaceBlockEntity kanthal = furnace(CompactEbfVariant.COMPACT, "kanthal_coil");
        for (CompactElectricBlastFurnaceBlockEntity be : List.of(cupronickel, kanthal)) {
            kit.feed(be, new ItemStack(Items.REDSTONE_BLOCK, 2), new ItemStack(Items.COBBLESTONE, 1));
        }
        kit.tick(30);
        // 100 EU/t is above cupronickel's 32 and within kanthal's 128
        assertEquals(0, items(cupronickel, Items.GRAVEL));
        // The refused recipe leaves both redstone blocks where they were.
        assertEquals(2, items(cupronickel, Items.REDSTONE_BLOCK));
        assertEquals(1, items(kanthal, Items.GRAVEL));
    }

    @Test
    void autoSortSpreadsOneInputOverTheLanes() {
        CompactElectricBlastFurnaceBlockEntity sorted = furnace(CompactEbfVariant.BASIC, "cupronickel_coil");
        CompactElectricBlastFurnaceBlockEntity unsorted = furnace(CompactEbfVariant.BASIC, "cupronickel_coil");
        sorted.toggleAutoSorting();
        for (CompactElectricBlastFurnaceBlockEntity be : List.of(sorted, unsorted)) {
            kit.feed(be, new ItemStack(Items.SAND, 36), new ItemStack(Items.COBBLESTONE, 9));
        }
        // After one tick the sorted furnace holds 11, 11 and 10 sand over its three lanes, while
        // the unsorted one keeps all 32 in lane 0.
        kit.tick(1);
        assertEquals(List.of("minecraft:sandx11", "minecraft:sandx11", "minecraft:sandx10"),
                List.of(slot(sorted, 0), slot(sorted, 1), slot(sorted, 2)));
        assertEquals("minecraft:sandx32", slot(unsorted, 0));
        kit.tick(13);
        // By tick 14 each of the three sorted lanes has finished one run, against only one run in
        // the unsorted furnace's single filled lane.
        assertEquals(3, items(sorted, Items.GRAVEL));
        assertEquals(1, items(unsorted, Items.GRAVEL));
    }

    @Test
    void lanesKeepTheirWorkOverASaveAndLoad() {
        CompactElectricBlastFurnaceBlockEntity be = furnace(CompactEbfVariant.BASIC, "cupronickel_coil");
        be.toggleAutoSorting();
        kit.feed(be, new ItemStack(Items.SAND, 8), new ItemStack(Items.CRAFTING_TABLE, 8), new ItemStack(Items.COBBLESTONE, 4));
        // Six ticks in, each filled lane has taken 4 inputs and 1 cobblestone for a run still
        // going. The reload must keep that, along with the stored energy, the sorting flag and the
        // single coil installed by furnace().
        kit.tick(6);
        long energy = be.feEnergyState().stored();
        CompactElectricBlastFurnaceBlockEntity loaded = kit.reload(be);
        assertEquals(energy, loaded.feEnergyState().stored());
        assertEquals(List.of("minecraft:sandx4", "minecraft:crafting_tablex4", "-", "minecraft:cobblestonex2"),
                List.of(slot(loaded, 0), slot(loaded, 1), slot(loaded, 2), slot(loaded, 3)));
        assertTrue(loaded.isAutoSorting());
        assertEquals(1, loaded.coilInventory().profiles().size());
        // the two lanes finish the recipes begun before the save, then run the rest
        kit.tick(6);
        assertEquals(List.of("minecraft:gravelx1", "minecraft:icex1"), List.of(slot(loaded, 4), slot(loaded, 5)));
        kit.tick(20);
        // 20 more ticks run each lane's second recipe on its remaining 4 inputs.
        assertEquals(List.of("minecraft:gravelx2", "minecraft:icex2"), List.of(slot(loaded, 4), slot(loaded, 5)));
    }
}
