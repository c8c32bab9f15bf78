// Stand-in for Minecraft's Advancement: its display and requirements, each met by any one of its criteria.
package net.minecraft.advancements;

import java.util.List;
import java.util.Optional;

public record Advancement(Optional<DisplayInfo> display, List<List<String>> requirements) {}
