// Stand-in for Minecraft 1.21.1 (not the real class): reads the data-driven registry JSON from the classpath.
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiFunction;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.core.MappedRegistry;

public final class RegistryDataLoader {
    private RegistryDataLoader() {}

    /**
     * Stand-in: every {@code <root>/<namespace>/<dir>/**.json} on the classpath, keyed {@code namespace:relative/path}
     * (without ".json"). Root is "data" or "assets". Later classpath entries do not override earlier ones.
     */
    public static Map<ResourceLocation, JsonElement> readJson(String root, String dir) {
        Map<ResourceLocation, JsonElement> out = new TreeMap<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = RegistryDataLoader.class.getClassLoader();
        try {
            Enumeration<URL> roots = loader.getResources(root + "/");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if ("file".equals(url.getProtocol())) {
                    readDirectory(Paths.get(url.toURI()), dir, out);
                } else if ("jar".equals(url.getProtocol())) {
                    readJar(((JarURLConnection) url.openConnection()).getJarFile(), root, dir, out);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** Stand-in: fills {@code registry} from {@code data/<ns>/<registry path>/*.json}, one entry per file. */
    public static <T> void load(MappedRegistry<T> registry, BiFunction<ResourceLocation, JsonObject, T> decoder) {
        // The real loader reads registry files through a resource manager. This one takes the
        // folder from the registry key's path, decodes each file with the given function and
        // leaves any id already in the registry as it is.
        String dir = registry.key().location().getPath();
        readJson("data", dir).forEach((id, json) -> {
            ResourceKey<T> key = ResourceKey.create(registry.key(), id);
            if (!registry.containsKey(key)) {
                registry.register(key, decoder.apply(id, json.getAsJsonObject()));
            }
        });
    }

    private static void readDirectory(Path rootDir, String dir, Map<ResourceLocation, JsonElement> out) throws IOException {
        if (!Files.isDirectory(rootDir)) return;
        try (Stream<Path> namespaces = Files.list(rootDir)) {
            for (Path nsDir : namespaces.toList()) {
                Path base = nsDir.resolve(dir);
                if (!Files.isDirectory(base)) continue;
                String ns = nsDir.getFileName().toString();
                try (Stream<Path> files = Files.walk(base)) {
                    for (Path file : files.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
                        String rel = base.relativize(file).toString().replace('\\', '/');
                        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(ns, rel.substring(0, rel.length() - 5));
                        if (!out.containsKey(id)) {
                            try (InputStream in = Files.newInputStream(file)) {
                                out.put(id, parse(in));
                            }
                        }
                    }
                }
            }
        }
    }

    private static void readJar(JarFile jar, String root, String dir, Map<ResourceLocation, JsonElement> out) throws IOException {
        Enumeration<JarEntry> entries = jar.entries();
        while (entries.hasMoreElements()) {
            JarEntry entry = entries.nextElement();
            String name = entry.getName();
            if (entry.isDirectory() || !name.startsWith(root + "/") || !name.endsWith(".json")) continue;
            String rest = name.substring(root.length() + 1);
            int slash = rest.indexOf('/');
            if (slash < 0 || !rest.startsWith(dir + "/", slash + 1)) continue;
            String ns = rest.substring(0, slash);
            String rel = rest.substring(slash + 1 + dir.length() + 1);
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(ns, rel.substring(0, rel.length() - 5));
            if (!out.containsKey(id)) {
                try (InputStream in = jar.getInputStream(entry)) {
                    out.put(id, parse(in));
                }
            }
        }
    }

    private static JsonElement parse(InputStream in) {
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }
}
