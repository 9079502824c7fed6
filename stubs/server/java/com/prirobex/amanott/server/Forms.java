// Stand-in server part: reads the bodies that the app posts, url-encoded or multipart.
package com.prirobex.amanott.server;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Parses a posted body into text fields and file bytes: multipart bodies are split on the content
 * type's boundary, with parts that carry a filename kept as files and others as fields, while any
 * other type is read as UTF-8 url-encoded pairs, where a repeated key keeps its last value and a
 * key without '=' maps to an empty string.
 */
final class Forms {
    final Map<String, String> fields = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();

    static Forms parse(String contentType, byte[] body) {
        Forms form = new Forms();
        String type = contentType == null ? "" : contentType;
        if (type.startsWith("multipart/form-data")) {
            form.readMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), body);
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                form.fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    String get(String name) {
        return fields.getOrDefault(name, "").trim();
    }

    /** Parts are separated by CRLF "--" boundary; each has headers, a blank line and its bytes. */
    private void readMultipart(String boundary, byte[] body) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] padded = new byte[body.length + 2];
        padded[0] = '\r';
        padded[1] = '\n';
        System.arraycopy(body, 0, padded, 2, body.length);
        int start = indexOf(padded, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            if (headersStart > padded.length || padded[start + delimiter.length] == '-') break;
            byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int headersEnd = indexOf(padded, blank, headersStart);
            int next = indexOf(padded, delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(padded, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.write(padded, headersEnd + 4, next - headersEnd - 4);
            String name = attribute(headers, "name");
            if (name != null) {
                if (attribute(headers, "filename") != null) files.put(name, content.toByteArray());
                else fields.put(name, content.toString(StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String attribute(String headers, String key) {
        int at = headers.indexOf(" " + key + "=\"");
        if (at < 0) at = headers.indexOf(";" + key + "=\"");
        if (at < 0) return null;
        int from = at + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
