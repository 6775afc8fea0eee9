/*
 * For every tier and six machine names, looks up the block mekmi:<tier id>_<machine>. Blocks that
 * exist are handed to existingModelWithItem. A missing key resolves to air, so tiers or machines
 * that were not registered are skipped rather than failing the data run.
 */
package icu.kudikan.mekmi.datagen;

import aztech.modern_industrialization.datagen.model.BaseModelProvider;

import icu.kudikan.mekmi.machines.tiers.MekTier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public final class MekmiModelProvider extends BaseModelProvider {
    public MekmiModelProvider(PackOutput output, ExistingFileHelper fileHelper) {
        super(output, fileHelper);
    }

    @Override
    protected void registerStatesAndModels() {
        for (MekTier tier : MekTier.values()) {
            for (String machine : new String[] {
                "crusher",
                "enriching_machine",
                "purifying_chamber",
                "pressurized_reaction_base",
                "chemical_injection_chamber",
                "oxidation_chamber"
            }) {
                // For example, a tier id of basic with crusher gives mekmi:basic_crusher.
                Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("mekmi", tier.getId() + "_" + machine));
                // The block registry returns air for an unknown id, so this comparison is how
                // absent blocks are detected.
                if (block != Blocks.AIR) {
                    existingModelWithItem(block);
                }
            }
        }
    }
}
