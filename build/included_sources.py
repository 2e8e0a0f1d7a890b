#!/usr/bin/env python3
"""Mirrors the sources that excluded-sources.txt does not list into one folder for the compilers
(the Kotlin plugin has no excludes). Patterns are Ant-style paths from the project root: `*`
within a name, `**` across folders, and a folder path alone takes everything below it.

usage: included_sources.py <project root> <out dir> <source root>...
"""
import os, re, shutil, sys


def pattern(p):
    p = p.strip().rstrip("/")
    out = ""
    for part in re.split(r"(\*\*/?|\*)", p):
        out += ".*" if part.startswith("**") else "[^/]*" if part == "*" else re.escape(part)
    return re.compile(out + "(/.*)?$")


def main(root, out, *source_roots):
    with open(os.path.join(root, "excluded-sources.txt")) as f:
        excluded = [pattern(l) for l in f if l.strip() and not l.startswith("#")]
    wanted = set()
    for src in source_roots:
        for d, _, files in os.walk(os.path.join(root, src)):
            for name in files:
                if not name.endswith((".kt", ".java")):
                    continue
                path = os.path.relpath(os.path.join(d, name), root)
                if any(p.match(path) for p in excluded):
                    continue
                target = os.path.join(out, os.path.relpath(path, src))
                wanted.add(target)
                full = os.path.join(root, path)
                if not os.path.exists(target) or os.path.getmtime(target) != os.path.getmtime(full):
                    os.makedirs(os.path.dirname(target), exist_ok=True)
                    shutil.copy2(full, target)
    for d, _, files in os.walk(out):
        for name in files:
            if os.path.join(d, name) not in wanted:
                os.remove(os.path.join(d, name))


if __name__ == "__main__":
    main(*sys.argv[1:])
