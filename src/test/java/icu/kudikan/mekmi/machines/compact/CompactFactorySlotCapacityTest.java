package icu.kudikan.mekmi.machines.compact;

import static org.junit.jupiter.api.Assertions.assertEquals;

import aztech.modern_industrialization.inventory.ConfigurableItemStack;


import net.minecraft.core.RegistryAccess;

import org.junit.jupiter.api.Test;

/** The mixins are applied by the agent on the test command line, as the mod loader applies them in the game. */
class CompactFactorySlotCapacityTest {
    @Test
    void compactSlotCapacityIsTakenAndKeptThroughNbt() {
        ConfigurableItemStack slot = ConfigurableItemStack.standardInputSlot();
        long vanilla = slot.getCapacity();
        CompactFactorySlotCapacity.set(slot, CompactEbfVariant.INFINITE.itemSlotCapacity());
        assertEquals(4_096L * 17L, slot.getCapacity());

        ConfigurableItemStack loaded = new ConfigurableItemStack(slot.toNbt(RegistryAccess.BUILT_IN), RegistryAccess.BUILT_IN);
        assertEquals(4_096L * 17L, loaded.getCapacity());
        assertEquals(4_096L * 17L, new ConfigurableItemStack(loaded).getCapacity());

        // 64 or less is no expansion: MI's own capacity applies again.
        CompactFactorySlotCapacity.set(loaded, 64L);
        assertEquals(vanilla, loaded.getCapacity());
    }
}
