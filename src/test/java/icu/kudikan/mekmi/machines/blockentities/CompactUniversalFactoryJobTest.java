/*
 * Tests the universal factory through MachineJobKit: recipes go into the level's recipe manager,
 * the kit's player places the machine, and the machine is powered, fed through its capabilities
 * and ticked. The first test shows that nothing is crafted until a universal template sits in
 * auxiliary slot 0. Once stored, the template offers every matching recipe, and a recipe pinned by
 * cycling the selection reaches the client copy, survives a save and load, and is the only one run
 * afterwards. The second test shows a template making a press-bound recipe selectable, and where
 * the template goes when taken out with a full inventory.
 */
package icu.kudikan.mekmi.machines.blockentities;

import static icu.kudikan.mekmi.machines.blockentities.MachineJobKit.items;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aztech.modern_industrialization.machines.init.MIMachineRecipeTypes;
import aztech.modern_industrialization.machines.recipe.MachineRecipeBuilder;
import icu.kudikan.mekmi.init.MekmiAuxiliaryRegistry;
import icu.kudikan.mekmi.init.MekmiUniversalFactoryRegistry;
import icu.kudikan.mekmi.machines.compact.CompactUniversalFactoryVariant;
import icu.kudikan.mekmi.machines.recipe.MekmiRecipeTypes;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The universal factory runs any merged MI recipe once a universal template is stored; a pinned recipe bans the others. */
class CompactUniversalFactoryJobTest {
    @Test
    void runsOnlyWithATemplateAndKeepsItsPinnedRecipeOverSyncSaveAndLoad() {
        MachineJobKit kit = new MachineJobKit();
        // two candidates for cobblestone: an MI compressor recipe and one of the factory's own type, which is tried first
        kit.recipe("a_gravel", new MachineRecipeBuilder(MIMachineRecipeTypes.COMPRESSOR, 8, 10)
                .addItemInput("minecraft:cobblestone", 2).addItemOutput("minecraft:gravel", 1));
        kit.recipe("b_sand", new MachineRecipeBuilder(MekmiRecipeTypes.UNIVERSAL_FACTORY, 8, 10)
                .addItemInput("minecraft:cobblestone", 2).addItemInput("minecraft:ice", 1).addItemOutput("minecraft:sand", 2));
        CompactUniversalFactoryBlockEntity be = kit.place(MekmiUniversalFactoryRegistry.item(CompactUniversalFactoryVariant.BASIC).get());
        // The return value is ignored, so the stored energy is whatever the factory accepts of the
        // 10 million FE offered on its top face.
        kit.power(be, 10_000_000);
        // 8 cobblestone and 4 ice are enough for four runs of either candidate, since each takes 2
        // cobblestone.
        kit.feed(be, new ItemStack(Items.COBBLESTONE, 8), new ItemStack(Items.ICE, 4));
        kit.tick(30);
        // No template is stored yet, so 30 powered and fed ticks must produce neither output.
        assertEquals(0, items(be, Items.GRAVEL) + items(be, Items.SAND));

        kit.player.getInventory().add(new ItemStack(MekmiAuxiliaryRegistry.UNIVERSAL_TEMPLATE.get()));
        // The click moves the template from the player's inventory into auxiliary slot 0, as the
        // client-side check of templateInventory slot 0 later confirms.
        be.clickAuxiliarySlot(kit.player, false, 0);
        // Both recipes take cobblestone, so both are offered.
        assertEquals(2, be.recipeSelectionCount());
        be.cycleRecipeSelection(true);
        be.cycleRecipeSelection(true);
        // Two forward steps must leave the selection on the compressor recipe, whose id carries
        // the kit's mekmi:test/ prefix.
        assertEquals("mekmi:test/a_gravel", be.recipeSelectionAt(be.recipeSelectionIndex()).id().toString());
        // the sync carried the template, the placer and the pinned recipe to the client's copy
        var client = (CompactUniversalFactoryBlockEntity) Minecraft.getInstance().level.getBlockEntity(be.getBlockPos());
        assertTrue(client.templateInventory().stack(0).is(MekmiAuxiliaryRegistry.UNIVERSAL_TEMPLATE.get()));
        assertEquals(kit.player.getUUID(), client.placedBy.placerId);
        assertTrue(client.hasExplicitRecipeSelection());

        CompactUniversalFactoryBlockEntity loaded = kit.reload(be);
        assertEquals(0, loaded.recipeSelectionIndex());
        // No energy is added after the reload, so the four runs checked below depend on the stored
        // energy surviving the save and load.
        kit.tick(30);
        // only the pinned compressor recipe ran: 2 cobblestone -> 1 gravel, four times; the ice is left
        assertEquals(4, items(loaded, Items.GRAVEL));
        // All 8 cobblestone are used, since 4 runs × 2 = 8.
        assertEquals(0, items(loaded, Items.SAND) + items(loaded, Items.COBBLESTONE));
        assertEquals(4, items(loaded, Items.ICE));
    }

    @Test
    void storingATemplateOffersTheRecipesWhosePressItStandsForAndTakingItOutFillsNoArmourSlot() {
        ResourceLocation press = ResourceLocation.parse("mekmi_test:gear_press");
        synchronized (CompactUniversalFactoryJobTest.class) {
            // The containsKey check under a class lock registers the press item only once, even if
            // this test runs again in the same game instance.
            if (!BuiltInRegistries.ITEM.containsKey(press)) Registry.register(BuiltInRegistries.ITEM, press, new Item(new Item.Properties()));
        }
        MachineJobKit kit = new MachineJobKit();
        // The press input is given a chance of 0F and the press itself is never fed, so only the
        // stored template can make this recipe selectable.
        kit.recipe("c_gear", new MachineRecipeBuilder(MekmiRecipeTypes.UNIVERSAL_FACTORY, 8, 10)
                .addItemInput("minecraft:cobblestone", 2).addItemInput(press.toString(), 1, 0F).addItemOutput("minecraft:gravel", 1));
        CompactUniversalFactoryBlockEntity be = kit.place(MekmiUniversalFactoryRegistry.item(CompactUniversalFactoryVariant.BASIC).get());
        kit.feed(be, new ItemStack(Items.COBBLESTONE, 2));
        assertEquals(0, be.recipeSelectionCount());

        kit.player.getInventory().add(new ItemStack(MekmiAuxiliaryRegistry.UNIVERSAL_TEMPLATE.get()));
        be.clickAuxiliarySlot(kit.player, false, 0);
        // One recipe is offered now, though the machine holds no press item.
        assertEquals(1, be.recipeSelectionCount());

        // with the main inventory full, the template taken out goes to the cursor
        kit.player.getInventory().items.replaceAll(stack -> new ItemStack(Items.COBBLESTONE, 64));
        // With the slot occupied, the same click takes the template out.
        be.clickAuxiliarySlot(kit.player, false, 0);
        assertTrue(kit.player.containerMenu.getCarried().is(MekmiAuxiliaryRegistry.UNIVERSAL_TEMPLATE.get()));
        // The full main inventory must not push the template into an armour slot.
        assertTrue(kit.player.getInventory().armor.stream().allMatch(ItemStack::isEmpty));
    }
}
