// Stand-in for Fabric Loader's FabricLoader.
package net.fabricmc.loader.api;

import java.nio.file.Path;

import net.fabricmc.loader.impl.StandInLoader;

/**
 * Only getConfigDir here; Fabric Loader's interface also has isModLoaded, getGameDir and more.
 */
public interface FabricLoader {
    static FabricLoader getInstance() { return StandInLoader.INSTANCE; }

    Path getConfigDir();
}
