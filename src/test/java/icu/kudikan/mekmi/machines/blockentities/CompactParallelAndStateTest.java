/*
 * Checks compact coke ovens on a single 10-tick recipe, 2 cobblestone to 1 gravel, registered in
 * the constructor. oven() places a variant's item, charges it with Integer.MAX_VALUE and feeds
 * cobblestone, so the tests differ only in variant, count and what they do before ticking. Gravel
 * counts after a known number of ticks show how many runs went at once.
 */
package icu.kudikan.mekmi.machines.blockentities;

import static icu.kudikan.mekmi.machines.blockentities.MachineJobKit.items;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import aztech.modern_industrialization.machines.init.MIMachineRecipeTypes;
import aztech.modern_industrialization.machines.recipe.MachineRecipeBuilder;
import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.init.MekmiCokeOvenRegistry;
import icu.kudikan.mekmi.machines.compact.CompactCokeOvenVariant;
import java.util.List;
import mekanism.api.Upgrade;
import mekanism.common.registries.MekanismItems;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Lanes by tier, Speed passes, compression batches, saved state and the no-input / no-energy cases, on compact coke ovens. */
class CompactParallelAndStateTest {
    private final MachineJobKit kit = new MachineJobKit();

    CompactParallelAndStateTest() {
        kit.recipe("coke", new MachineRecipeBuilder(MIMachineRecipeTypes.COKE_OVEN, 2, 10)
                .addItemInput("minecraft:cobblestone", 2).addItemOutput("minecraft:gravel", 1));
    }

    private CompactCokeOvenBlockEntity oven(Item item, int cobblestone) {
        CompactCokeOvenBlockEntity be = kit.place(item);
        kit.power(be, Integer.MAX_VALUE);
        kit.feed(be, new ItemStack(Items.COBBLESTONE, cobblestone));
        return be;
    }

    private static Item tier(CompactCokeOvenVariant variant) {
        return MekmiCokeOvenRegistry.ITEMS_BY_VARIANT.get(variant).get();
    }

    @Test
    void higherTiersSpeedUpgradesAndCompressionRunMoreRecipesAtOnce() {
        CompactCokeOvenBlockEntity compact = oven(tier(CompactCokeOvenVariant.COMPACT), 64);
        CompactCokeOvenBlockEntity basic = oven(tier(CompactCokeOvenVariant.BASIC), 64);
        CompactCokeOvenBlockEntity ultimate = oven(tier(CompactCokeOvenVariant.ULTIMATE), 64);
        CompactCokeOvenBlockEntity fast = oven(tier(CompactCokeOvenVariant.BASIC), 64);
        // The X8 compressed item of the BASIC variant.
        CompactCokeOvenBlockEntity compressed = oven(MekmiCokeOvenRegistry.COMPRESSED_ITEMS_BY_VARIANT
                .get(CompactCokeOvenVariant.BASIC).get(MekCompressionRatio.X8).get(), 64);
        // two Speed upgrades, installed at once by shift-clicking them in as the upgrade panel does
        kit.player.containerMenu.setCarried(new ItemStack(MekanismItems.UPGRADES.get(Upgrade.SPEED).get(), 2));
        fast.clickUpgradeInput(kit.player, true);
        // 12 ticks let each lane finish exactly one 10-tick pass. The 64 cobblestone cover even
        // the largest case, 24 gravel from 48 cobblestone.
        kit.tick(12);
        // one 10-tick recipe per lane: 1, 3 and 9 lanes; three passes a tick; 3 lanes of batches of 8
        assertEquals(List.of(1L, 3L, 9L, 9L, 24L),
                List.of(compact, basic, ultimate, fast, compressed).stream().map(be -> items(be, Items.GRAVEL)).toList());
    }

    @Test
    void stateSurvivesASaveAndLoad() {
        CompactCokeOvenBlockEntity be = oven(tier(CompactCokeOvenVariant.BASIC), 12);
        be.setFluidAutoEject(false);
        // Five ticks in, the three lanes have each taken 2 cobblestone, leaving 6, with their runs
        // unfinished. Progress and energy are noted here to compare after the reload.
        kit.tick(5);
        float progress = be.getCrafterComponent().getProgress();
        long energy = be.feEnergyState().stored();

        CompactCokeOvenBlockEntity loaded = kit.reload(be);
        assertEquals(progress, loaded.getCrafterComponent().getProgress());
        assertEquals(energy, loaded.feEnergyState().stored());
        assertEquals(6, items(loaded, Items.COBBLESTONE));
        assertFalse(loaded.isFluidAutoEject());
        kit.tick(6);
        // the three lanes' recipes begun before the save finish after it
        assertEquals(3, items(loaded, Items.GRAVEL));
        kit.tick(20);
        // 20 more ticks run a second round on the remaining 6 cobblestone, for 6 gravel in all.
        assertEquals(6, items(loaded, Items.GRAVEL));
    }

    @Test
    void nothingIsMadeWithoutTheInputsOrWithoutEnergy() {
        CompactCokeOvenBlockEntity starved = oven(tier(CompactCokeOvenVariant.BASIC), 1);
        CompactCokeOvenBlockEntity unpowered = kit.place(tier(CompactCokeOvenVariant.BASIC));
        kit.feed(unpowered, new ItemStack(Items.COBBLESTONE, 8));
        // starved holds 1 cobblestone, below the recipe's 2, and keeps it. unpowered has 8 but was
        // never charged through kit.power.
        kit.tick(30);
        assertEquals(0, items(starved, Items.GRAVEL) + items(unpowered, Items.GRAVEL));
        assertEquals(1, items(starved, Items.COBBLESTONE));
    }
}
