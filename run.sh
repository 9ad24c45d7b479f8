#!/bin/bash
# usage: bash run.sh <MainClass> [args]   runs a class of the compiled tree (mvn -B compile first)
# with the sample environment in env/: Home env/home, GRAPHOLASTOP env (lib/config.ini),
# GrapholasUi env (System/: texts and icons, also on the class path), UIDATA env/data.
dir=$(cd "$(dirname "$0")" && pwd)
env=$dir/env
[ -f "$dir/target/cp.txt" ] || (cd "$dir" && mvn -q -o dependency:build-classpath -Dmdep.outputFile=target/cp.txt)
exec java -cp "$dir/target/classes:$(cat "$dir/target/cp.txt"):$env" \
  -DHOME="$env/home" -DGRAPHOLASTOP="$env" -DGrapholasUi="$env" -DUIDATA="$env/data" "$@"
