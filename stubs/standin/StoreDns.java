/*
 * Stand-in DNS server (UDP, on the stand-in's address, port 53): answers the store SDK's TXT
 * lookups (mobile.store.example, sdk.store.example) with the store's URLs from data.json "store.dns";
 * any other name gets NXDOMAIN. Not a real resolver.
 */
package standin;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

final class StoreDns {
    static void start() throws IOException {
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(StandIn.IP, 53));
        JsonObject names = StandIn.data.getAsJsonObject("store").getAsJsonObject("dns");
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[512];
            while (true) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.receive(packet);
                    byte[] answer = answer(buffer, packet.getLength(), names);
                    socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }, "stand-in dns");
        thread.setDaemon(true);
        thread.start();
    }

    private static byte[] answer(byte[] q, int length, JsonObject names) {
        StringBuilder name = new StringBuilder();
        int at = 12;
        while (q[at] != 0) {
            name.append(name.length() > 0 ? "." : "").append(new String(q, at + 1, q[at], StandardCharsets.US_ASCII));
            at += 1 + q[at];
        }
        int end = at + 5;
        int type = (q[at + 1] & 0xff) << 8 | q[at + 2] & 0xff;
        // A known name asked for any type but TXT gets NXDOMAIN here, unlike a real DNS server,
        // which answers NOERROR with no records.
        String text = type == 16 && names.has(name.toString().toLowerCase()) ? names.get(name.toString().toLowerCase()).getAsString() : null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(q[0]);
        out.write(q[1]);
        out.writeBytes(new byte[]{(byte) 0x81, (byte) (text != null ? 0x80 : 0x83), 0, 1, 0, (byte) (text != null ? 1 : 0), 0, 0, 0, 0});
        out.write(q, 12, end - 12);
        if (text != null) {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            out.writeBytes(new byte[]{(byte) 0xc0, 12, 0, 16, 0, 1, 0, 0, 0, 60, 0, (byte) (bytes.length + 1), (byte) bytes.length});
            out.writeBytes(bytes);
        }
        return out.toByteArray();
    }
}
