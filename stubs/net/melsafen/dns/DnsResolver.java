// Replacement for the store SDK's DNS resolver: asks the given servers in turn over UDP, reads the TXT answers.
package net.melsafen.dns;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

public final class DnsResolver {
    /** The UDP socket the queries go out on; the caller closes it. */
    public Transport transport;
    private final String[] servers;
    private final Random random = new Random();

    public DnsResolver(String[] servers, int count) throws SocketException {
        this.servers = Arrays.copyOf(servers, count);
        transport = new Transport();
    }

    /** The first server that answers wins; throws when none does. */
    public Response query(DnsQuestion question) throws IOException {
        int id = random.nextInt(0x10000);
        byte[] query = question.encode(id);
        IOException last = new IOException("no DNS server");
        for (String server : servers) {
            try {
                transport.socket.send(new DatagramPacket(query, query.length, InetAddress.getByName(server), 53));
                DatagramPacket packet = new DatagramPacket(new byte[1500], 1500);
                do {
                    transport.socket.receive(packet);
                } while (((packet.getData()[0] & 0xff) << 8 | packet.getData()[1] & 0xff) != id);
                return parse(packet.getData(), packet.getLength());
            } catch (IOException e) {
                last = e;
            }
        }
        throw last;
    }

    private static Response parse(byte[] m, int length) throws IOException {
        if ((m[3] & 0x0f) != 0) {
            throw new IOException("DNS error " + (m[3] & 0x0f));
        }
        int questions = (m[4] & 0xff) << 8 | m[5] & 0xff;
        int answers = (m[6] & 0xff) << 8 | m[7] & 0xff;
        int at = 12;
        for (int i = 0; i < questions; i++) {
            at = skipName(m, at) + 4;
        }
        Response response = new Response();
        for (int i = 0; i < answers && at < length; i++) {
            at = skipName(m, at);
            int type = (m[at] & 0xff) << 8 | m[at + 1] & 0xff;
            int size = (m[at + 8] & 0xff) << 8 | m[at + 9] & 0xff;
            at += 10;
            if (type == 16) {
                StringBuilder text = new StringBuilder();
                for (int p = at; p < at + size; p += 1 + (m[p] & 0xff)) {
                    text.append(new String(m, p + 1, m[p] & 0xff, StandardCharsets.UTF_8));
                }
                response.answers.add(new Record(text.toString()));
            }
            at += size;
        }
        return response;
    }

    private static int skipName(byte[] m, int at) {
        while (m[at] != 0) {
            if ((m[at] & 0xc0) == 0xc0) {
                return at + 2;
            }
            at += 1 + (m[at] & 0xff);
        }
        return at + 1;
    }

    public static final class Transport {
        public final DatagramSocket socket;

        Transport() throws SocketException {
            socket = new DatagramSocket();
            socket.setSoTimeout(3000);
        }
    }

    public static final class Response {
        public final Vector<Record> answers = new Vector<>();
    }

    /** One TXT answer; data is its text. */
    public static final class Record {
        public final String data;

        Record(String data) {
            this.data = data;
        }
    }
}
