#!/usr/bin/env python3
"""Links the app's resources with the AARs' (Debian's aapt) and writes:
- R.java for the app package, and for every other package that has an R (each AAR's package and
  each source package whose code uses one): those R classes extend the app's, so every package
  sees the one set of ids;
- the resource package and manifest that Robolectric loads, and the test_config.properties that
  points it at them.

usage: resources.py <project root> <target dir> <aar res dir>...
"""
import os, re, subprocess, sys

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.ixlato.app.enterprise"


def aar_roots(dirs):
    for base in dirs:
        if os.path.isdir(base):
            for name in sorted(os.listdir(base)):
                yield os.path.join(base, name)


def manifest_package(path):
    m = re.search(r'package="([^"]+)"', open(path, encoding="utf-8").read())
    return m.group(1) if m else None


def source_packages(root):
    """Packages of the code that name an R: imported as x.R, or used bare in package x."""
    found = set()
    for d, _, files in os.walk(os.path.join(root, "src/main/java")):
        for name in files:
            if not name.endswith((".kt", ".java")) or name.startswith("R$"):
                continue
            text = open(os.path.join(d, name), encoding="utf-8", errors="replace").read()
            imports = set(re.findall(r"^import\s+([\w.]+)\.R(?:\.\w+)*;?\s*$", text, re.M))
            found |= imports
            if not imports and re.search(r"(?<![\w.$])R\.\w+\.\w+", text):
                m = re.search(r"^package\s+([\w.]+)", text, re.M)
                if m:
                    found.add(m.group(1))
            found |= set(re.findall(r"\b((?:[a-z]\w*\.)+)R\.(?:string|id|layout|drawable|color|dimen|style|attr|styleable)\b", text))
    return {p.rstrip(".") for p in found}


def main(root, target, *aar_res_dirs):
    gen = os.path.join(target, "generated-sources/r")
    out = os.path.join(target, "android")
    os.makedirs(gen, exist_ok=True)
    os.makedirs(out, exist_ok=True)
    roots = list(aar_roots(aar_res_dirs))
    res = [os.path.join(r, "res") for r in roots if os.path.isdir(os.path.join(r, "res"))]
    manifest = os.path.join(root, "src/main/AndroidManifest.xml")
    build_config = open(os.path.join(root, "src/main/java/com/ixlato/app/enterprise/BuildConfig.java")).read()
    app_id = re.search(r'APPLICATION_ID = "([^"]+)"', build_config).group(1)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-I", FRAMEWORK, "-J", gen, "--rename-manifest-package", app_id,
           "-F", os.path.join(out, "resources.ap_")]
    if os.path.isdir(os.path.join(root, "src/main/assets")):
        cmd += ["-A", os.path.join(root, "src/main/assets")]
    cmd += [a for r in roots if os.path.isdir(os.path.join(r, "assets")) for a in ("-A", os.path.join(r, "assets"))]
    for r in [os.path.join(root, "src/main/res")] + res:
        cmd += ["-S", r]
    subprocess.run(cmd, check=True)

    r_path = os.path.join(gen, APP_PACKAGE.replace(".", "/"), "R.java")
    text = open(r_path).read().replace("public static final class", "public static class")
    aliases = []
    for base in aar_res_dirs:
        alias_file = os.path.join(base, "styleable-aliases.txt")
        if os.path.exists(alias_file):
            aliases += [l.split() for l in open(alias_file) if l.strip()]
    extra = ""
    for s, a in aliases:
        m = re.search(r"\b%s_%s = (\d+);" % (s, a), text)
        if m:
            extra += "        public static final int %s_android_%s = %s;\n" % (s, a, m.group(1))
    text = text.replace("    public static class styleable {\n", "    public static class styleable {\n" + extra, 1)
    open(r_path, "w").write(text)
    types = re.findall(r"public static class (\w+) \{", text)

    packages = {manifest_package(os.path.join(r, "AndroidManifest.xml")) for r in roots
                if os.path.exists(os.path.join(r, "AndroidManifest.xml"))}
    packages |= source_packages(root)
    packages -= {None, APP_PACKAGE, "android"}
    for package in sorted(packages):
        path = os.path.join(gen, package.replace(".", "/"), "R.java")
        os.makedirs(os.path.dirname(path), exist_ok=True)
        body = "".join("    public static class %s extends %s.R.%s {}\n" % (t, APP_PACKAGE, t) for t in types)
        open(path, "w").write("package %s;\n\npublic final class R {\n%s}\n" % (package, body))

    with open(manifest, encoding="utf-8") as f:
        merged = re.sub(r'package="[^"]+"', 'package="%s"' % app_id, f.read(), count=1)
    open(os.path.join(out, "AndroidManifest.xml"), "w", encoding="utf-8").write(merged)
    config = os.path.join(target, "test-config/com/android/tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % os.path.join(out, "AndroidManifest.xml"))
        f.write("android_resource_apk=%s\n" % os.path.join(out, "resources.ap_"))
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


if __name__ == "__main__":
    main(*sys.argv[1:])
