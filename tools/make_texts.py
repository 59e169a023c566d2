#!/usr/bin/env python3
"""Writes src/main/assets/zh-Hans.lang, the placeholder text table the start downloads
(NameTable.load, called by SaveScene): every id the Java sources pass as a number to a one-argument
call (the text lookups: nameOf, getText, lookup, ...) gets its own id as its text; no real wording.
Form (RecordStore.readFrom): a big-endian int count, then per entry the id and the text, each a
big-endian short byte length and UTF-8 bytes. Ids the code computes are not in it: they read "Unkown".
The texts a story page shows (StoryScene.setup parses "${speaker}text" pages; a text without one
stops it) read as one page spoken by 502, the placeholder portrait the seed's mission pages use.
"""
import os
import re
import struct

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(ROOT, 'src', 'main', 'java')
OUT = os.path.join(ROOT, 'src', 'main', 'assets', 'zh-Hans.lang')

ids = set()
for top, _, files in os.walk(SRC):
    for name in files:
        if name.endswith('.java'):
            with open(os.path.join(top, name), encoding='utf-8', errors='replace') as f:
                ids.update(int(m) for m in re.findall(r'\.[A-Za-z]\w*\(\s*(\d{4,7})\s*\)', f.read()))


# catch-the-cat's guide and board (CatchCatScreen.init and advanceStage's cat, BoardScene's won
# and lost boards), shown by StoryScene
STORY = {404803, 404804, 404806, 404814}


def text(value):
    data = value.encode('utf-8')
    return struct.pack('>h', len(data)) + data


with open(OUT, 'wb') as out:
    out.write(struct.pack('>i', len(ids)))
    for i in sorted(ids):
        out.write(text(str(i)) + text(('${502}%d' if i in STORY else '%d') % i))
print(len(ids), 'texts ->', OUT)
