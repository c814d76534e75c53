#!/usr/bin/env bash
# Adds the repository "lecoont" to the Sesame server that runs beside the web application, unless it has it.
set -euo pipefail
server=${1:-http://localhost:8080/openrdf-sesame}
if ! curl -sf "$server/repositories" -H 'Accept: application/sparql-results+json' | grep -q '"lecoont"'; then
  curl -sf -X POST -H 'Content-Type: application/x-turtle' --data-binary @"$(dirname "$0")/lecoont-repository.ttl" \
    "$server/repositories/SYSTEM/statements?context=%3Curn:lecoont:repository%3E"
fi
