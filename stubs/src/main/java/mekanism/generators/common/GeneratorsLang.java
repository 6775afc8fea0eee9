// Stand-in for Mekanism (mekanism.generators.common.GeneratorsLang): only what mekmi calls; written from mekmi's callers.
package mekanism.generators.common;

import mekanism.api.text.ILangEntry;

public enum GeneratorsLang implements ILangEntry {
    OUTPUT_RATE_SHORT("gui", "output_rate.short"),
    PRODUCING_AMOUNT("gui", "producing.amount");

    private final String key;

    GeneratorsLang(String type, String path) {
        this.key = type + ".mekanismgenerators." + path;
    }

    @Override
    public String getTranslationKey() {
        return key;
    }
}
