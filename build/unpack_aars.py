#!/usr/bin/env python3
"""Unpacks the AARs that maven-dependency-plugin copied: classes.jar and libs/*.jar into the
module's classes folder, and each AAR's res/, assets/, R.txt and AndroidManifest.xml into a folder of its
own, with the resources rewritten so that Debian's aapt (v1, API 29 framework) can read them.

usage: unpack_aars.py <aar dir> <classes dir> <res out dir>
"""
import os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def known_android_attrs():
    out = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r"spec resource 0x[0-9a-f]+ android:attr/(\w+)", out))


def unpack_classes(aar, classes):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                with z.open(name) as jar, zipfile.ZipFile(jar) as j:
                    for entry in j.infolist():
                        if not entry.is_dir():
                            j.extract(entry, classes)


def unpack_res(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name.startswith(("res/", "assets/")) or name in ("R.txt", "AndroidManifest.xml"):
                if not name.endswith("/"):
                    z.extract(name, dest)


def api_level(folder):
    m = re.search(r"-v(\d+)(?:-|$)", folder)
    return int(m.group(1)) if m else 0


def rewrite(res_roots, attrs):
    """Applies the rewrites aapt v1 needs; returns the styleable aliases made (styleable, attr)."""
    files = []
    for root in res_roots:
        for folder in sorted(os.listdir(root)):
            path = os.path.join(root, folder)
            if api_level(folder) >= 30:
                shutil.rmtree(path)
                continue
            for f in os.listdir(path):
                if f.endswith(".xml"):
                    files.append((folder, os.path.join(path, f)))
    macros = {}
    for folder, f in files:
        if folder.startswith("values"):
            for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding="utf-8").read()):
                macros[name] = value
    aliases = set()
    for folder, f in files:
        text = open(f, encoding="utf-8").read()
        new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
        for _ in range(5):
            new = re.sub(r"@macro/(\w+)", lambda m: macros.get(m.group(1), m.group(0)), new)
        if folder.startswith("values"):
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', new)
            new = re.sub(r'\s*<item name="android:(\w+)"[^>]*>[^<]*</item>',
                         lambda m: m.group(0) if m.group(1) in attrs else "", new)
            new = re.sub(r'\s*<item name="android:(\w+)"[^>]*/>',
                         lambda m: m.group(0) if m.group(1) in attrs else "", new)

            def styleable(m):
                name, body = m.group(1), re.sub(r"<!--.*?-->", "", m.group(2), flags=re.S)
                seen, lines = set(), []
                for a in re.finditer(r'<attr\b([^>]*?)(/>|>.*?</attr>)', body, re.S):
                    attr = re.search(r'name="([^"]+)"', a.group(1)).group(1)
                    rest, tail = re.sub(r'\s*name="[^"]+"', "", a.group(1)), a.group(2)
                    if attr.startswith("android:"):
                        bare = attr[8:]
                        rest = re.sub(r'\s*format="[^"]*"', "", rest)
                        if bare not in attrs:
                            aliases.add((name, bare))
                            attr = bare
                            if bare in seen:
                                continue
                            if "format" not in rest and tail == "/>":
                                rest += ' format="float"' if bare == "lStar" else ' format="reference"'
                    if attr in seen:
                        continue
                    seen.add(attr)
                    lines.append('<attr name="%s"%s%s' % (attr, rest, tail))
                return '<declare-styleable name="%s">%s</declare-styleable>' % (name, "".join(lines))
            new = re.sub(r'<declare-styleable name="([^"]+)">(.*?)</declare-styleable>', styleable, new, flags=re.S)
        else:
            new = new.replace('"@id/', '"@+id/')
            new = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: m.group(0) if m.group(1) in attrs else "", new)
        if new != text:
            open(f, "w", encoding="utf-8").write(new)
    return aliases


def main(aar_dir, classes, res_out):
    aars = sorted(f for f in os.listdir(aar_dir) if f.endswith(".aar"))
    stamp = os.path.join(res_out, ".stamp")
    if os.path.exists(stamp) and open(stamp).read() == "\n".join(aars) and os.path.isdir(classes):
        return
    shutil.rmtree(res_out, ignore_errors=True)
    os.makedirs(classes, exist_ok=True)
    roots = []
    for aar in aars:
        path = os.path.join(aar_dir, aar)
        unpack_classes(path, classes)
        dest = os.path.join(res_out, aar[:-4])
        unpack_res(path, dest)
        if os.path.isdir(os.path.join(dest, "res")):
            roots.append(os.path.join(dest, "res"))
    aliases = rewrite(roots, known_android_attrs())
    with open(os.path.join(res_out, "styleable-aliases.txt"), "w") as f:
        f.writelines("%s %s\n" % a for a in sorted(aliases))
    open(stamp, "w").write("\n".join(aars))


if __name__ == "__main__":
    main(*sys.argv[1:4])
