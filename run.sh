#!/bin/bash
# usage: bash run.sh <MainClass> [args]   runs a class of the compiled tree (mvn -B compile first)
# with the sample environment in env/: Home env/home, GRAPHOLASTOP env (lib/config.ini),
# GrapholasUi env (System/: texts and icons, also on the class path), UIDATA env/data.
dir=$(cd "$(dirname "$0")" && pwd)
env=$dir/env
if [ ! -f "$dir/target/cp.txt" ]; then
  (cd "$dir" && mvn -q -B dependency:build-classpath -DincludeScope=runtime -Dmdep.outputFile=target/cp.txt >/dev/null 2>&1) ||
    { echo "run.sh: mvn dependency:build-classpath failed" >&2; exit 1; }
fi
exec java -cp "$dir/target/classes:$(cat "$dir/target/cp.txt"):$env" \
  -DHOME="$env/home" -DGRAPHOLASTOP="$env" -DGrapholasUi="$env" -DUIDATA="$env/data" "$@"
