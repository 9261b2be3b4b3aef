// Stand-in for Fabric Loader's ModOrigin (the host is not available here): only what the mod calls.
package net.fabricmc.loader.api.metadata;

import java.nio.file.Path;
import java.util.List;

/** Where a mod was loaded from: a jar or a folder (PATH), one path each here. */
public interface ModOrigin {
    Kind getKind();

    List<Path> getPaths();

    enum Kind {
        /**
         * Fabric Loader also has NESTED and UNKNOWN.
         */
        PATH
    }
}
