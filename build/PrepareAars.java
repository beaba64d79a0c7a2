/*
 * Works through the scopes in a fixed order and each scope's AARs in name order, so class files,
 * res folders and packages come out the same on every run. Class jars are unpacked onto a class
 * path, res trees are copied under target/aar-res and queued once each as extra -S folders, and
 * library packages are gathered for --extra-packages. Those feed one aapt call, and the
 * Robolectric properties are written only after it exits with 0.
 */
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven at generate-sources (JDK only): unpacks the AARs that
 * dependency:copy-dependencies put in target/aars/<scope>, puts their classes on the class
 * paths (target/classes, or target/test-classes for test scope), runs Debian's aapt over the
 * app's and the libraries' res/ to make R for the app and each library package, and writes
 * the properties Robolectric reads to find the manifest and the compiled resources.
 */
public class PrepareAars {
    /**
     * Kept out of the extra packages, since aapt already makes R for the package of the -M
     * manifest; also names the folder of the deleted Manifest.java.
     */
    static final String APP_PACKAGE = "co.in.telvotia.app.olx";
    /**
     * Given to aapt with -I so references to android: resources and attributes resolve.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        Path resRoot = target.resolve("aar-res");
        // Insertion order plus dropping duplicates: a package seen in two AARs appears once, at
        // its first place.
        Set<String> packages = new LinkedHashSet<>();
        Set<String> resHashes = new HashSet<>();
        List<Path> resDirs = new ArrayList<>();

        // Compile, runtime and provided all unpack into target/classes, so a class path repeated
        // in a later AAR replaces the earlier file.
        for (String scope : new String[]{"compile", "runtime", "provided", "test"}) {
            Path dir = target.resolve("aars").resolve(scope);
            if (!Files.isDirectory(dir)) {
                continue;
            }
            Path classes = target.resolve(scope.equals("test") ? "test-classes" : "classes");
            List<Path> aars = new ArrayList<>();
            try (Stream<Path> s = Files.list(dir)) {
                s.filter(p -> p.toString().endsWith(".aar")).sorted().forEach(aars::add);
            }
            for (Path aar : aars) {
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                Path res = resRoot.resolve(name).resolve("res");
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    boolean hasRes = false;
                    for (ZipEntry e : Collections.list(zip.entries())) {
                        String n = e.getName();
                        if (e.isDirectory()) {
                            continue;
                        }
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            unjar(zip.getInputStream(e), classes);
                        } else if (n.startsWith("res/") && !scope.equals("test")) {
                            hasRes = true;
                            copy(zip.getInputStream(e), resRoot.resolve(name).resolve(n));
                        }
                    }
                    if (scope.equals("test")) {
                        continue;
                    }
                    ZipEntry rtxt = zip.getEntry("R.txt");
                    ZipEntry manifest = zip.getEntry("AndroidManifest.xml");
                    // A library only gets an R class when it declares resources, which an empty
                    // R.txt rules out.
                    if (rtxt != null && rtxt.getSize() != 0 && manifest != null) {
                        String xml = new String(zip.getInputStream(manifest).readAllBytes(), StandardCharsets.UTF_8);
                        // The first package attribute in the raw manifest text is taken; the XML
                        // is not parsed.
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(xml);
                        if (m.find() && !m.group(1).equals(APP_PACKAGE)) {
                            packages.add(m.group(1));
                        }
                    }
                    // Identical res trees (androidx and support copies of one library) go in once.
                    if (hasRes && resHashes.add(hashTree(res))) {
                        resDirs.add(res);
                    }
                }
            }
        }

        Path gen = target.resolve("generated-sources").resolve("aapt");
        Files.createDirectories(gen);
        Path apk = target.resolve("resources.ap_");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        // With several -S folders aapt lets the first match win, so the app's res, placed first,
        // overrides library values of the same name; --auto-add-overlay accepts names only later
        // folders define.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--min-sdk-version", "16", "--target-sdk-version", "25",
                "-M", manifest.toString(), "-S", base.resolve("src/main/res").toString()));
        for (Path r : resDirs) {
            cmd.add("-S");
            cmd.add(r.toString());
        }
        cmd.addAll(List.of("-I", FRAMEWORK, "-J", gen.toString(), "-F", apk.toString()));
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            // A failed aapt run stops the build here with the full command, before the properties
            // file is written.
            throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
        }
        // The project keeps its own Manifest.java.
        Files.deleteIfExists(gen.resolve(APP_PACKAGE.replace('.', '/')).resolve("Manifest.java"));

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Points at the source manifest, not a merged one, and at the apk aapt just wrote.
        Files.writeString(config, "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    static void unjar(InputStream in, Path dest) throws IOException {
        // The nested jar arrives as a stream from the outer ZipFile, so it is read whole into
        // memory and walked with ZipInputStream.
        try (ZipInputStream jar = new ZipInputStream(new ByteArrayInputStream(in.readAllBytes()))) {
            for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
                if (!e.isDirectory() && e.getName().endsWith(".class")) {
                    // Only .class entries are kept; Files.copy reads just the current entry and
                    // leaves the jar stream open for the next getNextEntry.
                    copy(jar, dest.resolve(e.getName()));
                }
            }
        }
    }

    static void copy(InputStream in, Path to) throws IOException {
        Files.createDirectories(to.getParent());
        // Creating parents first lets entries arrive in any order; an existing file at the same
        // path is replaced.
        Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
    }

    static String hashTree(Path dir) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        List<Path> files = new ArrayList<>();
        try (Stream<Path> s = Files.walk(dir)) {
            // Sorting fixes the order, so two equal trees walked in different orders still hash
            // alike.
            s.filter(Files::isRegularFile).sorted().forEach(files::add);
        }
        for (Path f : files) {
            // Both the relative path, with / separators, and the content go into the digest, so
            // equal bytes under other names hash differently.
            md.update(dir.relativize(f).toString().replace(File.separatorChar, '/').getBytes(StandardCharsets.UTF_8));
            md.update(Files.readAllBytes(f));
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : md.digest()) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
