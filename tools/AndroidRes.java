/*
 * Turns the AAR list in aars.txt into class folders, staged resource trees and generated R
 * sources. main sorts the list into resource precedence, then unpacks and copies each library. It
 * stages the app's res trees through stage, hands every staged tree to aapt, and then patches the
 * R.java files aapt wrote. Unpacked AARs and staged library resources persist behind .done markers
 * and existence checks. Copied classes are redone only when aars.stamp no longer matches, after
 * copied.txt has been used to delete the previous copy. The graph names that stage collects feed
 * step 4, so staging must finish before aapt runs.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven in generate-sources (see pom.xml): puts the classes of the AAR libraries
 * on the class path, stages the app resources for Debian's aapt, makes the R classes and the
 * resource table, and writes Robolectric's test_config.properties.
 * Usage: java tools/AndroidRes.java PROJECT_DIR BUILD_DIR
 */
public class AndroidRes {
    /**
     * Handed to aapt with -I, so android: resources and attributes resolve against it without
     * being copied into resources.ap_.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /** Packages of this project that import R besides the manifest's package. */
    static final List<String> APP_PACKAGES = List.of("io.quabevan.zoov.core", "io.quabevan.zoov.history",
            "io.quabevan.zoov.map", "io.quabevan.zoov.network", "io.quabevan.zoov.payment",
            "io.quabevan.zoov.places", "io.quabevan.login", "com.stripe.android");
    /** AARs whose resources override those of the libraries they depend on come first. */
    static final List<String> RES_ORDER = List.of("com.google.android.material", "androidx.navigation",
            "androidx.appcompat", "androidx.constraintlayout", "androidx.recyclerview", "androidx.fragment",
            "androidx.activity");

    public static void main(String[] args) throws Exception {
        Path root = Paths.get(args[0]).toAbsolutePath();
        Path target = Paths.get(args[1]).toAbsolutePath();
        Path android = target.resolve("android");
        List<String[]> aars = new ArrayList<>(); // {group:artifact:version, scope, path}
        for (String line : Files.readAllLines(android.resolve("aars.txt"))) {
            line = line.trim();
            // Anything after " -- " is cut so the line ends with the file path; lines that then do
            // not end in .aar are skipped.
            int module = line.indexOf(" -- ");
            if (module > 0) line = line.substring(0, module).trim();
            if (!line.endsWith(".aar")) continue;
            // Fields are counted from the end: g:a:aar:v:compile:/r/a.aar gives key g:a:v, scope
            // compile and path /r/a.aar; an extra classifier field still leaves the version third
            // from the end.
            String[] p = line.split(":");
            String path = p[p.length - 1];
            String scope = p[p.length - 2];
            aars.add(new String[] {p[0] + ":" + p[1] + ":" + p[p.length - 3], scope, path});
        }
        // Keys: 0 to 6 for RES_ORDER groups, 50 for other groups, 100 for androidx.core, with ties
        // broken by the key string. aapt takes the first match from left to right among -S
        // folders, so this order decides which library's resource wins.
        aars.sort(Comparator.comparingInt((String[] a) -> {
            int i = 0;
            for (String g : RES_ORDER) { if (a[0].startsWith(g + ":")) return i; i++; }
            return a[0].startsWith("androidx.core:") ? 100 : 50;
        }).thenComparing(a -> a[0]));

        // 1. unpack each AAR once and copy its classes into the class folders
        Path copiedList = android.resolve("copied.txt");
        Path stamp = android.resolve("aars.stamp");
        String stampText = aars.stream().map(a -> String.join(" ", a)).collect(Collectors.joining("\n"));
        // A missing classes/androidx counts as changed even when the stamp survived, so a cleaned
        // class folder is refilled.
        boolean same = Files.exists(stamp) && Files.readString(stamp).equals(stampText)
                && Files.exists(target.resolve("classes/androidx"));
        if (!same && Files.exists(copiedList)) {
            // Files copied by the previous run are deleted first, so classes of a dropped or
            // replaced library do not linger; the folders themselves stay.
            for (String f : Files.readAllLines(copiedList)) Files.deleteIfExists(Paths.get(f));
        }
        List<Path> resDirs = new ArrayList<>();
        Set<String> libPackages = new TreeSet<>();
        List<String> copied = new ArrayList<>();
        for (String[] aar : aars) {
            // There is one folder per group_artifact_version, so a new version unpacks beside the
            // old one.
            Path dir = android.resolve("aar").resolve(aar[0].replace(':', '_'));
            if (!Files.exists(dir.resolve(".done"))) {
                unzip(Paths.get(aar[2]), dir, null);
                // The marker is made only after unzip returns, so an interrupted unpack is redone
                // on the next run.
                Files.createFile(dir.resolve(".done"));
            }
            Path classesOut = target.resolve("test".equals(aar[1]) ? "test-classes" : "classes");
            if (!same) {
                List<Path> jars = new ArrayList<>();
                if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
                if (Files.isDirectory(dir.resolve("libs"))) {
                    try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                        s.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add);
                    }
                }
                // Every written path goes into copied, which becomes copied.txt for the next
                // cleanup; a later jar overwrites same-named files from earlier ones.
                for (Path jar : jars) unzip(jar, classesOut, copied);
            }
            Path res = dir.resolve("res-staged");
            // Staged once and reused afterwards; the throwaway set means library navigation graphs
            // get no R.navigation entry.
            if (!Files.exists(res) && Files.isDirectory(dir.resolve("res"))) stage(dir.resolve("res"), res, new TreeSet<>());
            // Only AARs with both resources and a manifest reach aapt; the manifest's package is
            // added to --extra-packages so that library gets its own R class.
            if (Files.isDirectory(res) && Files.exists(dir.resolve("AndroidManifest.xml"))) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find()) libPackages.add(m.group(1));
                resDirs.add(res);
            }
        }
        if (!same) {
            Files.write(copiedList, copied);
            Files.writeString(stamp, stampText);
        }

        // 2. stage the project's resources with the rewrites that aapt1 needs
        Path staged = android.resolve("res-app");
        // Rebuilt every run, so a resource deleted from the project does not survive in the staged
        // copy.
        deleteTree(staged);
        Set<String> navigations = new TreeSet<>();
        for (Path src : List.of(root.resolve("src/main/res"), root.resolve("stubs/res"))) {
            // stubs/res is staged second into the same folder, so its file replaces src/main/res's
            // at the same relative path.
            stage(src, staged, navigations);
        }

        // 3. aapt: R classes for every package and the resource table
        Path manifest = root.resolve("src/main/AndroidManifest.xml");
        Path gen = target.resolve("generated-sources/r");
        deleteTree(gen);
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", manifest.toString(), "-I", FRAMEWORK, "-J", gen.toString(),
                "-F", android.resolve("resources.ap_").toString()));
        // The project's tree comes first, so its resources beat every library's; the libraries
        // follow in sorted order.
        if (Files.isDirectory(staged)) { cmd.add("-S"); cmd.add(staged.toString()); }
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        List<String> extra = new ArrayList<>(APP_PACKAGES);
        extra.addAll(libPackages);
        cmd.add("--extra-packages");
        cmd.add(String.join(":", extra));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit stops the build before R.navigation or the test config is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // 4. R.navigation: aapt1 knows no navigation type, the graphs were staged as xml
        if (!navigations.isEmpty()) {
            try (Stream<Path> s = Files.walk(gen)) {
                for (Path r : s.filter(f -> f.getFileName().toString().equals("R.java")).collect(Collectors.toList())) {
                    String text = Files.readString(r);
                    StringBuilder nav = new StringBuilder("    public static final class navigation {\n");
                    for (String n : navigations) {
                        // Each graph was staged as xml/NAME.xml, so its id is searched from the
                        // xml class onward, or from the start if that class is absent, and the
                        // same hex value is added as navigation.NAME. A name not found there gets
                        // no entry.
                        Matcher m = Pattern.compile("public static final int " + n + "=(0x[0-9a-f]+);").matcher(text);
                        if (m.find(Math.max(0, text.indexOf("public static final class xml {")))) nav.append("        public static final int ").append(n).append('=').append(m.group(1)).append(";\n");
                    }
                    nav.append("    }\n");
                    // The new nested class goes before the last closing brace, which ends class R.
                    int end = text.lastIndexOf('}');
                    Files.writeString(r, text.substring(0, end) + nav + "}\n");
                }
            }
        }

        // 5. Robolectric's test configuration
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Robolectric reads this file from the test class path; the paths are absolute, so tests
        // work from any working folder.
        Files.writeString(config, "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + android.resolve("resources.ap_") + "\n"
                + "android_custom_package=io.quabevan.zoov\n");
    }

    /** Copies a res tree with the rewrites that aapt1 needs; collects the navigation graphs' names. */
    static void stage(Path src, Path staged, Set<String> navigations) throws IOException {
        if (!Files.isDirectory(src)) return;
        try (Stream<Path> s = Files.walk(src)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path rel = src.relativize(f);
                String type = rel.getName(0).toString();
                if (type.equals("navigation")) {
                    navigations.add(rel.getFileName().toString().replace(".xml", ""));
                    rel = Paths.get("xml").resolve(rel.subpath(1, rel.getNameCount()));
                }
                Path out = staged.resolve(rel);
                Files.createDirectories(out.getParent());
                if (!f.toString().endsWith(".xml")) {
                    Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
                    continue;
                }
                // References follow the graphs' move from navigation to xml.
                String text = Files.readString(f).replace("@navigation/", "@xml/");
                if (type.startsWith("values")) {
                    // <id> and <font> elements become <item type=...> elements, and format is
                    // dropped from <attr> entries naming an android: attribute, whether it comes
                    // before or after the name.
                    text = text.replaceAll("<id name=", "<item type=\"id\" name=")
                            .replaceAll("<font name=(\"[^\"]*\")([^>]*)>([^<]*)</font>", "<item type=\"font\" name=$1$2>$3</item>")
                            .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                            .replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
                } else {
                    // "@id/title" becomes "@+id/title", so an id referenced outside values is
                    // created even when no file declares it.
                    text = text.replaceAll("\"@id/", "\"@+id/");
                }
                Files.writeString(out, text);
            }
        }
    }

    static void unzip(Path zip, Path out, List<String> record) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Parent folders are made as files arrive; each jar's manifest is skipped because
                // every jar would write to that same path.
                if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
                Path f = out.resolve(e.getName()).normalize();
                Files.createDirectories(f.getParent());
                Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
                if (record != null) record.add(f.toString());
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        // A missing folder is a no-op.
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order puts every child before its parent, so each folder is already
            // empty when it is deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
