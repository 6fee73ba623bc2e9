#!/usr/bin/env python3
"""Flatten the dependency graph of deps/pom.xml into an explicit list for pom.xml.

Why: AndroidX/Google POMs often name AAR-only artifacts without <type>aar</type>
(so Maven asks for a .jar that does not exist) and pin siblings with exact ranges.
We collect the graph once (mvn dependency:tree -Dverbose only reads POMs), keep one
version per groupId:artifactId (the highest anywhere in the graph, as Gradle does), take the type from the POM's <packaging>,
and write every artifact explicitly with a *:* exclusion, between the markers
  <!-- BEGIN flattened deps -->  ...  <!-- END flattened deps -->
of two poms: test and provided jars go to the app's pom, everything else (all AARs,
test AARs too, as their classes must come from android-libs) to android-libs/pom.xml.

It also pins every chosen version (both types) in deps/pom.xml between
  <!-- BEGIN pinned -->  ...  <!-- END pinned -->
so that a second run also expands the winners' own dependencies: tools/update_deps.sh
repeats tree + flatten until nothing changes.

usage: tools/flatten_deps.py TREE_FILE LOCAL_REPO LIBS_POM APP_POM SPEC_POM
"""
import re, sys, os

tree_file, repo, libs_pom, app_pom, spec_pom = sys.argv[1:6]
SCOPE_RANK = {"compile": 0, "provided": 1, "runtime": 2, "test": 3, "system": 4}

def vkey(v):
    parts = re.split(r"[.\-]", v)
    key = []
    for p in parts:
        key.append((0, int(p), "") if p.isdigit() else (1, 0, p))
    return key

def norm(v):
    """An exact range [1.2.0] is its version; an open range is left to the nodes that name one."""
    if v.startswith("[") and "," not in v:
        return v.strip("[]")
    return None if v[:1] in "[(" else v


nodes = {}
root = True
for line in open(tree_file):
    line = line.rstrip("\n")
    # plain or verbose tree ("(g:a:t:v:s - omitted for conflict with v2)"): every requested
    # version counts, so the highest one wins, as in Gradle
    coord = re.sub(r"^[|+\\\- ]*\(?", "", line).split(" ")[0]
    parts = coord.split(":")
    if root:  # first line is the project itself
        root = False
        continue
    if len(parts) == 5:
        g, a, t, v, s = parts; c = ""
    elif len(parts) == 6:
        g, a, t, c, v, s = parts
    else:
        continue
    v = norm(v)
    if v is None:
        continue
    key = (g, a, c)
    m = re.search(r"version managed from ([^;)\s]+)", line)
    if m and norm(m.group(1)) and vkey(norm(m.group(1))) > vkey(v):
        v = norm(m.group(1))  # a pin from an earlier round must not hide a higher request
    old = nodes.get(key)
    if old is None:
        nodes[key] = dict(v=v, s=s, aar=(t == "aar"))
    else:
        if vkey(v) > vkey(old["v"]):
            old["v"] = v
        old["aar"] = old["aar"] or t == "aar"
        if SCOPE_RANK.get(s, 9) < SCOPE_RANK.get(old["s"], 9):
            old["s"] = s


# Gradle metadata: root module X (packaging pom at new versions, a real jar/aar at old ones)
# and its X-jvm / X-android variant. Gradle aligns them through constraints that POMs lose:
# lift X to its variant's version, so that the old X with duplicate classes drops out.
for (g, a, c), n in nodes.items():
    for suffix in ("-jvm", "-android"):
        s = nodes.get((g, a + suffix, c))
        if s and vkey(s["v"]) > vkey(n["v"]):
            n["v"] = s["v"]


# versions written by hand in deps/pom.xml's dependencyManagement win over "highest"
spec = re.sub(r"<!-- BEGIN pinned -->.*?<!-- END pinned -->", "", open(spec_pom, encoding="utf-8").read(), flags=re.S)
props = dict(re.findall(r"<([A-Za-z0-9_.\-]+)>([^<]*)</\1>", spec[spec.find("<properties>"):spec.find("</properties>")]))
dm = spec[spec.find("<dependencyManagement>"):spec.find("</dependencyManagement>")]
for g, a, v in re.findall(r"<groupId>([^<]+)</groupId>\s*<artifactId>([^<]+)</artifactId>\s*<version>([^<]+)</version>", dm):
    v = re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), v)
    if (g, a, "") in nodes:
        nodes[(g, a, "")]["v"] = v


def packaging(g, a, v):
    pom = os.path.join(repo, g.replace(".", "/"), a, v, f"{a}-{v}.pom")
    if not os.path.exists(pom):
        return None
    m = re.search(r"<packaging>([^<]+)</packaging>", open(pom, encoding="utf-8", errors="replace").read())
    return m.group(1).strip() if m else "jar"


for (g, a, c), n in list(nodes.items()):
    pkg = packaging(g, a, n["v"])
    if pkg is None:
        del nodes[(g, a, c)]  # not served (e.g. dynamicanimation-ktx, named by accompanist-insets)
        continue
    # pom: a Gradle-metadata root module (its -jvm/-android child is listed itself)
    n["t"] = "pom" if pkg == "pom" else "aar" if pkg == "aar" or (pkg is None and n["aar"]) else "jar"

libs, app = [], []
for (g, a, c), n in sorted(nodes.items()):
    if n["t"] == "pom":
        continue
    scope = n["s"]
    to_app = scope in ("test", "provided") and n["t"] == "jar"
    if not to_app:
        scope = "compile"   # runtime-only and test AARs too: android-libs merges all AAR classes
    x = f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{n['v']}</version>"
    if n["t"] != "jar":
        x += f"<type>{n['t']}</type>"
    if c:
        x += f"<classifier>{c}</classifier>"
    if scope != "compile":
        x += f"<scope>{scope}</scope>"
    x += "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    (app if to_app else libs).append(x)


def write(path, lines, marker="flattened deps"):
    pom = open(path, encoding="utf-8").read()
    begin, end = f"<!-- BEGIN {marker} -->", f"<!-- END {marker} -->"
    i, j = pom.index(begin) + len(begin), pom.index(end)
    pom = pom[:i] + "\n" + "\n".join(lines) + "\n    " + pom[j:]
    open(path, "w", encoding="utf-8").write(pom)


pins = []
for (g, a, c), n in sorted(nodes.items()):
    if (g, a) == ("org.robolectric", "android-all"):
        continue
    for t in ("jar", "aar"):
        pins.append(f"      <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{n['v']}</version>"
                    + (f"<type>{t}</type>" if t != "jar" else "") + (f"<classifier>{c}</classifier>" if c else "") + "</dependency>")
write(spec_pom, pins, "pinned")
write(libs_pom, libs)
write(app_pom, app)
print(f"{len(libs)} dependencies ({sum(1 for n in nodes.values() if n['t']=='aar')} AARs) -> {libs_pom}; {len(app)} -> {app_pom}")
