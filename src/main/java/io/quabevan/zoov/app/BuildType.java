/*
 * Enum of three build flavours, each holding a lowercase string that both the public field and
 * getType return.
 */
package io.quabevan.zoov.app;

import org.jetbrains.annotations.NotNull;

public enum BuildType {
    PROD("prod"),
    BETA("beta"),
    ALPHA("alpha")
    ;

    public final @NotNull String type;

    BuildType(
        @NotNull String type
    ) {
        this.type = type;
    }

    public final @NotNull String getType() {
        return type;
    }
}
