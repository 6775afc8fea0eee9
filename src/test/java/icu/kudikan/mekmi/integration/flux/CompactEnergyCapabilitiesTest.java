package icu.kudikan.mekmi.integration.flux;

import static org.junit.jupiter.api.Assertions.*;

import aztech.modern_industrialization.machines.MachineBlockEntity;
import icu.kudikan.mekmi.MekmiTestWorld;
import icu.kudikan.mekmi.machines.compact.CompactFactorySlotCapacity;
import icu.kudikan.mekmi.machines.compact.CompactFluidMachine;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class CompactEnergyCapabilitiesTest {
    static final BlockPos POS = new BlockPos(0, 64, 0);

    static <T extends MachineBlockEntity> T place(ServerLevel level, BlockPos pos, String id, ServerPlayer player) {
        @SuppressWarnings("unchecked")
        T machine = (T) MekmiTestWorld.place(level, pos,
                BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("mekmi", id)), player, Direction.NORTH);
        return machine;
    }

    @Test
    void explore() {
        ServerLevel level = MekmiTestWorld.level();
        ServerPlayer player = MekmiTestWorld.player(level);
        for (String id : new String[] {"infinite_compact_macerator_x68157440", "infinite_compact_electric_blast_furnace_x68157440", "infinite_compact_large_steam_turbine_x68157440"}) {
            MachineBlockEntity m = place(level, POS, id, player);
            var st = ((CompactFluidMachine) m).feEnergyState();
            System.out.println("EXP " + id + " cap " + st.capacityNumber() + " in " + st.maxInputNumber() + " slot " + (m.getInventory().getItemStacks().isEmpty() ? "-" : ((CompactFactorySlotCapacity) m.getInventory().getItemStacks().get(0)).mekmi$getFactoryCapacityExact() + " / " + m.getInventory().getItemStacks().get(0).getCapacity()));
            level.removeBlock(POS, false);
        }
        MachineBlockEntity turbine = place(level, POS, "basic_compact_large_steam_turbine", player);
        System.out.println("EXP turbine facing " + turbine.orientation.facingDirection);
        for (Direction d : Direction.values()) System.out.println("EXP " + d + " fluid " + level.getCapability(net.neoforged.neoforge.capabilities.Capabilities.FluidHandler.BLOCK, POS, d));
    }
}
