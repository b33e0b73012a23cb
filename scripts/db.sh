#!/usr/bin/env bash
# The project's MariaDB: "scripts/db.sh start" installs Debian's mariadb-server where it is absent,
# makes a data folder of its own (.mariadb/), starts mariadbd on 127.0.0.1:3306 with
# lower_case_table_names=1, creates the database aheevaccs and its user, and loads the schema.
# Run again, it reuses the folder and the running server. "scripts/db.sh stop" stops the server.
set -eu
cd "$(dirname "$0")/.."
dir="$PWD/.mariadb"
sock="$dir/mariadbd.sock"
ping() { mariadb-admin --socket="$sock" -uroot ping >/dev/null 2>&1; }

if [ "${1:-start}" = stop ]; then
  [ -f "$dir/mariadbd.pid" ] || exit 0
  kill "$(cat "$dir/mariadbd.pid")" 2>/dev/null || true
  for _ in $(seq 60); do [ -f "$dir/mariadbd.pid" ] || exit 0; sleep 1; done
  echo "db.sh: mariadbd did not stop" >&2; exit 1
fi

if ! command -v mariadbd >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
as_user=()
[ "$(id -u)" = 0 ] && as_user=(--user=root)
if [ ! -d "$dir/data/mysql" ]; then
  mkdir -p "$dir/data"
  mariadb-install-db --no-defaults "${as_user[@]}" --datadir="$dir/data" \
    --auth-root-authentication-method=normal >"$dir/install.log" 2>&1
fi
if ! ping; then
  mariadbd --no-defaults "${as_user[@]}" --datadir="$dir/data" --socket="$sock" \
    --pid-file="$dir/mariadbd.pid" --bind-address=127.0.0.1 --port=3306 \
    --lower-case-table-names=1 </dev/null >"$dir/mariadbd.log" 2>&1 &
  for _ in $(seq 60); do ping && break; sleep 1; done
  ping || { echo "db.sh: mariadbd did not start, see $dir/mariadbd.log" >&2; exit 1; }
fi
mariadb --socket="$sock" -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS aheevaccs;
CREATE USER IF NOT EXISTS 'aheeva'@'localhost' IDENTIFIED BY 'aheeva';
CREATE USER IF NOT EXISTS 'aheeva'@'127.0.0.1' IDENTIFIED BY 'aheeva';
GRANT ALL ON aheevaccs.* TO 'aheeva'@'localhost';
GRANT ALL ON aheevaccs.* TO 'aheeva'@'127.0.0.1';
SQL
mariadb --socket="$sock" -uroot aheevaccs <src/main/resources/schema.sql
echo "db.sh: MariaDB running on 127.0.0.1:3306, database aheevaccs"
