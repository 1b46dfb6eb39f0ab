// Replacement for the store SDK's DNS question: a TXT question (class IN) for one name.
package net.melsafen.dns;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public final class DnsQuestion {
    final String name;

    public DnsQuestion(String name) {
        this.name = name;
    }

    /** A query message (RFC 1035): header with recursion desired, then this one question. */
    byte[] encode(int id) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(id >> 8);
        out.write(id);
        out.writeBytes(new byte[]{1, 0, 0, 1, 0, 0, 0, 0, 0, 0});
        for (String label : name.split("\\.")) {
            byte[] bytes = label.getBytes(StandardCharsets.US_ASCII);
            out.write(bytes.length);
            out.writeBytes(bytes);
        }
        out.writeBytes(new byte[]{0, 0, 16, 0, 1});
        return out.toByteArray();
    }
}
