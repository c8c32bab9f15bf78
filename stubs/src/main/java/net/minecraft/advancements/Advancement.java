// Stand-in for Minecraft's Advancement: its display and the criteria that all must be met.
package net.minecraft.advancements;

import java.util.List;
import java.util.Optional;

public record Advancement(Optional<DisplayInfo> display, List<String> criteria) {}
