#!/usr/bin/env python3
"""The Android build steps Maven has no plugin for; run by exec-maven-plugin.

android_prepare.py libs BUILD_DIR
    (android-libs, generate-resources) maven-dependency-plugin has copied every AAR to
    BUILD_DIR/aar-files/<group path>/<artifact>/<version>/. Unzip each into
    BUILD_DIR/aar/<same path>/, rewrite the aapt2-only syntax in its res/ that Debian's aapt
    (aapt 1) cannot read, and put the classes of all classes.jar and libs/*.jar into
    BUILD_DIR/classes: the module's output, on the class path of every module that needs it.

android_prepare.py app BUILD_DIR BASEDIR PLATFORM_JAR AAR_DIR
    (app, generate-sources) write a view-binding class for each layout whose binding
    BASEDIR/src/main/java doesn't hold (generated-sources/viewbinding);
    run aapt once over BASEDIR/src/main/res and the res of every AAR in AAR_DIR: -J writes
    R.java for the app's package and, with --extra-packages, for every library package and
    every package whose code uses an R; -F writes the linked resources (BUILD_DIR/resources.ap_) that Robolectric
    loads. Then write com/android/tools/test_config.properties, which Robolectric reads, to
    BUILD_DIR/test-classes.
"""
import os, re, shutil, subprocess, sys, zipfile

ID_TAG = re.compile(r'<id\s+name="([^"]+)"\s*(?:/>|>\s*</id>)')
MACRO = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', re.S)
STYLEABLE = re.compile(r'(<declare-styleable\b[^>]*>)(.*?)(</declare-styleable>)', re.S)
ATTR = re.compile(r'<attr\b[^>]*\bname="([^"]+)"[^>]*?(?:/>|>.*?</attr>)', re.S)
FRACTION_DIMEN = re.compile(r'<dimen\s+name="([^"]+)"\s*>\s*(-?[0-9.]+%p?)\s*</dimen>')


def dedupe_attrs(m):
    """aapt 1: an attr once per styleable, and no format for the framework's (android:) attrs."""
    seen, parts, pos, body = set(), [], 0, m.group(2)
    for a in ATTR.finditer(body):
        parts.append(body[pos:a.start()])
        if a.group(1) not in seen:
            seen.add(a.group(1))
            x = a.group(0)
            if a.group(1).startswith("android:"):
                x = re.sub(r'\s+format="[^"]*"', "", x)
            parts.append(x)
        pos = a.end()
    parts.append(body[pos:])
    return m.group(1) + "".join(parts) + m.group(3)


def fix_res(res):
    """Rewrite aapt2-only syntax into aapt 1 syntax, in place."""
    texts, macros = {}, {}
    for root, _, names in os.walk(res):
        for n in names:
            if not n.endswith(".xml"):
                continue
            f = os.path.join(root, n)
            t = open(f, encoding="utf-8").read()
            if os.path.basename(root).startswith("values"):
                t = ID_TAG.sub(r'<item type="id" name="\1"/>', t)            # <id name=".."/>
                for name, value in MACRO.findall(t):                          # <macro>
                    macros[name] = value.strip()
                t = MACRO.sub("", t)
                t = STYLEABLE.sub(dedupe_attrs, t)
                t = FRACTION_DIMEN.sub(r'<item name="\1" type="dimen" format="fraction">\2</item>', t)
            else:
                t = t.replace('"@id/', '"@+id/')   # aapt 1 wants an id declared before its first use
            texts[f] = t
    for f, t in texts.items():
        for _ in range(5):  # a macro may name another
            if "@macro/" not in t:
                break
            t = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), t)
        open(f, "w", encoding="utf-8").write(t)


def aar_dirs(aar_dir):
    return sorted(root for root, _, names in os.walk(aar_dir) if ".unzipped" in names)


def libs(target):
    aar_files, aar_dir, classes = (os.path.join(target, d) for d in ("aar-files", "aar", "classes"))
    os.makedirs(classes, exist_ok=True)
    changed = False
    for root, _, names in os.walk(aar_files):
        for n in names:
            if not n.endswith(".aar"):
                continue
            src = os.path.join(root, n)
            out = os.path.join(aar_dir, os.path.relpath(root, aar_files))
            stamp = os.path.join(out, ".unzipped")
            if os.path.exists(stamp) and os.path.getmtime(stamp) >= os.path.getmtime(src):
                continue
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(src) as z:
                z.extractall(out)
            if os.path.isdir(os.path.join(out, "res")):
                fix_res(os.path.join(out, "res"))
            open(stamp, "w").close()
            changed = True
    stamp = os.path.join(target, "aar-classes.stamp")
    if not changed and os.path.exists(stamp):
        return
    seen = {}
    for out in aar_dirs(aar_dir):
        jars = [os.path.join(out, "classes.jar")]
        if os.path.isdir(os.path.join(out, "libs")):
            jars += sorted(os.path.join(out, "libs", j) for j in os.listdir(os.path.join(out, "libs")) if j.endswith(".jar"))
        for jar in filter(os.path.exists, jars):
            with zipfile.ZipFile(jar) as z:
                for e in z.infolist():
                    n = e.filename
                    if n.endswith("/") or n == "META-INF/MANIFEST.MF":
                        continue
                    if n in seen:
                        print(f"warning: {n} is in {seen[n]} and {jar}; keeping the first", file=sys.stderr)
                        continue
                    seen[n] = jar
                    z.extract(e, classes)
    open(stamp, "w").close()


def package_of(manifest):
    m = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read())
    return m.group(1) if m else None


R_IMPORT = re.compile(r'^import ([\w.]+)\.R\b', re.M)
R_USE = re.compile(r'(?<![\w.])R\.(?:string|id|drawable|color|layout|dimen|plurals|style|array|font|raw|anim|attr|integer|bool|menu|xml|styleable)\b')
PACKAGE = re.compile(r'^package ([\w.]+)', re.M)
BINDING_IMPORT = re.compile(r'^import ([\w.]+)\.databinding\.(\w+Binding)\b', re.M)


def scan_sources(base):
    """The R packages and binding packages that src/main/java uses, and the bindings it holds."""
    src = os.path.join(base, "src", "main", "java")
    r_pkgs, bindings, held = set(), {}, set()
    for root, _, names in os.walk(src):
        for n in names:
            if not n.endswith((".kt", ".java")):
                continue
            t = open(os.path.join(root, n), encoding="utf-8").read()
            r_pkgs.update(R_IMPORT.findall(t))
            pkg = PACKAGE.search(t)
            if pkg and R_USE.search(t) and not R_IMPORT.search(t):
                r_pkgs.add(pkg.group(1))
            for p, cls in BINDING_IMPORT.findall(t):
                bindings.setdefault(cls, p)
            if pkg and pkg.group(1).endswith(".databinding"):
                held.add(n.rsplit(".", 1)[0])
    return r_pkgs, bindings, held


WIDGETS = {"View": "android.view", "ViewStub": "android.view", "SurfaceView": "android.view",
           "TextureView": "android.view", "WebView": "android.webkit"}


def camel(name, upper):
    parts = [p for p in name.split("_") if p]
    s = "".join(p[:1].upper() + p[1:] for p in parts)
    return s if upper else s[:1].lower() + s[1:]


def view_bindings(res, out, bindings, held):
    """One binding class per layout, as Android's view binding makes them: a field per view with
    an id, an <include> with an id as the included layout's binding."""
    import xml.etree.ElementTree as ET
    A = "{http://schemas.android.com/apk/res/android}"
    layouts = {}
    for d in sorted(os.listdir(res)) if os.path.isdir(res) else []:
        if d == "layout":
            for n in os.listdir(os.path.join(res, d)):
                if n.endswith(".xml"):
                    layouts[n[:-4]] = ET.parse(os.path.join(res, d, n)).getroot()
    shutil.rmtree(out, ignore_errors=True)
    cls_of = {name: camel(name, True) + "Binding" for name in layouts}
    pkg_of = {name: bindings.get(cls_of[name], "com.dormeria") for name in layouts}
    r_pkgs = set()
    for name, root in layouts.items():
        cls, pkg = cls_of[name], pkg_of[name]
        if cls in held:
            continue
        r_pkgs.add(pkg)
        fields = []
        for el in root.iter():
            vid = el.get(A + "id")
            if not vid or el is root and root.tag != "merge" and False:
                continue
            vid = vid.split("/", 1)[1]
            if el.tag == "include":
                inc = el.get("layout").split("/", 1)[1]
                t = f"{pkg_of[inc]}.databinding.{cls_of[inc]}"
            elif el.tag in ("fragment", "requestFocus", "tag"):
                continue
            else:
                tag = el.get("class") if el.tag == "view" else el.tag
                t = tag if "." in tag else f"{WIDGETS.get(tag, 'android.widget')}.{tag}"
            fields.append((camel(vid, False), vid, t, el.tag == "include", el is root))
        merge = root.tag == "merge"
        root_t = "android.view.View" if merge else (root.tag if "." in root.tag else f"{WIDGETS.get(root.tag, 'android.widget')}.{root.tag}")
        decl = "".join(f"  @NonNull public final {t} {f};\n" for f, _, t, _, _ in fields)
        finds = []
        for f, vid, t, inc, is_root in fields:
            if is_root:
                finds.append(f"    {t} {f} = ({t}) rootView;\n")
            elif inc:
                finds.append(f"    View {f}View = rootView.findViewById(R.id.{vid});\n"
                             f"    if ({f}View == null) throw missing(R.id.{vid}, rootView);\n"
                             f"    {t} {f} = {t}.bind({f}View);\n")
            else:
                finds.append(f"    {t} {f} = rootView.findViewById(R.id.{vid});\n"
                             f"    if ({f} == null) throw missing(R.id.{vid}, rootView);\n")
        args = "".join(", " + f for f, *_ in fields)
        if merge:
            inflate = (f"  @NonNull public static {cls} inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {{\n"
                       f"    inflater.inflate(R.layout.{name}, parent);\n    return bind(parent);\n  }}\n")
        else:
            inflate = (f"  @NonNull public static {cls} inflate(@NonNull LayoutInflater inflater) {{\n"
                       f"    return inflate(inflater, null, false);\n  }}\n"
                       f"  @NonNull public static {cls} inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {{\n"
                       f"    View root = inflater.inflate(R.layout.{name}, parent, false);\n"
                       f"    if (attachToParent) parent.addView(root);\n    return bind(root);\n  }}\n")
        java = (f"// Generated from res/layout/{name}.xml by tools/android_prepare.py.\n"
                f"package {pkg}.databinding;\n\n"
                "import android.view.LayoutInflater;\nimport android.view.View;\nimport android.view.ViewGroup;\n"
                "import androidx.annotation.NonNull;\nimport androidx.annotation.Nullable;\n"
                f"import androidx.viewbinding.ViewBinding;\nimport {pkg}.R;\n\n"
                f"public final class {cls} implements ViewBinding {{\n"
                f"  @NonNull private final {root_t} rootView;\n{decl}\n"
                f"  private {cls}(@NonNull {root_t} rootView{''.join(f', @NonNull {t} {f}' for f, _, t, _, _ in fields)}) {{\n"
                f"    this.rootView = rootView;\n{''.join(f'    this.{f} = {f};' + chr(10) for f, *_ in fields)}  }}\n\n"
                f"  @Override @NonNull public {root_t} getRoot() {{ return rootView; }}\n\n{inflate}"
                f"  @NonNull public static {cls} bind(@NonNull View view) {{\n"
                f"    {'View' if merge else root_t} rootView = {'view' if merge else f'({root_t}) view'};\n{''.join(finds)}"
                f"    return new {cls}(rootView{args});\n  }}\n\n"
                "  private static NullPointerException missing(int id, View root) {\n"
                "    return new NullPointerException(\"Missing required view with ID: \" + root.getResources().getResourceName(id));\n  }\n}\n")
        d = os.path.join(out, *pkg.split("."), "databinding")
        os.makedirs(d, exist_ok=True)
        open(os.path.join(d, cls + ".java"), "w").write(java)
    return r_pkgs


def app(target, base, platform, aar_dir):
    gen_root = os.path.join(target, "generated-sources")
    used_r, bindings, held = scan_sources(base)
    used_r |= view_bindings(os.path.join(base, "src", "main", "res"), os.path.join(gen_root, "viewbinding"), bindings, held)
    gen = os.path.join(target, "generated-sources", "r")
    cfg = os.path.join(target, "test-classes", "com", "android", "tools")
    for d in (gen, cfg):
        os.makedirs(d, exist_ok=True)
    manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
    app_package = package_of(manifest)
    args, pkgs = ["-S", os.path.join(base, "src", "main", "res")], []
    for out in aar_dirs(aar_dir):
        if os.path.isdir(os.path.join(out, "res")):
            args += ["-S", os.path.join(out, "res")]
        m = os.path.join(out, "AndroidManifest.xml")
        p = package_of(m) if os.path.exists(m) else None
        if p and p != app_package and p not in pkgs:
            pkgs.append(p)
    pkgs += sorted(used_r - set(pkgs) - {app_package})
    if os.path.isdir(os.path.join(base, "src", "main", "assets")):
        args += ["-A", os.path.join(base, "src", "main", "assets")]
    apk = os.path.join(target, "resources.ap_")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, *args, "-I", platform, "-J", gen, "-F", apk,
           "--extra-packages", ":".join(pkgs)]
    if subprocess.run(cmd).returncode != 0:
        sys.exit("aapt failed")
    with open(os.path.join(cfg, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={manifest}\n"
                f"android_resource_apk={apk}\n"
                f"android_custom_package={app_package}\n")


if __name__ == "__main__":
    if sys.argv[1] == "libs":
        libs(sys.argv[2])
    else:
        app(*sys.argv[2:6])
