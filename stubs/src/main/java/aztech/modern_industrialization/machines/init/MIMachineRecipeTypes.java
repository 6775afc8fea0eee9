// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.init.MIMachineRecipeTypes): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines.init;

import aztech.modern_industrialization.MI;
import aztech.modern_industrialization.MIRegistries;
import aztech.modern_industrialization.machines.recipe.MachineRecipeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** MI's machine recipe types, registered as both recipe types and serializers. */
public final class MIMachineRecipeTypes {
    private static final List<MachineRecipeType> TYPES = new ArrayList<>();

    public static final MachineRecipeType ASSEMBLER = create("assembler").withItemInputs().withFluidInputs().withItemOutputs();
    public static final MachineRecipeType CENTRIFUGE = create("centrifuge").withItemInputs().withFluidInputs().withItemOutputs().withFluidOutputs();
    public static final MachineRecipeType CHEMICAL_REACTOR = create("chemical_reactor").withItemInputs().withFluidInputs().withItemOutputs().withFluidOutputs();
    public static final MachineRecipeType COMPRESSOR = create("compressor").withItemInputs().withItemOutputs();
    public static final MachineRecipeType CUTTING_MACHINE = create("cutting_machine").withItemInputs().withFluidInputs().withItemOutputs();
    public static final MachineRecipeType DISTILLERY = create("distillery").withFluidInputs().withFluidOutputs();
    public static final MachineRecipeType ELECTROLYZER = create("electrolyzer").withItemInputs().withFluidInputs().withItemOutputs().withFluidOutputs();
    public static final MachineRecipeType FURNACE = create("furnace").withItemInputs().withItemOutputs();
    public static final MachineRecipeType MACERATOR = create("macerator").withItemInputs().withItemOutputs();
    public static final MachineRecipeType MIXER = create("mixer").withItemInputs().withFluidInputs().withItemOutputs().withFluidOutputs();
    public static final MachineRecipeType PACKER = create("packer").withItemInputs().withItemOutputs();
    public static final MachineRecipeType POLARIZER = create("polarizer").withItemInputs().withItemOutputs();
    public static final MachineRecipeType UNPACKER = create("unpacker").withItemInputs().withItemOutputs();
    public static final MachineRecipeType WIREMILL = create("wiremill").withItemInputs().withItemOutputs();
    public static final MachineRecipeType BLAST_FURNACE = create("blast_furnace").withItemInputs().withFluidInputs().withItemOutputs().withFluidOutputs();
    public static final MachineRecipeType COKE_OVEN = create("coke_oven").withItemInputs().withItemOutputs().withFluidOutputs();
    public static final MachineRecipeType DISTILLATION_TOWER = create("distillation_tower").withFluidInputs().withFluidOutputs();
    public static final MachineRecipeType FUSION_REACTOR = create("fusion_reactor").withFluidInputs().withFluidOutputs();
    public static final MachineRecipeType HEAT_EXCHANGER = create("heat_exchanger").withItemInputs().withFluidInputs().withItemOutputs().withFluidOutputs();
    public static final MachineRecipeType IMPLOSION_COMPRESSOR = create("implosion_compressor").withItemInputs().withItemOutputs();
    public static final MachineRecipeType OIL_DRILLING_RIG = create("oil_drilling_rig").withItemInputs().withFluidOutputs();
    public static final MachineRecipeType PRESSURIZER = create("pressurizer").withItemInputs().withFluidInputs().withFluidOutputs();
    public static final MachineRecipeType QUARRY = create("quarry").withItemInputs().withItemOutputs();
    public static final MachineRecipeType VACUUM_FREEZER = create("vacuum_freezer").withItemInputs().withFluidInputs().withItemOutputs().withFluidOutputs();

    private MIMachineRecipeTypes() {
    }

    private static MachineRecipeType create(String name) {
        MachineRecipeType type = new MachineRecipeType(MI.id(name));
        MIRegistries.RECIPE_TYPES.register(name, () -> type);
        MIRegistries.RECIPE_SERIALIZERS.register(name, () -> type);
        TYPES.add(type);
        return type;
    }

    public static List<MachineRecipeType> getRecipeTypes() {
        return Collections.unmodifiableList(TYPES);
    }

    public static void init() {
    }
}
