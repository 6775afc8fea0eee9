// Stand-in for Mekanism (mekanism.api.text.IHasTranslationKey): only what mekmi calls; written from mekmi's callers.
package mekanism.api.text;

public interface IHasTranslationKey {
    String getTranslationKey();
}
