#!/usr/bin/env python3
"""Writes a plain placeholder PNG of one solid colour: python3 tools/solidpng.py OUT.png RRGGBB [W H]"""
import struct, sys, zlib

def png(path, colour, w=48, h=48):
    r, g, b = (int(colour[i:i + 2], 16) for i in (0, 2, 4))
    raw = b''.join(b'\x00' + bytes((r, g, b)) * w for _ in range(h))
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    with open(path, 'wb') as out:
        out.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
                  + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))

if __name__ == '__main__':
    args = sys.argv[1:]
    png(args[0], args[1], *(int(x) for x in args[2:4]))
