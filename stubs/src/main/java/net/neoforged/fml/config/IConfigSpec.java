package net.neoforged.fml.config;

/** Stand-in for NeoForge's IConfigSpec: a config layout that a file is loaded into. */
public interface IConfigSpec {
    boolean isLoaded();
}
