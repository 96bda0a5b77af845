#!/bin/bash
# Compiles the given sources (files or folders under src/main/java or stubs/) against the last full build
# (target/classes), the libraries, the generated R and the stubs, and prints javac's errors.
# A quick check of a few files; the whole build is `python3 ../shared/buildset.py`.
cd "$(dirname "$0")/.."
[ -f target/cp.txt ] || mvn -q -o dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
out=$(mktemp -d); list=$(mktemp)
for a in "$@"; do if [ -d "$a" ]; then find "$a" -name '*.java'; else echo "$a"; fi; done > "$list"
javac -J-Xmx2g -proc:none -nowarn -Xmaxerrs 100000 -encoding UTF-8 -implicit:none -d "$out" \
  -cp "$(cat target/cp.txt):target/aar-classes:target/classes" \
  -sourcepath "target/generated-sources/r:target/generated-sources/stubs" @"$list" 2>&1 | grep -v '^Note:'
rm -rf "$out" "$list"
