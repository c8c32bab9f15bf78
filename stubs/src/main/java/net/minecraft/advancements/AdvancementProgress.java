// Stand-in for Minecraft's AdvancementProgress.
package net.minecraft.advancements;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * isDone is true for an empty requirements list here, where Minecraft reports false.
 */
public class AdvancementProgress {
    private final List<List<String>> requirements;
    private final Set<String> granted = new HashSet<>();

    public AdvancementProgress(List<List<String>> requirements) { this.requirements = requirements; }

    /** True when the criterion is the advancement's and was not granted before. */
    public boolean grantProgress(String criterion) {
        return requirements.stream().anyMatch(r -> r.contains(criterion)) && granted.add(criterion);
    }

    /** Done once every requirement has one of its criteria granted. */
    public boolean isDone() { return requirements.stream().allMatch(r -> r.stream().anyMatch(granted::contains)); }
}
