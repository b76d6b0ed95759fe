import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Android step of a plain-Maven build (no Gradle, no Android SDK), run by exec-maven-plugin as
 * {@code java tools/AndroidPrep.java <basedir> <builddir>} (JDK single-file source launch).
 *
 * <ol>
 *   <li>explodes every AAR listed by maven-dependency-plugin in target/aars-{main,test}.txt; the
 *       classes of classes.jar and libs/*.jar go to target/classes (main) or target/test-classes
 *       (test), where kotlinc, javac and surefire see them;
 *   <li>rewrites what Debian's aapt (v1, Android 10) cannot compile in a copy of the app res and in
 *       the library res (written for aapt2): macro, id tags, fraction dimens, format on android:
 *       attrs, duplicate styleable attrs, @id forward references, inline aapt:attr, -v30+ folders,
 *       android: attrs newer than framework-res.apk (API 29);
 *   <li>runs aapt once over app + library res: target/resources.ap_ (for Robolectric) and R.txt;
 *   <li>writes R.java for the app package (all symbols) and for each library package (the symbols
 *       of its R.txt) to target/generated-sources/r, all with the ids of that one resource table.
 * </ol>
 * Before that it lays out target/app-src: every file of src/main/java except those listed in
 * build-excluded.txt (the first commit's files that are not in the build yet) and build-pending.txt
 * (files written since that wait on others).
 */
public class AndroidPrep {
  static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  static final String AAPT_NS = "http://schemas.android.com/aapt";
  static final Pattern VERSION_QUALIFIER = Pattern.compile("-v(\\d+)(?=-|$)");
  static final Pattern FRACTION = Pattern.compile("\\s*-?[0-9.]+%p?\\s*");
  static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");

  static Path base, target, work;
  static String aapt = System.getProperty("aapt", "aapt");
  static Path framework =
      Paths.get(System.getProperty("framework", "/usr/share/android-framework-res/framework-res.apk"));
  static int frameworkApi = Integer.getInteger("frameworkApi", 29);
  static Set<String> frameworkAttrs = new HashSet<>();
  static Set<String> unknownAttrs = new TreeSet<>();
  static Map<String, String> macros = new HashMap<>();

  public static void main(String[] args) throws Exception {
    base = Paths.get(args[0]).toAbsolutePath();
    target = Paths.get(args[1]).toAbsolutePath();
    work = target.resolve("aapt");
    layOutSources();
    Path manifest = base.resolve("src/main/AndroidManifest.xml");
    Path appRes = base.resolve("src/main/res");
    Path appAssets = base.resolve("src/main/assets");
    List<Path> mainAars = readList(target.resolve("aars-main.txt"));
    List<Path> testAars = readList(target.resolve("aars-test.txt"));

    Path stamp = work.resolve("stamp");
    String stampText = mainAars + "\n" + testAars + "\n";
    List<Path> inputs = new ArrayList<>(List.of(manifest, base.resolve("tools/AndroidPrep.java")));
    inputs.addAll(list(appRes, ""));
    inputs.addAll(list(appAssets, ""));
    if (upToDate(stamp, stampText, inputs)) {
      System.out.println("[AndroidPrep] up to date");
      return;
    }
    if (!Files.exists(manifest)) throw new IllegalStateException("missing " + manifest);
    if (!Files.exists(framework)) {
      throw new IllegalStateException("missing " + framework + ": apt-get install aapt android-framework-res");
    }
    deleteTree(work);
    Files.createDirectories(work);

    // 1. explode AARs, put their classes on the compile / test classpath
    List<Path> libs = new ArrayList<>();
    for (int i = 0; i < mainAars.size(); i++) libs.add(explode(mainAars.get(i), "main" + i, target.resolve("classes")));
    Files.write(work.resolve("aar-classes.txt"), aarClasses);
    for (int i = 0; i < testAars.size(); i++) explode(testAars.get(i), "test" + i, target.resolve("test-classes"));

    // 2. make app (copy) and library resources digestible for aapt v1
    loadFrameworkAttrs();
    List<Path> resDirs = new ArrayList<>(); // -S order = overlay priority: app first, then Maven's order
    if (Files.isDirectory(appRes)) {
      copyTree(appRes, work.resolve("app-res"));
      resDirs.add(work.resolve("app-res"));
    }
    for (Path lib : libs) if (Files.isDirectory(lib.resolve("res"))) resDirs.add(lib.resolve("res"));
    for (Path res : resDirs) collectMacros(res);
    for (Path res : resDirs) fixResources(res);
    Path compatRes = work.resolve("compat-res"); // definitions of the renamed android:X attrs
    Files.createDirectories(compatRes.resolve("values"));
    Files.writeString(compatRes.resolve("values/attrs.xml"), "<resources>\n" + unknownAttrs.stream()
        .map(a -> "  <attr name=\"android_" + a + "\" format=\"float|integer|reference|color|dimension\"/>\n")
        .collect(Collectors.joining()) + "</resources>\n");
    resDirs.add(compatRes);

    // 3. aapt: one resource table for app + libraries -> resources.ap_ (Robolectric) + R.txt
    Path assets = work.resolve("assets");
    for (Path lib : libs) copyTree(lib.resolve("assets"), assets);
    copyTree(appAssets, assets);
    Files.createDirectories(work.resolve("aapt-r")); // -J is needed for R.txt; aapt does not create it
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "--auto-add-overlay",
        "-M", manifest.toString(), "-I", framework.toString(), "-F", target.resolve("resources.ap_").toString(),
        "-m", "-J", work.resolve("aapt-r").toString(), "--output-text-symbols", work.toString()));
    for (Path res : resDirs) cmd.addAll(List.of("-S", res.toString()));
    if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
    Process p;
    try {
      p = new ProcessBuilder(cmd).inheritIO().start();
    } catch (IOException e) {
      throw new IllegalStateException("cannot run aapt: apt-get install aapt android-framework-res", e);
    }
    if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));

    // 4. R.java for the app (all symbols) and every library package (its R.txt symbols), same ids
    Map<String, String> table = new LinkedHashMap<>(); // "int[] styleable Foo" -> value, from R.txt
    for (String line : Files.readAllLines(work.resolve("R.txt"))) {
      String[] f = line.split(" ", 4);
      if (f.length == 4) table.put(f[0] + " " + f[1] + " " + f[2], f[3]);
    }
    Path gen = target.resolve("generated-sources/r");
    deleteTree(gen);
    String appPackage = packageOf(manifest);
    if (appPackage == null) throw new IllegalStateException(manifest + " needs a package attribute");
    writeR(gen, appPackage, table.keySet(), table);
    for (String pkg : APP_R_ALIASES) writeR(gen, pkg, table.keySet(), table);
    Map<String, Set<String>> libSymbols = new TreeMap<>();
    for (Path lib : libs) {
      Path rtxt = lib.resolve("R.txt");
      String pkg = packageOf(lib.resolve("AndroidManifest.xml"));
      if (pkg == null || pkg.equals(appPackage) || !Files.exists(rtxt)) continue;
      for (String line : Files.readAllLines(rtxt)) {
        String[] f = line.split(" ", 4);
        if (f.length == 4) libSymbols.computeIfAbsent(pkg, k -> new LinkedHashSet<>()).add(f[0] + " " + f[1] + " " + f[2]);
      }
    }
    int missing = 0;
    for (Map.Entry<String, Set<String>> e : libSymbols.entrySet()) missing += writeR(gen, e.getKey(), e.getValue(), table);
    System.out.printf("[AndroidPrep] %d AARs (+%d test), %d R classes, %d resource symbols; %d library symbols"
        + " only defined in dropped -v%d+ folders set to 0; android attrs unknown to framework-res: %s%n",
        mainAars.size(), testAars.size(), libSymbols.size() + 1, table.size(), missing, frameworkApi + 1, unknownAttrs);
    Files.writeString(stamp, stampText);
  }

  /** Other R packages that the app's code imports: they get the app's symbols too. */
  static final List<String> APP_R_ALIASES = List.of("com.evvinex.caredroid.careapp.medications", "com.jalvibex.library");

  static final List<String> aarClasses = new ArrayList<>();

  /**
   * target/app-src = src/main/java less the files listed in build-excluded.txt. The app's classes of an
   * earlier build leave target/classes (only the libraries' stay), so a file out of the build is not
   * found there.
   */
  static void layOutSources() throws IOException {
    Path listed = work.resolve("aar-classes.txt"), classes = target.resolve("classes");
    if (Files.exists(listed)) {
      Set<String> keep = new HashSet<>(Files.readAllLines(listed));
      for (Path f : list(classes, ".class")) {
        if (!keep.contains(classes.relativize(f).toString().replace(File.separatorChar, '/'))) Files.delete(f);
      }
    }
    Path src = base.resolve("src/main/java"), out = target.resolve("app-src");
    Set<String> excluded = new HashSet<>();
    for (String name : List.of("build-excluded.txt", "build-pending.txt")) {
      if (!Files.exists(base.resolve(name))) continue;
      for (String line : Files.readAllLines(base.resolve(name))) {
        if (!line.isBlank() && !line.startsWith("#")) excluded.add(line.trim());
      }
    }
    deleteTree(out);
    int n = 0;
    for (Path f : list(src, "")) {
      if (excluded.contains(base.relativize(f).toString().replace(File.separatorChar, '/'))) continue;
      Path o = out.resolve(src.relativize(f).toString());
      Files.createDirectories(o.getParent());
      Files.copy(f, o);
      n++;
    }
    System.out.printf("[AndroidPrep] %d source files in the build, %d excluded%n", n, excluded.size());
  }

  // ---------------------------------------------------------------- AARs

  static Path explode(Path aar, String id, Path classesDir) throws IOException {
    String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
    Path dir = work.resolve("libs").resolve(id + "-" + name);
    unzip(Files.newInputStream(aar), dir);
    List<Path> jars = new ArrayList<>(list(dir.resolve("libs"), ".jar"));
    jars.add(0, dir.resolve("classes.jar"));
    for (Path jar : jars) {
      if (!Files.exists(jar)) continue;
      List<String> names = unzip(Files.newInputStream(jar), classesDir);
      if (classesDir.equals(target.resolve("classes"))) aarClasses.addAll(names);
    }
    return dir;
  }

  static List<String> unzip(InputStream in, Path dir) throws IOException {
    List<String> names = new ArrayList<>();
    try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(in))) {
      for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
        names.add(e.getName());
        if (e.getName().endsWith("module-info.class")) continue; // keep target/classes non-modular
        Path out = dir.resolve(e.getName()).normalize();
        if (!out.startsWith(dir)) throw new IOException("bad zip entry " + e.getName());
        if (e.isDirectory()) {
          Files.createDirectories(out);
        } else {
          Files.createDirectories(out.getParent());
          Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
    return names;
  }

  // ---------------------------------------------------------------- resources

  static void loadFrameworkAttrs() throws Exception {
    Process p = new ProcessBuilder(aapt, "dump", "resources", framework.toString()).redirectErrorStream(true).start();
    Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:attr/(\\w+)");
    try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
      for (String line; (line = r.readLine()) != null; ) {
        Matcher m = spec.matcher(line);
        if (m.find()) frameworkAttrs.add(m.group(1));
      }
    }
    if (p.waitFor() != 0 || frameworkAttrs.isEmpty()) throw new IllegalStateException("cannot read " + framework);
  }

  static void collectMacros(Path res) throws Exception {
    for (Path f : list(res, ".xml")) {
      if (!f.getParent().getFileName().toString().startsWith("values")) continue;
      NodeList ms = parse(f).getElementsByTagName("macro");
      for (int i = 0; i < ms.getLength(); i++) {
        Element m = (Element) ms.item(i);
        macros.put(m.getAttribute("name"), m.getTextContent().trim());
      }
    }
  }

  static void fixResources(Path res) throws Exception {
    if (!Files.isDirectory(res)) return;
    try (Stream<Path> dirs = Files.list(res)) {
      for (Path d : dirs.collect(Collectors.toList())) {
        Matcher m = VERSION_QUALIFIER.matcher(d.getFileName().toString());
        if (m.find() && Integer.parseInt(m.group(1)) > frameworkApi) deleteTree(d);
      }
    }
    for (Path f : list(res, ".xml")) {
      Document doc = parse(f);
      boolean values = f.getParent().getFileName().toString().startsWith("values");
      boolean changed = values ? fixValues(doc) : fixXmlFile(doc, f);
      if (changed) write(doc, f);
    }
  }

  static boolean fixValues(Document doc) {
    boolean changed = false;
    for (Element e : elements(doc.getDocumentElement())) {
      String tag = e.getTagName();
      if (tag.equals("macro")) { // aapt2-only: references were inlined below
        e.getParentNode().removeChild(e);
        changed = true;
      } else if (tag.equals("id")) { // <id name=".."/> is aapt2-only
        changed |= rename(e, "item", "id", null);
      } else if (tag.equals("dimen") && FRACTION.matcher(e.getTextContent()).matches()) {
        changed |= rename(e, "item", "dimen", "fraction"); // aapt v1: fractions only with format=fraction
      } else if (tag.equals("declare-styleable")) {
        Set<String> seen = new HashSet<>();
        for (Element a : elements(e)) {
          String name = a.getAttribute("name");
          if (!seen.add(name)) { // duplicate attr in one styleable
            e.removeChild(a);
            changed = true;
          } else if (name.startsWith("android:")) {
            if (a.hasAttribute("format") || a.hasChildNodes()) { // cannot (re)define framework attrs
              a.removeAttribute("format");
              while (a.hasChildNodes()) a.removeChild(a.getFirstChild());
              changed = true;
            }
            String attr = name.substring(8);
            if (!frameworkAttrs.contains(attr)) { // e.g. android:lStar (API 31): same R field name
              unknownAttrs.add(attr);
              a.setAttribute("name", "android_" + attr);
              changed = true;
            }
          }
        }
      } else if (tag.equals("style")) {
        for (Element item : elements(e)) {
          String name = item.getAttribute("name");
          if (name.startsWith("android:") && !frameworkAttrs.contains(name.substring(8))) {
            e.removeChild(item);
            changed = true;
          }
        }
      }
    }
    return changed | inlineMacros(doc.getDocumentElement());
  }

  static boolean inlineMacros(Node n) {
    boolean changed = false;
    if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.ATTRIBUTE_NODE) {
      String v = n.getNodeValue(), nv = expandMacros(v);
      if (!nv.equals(v)) {
        n.setNodeValue(nv);
        changed = true;
      }
    }
    NamedNodeMap attrs = n.getAttributes();
    if (attrs != null) for (int i = 0; i < attrs.getLength(); i++) changed |= inlineMacros(attrs.item(i));
    for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) changed |= inlineMacros(c);
    return changed;
  }

  static String expandMacros(String v) {
    for (int i = 0; i < 10 && v.contains("@macro/"); i++) {
      v = MACRO_REF.matcher(v).replaceAll(m -> Matcher.quoteReplacement(
          Objects.requireNonNull(macros.get(m.group(1)), "unknown macro " + m.group())));
    }
    return v;
  }

  /** Layouts, drawables, colors, ...: @id forward references, unknown android attrs, inline aapt:attr. */
  static boolean fixXmlFile(Document doc, Path file) throws Exception {
    boolean changed = inlineMacros(doc.getDocumentElement());
    List<Element> all = new ArrayList<>();
    collect(doc.getDocumentElement(), all);
    int counter = 0;
    for (Element e : all) {
      if (!attached(e, doc)) continue; // moved out with an enclosing aapt:attr
      NamedNodeMap attrs = e.getAttributes();
      for (int i = attrs.getLength() - 1; i >= 0; i--) {
        Attr a = (Attr) attrs.item(i);
        if (a.getValue().startsWith("@id/")) { // aapt v1 has no forward references to ids
          a.setValue("@+id/" + a.getValue().substring(4));
          changed = true;
        }
        if (ANDROID_NS.equals(a.getNamespaceURI()) && !frameworkAttrs.contains(a.getLocalName())) {
          e.removeAttributeNode(a);
          changed = true;
        }
      }
      if (AAPT_NS.equals(e.getNamespaceURI()) && "attr".equals(e.getLocalName())) {
        // <aapt:attr name="android:x"><child/></aapt:attr> -> own resource file + android:x="@type/file__aapt_N"
        Element child = elements(e).get(0);
        String tag = child.getTagName();
        String attrName = e.getAttribute("name");
        String type = tag.endsWith("Interpolator") ? "interpolator"
            : Set.of("objectAnimator", "animator", "set", "propertyValuesHolder").contains(tag) ? "animator"
            : tag.equals("gradient") || attrName.matches("(?i).*(color|tint).*") ? "color" : "drawable";
        String dirName = file.getParent().getFileName().toString();
        Path dir = file.getParent().resolveSibling(type + dirName.replaceFirst("^[a-z]+", ""));
        String name = file.getFileName().toString().replaceFirst("\\.xml$", "") + "__aapt_" + counter++;
        Document sub = newDocument();
        Element root = (Element) sub.importNode(child, true);
        sub.appendChild(root);
        NamedNodeMap rootAttrs = doc.getDocumentElement().getAttributes();
        for (int i = 0; i < rootAttrs.getLength(); i++) {
          Attr a = (Attr) rootAttrs.item(i);
          if (a.getName().startsWith("xmlns:")) root.setAttributeNS("http://www.w3.org/2000/xmlns/", a.getName(), a.getValue());
        }
        Files.createDirectories(dir);
        Path subFile = dir.resolve(name + ".xml");
        fixXmlFile(sub, subFile); // nested aapt:attr
        write(sub, subFile);
        Element parent = (Element) e.getParentNode();
        if (attrName.startsWith("android:")) parent.setAttributeNS(ANDROID_NS, attrName, "@" + type + "/" + name);
        else parent.setAttribute(attrName, "@" + type + "/" + name);
        parent.removeChild(e);
        changed = true;
      }
    }
    return changed;
  }

  static boolean rename(Element e, String tag, String type, String format) {
    Element n = e.getOwnerDocument().createElement(tag);
    NamedNodeMap attrs = e.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) n.setAttribute(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
    n.setAttribute("type", type);
    if (format != null) n.setAttribute("format", format);
    while (e.hasChildNodes()) n.appendChild(e.getFirstChild());
    e.getParentNode().replaceChild(n, e);
    return true;
  }

  // ---------------------------------------------------------------- R.java

  static int writeR(Path gen, String pkg, Collection<String> symbols, Map<String, String> table) throws IOException {
    Map<String, StringBuilder> classes = new TreeMap<>();
    int missing = 0;
    for (String sym : symbols) { // "int attr foo" or "int[] styleable Foo"
      String[] f = sym.split(" ");
      String value = table.get(sym);
      if (value == null) { // resource only in a dropped -v30+ folder
        missing++;
        value = f[0].equals("int[]") ? "{ }" : "0";
      }
      classes.computeIfAbsent(f[1], k -> new StringBuilder())
          .append("    public static final ").append(f[0]).append(" ").append(f[2])
          .append(" = ").append(value).append(";\n");
    }
    StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n  private R() {}\n");
    classes.forEach((type, body) -> src.append("  public static final class ").append(type).append(" {\n")
        .append("    private ").append(type).append("() {}\n").append(body).append("  }\n"));
    Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(out.getParent());
    Files.writeString(out, src.append("}\n"));
    return missing;
  }

  static String packageOf(Path manifest) throws Exception {
    if (!Files.exists(manifest)) return null;
    String p = parse(manifest).getDocumentElement().getAttribute("package");
    return p.isEmpty() ? null : p;
  }

  // ---------------------------------------------------------------- helpers

  static Document parse(Path f) throws Exception {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    return dbf.newDocumentBuilder().parse(f.toFile());
  }

  static Document newDocument() throws Exception {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    return dbf.newDocumentBuilder().newDocument();
  }

  static void write(Document doc, Path f) throws Exception {
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
    try (OutputStream out = Files.newOutputStream(f)) {
      t.transform(new DOMSource(doc), new StreamResult(out));
    }
  }

  static List<Element> elements(Element parent) {
    List<Element> r = new ArrayList<>();
    for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) r.add((Element) c);
    return r;
  }

  static boolean attached(Node n, Document doc) {
    while (n != null && n != doc) n = n.getParentNode();
    return n == doc;
  }

  static void collect(Element e, List<Element> out) {
    out.add(e);
    for (Element c : elements(e)) collect(c, out);
  }

  static List<Path> list(Path dir, String suffix) throws IOException {
    if (!Files.isDirectory(dir)) return new ArrayList<>();
    try (Stream<Path> s = Files.walk(dir)) {
      return s.filter(Files::isRegularFile).filter(p -> p.toString().endsWith(suffix)).sorted().collect(Collectors.toList());
    }
  }

  static List<Path> readList(Path file) throws IOException {
    if (!Files.exists(file)) return new ArrayList<>();
    return Arrays.stream(Files.readString(file).trim().split(Pattern.quote(File.pathSeparator)))
        .filter(s -> !s.isBlank()).map(Paths::get).collect(Collectors.toList());
  }

  static boolean upToDate(Path stamp, String stampText, List<Path> inputs) throws IOException {
    if (!Files.exists(stamp) || !Files.exists(target.resolve("resources.ap_"))
        || !Files.readString(stamp).equals(stampText)) return false;
    long t = Files.getLastModifiedTime(stamp).toMillis();
    for (Path in : inputs) if (Files.exists(in) && Files.getLastModifiedTime(in).toMillis() > t) return false;
    return true;
  }

  static void copyTree(Path from, Path to) throws IOException {
    for (Path f : list(from, "")) {
      Path out = to.resolve(from.relativize(f).toString());
      Files.createDirectories(out.getParent());
      Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  static void deleteTree(Path dir) throws IOException {
    if (!Files.exists(dir)) return;
    try (Stream<Path> s = Files.walk(dir)) {
      for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
    }
  }
}
