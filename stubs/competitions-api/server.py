#!/usr/bin/env python3
"""Stand-in for the competitions API, which can't be had here.

Answers GET /rest/eventos/get?idDisciplina=N with the JSON array of the records of
competitions.json whose idDisciplina is N. It also serves as an HTTP proxy for the app's own
URL: a request line that carries the whole URL is answered the same way.
Usage: server.py [port]   (default 8089, on localhost only)
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "competitions.json"), encoding="utf-8") as f:
    RECORDS = json.load(f)


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        ids = parse_qs(url.query).get("idDisciplina", [])
        if url.path != "/rest/eventos/get" or len(ids) != 1 or not ids[0].isdigit():
            self.send_error(404)
            return
        body = json.dumps([r for r in RECORDS if r["idDisciplina"] == int(ids[0])], ensure_ascii=False).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
    ThreadingHTTPServer(("localhost", port), Handler).serve_forever()
