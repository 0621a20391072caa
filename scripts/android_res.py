#!/usr/bin/env python3
"""Links the app's Android resources with Debian's aapt (v1) for the Maven build.

Usage: android_res.py AAR_PATHS   (the ':'-joined .aar files, from maven-dependency-plugin)

1. wipes target/classes and unpacks each AAR's classes.jar and libs/*.jar into it;
2. copies each AAR's res/ and rewrites what aapt v1 refuses (aapt2-only macros, <id>, fractional
   dimens, forward @id references, android: attributes that the API 29 framework lacks, -v30+ dirs);
3. writes public.xml and ids.xml from the committed R.java, so every resource keeps its id;
4. runs aapt into target/resources.ap_ and writes each library's R class from aapt's R.txt;
5. writes target/test-classes/com/android/tools/test_config.properties for Robolectric.
"""
import os, re, shutil, subprocess, sys, zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(BASE, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = os.path.join(BASE, "src/main/AndroidManifest.xml")
APP_RES = os.path.join(BASE, "src/main/res")
R_JAVA = os.path.join(BASE, "src/main/java/com/galravik/kiosk/R.java")
PACKAGE = "com.galravik.kiosk"


def run(cmd, **kw):
    result = subprocess.run(cmd, capture_output=True, text=True, **kw)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit("failed: " + " ".join(cmd[:3]))
    return result.stdout


def framework_attrs():
    out = run(["aapt", "dump", "resources", FRAMEWORK])
    return set(re.findall(r"android:attr/([A-Za-z0-9_]+)", out))


def too_new(dirname):
    m = re.search(r"-v(\d+)(-|$)", dirname)
    return m is not None and int(m.group(1)) >= 30


def unpack_aars(paths):
    classes = os.path.join(T, "classes")
    shutil.rmtree(classes, ignore_errors=True)
    os.makedirs(classes)
    libs = []
    for path in paths:
        name = os.path.basename(path)[:-4]
        out = os.path.join(T, "aars", name)
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(path) as z:
            z.extractall(out)
        jars = [os.path.join(out, "classes.jar")]
        libdir = os.path.join(out, "libs")
        if os.path.isdir(libdir):
            jars += [os.path.join(libdir, j) for j in os.listdir(libdir) if j.endswith(".jar")]
        for jar in jars:
            if os.path.isfile(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes)
        libs.append(out)
    return libs


def rewrite_res(lib, attrs, macros, missing):
    src = os.path.join(lib, "res")
    dst = os.path.join(lib, "res-aapt")
    shutil.rmtree(dst, ignore_errors=True)
    if not os.path.isdir(src) or not os.listdir(src):
        return None
    for d in sorted(os.listdir(src)):
        if too_new(d):
            continue
        os.makedirs(os.path.join(dst, d))
        for f in os.listdir(os.path.join(src, d)):
            path = os.path.join(src, d, f)
            if not f.endswith(".xml"):
                shutil.copy(path, os.path.join(dst, d, f))
                continue
            text = open(path, encoding="utf-8").read()
            text = re.sub(r"<macro name=\"[^\"]+\">.*?</macro>", "", text, flags=re.S)
            text = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], text)
            if d.startswith("values"):
                text = re.sub(r"<id name=", "<item type=\"id\" name=", text)
                text = re.sub(r"<dimen (name=\"[^\"]+\")>([^<]*%)</dimen>", r'<item type="dimen" \1>\2</item>', text)
                text = re.sub(r"<declare-styleable.*?</declare-styleable>",
                              lambda m: fix_styleable(m.group(0), attrs, missing), text, flags=re.S)
                text = re.sub(r"<item name=\"android:([A-Za-z0-9_]+)\"[^>]*?(/>|>.*?</item>)",
                              lambda m: m.group(0) if m.group(1) in attrs else "", text, flags=re.S)
            else:
                if d.startswith("layout"):
                    text = text.replace("\"@id/", "\"@+id/")
                text = re.sub(r"\s+android:([A-Za-z0-9_]+)=\"[^\"]*\"",
                              lambda m: m.group(0) if m.group(1) in attrs else "", text)
            open(os.path.join(dst, d, f), "w", encoding="utf-8").write(text)
    return dst


def fix_styleable(block, attrs, missing):
    def attr(m):
        name = m.group(2)
        if name in attrs:
            return '<attr name="android:%s"/>' % name
        missing.add(name)
        return '<attr name="android_%s"/>' % name
    return re.sub(r"<attr ([^>]*?)name=\"android:([A-Za-z0-9_]+)\"[^>]*?(/>|>\s*</attr>)", attr, block)


def collect_macros(libs):
    macros = {}
    for lib in libs:
        values = os.path.join(lib, "res", "values")
        if os.path.isdir(values):
            for f in os.listdir(values):
                text = open(os.path.join(values, f), encoding="utf-8").read()
                for name, value in re.findall(r"<macro name=\"([^\"]+)\">(.*?)</macro>", text, flags=re.S):
                    macros[name] = value.strip()
    # a macro may name another macro
    for _ in range(5):
        for name, value in macros.items():
            macros[name] = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], value)
    return macros


def existing_app_resources():
    found = {}
    for d in os.listdir(APP_RES):
        kind = d.split("-")[0]
        for f in os.listdir(os.path.join(APP_RES, d)):
            if kind == "values":
                text = open(os.path.join(APP_RES, d, f), encoding="utf-8").read()
                for tag, name in re.findall(r"<(string|color|style|dimen|bool|integer|array|string-array)\s+name=\"([^\"]+)\"", text):
                    found.setdefault(tag, set()).add(name.replace(".", "_"))
            else:
                found.setdefault(kind, set()).add(f.split(".")[0])
    return found


def write_pinned(pinned):
    r_java = open(R_JAVA, encoding="utf-8").read()
    found = existing_app_resources()
    public, ids = [], []
    for kind, body in re.findall(r"public static final class (\w+) \{(.*?)\n    \}", r_java, flags=re.S):
        for name, value in re.findall(r"public static int (\w+) = (\d+);", body):
            if kind == "id":
                ids.append('  <item type="id" name="%s"/>' % name)
            elif name not in found.get(kind, ()):
                continue
            res_name = name.replace("_", ".") if kind == "style" else name
            public.append('  <public type="%s" name="%s" id="0x%08x"/>' % (kind, res_name, int(value)))
    values = os.path.join(pinned, "values")
    os.makedirs(values, exist_ok=True)
    open(os.path.join(values, "public.xml"), "w").write("<resources>\n%s\n</resources>\n" % "\n".join(public))
    open(os.path.join(values, "ids.xml"), "w").write("<resources>\n%s\n</resources>\n" % "\n".join(ids))


def write_missing_attrs(pinned, missing):
    lines = ['  <attr name="android_%s" format="reference|string|color|dimension|float|integer|boolean"/>' % n
             for n in sorted(missing)]
    open(os.path.join(pinned, "values", "attrs_compat.xml"), "w").write(
        "<resources>\n%s\n</resources>\n" % "\n".join(lines))


def library_r_classes(libs, symbols_file):
    final = {}
    for line in open(symbols_file):
        parts = line.split(" ", 3)
        final[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    by_package = {}
    for lib in libs:
        r_txt = os.path.join(lib, "R.txt")
        manifest = os.path.join(lib, "AndroidManifest.xml")
        if not os.path.isfile(r_txt) or not os.path.isfile(manifest):
            continue
        package = re.search(r"package=\"([^\"]+)\"", open(manifest, encoding="utf-8").read()).group(1)
        for line in open(r_txt):
            parts = line.split(" ", 3)
            if len(parts) == 4:
                by_package.setdefault(package, set()).add((parts[1], parts[2]))
    gen = os.path.join(T, "generated-r")
    shutil.rmtree(gen, ignore_errors=True)
    sources = []
    for package, symbols in by_package.items():
        types = {}
        for kind, name in symbols:
            java_type, value = final.get((kind, name), ("int[]" if kind == "styleable" and "_" not in name else "int", None))
            if value is None:
                value = "{}" if java_type == "int[]" else "0"
            types.setdefault(kind, []).append("    public static %s %s = %s;" % (java_type, name, value))
        body = "".join("  public static final class %s {\n%s\n  }\n" % (k, "\n".join(sorted(v))) for k, v in sorted(types.items()))
        folder = os.path.join(gen, *package.split("."))
        os.makedirs(folder, exist_ok=True)
        path = os.path.join(folder, "R.java")
        open(path, "w").write("package %s;\n\npublic final class R {\n%s}\n" % (package, body))
        sources.append(path)
    listing = os.path.join(T, "generated-r.txt")
    open(listing, "w").write("\n".join(sources))
    run(["javac", "-nowarn", "-encoding", "UTF-8", "-d", os.path.join(T, "classes"), "@" + listing])


def main():
    paths = [p for p in sys.argv[1].split(os.pathsep) if p.endswith(".aar")] if len(sys.argv) > 1 else []
    os.makedirs(T, exist_ok=True)
    libs = unpack_aars(paths)
    attrs = framework_attrs()
    macros = collect_macros(libs)
    missing = set()
    res_dirs = [r for r in (rewrite_res(lib, attrs, macros, missing) for lib in libs) if r]
    pinned = os.path.join(T, "res-pinned")
    shutil.rmtree(pinned, ignore_errors=True)
    write_pinned(pinned)
    write_missing_attrs(pinned, missing)
    gen = os.path.join(T, "aapt-gen")
    os.makedirs(gen, exist_ok=True)
    apk = os.path.join(T, "resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors", "-M", MANIFEST,
           "-I", FRAMEWORK, "-S", pinned, "-S", APP_RES]
    for r in res_dirs:
        cmd += ["-S", r]
    run(cmd + ["-J", gen, "--output-text-symbols", T, "-F", apk])
    library_r_classes(libs, os.path.join(T, "R.txt"))
    config = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    open(os.path.join(config, "test_config.properties"), "w").write(
        "android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n" % (MANIFEST, apk, PACKAGE))


if __name__ == "__main__":
    main()
