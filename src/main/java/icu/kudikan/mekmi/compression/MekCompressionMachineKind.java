/*
 * Lists the machine kinds that get compressed variants. Each kind carries the path prefix that
 * MekCompressedMachineSpec joins with a ratio suffix, plus a flag that is false only for the item
 * compressor and the item unzipper.
 */
package icu.kudikan.mekmi.compression;

public enum MekCompressionMachineKind {
    WIND_GENERATOR("compressed_wind_generator", true),
    FACTORY("compressed_factory", true),
    CHEMICAL_MACHINE("compressed_chemical_machine", true),
    ITEM_COMPRESSOR("item_compressor", false),
    ITEM_UNZIPPER("item_unzipper", false),
    MI_COMPACT_MULTIBLOCK("mi_compact_multiblock", true);

    private final String path;
    private final boolean requiresEnergy;

    MekCompressionMachineKind(String path, boolean requiresEnergy) {
        this.path = path;
        this.requiresEnergy = requiresEnergy;
    }

    public String path() {
        return path;
    }

    public boolean requiresEnergy() {
        return requiresEnergy;
    }
}
