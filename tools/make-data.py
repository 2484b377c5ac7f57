#!/usr/bin/env python3
"""Builds src/main/assets/data.db, the data bundle SplashActivity unpacks on first run.

Sources in src/main/data/: main.sql (schema and rows of main.db), syllabary.json (the kana list
AppUtils.loadWordList reads), voice.ogg, syll.mp3 and stroke.gif (placeholders, stored once under
every name the app looks up).

Layout: a zip whose entries sit under data/ (SplashActivity unzips beneath AppDataDir.getDir()):
  data/main.db, data/voice/<voice>_f.ogg, data/syll/data.txt, data/syll/audio/<mp3>,
  data/syll/gif/hiragana/<spell>.gif, data/syll/gif/katakana/<spell>.gif
data.txt is AES/CBC/NoPadding of the space-padded UTF-8 JSON, as URL-safe Base64 (AesCipher and
UrlSafeAesDecrypt). The whole zip is then XORed as AppUtils.xorEncryptCopy does it: key byte
(position within each 1024-byte block) % key length. The XOR key, AES key and IV are read from
the literals in utils/NihongoApplication.java, so rerun this after changing them.

Usage: python3 tools/make-data.py   (needs python3 and the openssl command line tool)
"""
import base64
import json
import os
import re
import sqlite3
import subprocess
import sys
import tempfile
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(ROOT, "src", "main", "data")
OUT = os.path.join(ROOT, "src", "main", "assets", "data.db")
APP = os.path.join(ROOT, "src", "main", "java", "com", "elverix", "nihongo", "utils",
                   "NihongoApplication.java")
STAMP = (1980, 1, 1, 0, 0, 0)  # fixed entry time, so the same sources give the same bytes


def literal(java, name):
    m = re.search(re.escape(name) + r'\s*=\s*"([^"\\]*)"\s*;', java)
    if not m:
        sys.exit("make-data: no string literal for %s in %s" % (name, APP))
    return m.group(1)


def read(name):
    with open(os.path.join(SRC, name), "rb") as f:
        return f.read()


def build_db(sql):
    with tempfile.TemporaryDirectory() as tmp:
        path = os.path.join(tmp, "main.db")
        con = sqlite3.connect(path)
        con.executescript(sql)
        con.commit()
        con.execute("VACUUM")
        voices = [r[0] for r in con.execute("SELECT voice FROM temp ORDER BY _id")]
        con.close()
        with open(path, "rb") as f:
            return f.read(), voices


def aes_text(text, key, iv):
    data = text.encode("utf-8")
    data += b" " * (-len(data) % 16)
    enc = subprocess.run(["openssl", "enc", "-aes-128-cbc", "-nopad", "-nosalt",
                          "-K", key.encode().hex(), "-iv", iv.encode().hex()],
                         input=data, stdout=subprocess.PIPE, check=True).stdout
    b64 = base64.b64encode(enc).decode("ascii")
    return b64.replace("+", "-").replace("/", "_").encode("ascii")


def xor_blocks(data, key):
    k = key.encode("utf-8")
    pad = bytes(k[i % len(k)] for i in range(1024))
    out = bytearray(data)
    for i in range(len(out)):
        out[i] ^= pad[i % 1024]
    return bytes(out)


def main():
    with open(APP, encoding="utf-8") as f:
        java = f.read()
    prefix = literal(java, "TextConstants.prefix")
    key = literal(java, "AesCipher.keyString")
    iv = literal(java, "AesCipher.ivString")
    if len(key.encode()) != 16 or len(iv.encode()) != 16:
        sys.exit("make-data: AES key and IV must be 16 bytes each")

    db, voices = build_db(read("main.sql").decode("utf-8"))
    kana = json.loads(read("syllabary.json").decode("utf-8"))
    entries = [("data/main.db", db)]
    ogg = read("voice.ogg")
    entries += [("data/voice/%s_f.ogg" % v, ogg) for v in voices]
    text = json.dumps(kana, ensure_ascii=False, separators=(",", ":"))
    entries.append(("data/syll/data.txt", aes_text(text, key, iv)))
    mp3 = read("syll.mp3")
    entries += [("data/syll/audio/%s" % k["mp3"], mp3) for k in kana]
    gif = read("stroke.gif")
    for script in ("hiragana", "katakana"):
        entries += [("data/syll/gif/%s/%s.gif" % (script, k["spell"]), gif) for k in kana]
    names = [n for n, _ in entries]
    if len(set(names)) != len(names):
        sys.exit("make-data: duplicate entry names")

    with tempfile.TemporaryFile() as tmp:
        with zipfile.ZipFile(tmp, "w") as z:
            for name, data in entries:
                info = zipfile.ZipInfo(name, STAMP)
                info.create_system = 3
                info.external_attr = 0o100644 << 16
                info.compress_type = zipfile.ZIP_DEFLATED
                z.writestr(info, data, compresslevel=9)
        tmp.seek(0)
        archive = tmp.read()

    os.makedirs(os.path.dirname(OUT), exist_ok=True)
    with open(OUT, "wb") as f:
        f.write(xor_blocks(archive, prefix))
    print("wrote %s: %d bytes, %d entries, %d phrases, %d kana"
          % (os.path.relpath(OUT, ROOT), len(archive), len(entries), len(voices), len(kana)))


if __name__ == "__main__":
    main()
