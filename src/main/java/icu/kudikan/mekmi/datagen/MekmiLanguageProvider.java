/*
 * Adds names and descriptions for the four crusher tiers. The same provider class serves several
 * locales: the escaped strings are used when the provider's name ends with zh_cn, and the English
 * text is used for every other locale.
 */
package icu.kudikan.mekmi.datagen;

import net.minecraft.data.PackOutput;
import net.neoforged.neoforge.common.data.LanguageProvider;

public final class MekmiLanguageProvider extends LanguageProvider {
    /**
     * Defaults to the en_us locale.
     */
    public MekmiLanguageProvider(PackOutput output) {
        super(output, "mekmi", "en_us");
    }

    public MekmiLanguageProvider(PackOutput output, String locale) {
        super(output, "mekmi", locale);
    }

    @Override
    protected void addTranslations() {
        // The check relies on the provider name ending with its locale; an instance for any locale
        // other than zh_cn falls back to the English strings.
        boolean zhCn = getName().endsWith("zh_cn");
        add("block.mekmi.basic_crusher", zhCn ? "\u57fa\u7840\u7c89\u788e\u673a" : "Basic Crusher");
        add("block.mekmi.advanced_crusher", zhCn ? "\u9ad8\u7ea7\u7c89\u788e\u673a" : "Advanced Crusher");
        add("block.mekmi.elite_crusher", zhCn ? "\u7cbe\u82f1\u7c89\u788e\u673a" : "Elite Crusher");
        add("block.mekmi.ultimate_crusher", zhCn ? "\u7ec8\u6781\u7c89\u788e\u673a" : "Ultimate Crusher");
        // Description keys append .description to the block key of the same tier.
        add("block.mekmi.basic_crusher.description", zhCn ? "\u57fa\u7840\u7b49\u7ea7\u7684\u7c89\u788e\u673a\u5668" : "A basic-tier crushing machine");
        add("block.mekmi.advanced_crusher.description", zhCn ? "\u9ad8\u7ea7\u7b49\u7ea7\u7684\u7c89\u788e\u673a\u5668" : "An advanced-tier crushing machine");
        add("block.mekmi.elite_crusher.description", zhCn ? "\u7cbe\u82f1\u7b49\u7ea7\u7684\u7c89\u788e\u673a\u5668" : "An elite-tier crushing machine");
        add("block.mekmi.ultimate_crusher.description", zhCn ? "\u7ec8\u6781\u7b49\u7ea7\u7684\u7c89\u788e\u673a\u5668" : "An ultimate-tier crushing machine");
    }
}
