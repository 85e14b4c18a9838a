// Part of the backend stand-in (see BackendServer): reads multipart/form-data bodies. Text parts
// become request fields; each file part is kept as its name and size.
package backend;

import java.nio.charset.StandardCharsets;

final class Multipart {
    private Multipart() {
    }

    static void parse(String contentType, byte[] raw, BackendServer.Request r) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            String name = attr(head, "name");
            String file = attr(head, "filename");
            if (name == null) continue;
            if (file != null) {
                // Every file name of a repeated part, one a line, under "<name>[]" (batch uploads).
                r.params.merge(name + "[]", file, (a, b) -> a + "\n" + b);
                r.params.merge(name + ".size[]", String.valueOf(value.length()), (a, b) -> a + "\n" + b);
                r.params.put(name, file);
                r.params.put(name + ".size", String.valueOf(value.length()));
            } else {
                r.params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(key + "=\"");
        if (i < 0) return null;
        int start = i + key.length() + 2;
        return head.substring(start, head.indexOf('"', start));
    }
}
