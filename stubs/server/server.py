#!/usr/bin/env python3
"""Stand-in for the servers the app talks to: the app's own API (host type 1), the pet API
(host type 2) and Baidu's AI API (host type 3). With the system property app.baseUrl naming this
server, the app sends every request of the three hosts here with its path kept; ROUTES answers
each path from the data files in data/ and the account keys the key stand-in hands out.

    python3 stubs/server/server.py [PORT]     # 127.0.0.1, PORT or $STUB_PORT, else 8765
"""
import base64
import hashlib
import json
import os
import struct
import sys
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, quote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
KEYS_FILE = os.path.join(HERE, "..", "src", "main", "resources", "com", "ny", "key", "accounts.properties")


def load_json(name):
    with open(os.path.join(HERE, "data", name), encoding="utf-8") as f:
        return json.load(f)


def load_keys():
    """The keys of the account-key stand-in (com.ny.key.KeyInfro), e.g. jishu.appkey."""
    keys = {}
    with open(KEYS_FILE, encoding="utf-8") as f:
        for line in f:
            if "=" in line and not line.startswith("#"):
                key, value = line.strip().split("=", 1)
                keys[key] = value
    return keys


PETS = load_json("pets.json")
APP = load_json("app.json")
FEEDBACK = []  # every feedback received, oldest first
KEYS = load_keys()


# ---- pet API (host type 2): status 0 is success, result null otherwise ----

def pet_answer(status, msg, result=None):
    return {"status": status, "msg": msg, "result": result}


def pic_url(req, pet):
    return "http://%s/pet/pic?name=%s" % (req.headers.get("Host"), quote(pet["name"]))


def pet_byclass(req, params):
    if params.get("appkey") != KEYS["jishu.appkey"]:
        return pet_answer(101, "APPKEY无效")
    pets = [p for p in PETS if str(p["type"]) == params.get("type")]
    page, pagesize = int(params.get("page", 1)), int(params.get("pagesize", 10))
    rows = pets[(page - 1) * pagesize:page * pagesize]
    return pet_answer(0, "ok", {"list": [{"name": p["name"], "pic": pic_url(req, p)} for p in rows],
                                "page": page, "pagesize": pagesize, "total": len(pets)})


def pet_query(req, params):
    if params.get("appkey") != KEYS["jishu.appkey"]:
        return pet_answer(101, "APPKEY无效")
    for p in PETS:
        if p["name"] == params.get("name"):
            return pet_answer(0, "ok", dict(p, pic=pic_url(req, p)))
    return pet_answer(201, "没有信息")


def pet_pic(req, params):
    """A picture of one solid colour, picked from the pet's name."""
    rgb = bytes(zlib.crc32(params.get("name", "").encode()).to_bytes(4, "big")[:3])
    size = 64
    raw = b"".join(b"\x00" + rgb * size for _ in range(size))

    def chunk(tag, data):
        return struct.pack(">I", len(data)) + tag + data + struct.pack(">I", zlib.crc32(tag + data))
    png = (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
           + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))
    return png, "image/png"


# ---- the app's own API (host type 1): code 200 is success ----

def app_answer(code, message, data=None):
    return {"code": code, "message": message, "data": data}


def config_list(req, params):
    """One config entry by configKey; its value is sent as JSON text."""
    entry = APP["configs"].get(params.get("configKey"))
    if entry is None:
        return app_answer(404, "没有该配置")
    return app_answer(200, "success", {"configValue": json.dumps(entry["value"], ensure_ascii=False),
                                       "status": entry["status"]})


def protocol_list(req, params):
    """The agreement pages, each served by this server under /protocol/."""
    return app_answer(200, "success", [
        {"protocolType": p["type"], "protocolUrl": "http://%s/protocol/%s.html" % (req.headers.get("Host"), p["name"])}
        for p in APP["protocols"]])


def protocol_page(protocol):
    def page(req, params):
        html = "<html><head><title>%s</title></head><body><h1>%s</h1><p>%s</p></body></html>" % (
            protocol["title"], protocol["title"], protocol["text"])
        return html.encode(), "text/html; charset=utf-8"
    return page


def feedback_add(req, params):
    FEEDBACK.append(params)
    return app_answer(200, "success", "反馈成功，感谢您的支持")


def feedback_received(req, params):
    """Debug path: the feedback received so far, for tests to read back."""
    return FEEDBACK


# ---- Baidu's AI API (host type 3): a token for the account's AK/SK; each recognition path
# answers the response data/baidu.json recorded for the image's content, "no result" otherwise ----

def image_key(data):
    return hashlib.sha256(data).hexdigest()


def load_recorded():
    recorded = {}
    for record in load_json("baidu.json"):
        with open(os.path.join(HERE, "data", record["image"]), "rb") as f:
            recorded[(record["path"], image_key(f.read()))] = record["response"]
    return recorded


RECORDED = load_recorded()
BAIDU_TOKEN = "24." + image_key((KEYS["baidu.ak"] + ":" + KEYS["baidu.sk"]).encode())[:32]


def baidu_token(req, params):
    if (params.get("grant_type") != "client_credentials" or params.get("client_id") != KEYS["baidu.ak"]
            or params.get("client_secret") != KEYS["baidu.sk"]):
        return {"error": "invalid_client", "error_description": "unknown client id"}
    return {"access_token": BAIDU_TOKEN, "expires_in": 2592000}


def baidu_recognition(path):
    def handler(req, params):
        if params.get("access_token") != BAIDU_TOKEN:
            return {"error_code": 110, "error_msg": "Access token invalid or no longer valid"}
        image = base64.b64decode(params.get("image", ""))
        return dict(RECORDED.get((path, image_key(image)), {}), log_id=zlib.crc32(image))
    return handler



BAIDU_PATHS = ["/rest/2.0/image-classify/v1/redwine", "/rest/2.0/ocr/v1/vehicle_certificate",
               "/rest/2.0/image-classify/v1/landmark", "/rest/2.0/image-classify/v1/car",
               "/rest/2.0/ocr/v1/seal", "/rest/2.0/ocr/v1/business_license",
               "/rest/2.0/ocr/v1/general_basic"]

# path -> handler(request, params): a dict answered as JSON, or (bytes, content type)
ROUTES = {
    "/pet/byclass": pet_byclass,
    "/pet/query": pet_query,
    "/pet/pic": pet_pic,
    "/ntyyap/agmbrv/configInfo/list.json": config_list,
    "/ntyyap/agmbrv/protocol/config/getConfig.json": protocol_list,
    "/ntyyap/agmbrv/feedback/add.json": feedback_add,
    "/debug/feedback": feedback_received,
    "/oauth/2.0/token": baidu_token,
}
ROUTES.update({"/protocol/%s.html" % p["name"]: protocol_page(p) for p in APP["protocols"]})
ROUTES.update({path: baidu_recognition(path) for path in BAIDU_PATHS})


class Handler(BaseHTTPRequestHandler):
    def answer(self):
        url = urlsplit(self.path)
        params = dict(parse_qsl(url.query))
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        if body and "json" in (self.headers.get("Content-Type") or ""):
            params.update(json.loads(body))
        elif body:
            params.update(parse_qsl(body.decode()))
        route = ROUTES.get(url.path)
        if route is None:
            status, result = 404, {"error": "no such path: " + url.path}
        else:
            status, result = 200, route(self, params)
        data, ctype = result if isinstance(result, tuple) else (
            json.dumps(result, ensure_ascii=False).encode(), "application/json; charset=utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = answer
    do_POST = answer


if __name__ == "__main__":
    port = int(sys.argv[1] if len(sys.argv) > 1 else os.environ.get("STUB_PORT", 8765))
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("stand-in server on http://127.0.0.1:%d/" % port, flush=True)
    server.serve_forever()
