// Build step (run by exec-maven-plugin as `java build/Aars.java target`): puts the classes of the
// AAR dependencies on the class path, and links the app's and the AARs' resources with Debian's aapt
// into R.java and the resource apk that Robolectric loads.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The order of work matters: the extraction loop fills the id set and the package set, so the
 * ids.xml folder and --extra-packages are added to the aapt command only after the loop.
 */
public class Aars {
    /**
     * Passed to aapt with -I, so android: attributes and framework resources resolve against it
     * and are not linked into the output.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // args[0] is the build output folder, made absolute so every path written into the config
        // below is absolute. Its parent is the project root, which holds src/main.
        Path target = Paths.get(args[0]).toAbsolutePath(), base = target.getParent();
        // Both files must exist. aars.txt lists the main AARs and test-aars.txt every AAR, so the
        // loop walks the second list and checks each entry against the first.
        List<String> main = list(target.resolve("aars.txt"));
        List<String> all = list(target.resolve("test-aars.txt"));
        Path res = target.resolve("aar-res");
        // Clearing the earlier output keeps resources from AARs that are no longer listed out of
        // the aapt run.
        deleteTree(res);
        // -f overwrites earlier output, -m puts R.java under package folders inside -J, and
        // --auto-add-overlay lets each later -S folder add resources that the earlier ones lack.
        // The app's own res is the first -S.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-S", base.resolve("src/main/res").toString(), "-A", base.resolve("src/main/assets").toString(),
                "-J", target.resolve("generated-sources/r").toString(), "-F", target.resolve("resources.ap_").toString()));
        // Sorted sets keep the package list and ids.xml free of duplicates and in the same order
        // on every build.
        Set<String> packages = new TreeSet<>(), ids = new TreeSet<>();
        for (String aar : all) {
            Path out = res.resolve(Paths.get(aar).getFileName().toString());
            // An AAR listed in aars.txt goes to classes and any other AAR goes to test-classes.
            // The match is on the exact path string.
            Path classes = target.resolve(main.contains(aar) ? "classes" : "test-classes");
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    // && binds tighter than ||, so this takes classes.jar or any .jar under libs/.
                    if (n.equals("classes.jar") || n.startsWith("libs/") && n.endsWith(".jar")) {
                        unjar(zip.getInputStream(e), classes);
                    } else if (n.startsWith("res/") && !e.isDirectory() && !newerThanFramework(n)) {
                        // The entry name keeps its res/ prefix, so out/res becomes the folder
                        // handed to aapt below.
                        Path p = out.resolve(n);
                        Files.createDirectories(p.getParent());
                        byte[] b = zip.getInputStream(e).readAllBytes();
                        // Only XML is rewritten, and reading it also records its @id names into
                        // ids. Images and other binaries are copied byte for byte.
                        if (n.endsWith(".xml")) b = fix(new String(b, "UTF-8"), ids).getBytes("UTF-8");
                        Files.write(p, b);
                    } else if (n.equals("AndroidManifest.xml") && zip.getEntry("R.txt") != null
                            && zip.getEntry("R.txt").getSize() > 0) {
                        // Only AARs with a non-empty R.txt contribute a package, so aapt writes an
                        // R class only under packages that have resources. The first package="…"
                        // found in the manifest text is taken.
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                                .matcher(new String(zip.getInputStream(e).readAllBytes(), "UTF-8"));
                        if (m.find()) packages.add(m.group(1));
                    }
                }
            }
            // An AAR whose res entries were all filtered out, or that had none, gets no -S folder.
            if (Files.isDirectory(out.resolve("res"))) cmd.addAll(List.of("-S", out.resolve("res").toString()));
        }
        // ids that layouts name with @id before any @+id declares them
        Path idRes = res.resolve("ids/res/values");
        Files.createDirectories(idRes);
        // Written even when ids is empty, which gives a bare <resources> element.
        Files.writeString(idRes.resolve("ids.xml"), "<resources>\n" + ids.stream()
                .map(i -> "<item type=\"id\" name=\"" + i + "\"/>\n").collect(Collectors.joining()) + "</resources>\n");
        // idRes.getParent() is aar-res/ids/res, the res root that holds values/ids.xml. It is
        // added after every AAR folder.
        cmd.addAll(List.of("-S", idRes.getParent().toString()));
        // The app's own package is dropped so that --extra-packages names only the AARs' packages.
        packages.remove("com.peldevia.clipboardmanager");
        cmd.addAll(List.of("--extra-packages", String.join(":", packages)));
        Files.createDirectories(target.resolve("generated-sources/r"));
        // inheritIO sends aapt's messages to the build log. A non-zero exit throws, so the build
        // step fails before the config is written.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // Robolectric reads this classpath file to find the manifest, assets, resource apk and R
        // package, so it is written into test-classes after aapt has produced resources.ap_.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_merged_assets=" + base.resolve("src/main/assets")
                + "\nandroid_resource_apk=" + target.resolve("resources.ap_")
                + "\nandroid_custom_package=com.peldevia.clipboardmanager\n");
    }

    /**
     * Splits on the platform path separator, so on Linux "a.aar:b.aar" gives [a.aar, b.aar]. A
     * blank or whitespace-only file gives an empty list.
     */
    static List<String> list(Path file) throws IOException {
        String s = Files.readString(file).trim();
        return s.isEmpty() ? List.of() : Arrays.asList(s.split(File.pathSeparator));
    }

    // Folders such as values-v31 name framework resources that the API 29 framework-res lacks.
    static boolean newerThanFramework(String name) {
        // For res/values-v31/values.xml the group is 31, which is over 29, so the entry is
        // skipped. res/drawable-night-v23/x.xml gives 23 and res/layout/x.xml gives no match, so
        // both are kept.
        Matcher m = Pattern.compile("^res/[^/]*-v(\\d+)(-|/)").matcher(name);
        return m.find() && Integer.parseInt(m.group(1)) > 29;
    }

    // Rewrites what aapt 10 rejects in newer AARs' resources.
    static String fix(String xml, Set<String> ids) {
        // Collects only plain @id/ references, because @+id/ and @android:id/ never contain that
        // exact text.
        Matcher m = Pattern.compile("@id/([A-Za-z0-9_]+)").matcher(xml);
        while (m.find()) ids.add(m.group(1));
        // Example: <id name="a"/> becomes <item type="id" name="a"/>. A format attribute on an
        // android: attr is dropped whether it stands before or after name. <dimen
        // name="w">50%</dimen> becomes a fraction item holding 50%.
        return xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                .replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1")
                .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                .replaceAll("<dimen name=\"([^\"]+)\">(-?[0-9.]+)%</dimen>",
                        "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2%</item>");
    }

    static void unjar(InputStream in, Path dir) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
            // Every jar has its own manifest, and skipping it keeps the jars from overwriting one
            // another's in the shared folder.
            if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
            Path p = dir.resolve(e.getName());
            Files.createDirectories(p.getParent());
            // Files.copy reads only the current entry from the ZipInputStream. Because of
            // REPLACE_EXISTING, a class path present in two jars ends up as the later jar's copy.
            Files.copy(zip, p, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts each path after its children, so every folder is empty by the
            // time it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
