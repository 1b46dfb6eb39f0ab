/*
 * Stand-in for the media hosts' art: every path answers a plain placeholder image, one solid
 * square whose colour comes from the path, so that different pictures tell apart.
 */
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class Placeholders implements StandIn.Host {
    @Override
    public void handle(StandIn.Exchange exchange) throws IOException {
        exchange.send(200, "image/png", image(exchange.path));
    }

    static byte[] image(String key) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((key.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
