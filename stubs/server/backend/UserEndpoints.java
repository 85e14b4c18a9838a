// Part of the backend stand-in (see BackendServer): login, captcha, SMS codes, passwords, the
// user's permissions and info, and the app signature (which it never has: see below).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import javax.imageio.ImageIO;

public final class UserEndpoints {
    private UserEndpoints() {
    }

    /** The captcha text of each uuid the app asked an image for, for tests to read. */
    public static final Map<String, String> captchas = new LinkedHashMap<>();
    private static final Random random = new Random();

    static void register(BackendServer b) {
        b.raw("GET", "csm-api/captcha", r -> {
            String code = String.format("%04d", random.nextInt(10000));
            captchas.put(r.require("uuid"), code);
            BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 100, 40);
            g.setColor(Color.DARK_GRAY);
            g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
            g.drawString(code, 18, 30);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        });
        b.plain("POST", "authentication-api/app/login/password", r -> {
            String expected = captchas.remove(r.require("uuid"));
            if (expected == null || !expected.equals(r.get("code"))) return signIn(b, null, "验证码错误");
            JsonObject user = b.store.find("users", "username", r.require("username"));
            if (user == null || !r.require("password").equals(Store.str(user, "password"))) {
                return signIn(b, null, "用户名或密码错误");
            }
            return signIn(b, user, "登录成功");
        });
        b.plain("POST", "authentication-api/app/login/smsCode", r -> sendCode(b, r.require("phone")));
        b.plain("POST", "authentication-api/app/password/sendCode", r -> sendCode(b, r.require("phone")));
        b.plain("POST", "authentication-api/app/login/sms", r -> {
            JsonObject user = b.store.find("users", "tel", r.require("phone"));
            if (!takeCode(b, r.get("phone"), r.get("code"))) return signIn(b, null, "验证码错误");
            return signIn(b, user, user == null ? "该手机号未注册" : "登录成功");
        });
        b.plain("POST", "authentication-api/app/password/reset", r -> {
            JsonObject user = b.store.find("users", "tel", r.require("phone"));
            if (user == null) return result(false, "该手机号未注册");
            if (!takeCode(b, r.get("phone"), r.get("code"))) return result(false, "验证码错误");
            user.addProperty("password", r.require("password"));
            return result(true, "密码已重置");
        });
        b.plainAuth("POST", "authentication-api/app/password/update", r -> {
            if (!r.require("oldPassword").equals(Store.str(r.user, "password"))) return result(false, "原密码错误");
            r.user.addProperty("password", r.require("newPassword"));
            return result(true, "密码已修改");
        });
        b.plainAuth("POST", "authentication-api/app/logout", r -> {
            b.store.logout(r.token);
            return result(true, "已退出登录");
        });
        // The app's signature is published only by the real server; the stand-in has none and
        // forges none, so the splash check always refuses here.
        b.open("GET", "authentication-api/app/signature", r -> {
            throw new BackendServer.Fault(0, "签名信息不可用");
        });
        b.on("GET", "authentication-api/app/user/permissions", r -> {
            JsonArray out = new JsonArray();
            for (com.google.gson.JsonElement code : r.user.getAsJsonArray("permissions")) {
                JsonObject p = new JsonObject();
                p.addProperty("expression", code.getAsString());
                p.addProperty("id", code.getAsString());
                p.addProperty("menuId", "");
                p.addProperty("name", code.getAsString());
                p.addProperty("permissionType", 1);
                p.addProperty("status", 1);
                out.add(p);
            }
            return out;
        });
        b.on("GET", "authentication-api/app/user/info", r -> userInfo(r.user));
        b.on("GET", "authentication-api/app/user/stores", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject s : b.store.table("stores")) {
                if (!s.getAsJsonArray("userIds").contains(r.user.get("userId"))) continue;
                JsonObject row = s.deepCopy();
                row.remove("userIds");
                out.add(row);
            }
            return out;
        });
        b.on("GET", "authentication-api/app/user/byPhone/{phone}", r -> {
            JsonObject user = b.store.find("users", "tel", r.require("phone"));
            if (user == null) throw new BackendServer.Fault(0, "未找到该用户");
            return userInfo(user);
        });
    }

    private static JsonObject userInfo(JsonObject user) {
        JsonObject info = user.deepCopy();
        info.remove("password");
        info.remove("permissions");
        info.addProperty("id", Store.str(user, "userId"));
        return info;
    }

    private static JsonObject sendCode(BackendServer b, String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        b.store.sentCodes.put(phone, code);
        return result(true, "验证码已发送");
    }

    private static boolean takeCode(BackendServer b, String phone, String code) {
        return code != null && code.equals(b.store.sentCodes.get(phone)) && b.store.sentCodes.remove(phone) != null;
    }

    private static JsonObject signIn(BackendServer b, JsonObject user, String msg) {
        JsonObject o = result(user != null, msg);
        o.addProperty("signIn", user != null);
        o.addProperty("token", user == null ? "" : b.store.login(user));
        return o;
    }

    private static JsonObject result(boolean ok, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", ok ? 1 : 0);
        o.addProperty("success", ok);
        o.addProperty("msg", msg);
        return o;
    }
}
