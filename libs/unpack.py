#!/usr/bin/env python3
"""Unpacks the served aars for a plain Maven build: each aar's classes.jar (and libs/*.jar) into
target/classes, its res/ into target/aar-res/<aar>/ in a form Debian's aapt (aapt1) reads, and the
aars' package names into target/aar-res/packages.txt.

The rewrites, on copies: navigation graphs go in xml/ (aapt1 has no navigation type), <macro>s are
inlined, <id name/> becomes <item type="id"/>, format is dropped on redeclared android: attrs,
@id/ in layouts becomes @+id/, percent dimens become items, -vNN dirs above 29 are left out and
android:lStar in styleables becomes a local attr with the same R field name."""
import io
import os
import re
import shutil
import sys
import zipfile

target = sys.argv[1]
aars = os.path.join(target, 'aars')
classes = os.path.join(target, 'classes')
out = os.path.join(target, 'aar-res')
stamp = os.path.join(out, 'packages.txt')
if os.path.exists(stamp) and all(os.path.getmtime(os.path.join(aars, a)) < os.path.getmtime(stamp)
                                 for a in os.listdir(aars)):
    sys.exit(0)
shutil.rmtree(out, ignore_errors=True)
os.makedirs(classes, exist_ok=True)


def unjar(data):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.infolist():
            if entry.is_dir() or entry.filename == 'META-INF/MANIFEST.MF':
                continue
            path = os.path.join(classes, entry.filename)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, 'wb') as f:
                f.write(jar.read(entry))


def rewrite(text, values, macros):
    text = re.sub(r'@navigation/', '@xml/', text)
    text = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], text)
    if values:
        text = re.sub(r'<macro\s+name="[^"]*"\s*>.*?</macro>', '', text, flags=re.S)
        text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r'<attr \1', text)
        text = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
        text = re.sub(r'<dimen\s+name="([^"]+)"\s*>([^<]*%)</dimen>',
                      r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
        text = re.sub(r'<attr\s+name="android:lStar"\s*/>', '<attr name="android_lStar" format="float"/>', text)
    else:
        text = re.sub(r'"@id/', '"@+id/', text)
    return text


packages = []
for name in sorted(os.listdir(aars)):
    with zipfile.ZipFile(os.path.join(aars, name)) as aar:
        names = aar.namelist()
        for entry in names:
            if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                unjar(aar.read(entry))
        manifest = aar.read('AndroidManifest.xml').decode()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
        res = [n for n in names if n.startswith('res/') and not n.endswith('/')]
        if not res:
            continue
        macros = {}
        for n in res:
            if n.startswith('res/values'):
                for m in re.finditer(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', aar.read(n).decode(), re.S):
                    macros[m.group(1)] = m.group(2).strip()
        for n in res:
            folder = n.split('/')[1]
            version = re.search(r'-v(\d+)$', folder)
            if version and int(version.group(1)) > 29:
                continue
            folder = re.sub(r'^navigation', 'xml', folder)
            path = os.path.join(out, name[:-4], folder, n.split('/', 2)[2])
            os.makedirs(os.path.dirname(path), exist_ok=True)
            data = aar.read(n)
            if n.endswith('.xml'):
                data = rewrite(data.decode(), folder.startswith('values'), macros).encode()
            with open(path, 'wb') as f:
                f.write(data)

with open(stamp, 'w') as f:
    f.write('\n'.join(sorted(set(packages))) + '\n')
