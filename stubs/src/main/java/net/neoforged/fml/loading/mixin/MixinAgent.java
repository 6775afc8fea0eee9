// The mod loader's Mixin start: a Java agent that applies the mods' mixins with sponge-mixin to every class the JVM loads, as NeoForge does when it loads mods; written from mekmi's callers.
package net.neoforged.fml.loading.mixin;

import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.Option;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.MixinEnvironment.Side;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.IMixinService;
import org.spongepowered.asm.service.MixinService;

/** The loader's part: applies mekmi.mixins.json with sponge-mixin to every class the JVM loads. */
public final class MixinAgent implements ClassFileTransformer {
    public static final String CONFIG = "mekmi.mixins.json";
    private static final String[] SKIP = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
            "org/objectweb/asm/", "com/google/", "net/neoforged/fml/loading/mixin/"};

    private final IMixinTransformer transformer;

    private MixinAgent(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        // Mixin takes the first service on the class path; sponge-mixin's own ones cannot load here
        URL first = ClassLoader.getSystemClassLoader().getResource("META-INF/services/" + IMixinService.class.getName());
        try (InputStream in = first.openStream()) {
            if (!new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(AgentMixinService.class.getName())) {
                throw new IllegalStateException("put mekmi-stubs before sponge-mixin on the class path, not " + first);
            }
        }
        MixinBootstrap.init();
        Mixins.addConfiguration(CONFIG);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, Phase.INIT);
        gotoPhase.invoke(null, Phase.DEFAULT);
        // client screens run in the same JVM as the server side, so the client mixins apply too
        MixinEnvironment.getCurrentEnvironment().setSide(Side.CLIENT);
        // a required mixin whose target class is missing fails instead of being skipped with a warning
        MixinEnvironment.getCurrentEnvironment().setOption(Option.DEBUG_TARGETS, true);
        IMixinTransformer transformer = ((AgentMixinService) MixinService.getService()).createTransformer();
        // selects and prepares the configs now, so a broken config stops the JVM before main
        ClassWriter warmUp = new ClassWriter(0);
        warmUp.visit(Opcodes.V17, Opcodes.ACC_PUBLIC, "mekmi/MixinWarmUp", null, "java/lang/Object", null);
        transformer.transformClassBytes("mekmi.MixinWarmUp", "mekmi.MixinWarmUp", warmUp.toByteArray());
        instrumentation.addTransformer(new MixinAgent(transformer));
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (loader == null || className == null || redefined != null) {
            return null;
        }
        for (String prefix : SKIP) {
            if (className.startsWith(prefix)) {
                return null;
            }
        }
        String name = className.replace('/', '.');
        try {
            byte[] result = transformer.transformClassBytes(name, name, bytes);
            return result == bytes ? null : result;
        } catch (Throwable t) {
            // the JVM drops a transformer's exception silently; make the class fail to initialise instead
            System.err.println("[mixin] failed to transform " + name);
            t.printStackTrace();
            return poison(bytes, "Mixin failed on " + name + ": " + t);
        }
    }

    private static byte[] poison(byte[] bytes, String message) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, 0);
        node.methods.removeIf(m -> m.name.equals("<clinit>"));
        MethodNode clinit = new MethodNode(Opcodes.ACC_STATIC, "<clinit>", "()V", null, null);
        clinit.instructions.add(new TypeInsnNode(Opcodes.NEW, "java/lang/LinkageError"));
        clinit.instructions.add(new InsnNode(Opcodes.DUP));
        clinit.instructions.add(new LdcInsnNode(message));
        clinit.instructions.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, "java/lang/LinkageError", "<init>",
                "(Ljava/lang/String;)V"));
        clinit.instructions.add(new InsnNode(Opcodes.ATHROW));
        node.methods.add(clinit);
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        return writer.toByteArray();
    }
}
