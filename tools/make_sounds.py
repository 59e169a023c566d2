#!/usr/bin/env python3
"""Writes a silent placeholder for every sound file the Java sources name ("sound/....wav|mp3"):
a 0.1 s silent 8 kHz mono WAV, or one silent MPEG-1 layer III frame. Run from the repository root."""
import glob, os, re, struct

names = set()
for path in glob.glob('src/main/java/**/*.java', recursive=True):
    names.update(re.findall(r'"(sound/[A-Za-z0-9_]+\.(?:wav|mp3))"', open(path, encoding='utf-8').read()))

def wav():
    samples = b'\x80' * 800  # 8-bit unsigned silence
    return (b'RIFF' + struct.pack('<I', 36 + len(samples)) + b'WAVEfmt ' +
            struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8) + b'data' +
            struct.pack('<I', len(samples)) + samples)

def mp3():
    # MPEG-1 layer III, 128 kbit/s, 44.1 kHz, no padding: a 417-byte frame; zero side info and
    # data decode to silence
    return b'\xff\xfb\x90\x64' + b'\x00' * 413

for name in sorted(names):
    out = os.path.join('src/main/assets', name)
    os.makedirs(os.path.dirname(out), exist_ok=True)
    open(out, 'wb').write(wav() if name.endswith('.wav') else mp3())
print(len(names), 'sound placeholders')
