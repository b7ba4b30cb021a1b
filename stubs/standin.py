#!/usr/bin/env python3
"""Stand-in for the search service, the app's API and the ad service, which can't be reached here.
Port 80 (HTTP): search + ad service; port 443 (HTTPS): app API (all paths answer on both ports).
Usage: standin.py CERT.pem KEY.pem   (or env STUB_CERT, STUB_KEY); uploads go to $STUB_DATA or stubs/.data."""
import io, json, os, re, ssl, struct, sys, threading, time, zipfile, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.environ.get("STUB_DATA") or os.path.join(HERE, ".data")
API, ADS = "https://api.backend.example", "http://adservice.example"
load = lambda n: json.load(open(os.path.join(HERE, n)))
COMMANDS, VERSIONS, AD_CONF = load("commands.json"), load("versions.json"), load("ads.json")
reports, feedback, state = [], [], {"down": None}


def png(w, h, rgb):
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    raw = (b"\0" + bytes(rgb) * w) * h
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def apk():
    b = io.BytesIO()
    with zipfile.ZipFile(b, "w") as z:
        z.writestr("AndroidManifest.xml", "<!-- placeholder manifest -->")
    return b.getvalue()


MEDIA = {n: ("image/png", png(w, h, c)) for n, w, h, c in [
    ("banner.png", 320, 100, (220, 60, 60)), ("native.png", 300, 200, (60, 160, 60)),
    ("interstitial.png", 300, 250, (60, 60, 220)), ("splash.png", 360, 640, (230, 180, 40)),
    ("flow1.png", 300, 200, (200, 80, 200)), ("flow2.png", 300, 200, (40, 190, 190)),
    ("flow3.png", 300, 200, (120, 120, 120))]}
MEDIA["video.mp4"] = ("video/mp4", struct.pack(">I", 24) + b"ftypisom" + struct.pack(">I", 512)
                      + b"isommp41" + struct.pack(">I", 8) + b"mdat")
APK = apk()


def search(body):
    m = re.fullmatch(r"question=\[\[(.*)\]\]vars=\[\[uname=\[\[(.*)\]\]osname=\[\[(.*)\]\]\]\]", body.strip(), re.S)
    if not m:
        return "Bad request."
    q, osname = m.group(1), m.group(3)
    words = set(re.findall(r"[a-z0-9]+", q.lower()))
    best, score = None, 0
    for c in COMMANDS:
        s = len(words & set(c["keywords"]))
        if s > score and ("*" in c["os"] or osname in c["os"]):
            best, score = c, s
    if not best:
        q = " ".join(q.replace("[", "").replace("]", "").split())
        return 'No command found for "%s" on %s.\nTry words like files, find, grep, disk, process, install, network, tar.' % (q, osname)
    return "\n".join(["question id %d: %s" % (best["id"], best["title"]), "Command:"]
                     + ["[[copy]] " + c for c in best["cmds"]] + ["Description:"] + best["desc"])


def nums(v):
    return [int(x) for x in v.split(".")] if isinstance(v, str) and re.fullmatch(r"\d+(\.\d+)*", v) else None


def cmp(a, b):
    n = max(len(a), len(b))
    a, b = a + [0] * (n - len(a)), b + [0] * (n - len(b))
    return (a > b) - (a < b)


def version_info(req):
    p, v = req.get("packageName"), req.get("version")
    conf = VERSIONS.get(p)
    if not conf:
        return {"code": 1, "msg": "unknown package %s" % p}
    if not nums(v):
        return {"code": 1, "msg": "unreadable version %r" % v}
    up = 2 if cmp(nums(v), nums(conf["minimum"])) < 0 else 1 if cmp(nums(v), nums(conf["latest"])) < 0 else 0
    return {"code": 0, "msg": "ok", "result": {"upgrade": up, "appUrl": "%s/apk/%s" % (API, conf["apk"]),
                                               "updateContent": conf.get("updateContent", ""), "version": conf["latest"]}}


def ad(t):
    c = AD_CONF.get(str(t))
    if not c:
        return {"code": 1, "msg": "no ad"}
    rep = lambda k, q="": ["%s/report/%s?ad=%s%s" % (ADS, k, t, q)]
    return {"code": 0, "msg": "ok", "data": {
        "ads": {"adType": t, "media": ADS + "/media/" + c["media"], "width": "0", "height": "0",
                "nativeImgs": [ADS + "/media/" + i for i in c.get("nativeImgs", [])]},
        "event": c["event"],
        "impression": rep("impression", "&w=__WIDTH__&h=__HEIGHT__&lat=__LAT__&lon=__LON__"),
        "click": rep("click", "&dx=__DOWN_X__&dy=__DOWN_Y__&ux=__UP_X__&uy=__UP_Y__"),
        "download": rep("download"), "downloadComplete": rep("downloadComplete"),
        "install": rep("install"), "open": rep("open")}}


def upload(ctype, body):
    m = re.search(r'boundary="?([^";]+)', ctype or "")
    for part in body.split(b"--" + m.group(1).encode())[1:] if m else []:
        head, _, data = part.partition(b"\r\n\r\n")
        h = head.decode("utf-8", "replace")
        f = re.search(r'filename="([^"]*)"', h)
        if re.search(r'\bname="photo"', h) and f:
            name = "%d_%s" % (time.time() * 1000, re.sub(r"[^\w.-]", "_", os.path.basename(f.group(1))) or "photo")
            with open(os.path.join(DATA, name), "wb") as out:
                out.write(data[:-2] if data.endswith(b"\r\n") else data)
            return {"code": 0, "msg": "ok", "result": "%s/files/%s" % (API, name)}
    return {"code": 1, "msg": "no photo part"}


def submit(req):
    if not str(req.get("content") or "").strip():
        return {"code": 1, "msg": "content is empty"}
    feedback.append(req)
    return {"code": 0, "msg": "thank you"}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, *a):
        pass

    def send(self, code, body, ctype="application/json"):
        if not isinstance(body, bytes):
            body = (body if isinstance(body, str) else json.dumps(body)).encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        p = self.path.split("?")[0]
        name = os.path.basename(p)
        if p.startswith("/report/"):
            reports.append(self.path)
            self.send(200, "ok", "text/plain")
        elif p == "/stub/reports":
            self.send(200, reports)
        elif p == "/stub/reset":
            reports.clear()  # ?down=PATH: POSTs to PATH fail until the next reset (?down alone: /ad/fetch)
            q = parse_qs(urlsplit(self.path).query, keep_blank_values=True)
            state["down"] = (q["down"][0] or "/ad/fetch") if "down" in q else None
            self.send(200, "ok", "text/plain")
        elif p == "/stub/drop":  # a request that fails: recorded, then the connection closes unanswered
            reports.append(p)
            self.close_connection = True
        elif re.fullmatch(r"/stub/status/\d{3}", p):  # answers with that status
            self.send(int(name), "status " + name, "text/plain")
        elif p == "/stub/feedback":
            self.send(200, feedback)
        elif p.startswith("/media/") and name in MEDIA:
            self.send(200, MEDIA[name][1], MEDIA[name][0])
        elif re.fullmatch(r"/(apk|app)/[^/]+\.apk", p):
            self.send(200, APK, "application/vnd.android.package-archive")
        elif p == "/landing.html":
            self.send(200, "<html><body><h1>Demo ad landing page</h1></body></html>", "text/html")
        elif p.startswith("/files/") and os.path.isfile(os.path.join(DATA, name)):
            ext = name.rsplit(".", 1)[-1].lower()
            ct = {"png": "image/png", "gif": "image/gif", "webp": "image/webp"}.get(ext, "image/jpeg")
            self.send(200, open(os.path.join(DATA, name), "rb").read(), ct)
        else:
            self.send(404, {"code": 404, "msg": "not found: " + p})

    def do_POST(self):
        p = self.path.split("?")[0]
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        if p == state["down"]:
            self.close_connection = True
            return
        try:
            if p == "/fastken/search/unix":
                reports.append(p + "?" + body.decode("utf-8", "replace"))
                return self.send(200, search(body.decode("utf-8", "replace")), "text/plain; charset=utf-8")
            if p == "/data/feedback/upload/file":
                return self.send(200, upload(self.headers.get("Content-Type"), body))
            req = json.loads(body or b"{}")
            if not isinstance(req, dict):
                raise ValueError
        except ValueError:
            return self.send(400, {"code": 1, "msg": "bad request"})
        if p == "/data/version/info":
            self.send(200, version_info(req))
        elif p == "/data/feedback/submit":
            self.send(200, submit(req))
        elif p == "/ad/fetch":
            t = req.get("adType")
            reports.append("/ad/fetch?adType=%s" % t)
            self.send(200, ad(int(t) if str(t).isdigit() else -1))
        else:
            self.send(404, {"code": 404, "msg": "not found: " + p})


class Server(ThreadingHTTPServer):
    daemon_threads = True
    tls = None

    def handle_error(self, request, addr):
        pass

    def get_request(self):
        s, a = self.socket.accept()
        return (self.tls.wrap_socket(s, server_side=True, do_handshake_on_connect=False) if self.tls else s), a


if __name__ == "__main__":
    os.makedirs(DATA, exist_ok=True)
    cert = sys.argv[1] if len(sys.argv) > 1 else os.environ["STUB_CERT"]
    key = sys.argv[2] if len(sys.argv) > 2 else os.environ["STUB_KEY"]
    http = Server(("0.0.0.0", int(os.environ.get("STUB_HTTP_PORT", 80))), Handler)
    https = Server(("0.0.0.0", int(os.environ.get("STUB_HTTPS_PORT", 443))), Handler)
    https.tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    https.tls.load_cert_chain(cert, key)
    threading.Thread(target=http.serve_forever, daemon=True).start()
    https.serve_forever()
