// Plain stand-in launcher doing the host's part: reads mods.toml and scans the mod's classes (ASM) for @Mod and @Mod.EventBusSubscriber.
package launcher;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

/** What Forge reads from a mod file: its mod ids, the @Mod classes and the automatic subscribers. */
final class Mods {
    record Subscriber(String className, String modid, String bus, List<String> dists) {}

    final List<String> modIds = new ArrayList<>();
    final List<String[]> modClasses = new ArrayList<>(); // {modId, class name}
    final List<Subscriber> subscribers = new ArrayList<>();

    /** The mod file holding META-INF/mods.toml (a folder or jar on the class path). */
    static Mods read() throws IOException {
        Mods m = new Mods();
        URL toml = Mods.class.getClassLoader().getResource("META-INF/mods.toml");
        if (toml == null) throw new IllegalStateException("no META-INF/mods.toml on the class path");
        boolean mods = false;
        try (InputStream in = toml.openStream()) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                line = line.trim();
                if (line.startsWith("[")) mods = line.equals("[[mods]]");
                else if (mods && line.matches("modId\\s*=.*")) m.modIds.add(line.substring(line.indexOf('=') + 1).replaceAll("[\"'\\s]|#.*", ""));
            }
        }
        if (toml.getProtocol().equals("jar")) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                    JarEntry je = e.nextElement();
                    if (je.getName().endsWith(".class")) try (InputStream in = jar.getInputStream(je)) { m.scan(in.readAllBytes()); }
                }
            }
        } else {
            Path root;
            try {
                root = Path.of(toml.toURI()).getParent().getParent();
            } catch (java.net.URISyntaxException e) {
                throw new IOException(e);
            }
            try (Stream<Path> files = Files.walk(root)) {
                for (Path p : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) m.scan(Files.readAllBytes(p));
            }
        }
        return m;
    }

    private void scan(byte[] bytes) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        if (node.visibleAnnotations == null) return;
        String name = node.name.replace('/', '.');
        for (AnnotationNode a : node.visibleAnnotations) {
            if (a.desc.equals("Lnet/minecraftforge/fml/common/Mod;")) modClasses.add(new String[]{(String) value(a, "value", ""), name});
            if (!a.desc.equals("Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;")) continue;
            Object bus = value(a, "bus", null);
            List<String> dists = new ArrayList<>();
            Object v = value(a, "value", null);
            if (v == null) dists.addAll(List.of("CLIENT", "DEDICATED_SERVER"));
            else for (Object d : (List<?>) v) dists.add(((String[]) d)[1]);
            subscribers.add(new Subscriber(name, (String) value(a, "modid", ""), bus == null ? "FORGE" : ((String[]) bus)[1], dists));
        }
    }

    private static Object value(AnnotationNode a, String key, Object def) {
        if (a.values != null) for (int i = 0; i < a.values.size(); i += 2) if (a.values.get(i).equals(key)) return a.values.get(i + 1);
        return def;
    }
}
