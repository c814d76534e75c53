#!/usr/bin/env bash
# Starts the Swing WebDAV browser (WebDAVClient) on the repository of the "repository" bundle that the first argument
# names ("default" if none), with the commons-httpclient that slide-webdavlib 2.1 is built for. Run `mvn install` first.
set -euo pipefail
cd "$(dirname "$0")/../../.."
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/webdav-client/classpath.txt
cp=$(sed 's#[^:]*commons-httpclient-3.1.jar#target/webdav-client/commons-httpclient-2.0.2.jar#' target/webdav-client/classpath.txt)
exec java -cp "target/classes:$cp" de.dfki.util.webdav.client.gui.WebDAVClient "$@"
