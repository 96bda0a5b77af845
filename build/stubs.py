#!/usr/bin/env python3
"""Finds the stand-ins under stubs/ that do not compile on their own (against the Android API and the
libraries, with the project's sources and R on the sourcepath for the stand-ins that call back into
them) and lists them in pom.xml's excludes under <!-- stand-ins not yet compiling -->, so that
the build leaves them out; build/resources.sh does not copy them. Run after `mvn generate-sources`."""
import glob, os, re, subprocess, tempfile

MARK = '<!-- stand-ins not yet compiling -->'
pom = open('pom.xml').read()
cp = open('target/cp.txt').read().strip() + ':target/aar-classes'
files = sorted(glob.glob('stubs/**/*.java', recursive=True))
bad = set()
while True:
    todo = [f for f in files if f not in bad]
    if not todo:
        break
    out = tempfile.mkdtemp()
    r = subprocess.run(['javac', '-proc:none', '-nowarn', '-Xmaxerrs', '100000', '-encoding', 'UTF-8', '-d', out,
                        '-implicit:none', '-sourcepath', 'src/main/java:target/generated-sources/r', '-cp', cp] + todo, capture_output=True, text=True)
    new = {m for m in re.findall(r'^(stubs/\S+\.java):\d+: error', r.stderr, re.M)}
    if not new:
        break
    bad |= new
lines = ''.join(f'\n            <exclude>{f[len("stubs/"):]}</exclude>' for f in sorted(bad))
pom = re.sub(re.escape(MARK) + r'(\s*<exclude>[^<]*</exclude>)*', MARK + lines, pom, count=1)
open('pom.xml', 'w').write(pom)
print(f'{len(files) - len(bad)} of {len(files)} stand-ins compile; left out: {sorted(bad)}')
