#!/usr/bin/env python3
"""Compiles the app's res and the aars' res with Debian's aapt into target/res.apk and writes R:
the app's own (mv.medianet.app.androidtv, with R.navigation equal to R.xml, since aapt1 keeps the
graphs in xml/), and for com.torteria.tvbox.core and every aar package an R whose classes extend
the app's, so library code finds each field it reads."""
import os
import re
import subprocess
import sys

main, aar_res, target = sys.argv[1:4]
app_package = 'mv.medianet.app.androidtv'
gen = os.path.join(target, 'generated-sources', 'r')
os.makedirs(gen, exist_ok=True)

res = [os.path.join(main, 'res')] + [os.path.join(aar_res, d) for d in sorted(os.listdir(aar_res))
                                     if os.path.isdir(os.path.join(aar_res, d))]
command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', os.path.join(main, 'AndroidManifest.xml'),
           '-I', '/usr/share/android-framework-res/framework-res.apk', '-J', gen,
           '-F', os.path.join(target, 'res.apk')]
for folder in res:
    if os.path.isdir(folder):
        command += ['-S', folder]
subprocess.run(command, check=True)

r_file = os.path.join(gen, *app_package.split('.'), 'R.java')
with open(r_file) as f:
    r = f.read()
r = r.replace('public static final class', 'public static class')
xml = re.search(r'    public static class xml \{.*?\n    \}\n', r, re.S)
if xml:
    r = r.replace(xml.group(0), xml.group(0) + xml.group(0).replace('class xml', 'class navigation'))
with open(r_file, 'w') as f:
    f.write(r)

types = re.findall(r'    public static class (\w+) \{', r)
with open(os.path.join(aar_res, 'packages.txt')) as f:
    packages = {p.strip() for p in f if p.strip()} | {'com.torteria.tvbox.core'}
for package in sorted(packages - {app_package}):
    folder = os.path.join(gen, *package.split('.'))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'R.java'), 'w') as f:
        f.write(f'package {package};\n\npublic final class R {{\n')
        for t in types:
            f.write(f'    public static class {t} extends {app_package}.R.{t} {{}}\n')
        f.write('}\n')
