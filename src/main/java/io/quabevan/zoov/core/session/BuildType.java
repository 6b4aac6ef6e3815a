package io.quabevan.zoov.core.session;

import org.jetbrains.annotations.NotNull;

/**
 * Same as io.quabevan.zoov.app.BuildType, plus a DEBUG constant with the string "debug".
 */
public enum BuildType {
    PROD("prod"),
    BETA("beta"),
    ALPHA("alpha"),
    DEBUG("debug")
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
