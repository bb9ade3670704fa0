// Stand-in for net.minecraft.advancements.DisplayInfo: only the members this project calls.
package net.minecraft.advancements;

public class DisplayInfo {
}
