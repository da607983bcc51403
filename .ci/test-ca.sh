#!/usr/bin/env bash
# Makes a small test CA with openssl in DIR (default /tmp/drarilio-ca): ca.crt, an OCSP
# signer (ocsp.crt), a good certificate (good.crt, serial 1001) and a revoked one
# (revoked.crt, serial 1002), and the index.txt that `openssl ocsp -index` answers from.
set -euo pipefail
dir=${1:-/tmp/drarilio-ca}
[ -f "$dir/index.txt" ] && exit 0
mkdir -p "$dir" && cd "$dir"
openssl req -x509 -newkey rsa:2048 -nodes -keyout ca.key -out ca.crt -subj /CN=Test-CA -days 3650 \
    -addext basicConstraints=critical,CA:true 2>/dev/null
printf 'extendedKeyUsage=OCSPSigning\n' > ocsp.ext
printf 'subjectKeyIdentifier=hash\n' > leaf.ext
cert() { # name serial extfile
    openssl req -newkey rsa:2048 -nodes -keyout "$1.key" -out "$1.csr" -subj "/CN=$1" 2>/dev/null
    openssl x509 -req -in "$1.csr" -CA ca.crt -CAkey ca.key -set_serial "$2" -days 3650 -extfile "$3" -out "$1.crt" 2>/dev/null
}
cert ocsp 1003 ocsp.ext
cert good 1001 leaf.ext
cert revoked 1002 leaf.ext
end=$(openssl x509 -in good.crt -noout -enddate | cut -d= -f2)
end=$(date -u -d "$end" +%y%m%d%H%M%SZ)
now=$(date -u +%y%m%d%H%M%SZ)
printf 'V\t%s\t\t03E9\tunknown\t/CN=good\nR\t%s\t%s\t03EA\tunknown\t/CN=revoked\n' "$end" "$end" "$now" > index.txt.tmp
mv index.txt.tmp index.txt
