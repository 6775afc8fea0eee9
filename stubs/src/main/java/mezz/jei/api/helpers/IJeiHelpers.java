// Stand-in for JEI (mezz.jei.api.helpers.IJeiHelpers): only what mekmi calls; written from mekmi's callers.
package mezz.jei.api.helpers;

public interface IJeiHelpers {
    IGuiHelper getGuiHelper();
}
