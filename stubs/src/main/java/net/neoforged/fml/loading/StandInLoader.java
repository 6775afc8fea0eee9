// The host's part: finds the mods, constructs them, fires the loading events and reads their STARTUP configs, as NeoForge does when it loads mods; written from mekmi's callers.
package net.neoforged.fml.loading;

import aztech.modern_industrialization.MI;
import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import icu.kudikan.compressionupgradekit.registry.CompressionUpgradeKitRegistry;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import mekanism.common.Mekanism;
import mezz.jei.library.JeiRecorder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.data.DataGenerator;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

/**
 * The mod loader's part: finds the mods (class path roots with META-INF/neoforge.mods.toml), builds a mod bus per mod,
 * starts the host mods, constructs each @Mod class, joins the @EventBusSubscriber classes, then fires the loading
 * events in NeoForge's order. Registries are global, so one load per JVM.
 */
public final class StandInLoader {
    private static final List<String> HOSTS = List.of("minecraft", "neoforge", MI.ID, Mekanism.MODID, "fluxnetworks",
            "guideme", "jei", "parallel_api", CompressionUpgradeKitRegistry.MOD_ID);
    private static final Pattern MIXIN_PACKAGE = Pattern.compile("\"package\"\\s*:\\s*\"([^\"]+)\"");
    private static StandInLoader instance;
    private static Path configDir;

    private final List<Object> key;
    private final Map<String, ModContainer> containers = new LinkedHashMap<>();
    private final List<String> logLines = new ArrayList<>();
    private JeiRecorder jei;
    private IllegalStateException failure;
    private int capabilityProviders;

    private StandInLoader(List<Object> key) {
        this.key = key;
    }

    public static synchronized StandInLoader load(Dist dist, Set<String> optionalModsPresent, Path gameDir) {
        List<Object> key = List.of(dist, Set.copyOf(optionalModsPresent), gameDir.toAbsolutePath());
        if (instance != null) {
            if (!instance.key.equals(key)) {
                throw new IllegalStateException("Already loaded with " + instance.key + ", cannot load again with " + key);
            }
            if (instance.failure != null) {
                throw instance.failure;
            }
            return instance;
        }
        instance = new StandInLoader(key);
        configDir = gameDir.resolve("config");
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(tee(err, captured), true, StandardCharsets.UTF_8));
        List<String> modPackages = new ArrayList<>();
        try {
            instance.run(dist, optionalModsPresent, modPackages);
        } catch (ReflectiveOperationException | IOException | RuntimeException | LinkageError e) {
            // registries are global: a failed load stays failed for this JVM
            instance.failure = new IllegalStateException("Mod loading failed", e);
            throw instance.failure;
        } finally {
            System.setErr(err);
            for (String line : captured.toString(StandardCharsets.UTF_8).split("\\R")) {
                if (modPackages.stream().anyMatch(line::contains)) {
                    instance.logLines.add(line);
                }
            }
        }
        return instance;
    }

    private void run(Dist dist, Set<String> optional, List<String> modPackages) throws ReflectiveOperationException, IOException {
        BuiltInRegistries.REGISTRIES.size();
        for (String id : HOSTS) {
            add(id, "0");
        }
        optional.forEach(id -> add(id, "0"));
        MI.init(modBus(MI.ID));
        new Mekanism(modBus(Mekanism.MODID));
        CompressionUpgradeKitRegistry.register(modBus(CompressionUpgradeKitRegistry.MOD_ID));

        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<Class<?>> jeiPlugins = new ArrayList<>();
        for (URL modsToml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            Config toml;
            try (InputStream in = modsToml.openStream()) {
                toml = new TomlParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
            List<Config> mods = toml.get("mods");
            String fileModId = mods.get(0).get("modId");
            List<String> skip = new ArrayList<>();
            for (Config mixins : toml.<List<Config>>getOrElse("mixins", List.of())) {
                try (InputStream in = loader.getResourceAsStream(mixins.get("config"))) {
                    Matcher m = MIXIN_PACKAGE.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    if (m.find()) {
                        skip.add(m.group(1) + ".");
                    }
                }
            }
            List<Class<?>> modClasses = new ArrayList<>();
            List<Class<?>> subscribers = new ArrayList<>();
            for (String name : annotatedClasses(root(modsToml), skip)) {
                Class<?> type = Class.forName(name, false, loader);
                if (type.isAnnotationPresent(Mod.class)) {
                    modClasses.add(type);
                }
                if (type.isAnnotationPresent(EventBusSubscriber.class)) {
                    subscribers.add(type);
                }
                if (Arrays.stream(type.getAnnotations()).anyMatch(a -> a.annotationType().getName().equals("mezz.jei.api.JeiPlugin"))) {
                    jeiPlugins.add(type);
                }
            }
            for (Class<?> modClass : modClasses) {
                Mod mod = modClass.getAnnotation(Mod.class);
                if (!Arrays.asList(mod.dist()).contains(dist)) {
                    continue;
                }
                String version = mods.stream().filter(c -> mod.value().equals(c.get("modId")))
                        .map(c -> c.<String>getOrElse("version", "0")).findFirst().orElse("0");
                ModContainer container = add(mod.value(), version);
                modPackages.add(modClass.getPackageName() + ".");
                construct(modClass, container, dist);
            }
            for (Class<?> type : subscribers) {
                EventBusSubscriber sub = type.getAnnotation(EventBusSubscriber.class);
                if (Arrays.asList(sub.value()).contains(dist)) {
                    String modId = sub.modid().isEmpty() ? fileModId : sub.modid();
                    (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus(modId) : gameBus()).register(type);
                }
            }
        }

        for (Registry<?> registry : BuiltInRegistries.REGISTRIES.values().toArray(Registry<?>[]::new)) {
            for (ModContainer container : containers.values()) {
                container.getEventBus().post(new RegisterEvent(registry.key(), registry));
            }
        }
        // Unlike NeoForge, this stub posts no common setup, load complete or other lifecycle
        // events around these.
        RegisterCapabilitiesEvent capabilities = post(new RegisterCapabilitiesEvent());
        capabilityProviders = capabilities.providerCount();
        post(new RegisterPayloadHandlersEvent());
        if (dist == Dist.CLIENT) {
            post(new FMLClientSetupEvent()).runQueuedWork();
            post(new RegisterMenuScreensEvent());
            post(new EntityRenderersEvent.RegisterRenderers());
            jei = JeiRecorder.run(jeiPlugins);
        }
    }

    private <E extends Event> E post(E event) {
        containers.values().forEach(c -> c.getEventBus().post(event));
        return event;
    }

    private ModContainer add(String id, String version) {
        ModContainer container = new ModContainer(id, version, BusBuilder.builder().markerType(IModBusEvent.class).build());
        containers.put(id, container);
        ModList.get().add(container);
        return container;
    }

    private static void construct(Class<?> modClass, ModContainer container, Dist dist) throws ReflectiveOperationException {
        // Takes the first public constructor and passes null for any parameter that is not
        // IEventBus, ModContainer or Dist; NeoForge requires exactly one public constructor and
        // throws on unsupported parameter types, and it also accepts FMLModContainer.
        Constructor<?> constructor = modClass.getConstructors()[0];
        Object[] args = Arrays.stream(constructor.getParameterTypes()).map(t -> t == IEventBus.class ? container.getEventBus()
                : t == ModContainer.class ? container : t == Dist.class ? dist : null).toArray();
        constructor.newInstance(args);
    }

    private static Path root(URL modsToml) throws IOException {
        if (modsToml.getProtocol().equals("jar")) {
            Path jar = Path.of(uri(((JarURLConnection) modsToml.openConnection()).getJarFileURL()));
            return FileSystems.newFileSystem(jar).getPath("/");
        }
        return Path.of(uri(modsToml)).getParent().getParent();
    }

    private static java.net.URI uri(URL url) throws IOException {
        try {
            return url.toURI();
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /** Names of the classes under root carrying an annotation, read from their bytes (the classes stay unloaded). */
    private static List<String> annotatedClasses(Path root, List<String> skip) throws IOException {
        List<String> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(file).toString().replace('\\', '/').replace('/', '.').replaceAll("\\.class$", "");
                if (skip.stream().anyMatch(name::startsWith)) {
                    continue;
                }
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG);
                List<AnnotationNode> annotations = node.visibleAnnotations == null ? List.of() : node.visibleAnnotations;
                if (annotations.stream().anyMatch(a -> a.desc.equals("Lnet/neoforged/fml/common/Mod;")
                        || a.desc.equals("Lnet/neoforged/fml/common/EventBusSubscriber;") || a.desc.equals("Lmezz/jei/api/JeiPlugin;"))) {
                    found.add(name);
                }
            }
        }
        return found;
    }

    /** Loads a config from <gameDir>/config, writing its defaults first if the file is absent or lacks values. */
    public static void loadConfig(ModConfig config) {
        ModConfigSpec spec = config.getSpec();
        if (configDir == null) {
            spec.acceptConfig(null);
            return;
        }
        Path file = configDir.resolve(config.getFileName());
        try {
            CommentedConfig toml = Files.exists(file) ? new TomlParser().parse(Files.newBufferedReader(file)) : TomlFormat.newConfig(LinkedHashMap::new);
            Map<String, Object> values = new HashMap<>();
            boolean missing = false;
            for (ModConfigSpec.ConfigValue<?> value : spec.getValues().values()) {
                Object def = value.getDefault();
                Object raw = toml.get(value.getPath());
                // Only absent values get defaults here; a value that is present but breaks the
                // spec's rules is passed on as read, and an unknown enum name becomes null through
                // convert, whereas NeoForge corrects such values and saves the file.
                if (raw == null) {
                    toml.set(value.getPath(), def instanceof Enum<?> e ? e.name() : def);
                    missing = true;
                    continue;
                }
                values.put(String.join(".", value.getPath()), convert(raw, def));
            }
            if (missing) {
                Files.createDirectories(configDir);
                TomlFormat.instance().createWriter().write(toml, file, WritingMode.REPLACE);
            }
            spec.acceptConfig(values);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read config " + file, e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object raw, Object def) {
        if (raw instanceof Number n) {
            return def instanceof Integer && n.longValue() == n.intValue() ? (Object) n.intValue()
                    : def instanceof Long ? (Object) n.longValue() : def instanceof Double ? (Object) n.doubleValue() : raw;
        }
        if (raw instanceof String s && def instanceof Enum<?> e) {
            return Arrays.stream(e.getDeclaringClass().getEnumConstants()).filter(c -> ((Enum) c).name().equals(s))
                    .findFirst().orElse(null);
        }
        return raw;
    }

    private static OutputStream tee(OutputStream first, OutputStream second) {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                first.write(b);
                second.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                first.write(b, off, len);
                second.write(b, off, len);
            }
        };
    }

    /** A data run as NeoForge's: each mod adds its providers on GatherDataEvent, then the generator writes them under output. */
    public DataGenerator runData(Path output, Path... existingResources) {
        DataGenerator generator = new DataGenerator(output);
        ExistingFileHelper files = new ExistingFileHelper(List.of(existingResources), existingResources.length > 0);
        CompletableFuture<HolderLookup.Provider> lookup = CompletableFuture.completedFuture(RegistryAccess.BUILT_IN);
        containers.values().forEach(c -> c.getEventBus().post(new GatherDataEvent(c, generator, files, lookup)));
        generator.run();
        return generator;
    }

    public IEventBus modBus(String modId) {
        return container(modId).getEventBus();
    }

    public IEventBus gameBus() {
        return NeoForge.EVENT_BUS;
    }

    public ModContainer container(String modId) {
        ModContainer container = containers.get(modId);
        if (container == null) {
            throw new IllegalArgumentException("No mod " + modId);
        }
        return container;
    }

    public JeiRecorder jei() {
        return jei;
    }

    public List<String> logLines() {
        return logLines;
    }

    public int capabilityProviderCount() {
        return capabilityProviders;
    }

    public int payloadCount() {
        return PayloadRegistrar.REGISTRATIONS.size();
    }
}
