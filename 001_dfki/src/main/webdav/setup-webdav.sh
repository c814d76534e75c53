#!/usr/bin/env bash
# Sets up and starts the WebDAV server of the repository "webdav-repository" (and "default", which WebDAVClient opens):
# Debian's apache2 with mod_dav and mod_dav_fs on http://localhost:8082/webdav/, its files in /var/www/lecoont-webdav.
# Run it as root.
set -euo pipefail
command -v apache2ctl >/dev/null || { apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q apache2; }
mkdir -p /var/www/lecoont-webdav /var/lib/apache2/lecoont-dav
chown -R www-data:www-data /var/www/lecoont-webdav /var/lib/apache2/lecoont-dav
cat > /etc/apache2/sites-available/lecoont-webdav.conf <<'CONF'
Listen 127.0.0.1:8082
<VirtualHost 127.0.0.1:8082>
  Alias /webdav /var/www/lecoont-webdav
  DavLockDB /var/lib/apache2/lecoont-dav/lock
  <Directory /var/www/lecoont-webdav>
    Dav On
    Options Indexes
    DirectorySlash Off
    AllowOverride None
    Require all granted
  </Directory>
  <Location /webdav>
    # Slide's webdavlib, which de.dfki.util.webdav uses, names a child after the last segment of its href (mod_dav_fs
    # sends no displayname), so the collections' hrefs go out without their closing slash
    SetOutputFilter SUBSTITUTE
    Substitute "s|/</D:href>|</D:href>|"
  </Location>
</VirtualHost>
CONF
a2enmod -q dav dav_fs dav_lock substitute >/dev/null
a2ensite -q lecoont-webdav >/dev/null
apache2ctl restart
