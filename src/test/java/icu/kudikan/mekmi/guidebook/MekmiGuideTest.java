/*
 * Tests that the mod's guidebook is registered and turns machine recipes into recipe boxes, and
 * that the guide book item opens it. The guide() helper loads the test world, looks the guide up
 * by id and checks that MekmiGuide hands out the same instance. box() wraps a recipe in a holder
 * and asks the guide's RecipeCompiler for a standard recipe box. The guide and the registries it
 * reads exist only after MekmiTestWorld has loaded, so every lookup goes through guide().
 */
package icu.kudikan.mekmi.guidebook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aztech.modern_industrialization.machines.init.MIMachineRecipeTypes;
import aztech.modern_industrialization.machines.recipe.MachineRecipe;
import aztech.modern_industrialization.machines.recipe.MachineRecipeType;
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.item.ItemVariant;
import guideme.Guide;
import guideme.GuidesCommon;
import guideme.compiler.tags.RecipeCompiler;
import guideme.document.block.LytParagraph;
import guideme.document.block.recipes.LytStandardRecipeBox;
import icu.kudikan.mekmi.MekmiTestWorld;
import icu.kudikan.mekmi.init.MekmiAuxiliaryRegistry;
import icu.kudikan.mekmi.machines.recipe.MekmiRecipeTypes;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.crafting.FluidIngredient;
import org.junit.jupiter.api.Test;

class MekmiGuideTest {
    /**
     * Calling loader() first makes sure the guide is registered before the lookup. The test then
     * fails if the id has no guide, or if MekmiGuide.guide() returns a different instance.
     */
    private static Guide guide() {
        MekmiTestWorld.loader();
        Guide guide = Guide.byId(ResourceLocation.fromNamespaceAndPath("mekmi", "book"));
        assertNotNull(guide);
        assertSame(guide, MekmiGuide.guide());
        return guide;
    }

    /**
     * The cast fails with a ClassCastException if the compiler builds another kind of box. A null
     * result passes through the cast unchanged.
     */
    private static LytStandardRecipeBox box(MachineRecipe recipe) {
        var holder = new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("mekmi", "test/box"), recipe);
        return (LytStandardRecipeBox) RecipeCompiler.createRecipeBox(guide(), holder);
    }

    @Test
    void guideGivesARecipeBoxForEveryMachineTypeAndTheUniversalFactory() {
        assertEquals("mekmi_guidebook", guide().getFolder());
        // The MI types are copied into a mutable list so the universal factory type can be
        // appended and checked in the same loop.
        List<MachineRecipeType> types = new ArrayList<>(MIMachineRecipeTypes.getRecipeTypes());
        types.add(MekmiRecipeTypes.UNIVERSAL_FACTORY);
        for (MachineRecipeType type : types) {
            MachineRecipe recipe = new MachineRecipe(type, 8, 100);
            // Every type, including the universal factory, gets a box whose title is "MI · "
            // followed by the type's path.
            assertEquals("MI · " + type.getPath(), box(recipe).getTitle());
        }
        // A steam boiler recipe gets no box at all: createRecipeBox returns null for that type.
        assertNull(RecipeCompiler.createRecipeBox(guide(), new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("mekmi", "test/boil"),
                new MachineRecipe(MekmiRecipeTypes.STEAM_BOILER, 0, 20))));

        // This assembler recipe has three item inputs of 3 each, a redstone block with chance 0,
        // one water input and one ice output.
        MachineRecipe recipe = new MachineRecipe(MIMachineRecipeTypes.ASSEMBLER, 32, 200);
        for (var item : List.of(Items.COBBLESTONE, Items.GRAVEL, Items.SAND)) {
            recipe.itemInputs.add(new MachineRecipe.ItemInput(Ingredient.of(item), 3, 1f));
        }
        recipe.itemInputs.add(new MachineRecipe.ItemInput(Ingredient.of(Items.REDSTONE_BLOCK), 1, 0f));
        recipe.fluidInputs.add(new MachineRecipe.FluidInput(FluidIngredient.of(Fluids.WATER), 100, 1f));
        recipe.itemOutputs.add(new MachineRecipe.ItemOutput(ItemVariant.of(Items.ICE), 2, 1f));
        LytStandardRecipeBox box = box(recipe);
        // The four item inputs fill a grid 3 wide and 2 high. The first three fill row 0 and the
        // redstone block wraps to column 0 of row 1.
        assertEquals(3, box.getInput().getWidth());
        assertEquals(2, box.getInput().getHeight());
        assertEquals(Items.REDSTONE_BLOCK, box.getInput().getIngredient(0, 1).getItems()[0].getItem());
        // Cell (2, 0) holds the third input, sand, and its stack count carries the recipe amount
        // of 3.
        assertEquals(3, box.getInput().getIngredient(2, 0).getItems()[0].getCount());
        // The box icon comes from the item output.
        assertEquals(Items.ICE, box.getIcon().getItem());
        // The first element under the box is a paragraph whose text starts with the duration in
        // ticks and then the EU/t.
        String details = ((LytParagraph) box.getBottom().getFirst()).getTextContent();
        assertTrue(details.startsWith("200 tick · 32"), details);
        // Each assertion passes the whole text as its message, so a failure shows what was
        // rendered.
        assertTrue(details.contains(" 1 ") && details.contains("1 / ") && details.endsWith(" 0"), details);
    }

    @Test
    void guideBookOpensTheGuideOnTheClient() {
        ServerLevel level = MekmiTestWorld.level();
        // A server player is made alongside the client player so the book can be used on both
        // sides.
        ServerPlayer player = MekmiTestWorld.player(level);
        var book = MekmiAuxiliaryRegistry.GUIDE_BOOK.get();
        var client = Minecraft.getInstance().player;
        client.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(book));
        // On the client, using the book must consume the action and leave this guide as the last
        // one opened.
        assertTrue(book.use(client.level(), client, InteractionHand.MAIN_HAND).getResult().consumesAction());
        assertSame(guide(), GuidesCommon.lastOpened());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(book));
        // On the server the same use must also report that it consumed the action.
        assertTrue(book.use(level, player, InteractionHand.MAIN_HAND).getResult().consumesAction());
    }
}
