#!/bin/bash
# Starts the stand-in hosts (standin.hosts.Hosts) for the launcher's network jobs, after laying out the folder they
# serve from this build: bash stubs/hosts.sh [PORT (8642)] [DIR (/tmp/zalvidor-hosts)]. Set SKIP_BUILD=1 to reuse target/.
set -euo pipefail
PORT=${1:-8642}
DIR=$(realpath -m "${2:-/tmp/zalvidor-hosts}")
cd "$(dirname "$0")/.."
JAVA_HOME=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-25-* | head -1)}
export JAVA_HOME
[ -n "${SKIP_BUILD:-}" ] || mvn -B -q -DskipTests package
M2=${MAVEN_REPO:-$HOME/.m2/repository}
ver() { sed -n "s:.*<$1>\(.*\)</$1>.*:\1:p" pom.xml; }
jar() { # group artifact version-property → "group:artifact:version path"
	local v; v=$(ver "$3")
	local f="$M2/${1//.//}/$2/$v/$2-$v.jar"
	[ -f "$f" ] || { echo "missing $f (build first)" >&2; exit 1; }
	echo "$1:$2:$v $f"
}
STUBS=stubs/target/stubs-1.0.0.jar
LOADER=$(sed -n 's:.*"fabric-loader"[^"]*"\([^"]*\)".*:\1:p' 002_launcher/target/classes/pack/modrinth.index.json)
GSON=$(jar com.google.code.gson gson gson.version | cut -d' ' -f2)

# The Java runtime the version JSON names: a small one made from the build JDK.
rm -rf "$DIR/runtime" "$DIR/www"
mkdir -p "$DIR"
"$JAVA_HOME/bin/jlink" --add-modules java.base,java.compiler,java.desktop,java.logging,java.management,java.naming,java.net.http,java.sql,jdk.unsupported,jdk.zipfs \
	--strip-debug --no-header-files --no-man-pages --compress zip-9 --output "$DIR/runtime"

LIBS=()
for lib in "com.google.code.gson gson gson.version" "net.java.dev.jna jna jna.version" "net.java.dev.jna jna-platform jna.version" \
	"org.joml joml joml.version" "org.lwjgl lwjgl lwjgl.version" "org.lwjgl lwjgl-glfw lwjgl.version" "org.lwjgl lwjgl-openal lwjgl.version" \
	"org.slf4j slf4j-api slf4j.version" "org.slf4j slf4j-simple slf4j.version"; do
	LIBS+=(game $(jar $lib))
done
LIBS+=(fabric "net.fabricmc:fabric-loader:$LOADER" "$STUBS")
for lib in "net.fabricmc sponge-mixin mixin.version" "io.github.llamalad7 mixinextras-common mixinextras.version"; do
	LIBS+=(fabric $(jar $lib))
done
for f in 001_zalvidor/target/lib/asm*.jar; do # ASM, which Mixin needs, at the version the build resolved
	b=$(basename "$f" .jar); LIBS+=(fabric "org.ow2.asm:${b%-*}:${b##*-}" "$f")
done

"$JAVA_HOME/bin/java" -cp "stubs/target/classes:$GSON" standin.hosts.Layout "$DIR/www" "$STUBS" "$DIR/runtime" \
	002_launcher/target/classes/pack "${LIBS[@]}"
exec "$JAVA_HOME/bin/java" -cp "stubs/target/classes:$GSON" standin.hosts.Hosts "$DIR/www" "$PORT"
