// Plain stand-in for Minecraft 1.20.1's pack resource manager: the files under data/ (or assets/) on the class path.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

/** {@code ns:path} is the class-path file {@code <root>/ns/path}; root is "data" (server) or "assets" (client). */
public class ClassPathResources implements ResourceManager {
    private final String root;
    private final ClassLoader loader;

    public ClassPathResources(String root) { this(root, ClassPathResources.class.getClassLoader()); }
    public ClassPathResources(String root, ClassLoader loader) { this.root = root; this.loader = loader; }

    @Override public Optional<Resource> m_213713_(ResourceLocation id) {
        URL url = loader.getResource(root + "/" + id.m_135827_() + "/" + id.m_135815_());
        // Every resource here gets the root folder as its pack id, where the game gives the id of
        // the pack it came from.
        return url == null ? Optional.empty() : Optional.of(new Resource(root, url));
    }

    @Override public Map<ResourceLocation, Resource> m_214159_(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        try {
            for (Enumeration<URL> roots = loader.getResources(root); roots.hasMoreElements(); ) {
                URL base = roots.nextElement();
                if (base.getProtocol().equals("file")) {
                    Path dir = Path.of(URI.create(base.toString()));
                    try (Stream<Path> files = Files.walk(dir)) {
                        files.filter(Files::isRegularFile).forEach(f -> add(out, dir.relativize(f).toString().replace('\\', '/'), folder, filter));
                    }
                } else if (base.getProtocol().equals("jar")) {
                    JarFile jar = ((JarURLConnection) base.openConnection()).getJarFile();
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        String name = e.nextElement().getName();
                        if (name.startsWith(root + "/") && !name.endsWith("/")) add(out, name.substring(root.length() + 1), folder, filter);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }

    private void add(Map<ResourceLocation, Resource> out, String relative, String folder, Predicate<ResourceLocation> filter) {
        int slash = relative.indexOf('/');
        if (slash < 0) return;
        String ns = relative.substring(0, slash), path = relative.substring(slash + 1);
        if (!path.startsWith(folder + "/")) return;
        ResourceLocation id;
        try { id = new ResourceLocation(ns, path); } catch (RuntimeException bad) { return; }
        // When several class-path roots hold the same id, the class loader's first match is used,
        // unlike the game, where the pack with the highest priority overrides the others.
        if (filter.test(id) && !out.containsKey(id)) m_213713_(id).ifPresent(r -> out.put(id, r));
    }
}
