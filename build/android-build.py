#!/usr/bin/env python3
"""Android steps of the Maven build (generate-sources), as Maven itself can't do them:
- unpacks every AAR that maven-dependency-plugin copied to target/aar (classes.jar, libs/*.jar)
  into target/classes, which Maven puts first on the compile and test class paths;
- links src/main/res with the AARs' res through Debian's aapt into R classes (the app package,
  the packages of the first commit's R.java files, every AAR's package) and a resource apk;
- writes com/android/tools/test_config.properties, by which Robolectric finds that apk;
- copies src/main/java and stubs/ less the files named in build-excludes.txt to target/build-sources.
Usage: android-build.py <project dir> <target dir>
"""
import fnmatch, io, os, re, shutil, subprocess, sys, zipfile

base, target = sys.argv[1], sys.argv[2]
APP_PACKAGE = "de.quavilin.pikopop"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
aar_dir = os.path.join(target, "aar")
classes = os.path.join(target, "classes")
res_out = os.path.join(target, "aar-res")
r_out = os.path.join(target, "generated-sources", "r")
android = os.path.join(target, "android")


def unpack_jar(data):
    with zipfile.ZipFile(data) as jar:
        for entry in jar.namelist():
            if entry.endswith("/") or entry.startswith("META-INF/versions/") or entry.endswith("module-info.class"):
                continue
            if entry.startswith("META-INF/") and entry.rsplit(".", 1)[-1] in ("SF", "RSA", "DSA", "EC", "MF"):
                continue
            path = os.path.join(classes, entry)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as out:
                out.write(jar.read(entry))


def fix_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    return re.sub(r'\s*<attr name="android:lStar"\s*/>', "", text)


def unpack_aars():
    shutil.rmtree(res_out, ignore_errors=True)
    packages, res_dirs = [], []
    for root, _, files in sorted(os.walk(aar_dir)):
        for name in sorted(files):
            if not name.endswith(".aar"):
                continue
            with zipfile.ZipFile(os.path.join(root, name)) as aar:
                entries = aar.namelist()
                for entry in entries:
                    if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                        unpack_jar(io.BytesIO(aar.read(entry)))
                manifest = aar.read("AndroidManifest.xml").decode("utf-8")
                package = re.search(r'package="([^"]+)"', manifest)
                res = [e for e in entries if e.startswith("res/") and not e.endswith("/")]
                if package:
                    packages.append(package.group(1))
                if not res:
                    continue
                folder = os.path.join(res_out, name[:-4])
                for entry in res:
                    path = os.path.join(folder, entry)
                    os.makedirs(os.path.dirname(path), exist_ok=True)
                    data = aar.read(entry)
                    if entry.startswith("res/values") and entry.endswith(".xml"):
                        data = fix_values(data.decode("utf-8")).encode("utf-8")
                    with open(path, "wb") as out:
                        out.write(data)
                res_dirs.append(os.path.join(folder, "res"))
    return packages, res_dirs


def first_commit_r_packages():
    found = []
    for root, _, files in os.walk(os.path.join(base, "src", "main", "java")):
        if "R.java" in files:
            with open(os.path.join(root, "R.java"), encoding="utf-8") as f:
                found.append(re.search(r"^package ([\w.]+);", f.read(), re.M).group(1))
    return found


def link(packages, res_dirs):
    shutil.rmtree(r_out, ignore_errors=True)
    os.makedirs(r_out, exist_ok=True)
    os.makedirs(android, exist_ok=True)
    extra = sorted(set(packages + first_commit_r_packages()) - {APP_PACKAGE})
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
               "-M", os.path.join(base, "src", "main", "AndroidManifest.xml"),
               "-I", FRAMEWORK, "-J", r_out, "-F", os.path.join(android, "resources.ap_"),
               "--extra-packages", ":".join(extra), "-S", os.path.join(base, "src", "main", "res")]
    for folder in res_dirs:
        command += ["-S", folder]
    assets = os.path.join(base, "src", "main", "assets")
    if os.path.isdir(assets):
        command += ["-A", assets]
    subprocess.run(command, check=True)
    config = os.path.join(target, "generated-test-resources", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\n" % os.path.join(android, "resources.ap_"))
        f.write("android_merged_manifest=%s\n" % os.path.join(base, "src", "main", "AndroidManifest.xml"))
        f.write("android_merged_assets=%s\n" % assets)
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


def copy_sources():
    out = os.path.join(target, "build-sources")
    shutil.rmtree(out, ignore_errors=True)
    with open(os.path.join(base, "build-excludes.txt"), encoding="utf-8") as f:
        excludes = [l.split("#")[0].strip() for l in f]
    excludes = [e for e in excludes if e]
    for folder in ("src/main/java", "stubs"):
        top = os.path.join(base, folder)
        for root, _, files in os.walk(top):
            for name in files:
                if not name.endswith((".kt", ".java")):
                    continue
                rel = os.path.relpath(os.path.join(root, name), base).replace(os.sep, "/")
                if any(fnmatch.fnmatchcase(rel, e) for e in excludes):
                    continue
                dest = os.path.join(out, os.path.relpath(os.path.join(root, name), top))
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                shutil.copyfile(os.path.join(root, name), dest)


packages, res_dirs = unpack_aars()
link(packages, res_dirs)
copy_sources()
