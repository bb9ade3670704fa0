// Stand-in for net.minecraft.world.item.component.WritableBookContent: only the members this project calls.
package net.minecraft.world.item.component;

import java.util.List;
import net.minecraft.server.network.Filterable;

public record WritableBookContent(List<Filterable<String>> pages) {
}
