// Loader stand-in (NeoForge is not rebuilt), doing NeoForge's part for the mod as a Java agent: it reads
// META-INF/neoforge.mods.toml from the class path, boots the real Mixin with the configs its [[mixins]] entries
// name, transforms classes as they load, then constructs the @Mod class of each [[mods]] entry.
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.ProtectionDomain;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public class LoaderAgent {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";

    /** Never transformed: the JDK, Mixin, ASM, MixinExtras, JUnit and this loader. */
    private static final String[] UNTRANSFORMED = {
        "java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/asm/",
        "com/llamalad7/mixinextras/", "org/junit/", "net/neoforged/fml/loading/"
    };

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        URL modsToml = ClassLoader.getSystemResource(MODS_TOML);
        Config toml;
        try (Reader in = new InputStreamReader(modsToml.openStream(), StandardCharsets.UTF_8)) {
            toml = new TomlParser().parse(in);
        }
        MixinBootstrap.init();
        for (Config mixins : toml.<List<Config>>getOrElse("mixins", List.of())) {
            Mixins.addConfiguration(mixins.get("config"));
        }
        IMixinTransformer transformer = ((LoaderMixinService) MixinService.getService()).createTransformer();
        MixinExtrasBootstrap.init();
        // Mixin applies nothing until the environment reaches the DEFAULT phase.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain,
                    byte[] bytes) {
                if (loader == null || name == null || Arrays.stream(UNTRANSFORMED).anyMatch(name::startsWith)) {
                    return null;
                }
                try {
                    String className = name.replace('/', '.');
                    return transformer.transformClassBytes(className, className, bytes);
                } catch (Throwable t) {
                    // The JVM would swallow this and load the class unpatched: a fix that does not apply stops the run.
                    t.printStackTrace();
                    Runtime.getRuntime().halt(1);
                    return null;
                }
            }
        });
        constructMods(modsToml, toml.<List<Config>>getOrElse("mods", List.of()).stream()
                .map(mod -> mod.<String>get("modId")).collect(Collectors.toSet()));
    }

    /** Constructs each class of the mods' jar or folder whose @Mod names one of the mod ids. */
    private static void constructMods(URL modsToml, Set<String> modIds) throws Exception {
        String url = modsToml.toString();
        URI root = URI.create(url.substring(0, url.length() - MODS_TOML.length()));
        Path rootPath = root.getScheme().equals("jar")
                ? FileSystems.newFileSystem(root, Map.of()).getPath("/")
                : Path.of(root);
        try (Stream<Path> files = Files.walk(rootPath)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                for (AnnotationNode annotation : node.visibleAnnotations != null ? node.visibleAnnotations
                        : List.<AnnotationNode>of()) {
                    if (annotation.desc.equals("Lnet/neoforged/fml/common/Mod;") && modIds.contains(annotation.values.get(1))) {
                        // Only a no-argument constructor is used here; NeoForge also accepts
                        // constructors taking the mod's event bus or container.
                        Class.forName(node.name.replace('/', '.')).getConstructor().newInstance();
                    }
                }
            }
        }
    }

    /** The game stand-in: loads the classes it is given, as the game would, then ends. */
    public static void main(String[] classNames) throws ClassNotFoundException {
        for (String className : classNames) {
            Class.forName(className);
        }
    }
}
