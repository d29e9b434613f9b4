#!/usr/bin/env python3
"""Stand-in for the weather service's forecast server, which no machine here reaches.

GetTenkiInfo fetches <forecast.url><areaCD>.json. This serves stubs/forecast/<areaCD>.json on
127.0.0.1 with {DAY0}, {DAY1} and {DAY2} replaced by today's, tomorrow's and the day after's dates
(yyyy-MM-dd), and 404 for an area with no document.

    python3 stubs/forecast_server.py [COMMAND ...]

Port: FORECAST_PORT (8765). Without a command it serves until stopped; with one, it serves while
the command runs and exits with its exit code. Point the app at it with
-Dforecast.url=http://127.0.0.1:8765/
"""
import datetime
import http.server
import os
import subprocess
import sys
import threading

FORECASTS = os.path.join(os.path.dirname(os.path.abspath(__file__)), "forecast")


class Handler(http.server.BaseHTTPRequestHandler):
    def do_GET(self):
        path = os.path.join(FORECASTS, os.path.basename(self.path.split("?")[0]))
        if not path.endswith(".json") or not os.path.isfile(path):
            self.send_error(404)
            return
        with open(path, encoding="utf-8") as f:
            text = f.read()
        today = datetime.date.today()
        for n in range(3):
            text = text.replace("{DAY%d}" % n, (today + datetime.timedelta(days=n)).isoformat())
        body = text.encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def main():
    server = http.server.ThreadingHTTPServer(("127.0.0.1", int(os.environ.get("FORECAST_PORT", "8765"))), Handler)
    if len(sys.argv) == 1:
        server.serve_forever()
        return 0
    threading.Thread(target=server.serve_forever, daemon=True).start()
    try:
        return subprocess.call(sys.argv[1:])
    finally:
        server.shutdown()


if __name__ == "__main__":
    sys.exit(main())
