package net.neoforged.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.Reader;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.client.StandInClient;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * The host's part, in the stand-in: loads one mod the way NeoForge does and runs a plain server
 * for it. It constructs the mod with its bus and container, subscribes its
 * {@code @EventBusSubscriber} classes, fires the registration events in the game's order, loads
 * the mod's config files from the run folder, and starts a server (and, on the client dist, the
 * client). A JVM boots once, as the game does.
 */
public final class StandInHost {
    private static StandInHost booted;

    private final Class<?> modClass;
    private final IEventBus modBus = BusBuilder.builder().build();
    private final ModContainer container;
    private final Path runDir;
    private final MinecraftServer server = new MinecraftServer();
    private Object mod;

    private StandInHost(Class<?> modClass, String modId, Path runDir) {
        this.modClass = modClass;
        this.container = new ModContainer(modId);
        this.runDir = runDir;
    }

    /**
     * Boots the mod: {@code otherMods} names the ids that count as loaded beside it, and
     * {@code runDir} is where its config folder is read.
     */
    public static synchronized StandInHost boot(Class<?> modClass, Dist dist, Path runDir, String... otherMods) {
        if (booted != null) {
            throw new IllegalStateException("The host has already booted a mod in this JVM");
        }
        String modId = modClass.getAnnotation(net.neoforged.fml.common.Mod.class).value();
        Set<String> loaded = new LinkedHashSet<>();
        loaded.add(modId);
        loaded.addAll(Arrays.asList(otherMods));
        FMLEnvironment.setDist(dist);
        ModList.get().setLoaded(loaded);
        StandInHost host = new StandInHost(modClass, modId, runDir);
        host.load(dist);
        booted = host;
        return host;
    }

    private void load(Dist dist) {
        try {
            // Only a constructor taking exactly the bus and then the container is tried here,
            // while NeoForge also accepts a mod constructor taking any of the bus, the container
            // and the Dist, or no arguments at all.
            mod = modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod " + modClass.getName(), e);
        }
        for (Class<?> subscriber : findSubscribers(dist)) {
            subscribe(subscriber);
        }
        for (Registry<?> registry : BuiltInRegistries.REGISTRIES) {
            modBus.post(new RegisterEvent(registry.key()));
        }
        EntityAttributeCreationEvent attributes = modBus.post(new EntityAttributeCreationEvent());
        attributes.getAttributes().forEach(DefaultAttributes::put);
        modBus.post(new RegisterPayloadHandlersEvent());
        if (dist.isClient()) {
            StandInClient.start(modBus);
        }
        // Configs are read only after every registration event has run, while NeoForge loads a
        // STARTUP config as soon as it is registered.
        loadConfigs();
        ServerLifecycleHooks.setCurrentServer(server);
    }

    /** The mod's classes marked {@code @EventBusSubscriber} for this mod id and dist. */
    private List<Class<?>> findSubscribers(Dist dist) {
        List<Class<?>> found = new ArrayList<>();
        for (String name : classNames()) {
            try {
                Class<?> type = Class.forName(name, false, modClass.getClassLoader());
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                // A subscriber that leaves modid empty never matches here and is skipped, whereas
                // NeoForge fills in the id of the mod whose file holds the class.
                if (subscriber != null && subscriber.modid().equals(container.getModId())
                        && Arrays.asList(subscriber.value()).contains(dist)) {
                    found.add(type);
                }
            } catch (ClassNotFoundException | LinkageError e) {
                throw new IllegalStateException("Cannot scan mod class " + name, e);
            }
        }
        return found;
    }

    private List<String> classNames() {
        try {
            Path location = Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (Files.isDirectory(location)) {
                try (Stream<Path> files = Files.walk(location)) {
                    return files.filter(p -> p.toString().endsWith(".class"))
                            .map(p -> toClassName(location.relativize(p).toString())).toList();
                }
            }
            try (JarFile jar = new JarFile(location.toFile())) {
                return jar.stream().map(entry -> entry.getName()).filter(n -> n.endsWith(".class") && !n.startsWith("META-INF"))
                        .map(StandInHost::toClassName).toList();
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot read the mod's classes", e);
        }
    }

    private static String toClassName(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.').replace('\\', '.');
    }

    /** Each static listener goes on the mod bus when its event is a mod-bus event, else on the game bus. */
    @SuppressWarnings("unchecked")
    private void subscribe(Class<?> subscriber) {
        for (Method method : subscriber.getDeclaredMethods()) {
            SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            if (annotation == null) {
                continue;
            }
            if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1) {
                throw new IllegalArgumentException("Listener " + method + " must be static with one event parameter");
            }
            Class<? extends Event> eventType = (Class<? extends Event>) method.getParameterTypes()[0];
            IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? modBus : NeoForge.EVENT_BUS;
            try {
                method.setAccessible(true);
                MethodHandle handle = MethodHandles.lookup().unreflect(method);
                bus.addListener(annotation.priority(), annotation.receiveCanceled(), (Class<Event>) eventType, event -> {
                    try {
                        handle.invoke(event);
                    } catch (RuntimeException | Error e) {
                        throw e;
                    } catch (Throwable e) {
                        throw new IllegalStateException(e);
                    }
                });
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Cannot subscribe " + method, e);
            }
        }
    }

    /** Reads each registered config from config/ in the run folder; a missing file gives the defaults. */
    private void loadConfigs() {
        for (ModConfig config : container.getConfigs()) {
            // Every config type is read from config/ here, SERVER ones included, which NeoForge
            // instead loads for each world from its serverconfig folder.
            Path file = runDir.resolve("config").resolve(config.fileName());
            Config data = TomlFormat.newConfig();
            // A missing file only yields the defaults in memory here, while NeoForge writes a new
            // file filled with the defaults.
            if (Files.exists(file)) {
                try (Reader reader = Files.newBufferedReader(file)) {
                    data = new TomlParser().parse(reader);
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot read config " + file, e);
                }
            }
            ((ModConfigSpec) config.spec()).acceptConfig(data);
        }
    }

    public Object mod() {
        return mod;
    }

    public IEventBus modBus() {
        return modBus;
    }

    public ModContainer container() {
        return container;
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerLevel overworld() {
        return server.overworld();
    }

    /** Logs a new player in at a position of the overworld. */
    public ServerPlayer addPlayer(String name, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), UUID.nameUUIDFromBytes(name.getBytes()), name);
        player.snapTo(x, y, z, 0.0F, 0.0F);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** Runs server ticks. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }

    /** Builds a creative tab's contents: its own items, then what mods add through the build event. */
    public List<ItemStack> buildTabContents(ResourceKey<CreativeModeTab> key, CreativeModeTab tab) {
        List<ItemStack> own = tab == null ? List.of() : tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
        return modBus.post(new BuildCreativeModeTabContentsEvent(key, own)).getEntries();
    }

    /** The packs mods offer for one pack type, as the game's pack repository asks for them. */
    public List<Pack> findPacks(PackType type) {
        return modBus.post(new AddPackFindersEvent(type, modClass.getClassLoader())).getPacks();
    }
}
