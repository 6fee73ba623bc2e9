#!/usr/bin/env bash
# Re-flatten deps/pom.xml (the dependencies as one would declare them) into android-libs/pom.xml
# and app/pom.xml. Run it after changing deps/pom.xml; commit the three poms.
set -euo pipefail
cd "$(dirname "$0")/.."
repo=$(mvn -q -B help:evaluate -Dexpression=settings.localRepository -DforceStdout | sed "s/\x1b\[[0-9;]*m//g")
# start from the hand-written pins only; the generated pins go into a copy under deps/target
mkdir -p deps/target && cp deps/pom.xml deps/target/pom.xml
for i in 1 2 3 4 5; do
  before=$(md5sum android-libs/pom.xml app/pom.xml)
  mvn -q -B -f deps/target/pom.xml org.apache.maven.plugins:maven-dependency-plugin:3.8.1:tree \
      -Dverbose=true -DoutputFile="$PWD/deps/target/deps-tree.txt"
  python3 tools/flatten_deps.py deps/target/deps-tree.txt "$repo" android-libs/pom.xml app/pom.xml deps/target/pom.xml
  [ "$before" = "$(md5sum android-libs/pom.xml app/pom.xml)" ] && [ "$i" -gt 1 ] && exit 0
done
echo "did not settle after 5 rounds" >&2; exit 1
