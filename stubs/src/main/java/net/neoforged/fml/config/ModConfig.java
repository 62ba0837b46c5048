package net.neoforged.fml.config;

/** Stand-in for NeoForge's ModConfig: a registered config, its kind and its file name. */
public record ModConfig(Type type, IConfigSpec spec, String fileName) {
    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP
    }
}
