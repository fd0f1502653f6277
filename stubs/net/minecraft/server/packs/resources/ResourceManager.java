// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    Optional<Resource> getResource(ResourceLocation location);

    /** Resources under {@code <root>/<namespace>/<path>/...}, keyed by namespace:path/file.ext. */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);

    default InputStream open(ResourceLocation location) throws IOException {
        Optional<Resource> r = getResource(location);
        if (r.isEmpty()) throw new FileNotFoundException(location.toString());
        return r.get().open();
    }

    /**
     * Stand-in: folder packs ({@code <pack>/<root>/<namespace>/...}, e.g. a world's datapacks) over {@code below};
     * a pack's file wins over one with the same id below it, a later pack over an earlier one.
     */
    static ResourceManager withFolderPacks(ResourceManager below, String root, List<Path> packs) {
        // Each pack folder is used as it is, with no pack.mcmeta read or required, whereas
        // Minecraft only loads a world datapack folder that has one.
        return new ResourceManager() {
            @Override
            public Optional<Resource> getResource(ResourceLocation loc) {
                for (Path pack : packs.reversed()) {
                    Path file = pack.resolve(root).resolve(loc.getNamespace()).resolve(loc.getPath());
                    if (Files.isRegularFile(file)) return Optional.of(new Resource(toUrl(file)));
                }
                return below.getResource(loc);
            }

            @Override
            public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
                Map<ResourceLocation, Resource> out = new TreeMap<>();
                for (Path pack : packs.reversed()) {
                    Path dir = pack.resolve(root);
                    if (!Files.isDirectory(dir)) continue;
                    try (Stream<Path> walk = Files.walk(dir)) {
                        walk.filter(Files::isRegularFile).forEach(p -> {
                            String rel = dir.relativize(p).toString().replace('\\', '/');
                            int slash = rel.indexOf('/');
                            if (slash <= 0 || !rel.startsWith(path + "/", slash + 1)) return;
                            ResourceLocation id = ResourceLocation.tryBuild(rel.substring(0, slash), rel.substring(slash + 1));
                            // A path that is not a valid resource location makes tryBuild give
                            // null and is skipped silently, while Minecraft's pack readers log
                            // such a path before skipping it.
                            if (id != null && filter.test(id)) out.putIfAbsent(id, new Resource(toUrl(p)));
                        });
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
                below.listResources(path, filter).forEach(out::putIfAbsent);
                return out;
            }

            private static URL toUrl(Path file) {
                try {
                    return file.toUri().toURL();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        };
    }

    /** Stand-in: the packs are the classpath; {@code root} is "data" (server) or "assets" (client). */
    static ResourceManager ofClasspath(String root) {
        ClassLoader loader = ResourceManager.class.getClassLoader();
        return new ResourceManager() {
            @Override
            public Optional<Resource> getResource(ResourceLocation loc) {
                // The first matching entry on the classpath wins, while in Minecraft's resource
                // manager a later, higher pack wins over an earlier one with the same file.
                URL url = loader.getResource(root + "/" + loc.getNamespace() + "/" + loc.getPath());
                return url == null ? Optional.empty() : Optional.of(new Resource(url));
            }

            @Override
            public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
                Map<ResourceLocation, Resource> out = new TreeMap<>();
                try {
                    Enumeration<URL> roots = loader.getResources(root);
                    while (roots.hasMoreElements()) {
                        URL base = roots.nextElement();
                        if ("file".equals(base.getProtocol())) {
                            Path dir = Paths.get(base.toURI());
                            try (Stream<Path> walk = Files.walk(dir)) {
                                walk.filter(Files::isRegularFile).forEach(p -> {
                                    String rel = dir.relativize(p).toString().replace('\\', '/');
                                    add(out, rel, path, filter, p.toUri().toString());
                                });
                            }
                        } else if ("jar".equals(base.getProtocol())) {
                            JarFile jar = ((JarURLConnection) base.openConnection()).getJarFile();
                            Enumeration<JarEntry> entries = jar.entries();
                            while (entries.hasMoreElements()) {
                                JarEntry e = entries.nextElement();
                                if (!e.isDirectory() && e.getName().startsWith(root + "/")) {
                                    String rel = e.getName().substring(root.length() + 1);
                                    URL u = loader.getResource(e.getName());
                                    if (u != null) add(out, rel, path, filter, u.toString());
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                } catch (URISyntaxException e) {
                    throw new IllegalStateException(e);
                }
                return out;
            }

            private void add(Map<ResourceLocation, Resource> out, String rel, String path,
                             Predicate<ResourceLocation> filter, String url) {
                int slash = rel.indexOf('/');
                if (slash <= 0) return;
                String ns = rel.substring(0, slash);
                String file = rel.substring(slash + 1);
                if (!file.startsWith(path + "/")) return;
                ResourceLocation id = ResourceLocation.tryBuild(ns, file);
                if (id == null || !filter.test(id)) return;
                try {
                    out.putIfAbsent(id, new Resource(new URL(url)));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        };
    }
}
