#!/usr/bin/env python3
"""Android part of the Maven build (run by exec-maven-plugin at generate-sources).

1. Unpacks every AAR that target/aars.txt lists (maven-dependency-plugin, in Maven's order) and puts its
   classes.jar and libs/*.jar into target/classes.
2. Links src/main/res with the AARs' res/ through Debian's aapt against the framework-res.apk: the app's R
   (inner classes left non-final) and the resource package target/app.ap_ that Robolectric loads.
3. Gives each library package (and each package in stubs/r-packages.txt) a small R whose inner classes extend
   the app's, so that library code and the code's own library R references resolve to the linked ids.
4. Writes com/android/tools/test_config.properties for Robolectric.

Usage: android.py <project dir> <app package>
"""
import os
import re
import subprocess
import sys

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def unzip(archive, dest, *members):
    os.makedirs(dest, exist_ok=True)
    subprocess.run(['unzip', '-o', '-q', archive, *members, '-d', dest],
                   check=False, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)


def fix_library_res(res):
    """Edits that let aapt1 read newer library resources (see build-facts)."""
    for d in list(os.listdir(res)):
        m = re.search(r'-v(\d+)$', d)
        if m and int(m.group(1)) >= 30:
            subprocess.run(['rm', '-rf', os.path.join(res, d)], check=True)
    for root, _, files in os.walk(res):
        for f in files:
            if not f.endswith('.xml'):
                continue
            p = os.path.join(root, f)
            with open(p, encoding='utf-8') as fh:
                s = fh.read()
            t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
            t = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', t)
            t = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', t)
            t = t.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
            t = t.replace('android:lStar', 'android_lStar')
            if os.path.basename(root).startswith('layout'):
                t = t.replace('"@id/', '"@+id/')
            if t != s:
                with open(p, 'w', encoding='utf-8') as fh:
                    fh.write(t)


def main():
    base, pkg = sys.argv[1], sys.argv[2]
    target = os.path.join(base, 'target')
    classes = os.path.join(target, 'classes')
    with open(os.path.join(target, 'aars.txt')) as fh:
        aars = [a for a in fh.read().strip().split(os.pathsep) if a]

    res_dirs, lib_packages = [], []
    for aar in aars:
        name = os.path.basename(aar)[:-4]
        dest = os.path.join(target, 'aar', name)
        stamp = os.path.join(dest, '.unpacked')
        if not os.path.exists(stamp):
            subprocess.run(['rm', '-rf', dest], check=True)
            unzip(aar, dest)
            if os.path.isdir(os.path.join(dest, 'res')):
                fix_library_res(os.path.join(dest, 'res'))
            open(stamp, 'w').close()
        cstamp = os.path.join(classes, '.aar', name)
        if not os.path.exists(cstamp):
            jars = [os.path.join(dest, 'classes.jar')]
            libs = os.path.join(dest, 'libs')
            if os.path.isdir(libs):
                jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
            for jar in jars:
                if os.path.exists(jar):
                    unzip(jar, classes)
            os.makedirs(os.path.dirname(cstamp), exist_ok=True)
            open(cstamp, 'w').close()
        res = os.path.join(dest, 'res')
        if os.path.isdir(res) and os.listdir(res):
            res_dirs.append(res)
        rtxt = os.path.join(dest, 'R.txt')
        if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            with open(os.path.join(dest, 'AndroidManifest.xml'), encoding='utf-8') as fh:
                m = re.search(r'package="([^"]+)"', fh.read())
            if m:
                lib_packages.append(m.group(1))

    extra = os.path.join(base, 'stubs', 'r-packages.txt')
    if os.path.exists(extra):
        with open(extra) as fh:
            lib_packages += [l.strip() for l in fh if l.strip() and not l.startswith('#')]

    gen = os.path.join(target, 'generated-sources', 'r')
    subprocess.run(['rm', '-rf', gen], check=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', os.path.join(base, 'src/main/AndroidManifest.xml'),
           '-S', os.path.join(base, 'src/main/res')]
    for r in res_dirs:
        cmd += ['-S', r]
    assets = os.path.join(base, 'src/main/assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['-I', FRAMEWORK, '-J', gen, '-F', os.path.join(target, 'app.ap_')]
    subprocess.run(cmd, check=True)

    rpath = os.path.join(gen, *pkg.split('.'), 'R.java')
    with open(rpath) as fh:
        r = fh.read().replace('public static final class ', 'public static class ')
    with open(rpath, 'w') as fh:
        fh.write(r)
    inner = re.findall(r'public static class (\w+) \{', r)
    for lib in sorted(set(lib_packages) - {pkg}):
        d = os.path.join(gen, *lib.split('.'))
        os.makedirs(d, exist_ok=True)
        body = ''.join(f'    public static final class {c} extends {pkg}.R.{c} {{}}\n' for c in inner)
        with open(os.path.join(d, 'R.java'), 'w') as fh:
            fh.write(f'package {lib};\n\npublic final class R {{\n{body}}}\n')

    props = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(props, exist_ok=True)
    with open(os.path.join(props, 'test_config.properties'), 'w') as fh:
        fh.write(f'android_resource_apk={os.path.join(target, "app.ap_")}\n'
                 f'android_merged_manifest={os.path.join(base, "src/main/AndroidManifest.xml")}\n'
                 f'android_custom_package={pkg}\n')


if __name__ == '__main__':
    main()
