#!/usr/bin/env python3
"""Stand-in for the app's sign-in server, which cannot be had here. It takes the login that
MainActivity posts to /login (form field payload: JSON with operation, username, password, token;
or that JSON itself, posted as application/json),
checks it against ACCOUNTS and answers JSON with a session cookie; GET /account/NAME gives that
account's page to its session, 403 to anyone else. Listens on port 80 of this machine (as root):
    python3 stubs/server.py
"""
import json
import secrets
from http.cookies import SimpleCookie
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

ACCOUNTS = {
    "maria": {"password": "maria2026", "isParent": "1",
              "trackpermission": "true", "reportpermission": "true", "scorepermission": "true"},
    "lucas": {"password": "lucas2026", "isParent": "0",
              "trackpermission": "false", "reportpermission": "false", "scorepermission": "true"},
}
SESSIONS = {}


class Handler(BaseHTTPRequestHandler):
    def answer(self, code, body, content_type="application/json", session=None):
        data = body.encode()
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        if session:
            self.send_header("Set-Cookie", f"session={session}; Path=/")
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        if self.path != "/login":
            return self.answer(404, json.dumps({"status": False, "message": "Not found"}))
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode()
        try:
            is_json = self.headers.get("Content-Type", "").startswith("application/json")
            login = json.loads(body if is_json else parse_qs(body)["payload"][0])
        except (KeyError, ValueError):
            login = {}
        account = ACCOUNTS.get(login.get("username"))
        if login.get("operation") != "login" or not account or account["password"] != login.get("password"):
            return self.answer(200, json.dumps({"status": False, "message": "Wrong username or password"}))
        session = secrets.token_hex(16)
        SESSIONS[session] = login["username"]
        data = {key: value for key, value in account.items() if key != "password"}
        data.update(authcode=session, url=f"http://{self.headers['Host']}/account/{login['username']}")
        self.answer(200, json.dumps({"status": True, "data": data}), session=session)

    def do_GET(self):
        name = self.path[len("/account/"):] if self.path.startswith("/account/") else None
        if name not in ACCOUNTS:
            return self.answer(404, "<h1>Not found</h1>", "text/html")
        cookie = SimpleCookie(self.headers.get("Cookie", "")).get("session")
        if not cookie or SESSIONS.get(cookie.value) != name:
            return self.answer(403, "<h1>Forbidden</h1>", "text/html")
        self.answer(200, f"<html><body><h1>Welcome, {name}</h1></body></html>", "text/html")


if __name__ == "__main__":
    ThreadingHTTPServer(("localhost", 80), Handler).serve_forever()
