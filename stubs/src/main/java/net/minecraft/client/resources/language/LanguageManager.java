// Stand-in for net.minecraft.client.resources.language.LanguageManager: the stand-in game speaks English only.
package net.minecraft.client.resources.language;

public class LanguageManager {
}
