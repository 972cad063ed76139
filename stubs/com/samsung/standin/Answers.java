/*
 * Part of the stand-in billing backend (see StandInServer): the answer to each /v4.1/... path,
 * worked out from the request and standin-data.json. Replies are {"Code": 0, "Msg": "", "Body": {...}}
 * (the notice path: {"Code": "0", "Msg": "", "Data": {...}}); a refused request has a nonzero Code.
 */
package com.samsung.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

class Answers {
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 1000000);
    private final StandInServer server;
    private final JSONObject data;

    Answers(StandInServer server) {
        this.server = server;
        this.data = server.data;
    }

    JSONObject answer(String path, JSONObject request) throws Exception {
        JSONObject q = request.optJSONObject("Body");
        if (q == null) {
            q = request.optJSONObject("Data");
        }
        if (q == null) {
            return fail(1001, "请求数据有误");
        }
        String appId = request.optJSONObject("Header") == null ? "" : request.getJSONObject("Header").optString("AppId");
        JSONObject app = data.getJSONObject("apps").optJSONObject(appId);
        if (app == null) {
            app = data.getJSONObject("apps").getJSONObject("default");
        }
        switch (path) {
            case "/v4.1/trans/mpricing":
                return pricing(q, app);
            case "/v4.1/trans/mpay":
            case "/v4.1/rechr/pay":
                return order(q, path.startsWith("/v4.1/rechr"));
            case "/v4.1/trans/qr":
            case "/v4.1/rechr/qr":
                return query(q);
            case "/v4.1/pay_report":
                return ok(new JSONObject());
            case "/v4.1/cards":
            case "/v4.1/rechr/cards":
                return ok(new JSONObject().put("CardSchema",
                        data.getJSONObject("cards").optJSONArray(String.valueOf(q.optInt("PayType")))));
            case "/v4.1/rechr/ls_union":
                return rechargeList(q);
            case "/v4.1/rna/telcode":
                return smsCode(q);
            case "/v4.1/rna/up":
                return nameAuth(q);
            case "/v4.1/u/op-ls":
                return ok(new JSONObject().put("Ops", data.getJSONArray("personCenter")));
            case "/v4.1/coup/lsnew":
                return couponList(q);
            case "/v4.1/coup/confirm":
                return couponConfirm(q);
            case "/v4.1/coup/ruleinfo":
                JSONObject coupon = coupon(q.optLong("CouponId"));
                return coupon == null ? fail(4001, "代金券不存在") : ok(new JSONObject().put("RuleInfo", coupon.getString("rule")));
            case "/v4.1/coup/redeem":
                return redeem(q);
            case "/v4.1/coup/lsact":
                JSONArray acts = data.getJSONObject("activityCoupons").optJSONArray(String.valueOf(q.optInt("ActId")));
                return acts == null ? fail(4003, "活动不存在") : ok(new JSONObject().put("CouponActs", acts));
            case "/v4.1/u/msgqr":
                return messages(q);
            case "/v4.1/u/protocol":
                server.agreed.add(q.optString("ProtocolId"));
                return ok(new JSONObject().put("Query", true).put("Time", data.getLong("messagesReadTime")));
            case "/v4.1/oauth/login":
                return login(q, app);
            case "/v4.1/oauth/get_SA_client_info":
                JSONObject sam = app.optJSONObject("SamInfo");
                return ok(sam == null ? new JSONObject().put("HasSamInfo", false)
                        : new JSONObject(sam.toString()).put("HasSamInfo", true));
            case "/v4.1/notice/popup/inout":
                return notice(q.optInt("Type"));
            default:
                return null;
        }
    }

    /** Opens a transaction for the game's order: TransData is JSON text with GName and Price (cents). */
    private JSONObject pricing(JSONObject q, JSONObject app) throws Exception {
        JSONObject order;
        try {
            order = new JSONObject(q.optString("TransData"));
        } catch (Exception e) {
            return fail(1002, "订单数据有误");
        }
        String name = order.optString("GName");
        long price = order.optLong("Price");
        if (name.isEmpty() || price <= 0) {
            return fail(1003, "订单缺少商品名或价格");
        }
        String tt = "TT" + SEQ.incrementAndGet();
        JSONObject trans = new JSONObject().put("id", String.valueOf(SEQ.incrementAndGet()))
                .put("TT", tt).put("GName", name).put("Price", price);
        server.trans.put(tt, trans);
        JSONObject body = new JSONObject(data.getJSONObject("cashier").toString())
                .put("TransSchema", trans)
                .put("UserSchema", data.getJSONObject("user"))
                .put("Account", new JSONObject().put("Balance", data.getLong("balance")))
                .put("PayTypes", payTypes(price))
                .put("mPayTypes", data.getJSONArray("marketPayTypes"))
                .put("Ex", data.getJSONObject("ex"))
                .put("GuideSchema", rnaGuide(app))
                .put("GuideSchemaEx", privacyGuide(app))
                .put("ClientCfg", data.getJSONObject("clientCfg"))
                .put("LeadFlag", app.optInt("LeadFlag"));
        return ok(body);
    }

    private JSONArray payTypes(long price) throws Exception {
        JSONArray types = new JSONArray(data.getJSONArray("payTypes").toString());
        for (int i = 0; i < types.length(); i++) {
            types.getJSONObject(i).put("Price", price);
        }
        return types;
    }

    private JSONArray rnaGuide(JSONObject app) throws Exception {
        int status = server.rnaPassed.contains(data.getJSONObject("user").getString("UID")) ? 1 : app.optInt("RnaStatus");
        return new JSONArray().put(new JSONObject().put("K", "RNA").put("V", new JSONObject()
                .put("Status", status).put("Force", app.optInt("RnaForce")).put("Token", "G" + SEQ.incrementAndGet()).toString()));
    }

    private JSONArray privacyGuide(JSONObject app) throws Exception {
        String id = app.optString("PrivacyProtocol");
        JSONArray guides = new JSONArray();
        if (!id.isEmpty() && !server.agreed.contains(id)) {
            guides.put(new JSONObject().put("K", "PRIPRO").put("V", id));
        }
        return guides;
    }

    private JSONObject order(JSONObject q, boolean charge) throws Exception {
        JSONObject trans = server.trans.get(q.optString("TT"));
        if (!charge && trans == null) {
            return fail(5501, "交易不存在或已过期");
        }
        JSONObject type = null;
        JSONArray types = data.getJSONArray("payTypes");
        for (int i = 0; i < types.length(); i++) {
            if (types.getJSONObject(i).getInt("ID") == q.optInt("PayType")) {
                type = types.getJSONObject(i);
            }
        }
        // a market voucher alone: PayType and MarketId are both its id, and nothing is invoked
        JSONArray market = data.getJSONArray("marketPayTypes");
        for (int i = 0; i < market.length(); i++) {
            int id = market.getJSONObject(i).getInt("id");
            if (!charge && id == q.optInt("MarketId") && id == q.optInt("PayType")) {
                type = new JSONObject().put("Key", "market").put("Invoke", "NO");
            }
        }
        if (type == null) {
            return fail(5502, "不支持的支付方式");
        }
        long amount = charge ? q.optLong("Amount") : trans.getLong("Price");
        if (amount <= 0) {
            return fail(5503, "金额有误");
        }
        String ot = "OT" + SEQ.incrementAndGet();
        String tt = charge ? "RC" + SEQ.incrementAndGet() : trans.getString("TT");
        server.orders.put(ot, new JSONObject().put("TT", tt).put("OT", ot).put("Amount", amount)
                .put("PayType", type.getString("Key")));
        String invoke = type.getString("Invoke");
        String param = invoke.equals("SDK") ? "TN" + ot : invoke.equals("NO") ? "" : webPay(type, ot, amount);
        return ok(new JSONObject().put("TT", tt).put("OT", ot).put("Invoke", invoke)
                .put("PayParam", param).put("Channel", type.getString("Key")).put("isHidden", false));
    }

    /** WEB/DAT pay param, as WebActivity reads it: the pay page, GET or (the type's Method) a POST form. */
    private String webPay(JSONObject type, String ot, long amount) throws Exception {
        String method = type.optString("Method", "GET");
        JSONObject param = new JSONObject().put("url", server.url() + "/page/pay/" + ot).put("type", method)
                .put("charset", "UTF-8");
        if (method.equals("POST")) {
            param.put("params", new JSONObject().put("OT", ot).put("Amount", amount));
        }
        return param.toString();
    }

    /** Every order is unpaid (WAIT) until a test calls StandInServer.markPaid. */
    private JSONObject query(JSONObject q) throws Exception {
        JSONObject order = server.orders.get(q.optString("OT"));
        if (order == null || !order.getString("TT").equals(q.optString("TT"))) {
            return fail(5521, "订单不存在");
        }
        boolean paid = server.paid.contains(order.getString("OT"));
        JSONObject body = new JSONObject().put("PayResult", paid ? "PAY_OK" : "WAIT")
                .put("AccountInfo", new JSONObject().put("Balance", data.getLong("balance")));
        if (paid) {
            body.put("AppRespSign", new JSONObject().put("transid", order.getString("OT"))
                    .put("money", order.getLong("Amount")).put("result", 0).toString());
        }
        return ok(body);
    }

    private JSONObject rechargeList(JSONObject q) throws Exception {
        JSONArray selects = new JSONArray();
        JSONArray amounts = data.getJSONArray("rechargeAmounts");
        for (int i = 0; i < amounts.length(); i++) {
            JSONObject a = new JSONObject(amounts.getJSONObject(i).toString());
            selects.put(a.put("selected", a.getLong("amount") == q.optLong("Amount") || (q.optLong("Amount") == 0 && i == 0)));
        }
        return ok(new JSONObject().put("ClientCfg", data.getJSONObject("clientCfg"))
                .put("User", data.getJSONObject("user"))
                .put("Account", new JSONObject().put("Balance", data.getLong("balance")))
                .put("Selects", selects).put("PayTypes", "ALL").put("Ex", data.getJSONObject("ex"))
                .put("RechrTypes", payTypes(q.optLong("Amount"))));
    }

    private JSONObject smsCode(JSONObject q) throws Exception {
        String phone = q.optString("Phone");
        if (!phone.matches("1\\d{10}")) {
            return ok(new JSONObject().put("Result", "FAIL").put("Msg", "手机号码有误").put("Wait", 0));
        }
        server.smsCodes.put(phone, String.format("%06d", new Random().nextInt(1000000)));
        return ok(new JSONObject().put("Result", "OK").put("Msg", "验证码已发送").put("Wait", 60));
    }

    private JSONObject nameAuth(JSONObject q) throws Exception {
        JSONObject info = q.optJSONObject("RnaInfo");
        String error = null;
        if (info == null) {
            error = "实名信息为空";
        } else if (info.optInt("AuthType") == 1) {
            if (!info.optString("IdCardNo").matches("\\d{17}[\\dXx]") || info.optString("Name").isEmpty()) {
                error = "身份证号或姓名有误";
            }
        } else if (info.optString("FrontPic").isEmpty() || info.optString("BackPic").isEmpty()) {
            error = "请上传身份证正反面照片";
        } else if (!info.optString("VerifyCode").equals(server.smsCodes.get(info.optString("Phone")))) {
            error = "验证码错误";
        }
        if (error != null) {
            return ok(new JSONObject().put("Verify", new JSONObject().put("result", "FAIL").put("msg", error))
                    .put("RNA", new JSONObject().put("type", info == null ? 0 : info.optInt("AuthType")).put("status", 0)));
        }
        server.rnaPassed.add(data.getJSONObject("user").getString("UID"));
        return ok(new JSONObject().put("Verify", new JSONObject().put("result", "OK").put("msg", ""))
                .put("RNA", new JSONObject().put("type", info.optInt("AuthType")).put("status", 1))
                .put("TempToken", "RNA" + SEQ.incrementAndGet()));
    }

    private JSONObject coupon(long id) throws Exception {
        JSONArray coupons = data.getJSONArray("coupons");
        for (int i = 0; i < coupons.length(); i++) {
            if (coupons.getJSONObject(i).getLong("id") == id) {
                return coupons.getJSONObject(i);
            }
        }
        return null;
    }

    /** Pages of 3 after LastId; a coupon is usable (status 1) when the price reaches its limit. */
    private JSONObject couponList(JSONObject q) throws Exception {
        JSONObject trans = server.trans.get(q.optString("TT"));
        long price = trans == null ? 0 : trans.getLong("Price");
        JSONArray coupons = data.getJSONArray("coupons");
        JSONArray page = new JSONArray();
        String last = q.optString("LastId");
        boolean started = last.isEmpty() || last.equals("0");
        boolean more = false;
        for (int i = 0; i < coupons.length(); i++) {
            JSONObject c = coupons.getJSONObject(i);
            if (started && page.length() == 3) {
                more = true;
                break;
            }
            if (started) {
                page.put(new JSONObject(c.toString()).put("status", price >= c.getLong("limit") ? 1 : 0));
            }
            started |= String.valueOf(c.getLong("id")).equals(last);
        }
        return ok(new JSONObject().put("CashCouponSchemas", page).put("More", more)
                .put("ShowAllUrl", server.url() + "/page/coupons")
                .put("mPayTypes", data.getJSONArray("marketPayTypes")).put("PayTypes", payTypes(price)));
    }

    /** The pay types with the price less the chosen coupons (never below 0). */
    private JSONObject couponConfirm(JSONObject q) throws Exception {
        JSONObject trans = server.trans.get(q.optString("TT"));
        if (trans == null) {
            return fail(5501, "交易不存在或已过期");
        }
        long price = trans.getLong("Price");
        long off = 0;
        JSONArray ids = q.optJSONArray("Ids");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject c = coupon(Long.parseLong(ids.getString(i)));
            if (c == null || price < c.getLong("limit")) {
                return fail(4002, "代金券不可用");
            }
            off += c.getLong("blance");
        }
        return ok(new JSONObject().put("mPayTypes", data.getJSONArray("marketPayTypes"))
                .put("PayTypes", payTypes(Math.max(0, price - off))));
    }

    private JSONObject redeem(JSONObject q) throws Exception {
        String desc = data.getJSONObject("cdKeys").optString(q.optString("CdKey").trim(), null);
        if (desc == null) {
            JSONObject r = fail(4004, "兑换码无效");
            r.getJSONObject("Body").put("CaptUrl", server.url() + "/img/captcha/" + SEQ.incrementAndGet() + ".png");
            return r;
        }
        return ok(new JSONObject().put("Desc", desc));
    }

    /** The messages newer than Time (login and protocol replies give messagesReadTime: the user's last read). */
    private JSONObject messages(JSONObject q) throws Exception {
        JSONArray all = data.getJSONArray("messages");
        JSONArray fresh = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getLong("time") > q.optLong("Time")) {
                fresh.put(all.getJSONObject(i));
            }
        }
        return ok(new JSONObject().put("UserMsgSchema", fresh).put("Query", false));
    }

    private JSONObject login(JSONObject q, JSONObject app) throws Exception {
        String name = q.optString("Name");
        if (name.isEmpty()) {
            return fail(2001, "登录信息有误");
        }
        JSONObject user = new JSONObject(data.getJSONObject("user").toString())
                .put("tempToken", "UT" + SEQ.incrementAndGet());
        int rna = server.rnaPassed.contains(user.getString("UID")) ? 1 : 0;
        JSONObject status = new JSONObject().put("type", 1).put("status", rna);
        return ok(new JSONObject().put("UserInfo", user).put("AuthSchema", status).put("RnaStatusSchema", status)
                .put("GuideSchema", rnaGuide(app)).put("GuideSchemaEx", privacyGuide(app))
                .put("Query", true).put("Time", data.getLong("messagesReadTime")));
    }

    /** Type 1: the login notices; type 2: the quit notice, its picture valid for a day. */
    private JSONObject notice(int type) throws Exception {
        JSONObject notices = data.getJSONObject("notices");
        JSONArray list = new JSONArray(notices.getJSONArray(type == 2 ? "quit" : "login").toString());
        for (int i = 0; i < list.length(); i++) {
            list.getJSONObject(i).put("ExpTime", System.currentTimeMillis() + 24 * 3600 * 1000L);
        }
        JSONObject d = new JSONObject().put("Title", notices.getString("title"))
                .put("NUrl", server.url() + "/page/notices").put("Notices", list);
        return new JSONObject().put("Code", "0").put("Msg", "").put("Data", server.withHost(d));
    }

    private JSONObject ok(JSONObject body) throws Exception {
        return new JSONObject().put("Code", 0).put("Msg", "").put("Body", server.withHost(body));
    }

    private static JSONObject fail(int code, String msg) throws Exception {
        return new JSONObject().put("Code", code).put("Msg", msg).put("Body", new JSONObject());
    }
}
