#!/usr/bin/env bash
# Creates the LeCoOnt database anew, with its user, and loads lecoont.sql. Run it as a MariaDB
# administrator (root on this machine). LECOONT_DB, LECOONT_DB_USER and LECOONT_DB_PASSWORD override the defaults,
# which are those of the web application's data source.
set -euo pipefail
db=${LECOONT_DB:-lecoont}; user=${LECOONT_DB_USER:-lecoont}; password=${LECOONT_DB_PASSWORD:-lecoont}
mysql <<SQL
DROP DATABASE IF EXISTS \`$db\`;
CREATE DATABASE \`$db\` CHARACTER SET utf8mb4 COLLATE utf8mb4_unicode_ci;
CREATE USER IF NOT EXISTS '$user'@'localhost' IDENTIFIED BY '$password';
GRANT ALL ON \`$db\`.* TO '$user'@'localhost';
SQL
mysql "$db" < "$(dirname "$0")/lecoont.sql"
