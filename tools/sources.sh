#!/bin/bash
# Runs in generate-sources (see pom.xml). Arguments: <basedir> <build dir> <excluded files>.
# Mirrors src/main/java into <build dir>/src-main as symbolic links, leaving out the files that the
# pom's exclusion list (property build.excluded: paths under src/main/java) keeps out of the build.
# kotlinc and javac both compile from <build dir>/src-main. The SDK stand-ins under stubs/sdk (outside code that
# no served package holds) are linked in beside them.
set -euo pipefail
B=$1; T=$2; EXCLUDED=$3
rm -rf "$T/src-main"; mkdir -p "$T/src-main"
declare -A out=()
for f in $EXCLUDED; do out[$f]=1; done
cd "$B/src/main/java"
find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | while read -r f; do
  [ -n "${out[$f]:-}" ] && continue
  mkdir -p "$T/src-main/$(dirname "$f")"
  ln -s "$B/src/main/java/$f" "$T/src-main/$f"
done
cd "$B/stubs/sdk"
find . -type f -name '*.java' | sed 's#^\./##' | while read -r f; do
  mkdir -p "$T/src-main/$(dirname "$f")"
  ln -s "$B/stubs/sdk/$f" "$T/src-main/$f"
done
