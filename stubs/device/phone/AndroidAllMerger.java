/*
 * Stands in for the phone's framework under Robolectric, which loads android-all's ActivityManager
 * and IWindowManager and never the class path's: copies android-all's jar into the folder that
 * Robolectric is pointed at, adding to each class that the app's classes also hold (stubs/framework)
 * the methods that android-all lacks. It rewrites the jar only when it is missing or older than
 * those classes.
 *
 * Arguments: android-all's jar, the app's classes folder, the folder for the merged jar.
 */
package phone;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class AndroidAllMerger {

    public static void main(String[] args) throws IOException {
        File classes = new File(args[1]);
        File merged = new File(args[2], new File(args[0]).getName());
        try (ZipFile androidAll = new ZipFile(args[0])) {
            long newest = 0;
            try (Stream<Path> files = Files.walk(classes.toPath())) {
                for (Path stub : (Iterable<Path>) files::iterator) {
                    if (stub.toString().endsWith(".class")
                            && androidAll.getEntry(classes.toPath().relativize(stub).toString()) != null)
                        newest = Math.max(newest, stub.toFile().lastModified());
                }
            }
            if (merged.lastModified() > newest)
                return;
            merged.getParentFile().mkdirs();
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(merged))) {
                Enumeration<? extends ZipEntry> entries = androidAll.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    byte[] bytes;
                    try (InputStream in = androidAll.getInputStream(entry)) {
                        bytes = in.readAllBytes();
                    }
                    File stub = new File(classes, entry.getName());
                    if (entry.getName().endsWith(".class") && stub.isFile())
                        bytes = merge(bytes, Files.readAllBytes(stub.toPath()));
                    out.putNextEntry(new ZipEntry(entry.getName()));
                    out.write(bytes);
                    out.closeEntry();
                }
            }
        }
        System.out.println("Merged the phone maker's framework members into " + merged);
    }

    /** Adds to the class the stub's methods that it lacks, constructors aside. */
    private static byte[] merge(byte[] androidClass, byte[] stubClass) {
        ClassNode target = read(androidClass);
        Set<String> methods = new HashSet<String>();
        for (MethodNode method : target.methods)
            methods.add(method.name + method.desc);
        boolean added = false;
        for (MethodNode method : read(stubClass).methods) {
            if (!method.name.startsWith("<") && methods.add(method.name + method.desc)) {
                target.methods.add(method);
                added = true;
            }
        }
        if (!added)
            return androidClass;
        ClassWriter writer = new ClassWriter(0);
        target.accept(writer);
        return writer.toByteArray();
    }

    private static ClassNode read(byte[] bytes) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, 0);
        return node;
    }
}
