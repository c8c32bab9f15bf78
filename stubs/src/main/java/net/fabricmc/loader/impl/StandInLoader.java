// Stand-in for Fabric Loader's launcher: a Java agent that hands every mod's mixin configs to real
// Mixin and runs each class through its transformer, then creates the mods' server entrypoints.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class StandInLoader implements FabricLoader, ClassFileTransformer {
    public static final StandInLoader INSTANCE = new StandInLoader();
    // Classes of the JDK and of the libraries are left as they are.
    private static final String[] LIBRARIES = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
            "org/objectweb/", "com/google/", "org/slf4j/", "org/junit/", "org/apache/", "org/opentest4j/", "net/fabricmc/loader/"};
    private static final List<JsonObject> MODS = new ArrayList<>();
    static IMixinTransformer transformer;
    private Path gameDir = Path.of(".");

    public static void premain(String args, Instrumentation inst) throws Exception {
        // Mixin logs to stdout while it starts, which would corrupt Surefire's channel.
        PrintStream out = System.out;
        System.setOut(System.err);
        try {
            MixinBootstrap.init();
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.SERVER);
            for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(r).getAsJsonObject();
                    MODS.add(mod);
                    // Each mixins entry must be a string here; Fabric Loader also accepts an
                    // object naming a config and an environment.
                    if (mod.has("mixins")) for (JsonElement c : mod.getAsJsonArray("mixins")) Mixins.addConfiguration(c.getAsString());
                }
            }
            // Without this phase change no mixin is applied.
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } finally {
            System.setOut(out);
        }
        inst.addTransformer(INSTANCE);
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (loader == null || name == null || redefined != null) return null;
        for (String prefix : LIBRARIES) if (name.startsWith(prefix)) return null;
        try {
            String dotted = name.replace('/', '.');
            return transformer.transformClassBytes(dotted, dotted, bytes);
        } catch (Throwable t) {
            // The JVM would swallow it and define the class without its mixins.
            t.printStackTrace();
            return null;
        }
    }

    /** Points the config dir into gameDir and starts every mod's server entrypoints. */
    public static void initServer(Path gameDir) throws ReflectiveOperationException {
        INSTANCE.gameDir = gameDir;
        for (JsonObject mod : MODS) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has("server")) continue;
            for (JsonElement e : entrypoints.getAsJsonArray("server"))
                ((DedicatedServerModInitializer) Class.forName(e.getAsString()).getDeclaredConstructor().newInstance()).onInitializeServer();
        }
    }

    @Override
    public Path getConfigDir() { return gameDir.resolve("config"); }
}
