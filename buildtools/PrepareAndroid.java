/*
 * Turns the library archives in BUILD_DIR/aars into plain class files and resources that javac and
 * the tests can use, and does no work when nothing has changed. main first checks that every input
 * is older than a stamp file. If not, it clears the output folders and unpacks each archive in
 * name order, collecting library package names and non-empty res folders. It then patches those
 * resources through fixResources, runs aapt once over the app and library resources, and derives
 * one R class per library package from the app's R. The stamp is written last, so a run that
 * throws leaves no fresh stamp and the next run rebuilds everything.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven (exec-maven-plugin) before compiling: unpacks the AARs that
 * copy-dependencies left in target/aars, puts their classes into target/classes, rewrites the
 * resource forms Debian's aapt v1 rejects, runs aapt (R.java and target/resources.ap_), writes an R
 * for every library package and Robolectric's test_config.properties.
 * Usage: java PrepareAndroid.java PROJECT_DIR BUILD_DIR
 */
public class PrepareAndroid {
    /**
     * Must equal the package aapt writes the app's R.java under, since appR is built from it. It
     * is also dropped from the library R classes and written as the custom package in the test
     * config.
     */
    static final String APP = "com.app.rtt.viewer";
    /**
     * Passed to aapt with -I so that android: resource and attribute references resolve against
     * this framework resource archive.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // Both paths are made absolute, so the paths written into aapt's arguments and into the
        // test config do not depend on the working directory.
        Path base = Paths.get(args[0]).toAbsolutePath(), target = Paths.get(args[1]).toAbsolutePath();
        Path aars = target.resolve("aars"), unpacked = target.resolve("aar"), classes = target.resolve("classes");
        Path gen = target.resolve("generated-sources/r"), extraRes = target.resolve("aar-extra-res");
        Path manifest = base.resolve("src/main/AndroidManifest.xml"), apk = target.resolve("resources.ap_");
        Path stamp = target.resolve("aar/.stamp");
        // The fast path needs the stamp and the generated sources to exist, and every file or
        // folder under the inputs to be strictly older than the stamp; an equal time rebuilds. A
        // missing input root contributes nothing, so with no inputs at all newest returns 0.
        if (Files.exists(stamp) && Files.exists(gen) && newest(base.resolve("src/main/res"), base.resolve("src/main/assets"), manifest, aars, base.resolve("pom.xml")) < Files.getLastModifiedTime(stamp).toMillis()) {
            // Still written on the fast path, so test-classes gets the config on every run.
            writeTestConfig(target, manifest, apk);
            return;
        }
        // Cleared before unpacking so that files from archives removed since the last run do not
        // survive; classes is kept and only overwritten.
        deleteTree(unpacked);
        deleteTree(gen);
        deleteTree(extraRes);
        Files.createDirectories(classes);
        List<String> resDirs = new ArrayList<>();
        TreeSet<String> packages = new TreeSet<>();
        // Always added next to the packages found in library manifests; the TreeSet keeps the
        // names sorted and drops duplicates.
        packages.add("com.lgt.updater");
        try (Stream<Path> s = Files.list(aars)) {
            // Sorted so that the unpacking order is the same on every run, and with it which
            // archive's copy of a duplicate class file ends up in classes.
            for (Path aar : (Iterable<Path>) s.sorted()::iterator) {
                // For example, lib.aar unpacks to aar/lib.
                Path dir = unpacked.resolve(aar.getFileName().toString().replace(".aar", ""));
                // Unpacked in full (classesOnly false) so the manifest, res and nested jars are
                // available to the steps below.
                unzip(Files.newInputStream(aar), dir, false);
                if (Files.exists(dir.resolve("classes.jar")))
                    unzip(Files.newInputStream(dir.resolve("classes.jar")), classes, true);
                if (Files.isDirectory(dir.resolve("libs")))
                    try (Stream<Path> libs = Files.list(dir.resolve("libs"))) {
                        for (Path jar : (Iterable<Path>) libs::iterator)
                            if (jar.toString().endsWith(".jar")) unzip(Files.newInputStream(jar), classes, true);
                    }
                // read returns "" when an archive has no manifest, so find fails and no package is
                // added for it.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(dir.resolve("AndroidManifest.xml")));
                if (m.find()) packages.add(m.group(1));
                // Empty res folders are kept out of both fixResources and aapt's -S list.
                if (Files.isDirectory(dir.resolve("res")) && !isEmpty(dir.resolve("res"))) resDirs.add(dir.resolve("res").toString());
            }
        }
        // Must run before aapt, which reads the patched library files and the generated id file.
        fixResources(resDirs, base.resolve("src/main/res"), extraRes);

        Files.createDirectories(gen);
        // -m makes aapt create package folders under -J for R.java. --auto-add-overlay lets later
        // -S folders add resources that earlier ones lack. -F writes the packaged resources named
        // in the test config. The app's res comes first, then the generated ids, then the
        // libraries.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", FRAMEWORK, "-J", gen.toString(), "-F", apk.toString(),
                "-S", base.resolve("src/main/res").toString(), "-S", extraRes.resolve("res").toString()));
        if (Files.isDirectory(base.resolve("src/main/assets"))) cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
        for (String r : resDirs) cmd.addAll(List.of("-S", r));
        // inheritIO shows aapt's own messages. A non-zero exit stops the run before any R file or
        // the stamp is written.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path appR = gen.resolve(APP.replace('.', '/') + "/R.java");
        // final is dropped from the nested classes so that the library R classes written below can
        // extend them.
        String r = read(appR).replace("public static final class ", "public static class ");
        Files.writeString(appR, r);
        // Collects the nested class names, such as attr, id and string, in file order.
        Matcher nested = Pattern.compile("public static class (\\w+)").matcher(r);
        List<String> names = new ArrayList<>();
        while (nested.find()) names.add(nested.group(1));
        // The app's own R was written by aapt and must not be replaced by a forwarding class.
        packages.remove(APP);
        // Each library R gets one empty nested class per app R class, extending it, so a library's
        // R.string.x compiles to the app's inherited static field. For example, for names [id,
        // string] it holds "public static final class string extends com.app.rtt.viewer.R.string
        // {}".
        for (String pkg : packages) {
            StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
            for (String n : names) sb.append("    public static final class ").append(n).append(" extends ").append(APP).append(".R.").append(n).append(" {}\n");
            Path out = gen.resolve(pkg.replace('.', '/') + "/R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb.append("}\n").toString());
        }
        writeTestConfig(target, manifest, apk);
        // Written only after every step has succeeded; its modification time is what the next
        // run's fast path compares against.
        Files.writeString(stamp, "");
    }

    /** Rewrites in place what aapt v1 rejects in the AAR resources; ids and lStar go to extraRes. */
    static void fixResources(List<String> resDirs, Path appRes, Path extraRes) throws IOException {
        // Maps each macro name to its value across all library files. A LinkedHashMap keeps
        // first-seen order for substitution, and a later definition of the same name replaces the
        // earlier value.
        Map<String, String> macros = new LinkedHashMap<>();
        // Matches a whole macro definition including its leading whitespace, so removing it leaves
        // no blank line behind.
        Pattern macro = Pattern.compile("\\s*<macro name=\"([^\"]+)\">([^<]*)</macro>");
        List<Path> files = new ArrayList<>();
        for (String d : resDirs)
            try (Stream<Path> s = Files.walk(Paths.get(d))) {
                s.filter(f -> f.toString().endsWith(".xml")).forEach(files::add);
            }
        // Macros are gathered from every file before any file is rewritten, so a file may use a
        // macro defined in another file.
        for (Path f : files) {
            Matcher m = macro.matcher(read(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        TreeSet<String> ids = new TreeSet<>();
        Pattern idRef = Pattern.compile("@\\+?id/([A-Za-z0-9_.]+)");
        for (Path f : files) {
            String s = read(f), o = s;
            s = macro.matcher(s).replaceAll("");
            // Runs up to five rounds so that macros whose values name other macros are expanded
            // too; references left after five rounds stay as they are. A reference is replaced
            // only when followed by a quote or '<', so @macro/a never matches inside @macro/ab.
            for (int i = 0; i < 5 && s.contains("@macro/"); i++)
                for (Map.Entry<String, String> e : macros.entrySet())
                    s = s.replace("@macro/" + e.getKey() + "\"", e.getValue() + "\"").replace("@macro/" + e.getKey() + "<", e.getValue() + "<");
            // id elements become generic id items.
            s = s.replaceAll("<id name=", "<item type=\"id\" name=").replace("</id>", "</item>");
            // These two lines drop the format from android: attr references, whichever order the
            // two attributes appear in.
            s = s.replaceAll("<attr format=\"[^\"]*\" name=\"android:([^\"]+)\"", "<attr name=\"android:$1\"");
            s = s.replaceAll("<attr name=\"android:([^\"]+)\" format=\"[^\"]*\"", "<attr name=\"android:$1\"");
            // A percent dimension becomes a fraction item; for example <dimen name="w">50%</dimen>
            // becomes <item type="dimen" format="fraction" name="w">50%</item>.
            s = s.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
            // The android:lStar declaration is renamed to the local attr android_lStar, which
            // generated_ids.xml declares. The next line removes every lStar attribute value from
            // elements.
            s = s.replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\"/>");
            s = s.replaceAll("\\s(android|app):lStar=\"[^\"]*\"", "");
            // Every system_ colour reference becomes one fixed opaque grey.
            s = s.replaceAll("@android:color/system_[a-z0-9_]+", "#FF808080");
            // Written only when changed, so untouched files keep their modification times.
            if (!s.equals(o)) Files.writeString(f, s);
            // Ids are taken from the rewritten text in both @id/ and @+id/ forms; the set sorts
            // them and removes duplicates.
            Matcher m = idRef.matcher(s);
            while (m.find()) ids.add(m.group(1));
        }
        // Ids referenced by the app's own resources are added as well, so every referenced id gets
        // a declaration.
        try (Stream<Path> s = Files.walk(appRes)) {
            for (Path f : (Iterable<Path>) s.filter(x -> x.toString().endsWith(".xml"))::iterator) {
                Matcher m = idRef.matcher(read(f));
                while (m.find()) ids.add(m.group(1));
            }
        }
        // The file is written under extraRes/res, the folder main passes to aapt as one of its -S
        // folders.
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n    <attr name=\"android_lStar\" format=\"float\"/>\n");
        for (String id : ids) sb.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.createDirectories(extraRes.resolve("res/values"));
        Files.writeString(extraRes.resolve("res/values/generated_ids.xml"), sb.append("</resources>\n").toString());
    }

    static void writeTestConfig(Path target, Path manifest, Path apk) throws IOException {
        // A fixed location on the test class path. It receives absolute manifest and archive
        // paths, with APP as the custom package.
        Path cfg = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + apk
                + "\nandroid_custom_package=" + APP + "\n");
    }

    /**
     * With classesOnly set, only .class entries outside META-INF are kept. Existing files are
     * overwritten, so of two entries with the same name the later one stays. Closing the
     * ZipInputStream also closes the stream passed in.
     */
    static void unzip(InputStream in, Path dest, boolean classesOnly) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory() || (classesOnly && (!e.getName().endsWith(".class") || e.getName().startsWith("META-INF")))) continue;
                Path out = dest.resolve(e.getName()).normalize();
                Files.createDirectories(out.getParent());
                // Copies only the current entry's bytes; getNextEntry then moves on to the next
                // entry.
                Files.copy(zip, out, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Returns the latest modification time in milliseconds over all files and folders under the
     * roots that exist, or 0 when none exist.
     */
    static long newest(Path... roots) throws IOException {
        long max = 0;
        for (Path root : roots)
            if (Files.exists(root)) try (Stream<Path> s = Files.walk(root)) {
                for (Path f : (Iterable<Path>) s::iterator) max = Math.max(max, Files.getLastModifiedTime(f).toMillis());
            }
        return max;
    }

    static boolean isEmpty(Path dir) throws IOException {
        try (Stream<Path> s = Files.list(dir)) {
            return s.findAny().isEmpty();
        }
    }

    static String read(Path f) throws IOException {
        // A missing file reads as "".
        return Files.exists(f) ? new String(Files.readAllBytes(f), StandardCharsets.UTF_8) : "";
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order puts each child before its parent, so every folder is already
            // empty when it is deleted.
            for (Path f : (Iterable<Path>) s.sorted((a, b) -> b.compareTo(a))::iterator) Files.delete(f);
        }
    }
}
