package standin.cloud;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the account's picture store (user.example): each user's avatar, a plain picture in
 * one colour made at start, at the address the gateway's user detail gives; an unknown user's
 * picture is not found.
 */
public final class AvatarRoutes {
    private static final Map<String, byte[]> PICTURES = new ConcurrentHashMap<>();

    private AvatarRoutes() {
    }

    static void register() {
        PICTURES.put(GatewayRoutes.USER_ID, picture(new Color(0x3F7FBF)));
        CloudStandIn.route("GET", "user\\.example", "/avatars/(\\w+)\\.png", request -> {
            byte[] png = PICTURES.get(request.match.group(1));
            return png == null ? new CloudStandIn.Reply(404, "text/plain", "no picture".getBytes(StandardCharsets.UTF_8))
                    : new CloudStandIn.Reply(200, "image/png", png);
        });
    }

    /** Where the user's picture is. */
    static String address(String userId) {
        return "https://user.example/avatars/" + userId + ".png";
    }

    private static byte[] picture(Color color) {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, 96, 96);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }
}
