/*
 * Stands for the effects-shop part of the app's web server (magic/shoplist, createtrade, wxpay,
 * qqpay, buyshop, and the effect files under shop/): the stored effects by category, their
 * downloads and buyers, and pay trades. A trade counts as paid only on its pay provider's notice,
 * and the providers are stand-ins that never pay, so no purchase goes through here.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ShopRoutes implements StubServer.Routes {

    private static final Map<StubServer, ShopRoutes> SHOPS = new WeakHashMap<>();

    static class Effect {
        String id, name, apkname;
        int shopid, category, downloads;
        double price; // 0 for a free effect
        byte[] zip;
        final Set<String> buyers = new LinkedHashSet<>(); // uids
    }

    static class Trade {
        String no, uid;
        int shopid, way; // way: 0 Alipay, 1 WeChat, 2 QQ
        double amount;
        boolean paid; // set by the pay provider's notice only
    }

    private final StubServer server;
    private final List<Effect> effects = new ArrayList<>();
    private final Map<String, Trade> trades = new LinkedHashMap<>();
    private final String secret;

    private ShopRoutes(StubServer server) {
        this.server = server;
        secret = Long.toHexString(server.random.nextLong());
    }

    static void register(StubServer server) {
        ShopRoutes shop = new ShopRoutes(server);
        synchronized (SHOPS) {
            SHOPS.put(server, shop);
        }
        server.add(shop, "magic/shoplist", "magic/createtrade", "magic/wxpay", "magic/qqpay", "magic/buyshop",
                "shop/");
    }

    /**
     * Puts an effect in the shop (category 1 sticker, 2 touch, 3 particle, 4 transition; price 0
     * for free) whose download is the zip's bytes; returns its shop id.
     */
    public static int addEffect(StubServer server, int category, String name, double price, byte[] zip) {
        ShopRoutes shop;
        synchronized (SHOPS) {
            shop = SHOPS.get(server);
        }
        synchronized (server) {
            Effect effect = new Effect();
            effect.id = server.nextId();
            effect.shopid = shop.effects.size() + 1;
            effect.category = category;
            effect.name = name;
            effect.apkname = "com.prirara.effect." + name.toLowerCase().replaceAll("[^a-z0-9]", "");
            effect.price = price;
            effect.zip = zip;
            shop.effects.add(effect);
            return effect.shopid;
        }
    }

    @Override
    public Object handle(String path, StubServer.Request req) throws Exception {
        StubServer.User viewer = server.user(req);
        if (path.equals("shop/")) {
            return download(req.path.substring("shop/".length()), viewer);
        }
        if (path.equals("magic/shoplist")) {
            List<Effect> found = new ArrayList<>();
            for (Effect effect : effects) {
                if (effect.category == req.num("category", 0)) {
                    found.add(effect);
                }
            }
            int page = req.num("page", 0), count = Math.max(1, req.num("count", 10));
            JSONArray data = new JSONArray();
            for (Effect effect : StubServer.page(found, page, count, 0)) {
                data.put(effectJson(effect, viewer, req.str("token")));
            }
            return StubServer.ok("ok").put("data", data).put("more", (page + 1) * count < found.size());
        }
        Trade trade = trades.get(req.str("tradeno"));
        if (viewer == null || trade != null && !trade.uid.equals(viewer.uid)) {
            trade = null;
        }
        if (path.equals("magic/wxpay")) {
            if (trade == null || trade.way != 1) {
                return new JSONObject().put("retcode", -1).put("retmsg", "no such trade");
            }
            return signed(new JSONObject().put("appid", "wxstandin").put("partnerid", "standin")
                    .put("prepayid", "wx" + trade.no).put("noncestr", nonce())
                    .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                    .put("package", "Sign=WXPay"), "sign");
        }
        if (path.equals("magic/qqpay")) {
            if (trade == null || trade.way != 2) {
                return StubServer.err(1, "no such trade");
            }
            return signed(new JSONObject().put("appId", "qqstandin").put("tokenId", "qq" + trade.no)
                    .put("pubAcc", "").put("nonce", nonce()).put("bargainorId", "standin")
                    .put("signtype", "HMAC-SHA1"), "sign");
        }
        if (viewer == null) {
            return StubServer.err(3, "token is invalid");
        }
        Effect effect = find(req.num(path.equals("magic/createtrade") ? "goodsid" : "shopid", -1));
        if (effect == null) {
            return StubServer.err(1, "no such goods");
        }
        if (path.equals("magic/createtrade")) {
            int way = req.num("way", -1);
            if (effect.price <= 0 || effect.buyers.contains(viewer.uid)) {
                return StubServer.err(1, "nothing to pay");
            }
            if (way < 0 || way > 2) {
                return StubServer.err(2, "no such pay way");
            }
            Trade created = new Trade();
            created.no = "T" + server.nextId();
            created.uid = viewer.uid;
            created.shopid = effect.shopid;
            created.way = way;
            created.amount = effect.price;
            trades.put(created.no, created);
            return StubServer.ok("trade created").put("tradeno", created.no).put("amount", created.amount)
                    .put("tradedata", "out_trade_no=" + created.no + "&subject=" + effect.name
                            + "&total_fee=" + created.amount);
        }
        // magic/buyshop: a purchase needs a paid trade of this user for the effect
        for (Trade paid : trades.values()) {
            if (paid.paid && paid.uid.equals(viewer.uid) && paid.shopid == effect.shopid) {
                effect.buyers.add(viewer.uid);
            }
        }
        if (!effect.buyers.contains(viewer.uid)) {
            return StubServer.err(1, "trade not paid");
        }
        return StubServer.ok("bought").put("apkurl", fileUrl(effect, req.str("token")));
    }

    private Effect find(int shopid) {
        for (Effect effect : effects) {
            if (effect.shopid == shopid) {
                return effect;
            }
        }
        return null;
    }

    /** A free effect's zip for anyone; a paid one's only for its buyers. */
    private Object download(String name, StubServer.User viewer) {
        for (Effect effect : effects) {
            if (name.equals(effect.id + ".zip")) {
                if (effect.price > 0 && (viewer == null || !effect.buyers.contains(viewer.uid))) {
                    return null;
                }
                effect.downloads++;
                return effect.zip;
            }
        }
        return null;
    }

    private String fileUrl(Effect effect, String token) {
        return server.baseUrl() + "shop/" + effect.id + ".zip" + (effect.price > 0 ? "?token=" + token : "");
    }

    /** The fields of the app's EffectStroeInfo; apkurl stays empty until a paid effect is bought. */
    private JSONObject effectJson(Effect effect, StubServer.User viewer, String token) throws JSONException {
        boolean bought = viewer != null && effect.buyers.contains(viewer.uid);
        JSONArray buyers = new JSONArray();
        for (String uid : effect.buyers) {
            buyers.put(server.users.get(uid).profile.get("avatar"));
        }
        String desc = effect.name + (effect.price > 0 ? String.format(" (%.2f)", effect.price) : "");
        return new JSONObject().put("id", effect.id).put("shopid", effect.shopid)
                .put("category", effect.category).put("type", 1).put("weight", 0).put("isnew", 1)
                .put("ispay", effect.price > 0).put("buy_type", effect.price > 0 ? 4 : 2)
                .put("downloadcnt", effect.price > 0 ? effect.buyers.size() : effect.downloads)
                .put("apkurl", effect.price <= 0 || bought ? fileUrl(effect, token) : "")
                .put("apkname", effect.apkname).put("zwname", effect.name).put("ywname", effect.name)
                .put("zwapkdesc", desc).put("ywapkdesc", desc)
                .put("buttondesc", effect.price <= 0 ? "Free" : bought ? "Paid" : String.format("%.2f", effect.price))
                .put("smallicon", "").put("bigicon", "").put("effect_thumbnail", new JSONArray())
                .put("buyuser", buyers);
    }

    private String nonce() {
        return Long.toHexString(server.random.nextLong());
    }

    /** Adds the SHA-1 of the sorted fields and the server's key under signKey. */
    private JSONObject signed(JSONObject fields, String signKey) throws Exception {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            sorted.put(key, fields.getString(key));
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(sb.append("key=").append(secret)
                .toString().getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return fields.put(signKey, hex.toString());
    }

    /** The uids of a shop item's buyers, oldest first (none for an unknown item); FollowRoutes lists them. */
    static List<String> buyers(StubServer server, int shopid) {
        ShopRoutes shop;
        synchronized (SHOPS) {
            shop = SHOPS.get(server);
        }
        Effect effect = shop == null ? null : shop.find(shopid);
        return effect == null ? new ArrayList<String>() : new ArrayList<>(effect.buyers);
    }

    /**
     * Where an effect (a resource_id in an app.xml of a package) is downloaded, for CreateRoutes:
     * the package's address, a slash and the effect; the app keeps the part before the last
     * slash. Null when no package holds the effect.
     */
    static String assetUrl(StubServer server, String effectId) throws IOException {
        ShopRoutes shop;
        synchronized (SHOPS) {
            shop = SHOPS.get(server);
        }
        for (Effect effect : shop.effects) {
            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(effect.zip));
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (entry.getName().endsWith("app.xml") && new String(zip.readAllBytes(), StandardCharsets.UTF_8)
                        .contains("<resource_id>" + effectId + "</resource_id>")) {
                    return server.baseUrl() + "shop/" + effect.id + ".zip/" + effectId;
                }
            }
        }
        return null;
    }
}
