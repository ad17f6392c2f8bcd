#!/usr/bin/env python3
"""Stand-in for the ad network's server, for running the game here; not the real service.

It answers what unnamed.AdLoader sends: a POST ad request gets the newline-separated ad lines
(0 type, 1 image address, 2 action, 4 text, 7 impression tracker, 8 comma-separated trackers),
GET /ad.png gets a plain PNG it makes, and any other GET (trackers, links) gets 200 and no body.
What it serves is set on its command line. It prints one line for each request it gets."""
import argparse
import struct
import sys
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit


def png(width, height, rgb):
    rows = b"".join(b"\x00" + bytes(rgb) * width for _ in range(height))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))

    header = struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0)
    return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", header) + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b"")


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8642)
    parser.add_argument("--type", choices=["image", "text", "empty"], default="image",
                        help="the ad served: an image, a text, or an empty answer")
    parser.add_argument("--action", default=None,
                        help="the ad's action: an http:// link, tel:NUMBER or sms:NUMBER?body=TEXT; '' for none (default: a link on this server)")
    parser.add_argument("--text", default="Stand-in ad", help="the text of a text ad")
    args = parser.parse_args()
    base = "http://localhost:%d" % args.port
    image = png(120, 16, (240, 160, 20))
    action = base + "/clicked" if args.action is None else args.action
    lines = [args.type, base + "/ad.png", action, "", args.text, "", "",
             base + "/impression", base + "/track/1," + base + "/track/2"]
    answer = b"" if args.type == "empty" else "\n".join(lines).encode()

    class Handler(BaseHTTPRequestHandler):
        def log_request(self, code="-", size="-"):
            pass

        def reply(self, body, kind="text/plain"):
            self.send_response(200)
            self.send_header("Content-Type", kind)
            self.send_header("Content-Length", str(len(body)))
            self.end_headers()
            self.wfile.write(body)

        def show(self, body=b""):
            url = urlsplit(self.path)
            line = " ".join([self.command, url.path, url.query, body.decode("utf-8", "replace")])
            sys.stdout.write(line + "\n")
            sys.stdout.flush()

        def do_POST(self):
            body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
            self.show(body)
            self.reply(answer)

        def do_GET(self):
            self.show()
            if urlsplit(self.path).path == "/ad.png":
                self.reply(image, "image/png")
            else:
                self.reply(b"")

    print("stand-in ad server on %s, serving %s ads" % (base, args.type), flush=True)
    ThreadingHTTPServer(("127.0.0.1", args.port), Handler).serve_forever()


if __name__ == "__main__":
    main()
