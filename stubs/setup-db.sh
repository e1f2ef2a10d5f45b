#!/usr/bin/env bash
# Stand-in for the STARFACE database server: installs PostgreSQL where it is missing, starts it on
# 127.0.0.1:5432 and sets up the database "asterisk" (role asterisk, tables from asterisk.sql).
# It can run again where all that is done already.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)

if ! command -v pg_lsclusters >/dev/null || [ -z "$(pg_lsclusters -h 2>/dev/null)" ]; then
    export DEBIAN_FRONTEND=noninteractive
    apt-get update -q
    apt-get install -y -q postgresql
fi

read -r version cluster port status _ < <(pg_lsclusters -h | head -n 1)
if [ "$port" != 5432 ]; then
    pg_conftool "$version" "$cluster" set port 5432
fi
if [ "$status" != online ]; then
    pg_ctlcluster "$version" "$cluster" start
fi

as_postgres() { su postgres -c "psql -v ON_ERROR_STOP=1 -q $*"; }
as_postgres "-c \"DO \\\$\\\$ BEGIN
    IF NOT EXISTS (SELECT FROM pg_roles WHERE rolname = 'asterisk') THEN
        CREATE ROLE asterisk LOGIN PASSWORD '<db-password>';
    END IF; END \\\$\\\$\""
if [ -z "$(su postgres -c "psql -tAc \"SELECT 1 FROM pg_database WHERE datname = 'asterisk'\"")" ]; then
    as_postgres "-c 'CREATE DATABASE asterisk OWNER asterisk'"
fi
PGOPTIONS="-c client_min_messages=warning" PGPASSWORD='<db-password>' psql -v ON_ERROR_STOP=1 -q -h 127.0.0.1 -p 5432 -U asterisk -d asterisk -f "$here/asterisk.sql"
echo "PostgreSQL database asterisk is ready on 127.0.0.1:5432"
