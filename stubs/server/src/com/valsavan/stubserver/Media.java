/*
 * Routes each request by path and method to an object read, an upload or an S3-style XML error,
 * with objects kept in the shared Store.
 */
package com.valsavan.stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The S3 stand-in, path-style under /ayioo-media/: GET and HEAD of objects (a presigned link
 * answers 403 once X-Amz-Date + X-Amz-Expires, or the V2 Expires, has passed; its signature is
 * not checked), PUT of uploads signed with the local access key (aws-chunked bodies decoded),
 * answered with the MD5 ETag as S3 does. Also serves /terms.html.
 */
final class Media implements HttpHandler {
    private static final String PREFIX = "/" + LocalServer.BUCKET + "/";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private final Store store;

    Media(Store store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
        if (path.equals("/terms.html")) {
            if (method.equals("GET") || method.equals("HEAD")) {
                LocalServer.send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(store.dataDir.resolve("terms.html")));
            } else {
                error(ex, 405, "MethodNotAllowed", "The specified method is not allowed");
            }
            return;
        }
        String key = path.substring(PREFIX.length());
        // Bucket-level calls such as listing, and methods such as DELETE or POST, get 405 here,
        // although S3 supports them.
        if (key.isEmpty()) {
            error(ex, 405, "MethodNotAllowed", "Bucket operations are not supported");
        } else if (method.equals("GET") || method.equals("HEAD")) {
            get(ex, key);
        } else if (method.equals("PUT")) {
            put(ex, key);
        } else {
            error(ex, 405, "MethodNotAllowed", "The specified method is not allowed");
        }
    }

    private void get(HttpExchange ex, String key) throws IOException {
        Map<String, String> query = LocalServer.decodeForm(ex.getRequestURI().getRawQuery());
        String credential = query.containsKey("X-Amz-Credential") ? query.get("X-Amz-Credential").split("/")[0]
                : query.get("AWSAccessKeyId");
        if (credential != null && !credential.equals(LocalServer.ACCESS_KEY)) {
            error(ex, 403, "InvalidAccessKeyId", "The AWS Access Key Id you provided does not exist in our records.");
            return;
        }
        if (expired(query)) {
            error(ex, 403, "AccessDenied", "Request has expired");
            return;
        }
        Store.StoredObject o = store.object(key);
        if (o == null) {
            error(ex, 404, "NoSuchKey", "The specified key does not exist.");
            return;
        }
        // If-None-Match and If-Modified-Since are ignored, so this never answers 304 or 412 as S3
        // does.
        Headers h = ex.getResponseHeaders();
        h.set("ETag", "\"" + o.etag + "\"");
        // RFC_1123_DATE_TIME writes a one-digit day with no leading zero, while S3 always sends
        // two digits.
        h.set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
                Instant.ofEpochMilli(o.lastModified).atZone(ZoneOffset.UTC)));
        h.set("Accept-Ranges", "bytes");
        Matcher range = RANGE.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        if (range.matches() && !(range.group(1).isEmpty() && range.group(2).isEmpty()) && o.data.length > 0) {
            int len = o.data.length;
            int from = range.group(1).isEmpty() ? Math.max(0, len - Integer.parseInt(range.group(2)))
                    : Integer.parseInt(range.group(1));
            int to = range.group(1).isEmpty() || range.group(2).isEmpty() ? len - 1
                    : Math.min(len - 1, Integer.parseInt(range.group(2)));
            if (from >= len || from > to) {
                h.set("Content-Range", "bytes */" + len);
                error(ex, 416, "InvalidRange", "The requested range is not satisfiable");
                return;
            }
            h.set("Content-Range", "bytes " + from + "-" + to + "/" + len);
            LocalServer.send(ex, 206, o.contentType, Arrays.copyOfRange(o.data, from, to + 1));
        } else {
            LocalServer.send(ex, 200, o.contentType, o.data);
        }
    }

    /** X-Amz-Date (yyyyMMdd'T'HHmmss'Z', UTC) + X-Amz-Expires seconds, or Expires (epoch seconds), passed. */
    static boolean expired(Map<String, String> query) {
        long now = System.currentTimeMillis();
        try {
            if (query.containsKey("X-Amz-Date") && query.containsKey("X-Amz-Expires")) {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                return now > format.parse(query.get("X-Amz-Date")).getTime()
                        + Long.parseLong(query.get("X-Amz-Expires")) * 1000;
            }
            return query.containsKey("Expires") && now > Long.parseLong(query.get("Expires")) * 1000;
        } catch (ParseException | NumberFormatException e) {
            return true;
        }
    }

    private void put(HttpExchange ex, String key) throws IOException {
        Headers req = ex.getRequestHeaders();
        String auth = req.getFirst("Authorization");
        byte[] body = LocalServer.readBody(ex);
        // Only the access key is looked for. The signature, the chunk signatures and the request
        // time go unchecked, whereas S3 rejects bad signatures and skewed clocks.
        if (auth == null || !(auth.contains("Credential=" + LocalServer.ACCESS_KEY + "/")
                || auth.startsWith("AWS " + LocalServer.ACCESS_KEY + ":"))) {
            error(ex, 403, "AccessDenied", "Access Denied");
            return;
        }
        if ("STREAMING-AWS4-HMAC-SHA256-PAYLOAD".equals(req.getFirst("x-amz-content-sha256"))
                || String.valueOf(req.getFirst("Content-Encoding")).contains("aws-chunked")) {
            body = dechunk(body);
            String decoded = req.getFirst("x-amz-decoded-content-length");
            if (body == null || (decoded != null && Long.parseLong(decoded) != body.length)) {
                error(ex, 400, "IncompleteBody", "The request body does not match its aws-chunked framing.");
                return;
            }
        }
        String md5 = req.getFirst("Content-MD5");
        if (md5 != null && !md5.equals(Base64.getEncoder().encodeToString(Store.md5(body)))) {
            error(ex, 400, "BadDigest", "The Content-MD5 you specified did not match what we received.");
            return;
        }
        String type = req.getFirst("Content-Type");
        store.putObject(key, body, type == null ? Store.contentType(key) : type);
        ex.getResponseHeaders().set("ETag", "\"" + Store.md5Hex(body) + "\"");
        LocalServer.send(ex, 200, "application/xml", new byte[0]);
    }

    /** Decodes "<hex-size>;chunk-signature=...\r\n<data>\r\n" chunks up to the 0-size one; null if malformed. */
    static byte[] dechunk(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int p = 0;
        try {
            while (true) {
                int eol = p;
                while (eol + 1 < in.length && !(in[eol] == '\r' && in[eol + 1] == '\n')) eol++;
                if (eol + 1 >= in.length) return null;
                String header = new String(in, p, eol - p, StandardCharsets.US_ASCII);
                int semi = header.indexOf(';');
                int size = Integer.parseInt((semi < 0 ? header : header.substring(0, semi)).trim(), 16);
                p = eol + 2;
                if (size == 0) return out.toByteArray();
                if (p + size + 2 > in.length || in[p + size] != '\r' || in[p + size + 1] != '\n') return null;
                out.write(in, p, size);
                p += size + 2;
            }
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static void error(HttpExchange ex, int status, String code, String message) throws IOException {
        // S3 error documents also carry RequestId and HostId, but this one has only Code and
        // Message.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>"
                + message + "</Message></Error>";
        LocalServer.send(ex, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }
}
