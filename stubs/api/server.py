#!/usr/bin/env python3
"""Stand-in for the listings API that ApiService calls.

Serves answers computed from a data file (listings.json beside this script by
default) and the local clock, for local runs and tries. Not the real service.

Usage: python3 server.py PORT [DATAFILE]   (PORT 0 picks a free port)
"""
import argparse
import json
import os
import re
from datetime import date, datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DATA_FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "listings.json")


def load(path):
    with open(path, encoding="utf-8") as f:
        return json.load(f)


def minutes(hhmm):
    h, m = hhmm.split(":")
    return int(h) * 60 + int(m)


def schedule_of(data, channel):
    sched = channel["schedule"]
    return data["schedules"][sched] if isinstance(sched, str) else sched


def broadcast_day(schedule, day):
    """(start datetime, slot index, slot) for each slot of the broadcast day of `day`.

    Slots earlier than the first slot's time fall after midnight, on the next calendar day.
    """
    first = minutes(schedule[0]["laikas"])
    midnight = datetime.combine(day, datetime.min.time())
    result = []
    for i, slot in enumerate(schedule):
        m = minutes(slot["laikas"])
        if m < first:
            m += 24 * 60
        result.append((midnight + timedelta(minutes=m), i, slot))
    return result


def on_air(schedule, now):
    """(broadcast day, index, slot) of the show on air at `now`, and the two slots after it."""
    timeline = []
    for offset in (-2, -1, 0, 1, 2):
        day = now.date() + timedelta(days=offset)
        timeline += [(start, day, i, slot) for start, i, slot in broadcast_day(schedule, day)]
    pos = max(k for k, item in enumerate(timeline) if item[0] <= now)
    _, day, i, slot = timeline[pos]
    return day, i, slot, [item[3] for item in timeline[pos + 1:pos + 3]]


def show_id(channel_id, day, index):
    return (day.toordinal() % 10000) * 10000 + channel_id * 100 + index + 1


def program(data, channel, now):
    genre_id = channel["zanro_id"]
    day, i, slot, following = on_air(schedule_of(data, channel), now)
    return {
        "id": show_id(channel["id"], day, i),
        "zanro_id": genre_id,
        "laikas": slot["laikas"],
        "pavadinimas": slot["pavadinimas"],
        "aprasymas": slot["aprasymas"],
        "photo_thumb": slot["photo_thumb"],
        "logo": channel["logo"],
        "televizija": channel["televizija"],
        "kitos_laidos": [{k: s[k] for k in ("laikas", "pavadinimas", "aprasymas")} for s in following],
    }


def genres(data, now, query):
    return [{k: g[k] for k in ("id", "zanras", "seka")} for g in data["genres"]]


def channels(data, now, query):
    names = {g["id"]: g["zanras"] for g in data["genres"]}
    return [dict({k: c[k] for k in ("id", "televizija", "zanro_id", "logo", "kalbos_id")},
                 zanras=names.get(c["zanro_id"], "")) for c in data["channels"]]


def current_by_genre(data, now, query, genre_id):
    return [program(data, c, now) for c in data["channels"] if c["zanro_id"] == int(genre_id)]


def current_by_ids(data, now, query):
    by_id = {c["id"]: c for c in data["channels"]}
    ids = [s.strip() for s in query.get("ids", [""])[0].split(",")]
    return [program(data, by_id[int(s)], now) for s in ids if s.isdigit() and int(s) in by_id]


def announcements(data, now, query, day):
    day = date.fromisoformat(day)
    by_id = {c["id"]: c for c in data["channels"]}
    offset = (day - now.date()).days
    result = []
    for k, a in enumerate(data["announcements"].get(str(offset), [])):
        channel = by_id[a["televizija"]]
        result.append({
            "id": day.toordinal() * 100 + k + 1, "diena": day.isoformat(), "laikas": a["laikas"],
            "pavadinimas": a["pavadinimas"], "tekstas": a["tekstas"], "pic": a["pic"],
            "video_type": 0, "video_link": "", "url": "",
            "televizija": {"id": channel["id"], "pavadinimas": channel["televizija"]},
        })
    return result


def shows(data, now, query, channel_id, day):
    day = date.fromisoformat(day)
    channel = next((c for c in data["channels"] if c["id"] == int(channel_id)), None)
    if channel is None:
        return []
    midnight = datetime.combine(day, datetime.min.time())
    return [{
        "id": show_id(channel["id"], day, i), "diena": day.isoformat(),
        "televizija": channel["televizija"], "televizijos_id": channel["id"], "logo": channel["logo"],
        "photo_thumb": slot["photo_thumb"], "laikas": slot["laikas"],
        "pavadinimas": slot["pavadinimas"], "aprasymas": slot["aprasymas"],
        "hours": str((start - midnight) // timedelta(hours=1)),
    } for start, i, slot in broadcast_day(schedule_of(data, channel), day)]


DATE = r"(\d{4}-\d{2}-\d{2})"
ROUTES = [
    (re.compile(r"/api/genres/?"), genres),
    (re.compile(r"/api/channels/?"), channels),
    (re.compile(r"/api/current/(\d+)"), current_by_genre),
    (re.compile(r"/api/current/?"), current_by_ids),
    (re.compile(r"/api/announcements/" + DATE), announcements),
    (re.compile(r"/api/shows/(\d+)/" + DATE), shows),
]


class Handler(BaseHTTPRequestHandler):
    data = None  # the listings, read once at start

    def do_GET(self):
        url = urlsplit(self.path)
        for pattern, handler in ROUTES:
            match = pattern.fullmatch(url.path)
            if match:
                try:
                    body = handler(self.data, datetime.now(), parse_qs(url.query), *match.groups())
                except ValueError as e:  # e.g. a date such as 2024-02-30
                    return self.reply(404, {"error": "not found: %s" % e})
                return self.reply(200, body)
        self.reply(404, {"error": "not found: %s" % url.path})

    def reply(self, status, body):
        payload = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)

    def log_message(self, format, *args):
        pass


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("port", type=int, help="port on 127.0.0.1 (0 picks a free one)")
    parser.add_argument("datafile", nargs="?", default=DATA_FILE, help="listings data (JSON)")
    args = parser.parse_args()
    Handler.data = load(args.datafile)  # a broken file fails at start, not at the first request
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("listening on http://127.0.0.1:%d/" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
