// Stand-in for net.minecraft.advancements.Advancement: only the members this project calls.
package net.minecraft.advancements;

import java.util.Optional;

public record Advancement(Optional<DisplayInfo> display) {
}
