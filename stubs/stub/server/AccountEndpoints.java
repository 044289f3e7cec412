/*
 * Stand-in for the account server of the app (login, register, identify codes, password reset,
 * phone binding, user info) and for its feedback service: the endpoints under /user/ and
 * /feedback/ that the account screens call. Accounts, codes and feedback live in memory.
 * Requests come as AES text (AES/ECB/PKCS5, 16-byte key from the key text, Base64), like the
 * app's com.mibelor.dualaid.util.enc.AES; the answers that the app decrypts go back the same way.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AccountEndpoints {

    /** One registered user. */
    public static final class Account {
        /** The user id (rid) that the app keeps as USER_ID. */
        public int rid;
        public String phone;
        public String password;
        public String nickname = "";
        public long registerTime = System.currentTimeMillis();
        public int sex;
        public String birthday = "";
        public String email = "";
        public long vipEndSeconds;
        public long adEndSeconds;
    }

    /** Users by phone number. */
    public static final Map<String, Account> ACCOUNTS = new LinkedHashMap<>();
    /** The last code sent to each phone number. */
    public static final Map<String, String> CODES = new LinkedHashMap<>();
    /** How many codes each phone number was sent. */
    public static final Map<String, Integer> CODE_COUNTS = new LinkedHashMap<>();
    /** Feedback entries, newest last. */
    public static final List<JSONObject> FEEDBACK = new ArrayList<>();
    /** Uploaded feedback pictures: key and size of the request that carried each. */
    public static final Map<String, Integer> PICTURES = new LinkedHashMap<>();

    /** The customer-service settings the app fetches (consult questions, manual contact). */
    public static final Map<String, Object> CUSTOMER_SERVICE = new LinkedHashMap<>();

    /** Codes a number may get before the server refuses more. */
    static final int CODE_LIMIT = 5;

    private static final Random RANDOM = new Random();
    private static int lastRid;

    private AccountEndpoints() {
    }

    public static void register() {
        LocalServer.route("/user/identifyCode", (path, params) -> sendCode(json(params)));
        LocalServer.route("/user/check", (path, params) -> check(json(params)));
        LocalServer.route("/user/login", (path, params) -> login(json(params)));
        LocalServer.route("/user/register", (path, params) -> register(json(params)));
        LocalServer.route("/user/quickRegister", (path, params) -> AccountEndpoints.decrypt(register(json(params))));
        LocalServer.route("/user/getBackPwd", (path, params) -> resetPassword(json(params)));
        LocalServer.route("/user/boundPhone", (path, params) -> bindPhone(json(params)));
        LocalServer.route("/user/info", (path, params) -> userInfo(json(params)));
        LocalServer.route("/user/info/down", (path, params) -> userInfoDown(json(params)));
        LocalServer.route("/feedback/submit", (path, params) -> submitFeedback(json(params)));
        LocalServer.route("/feedback/list", (path, params) -> listFeedback(json(params)));
        LocalServer.route("/feedback/reduction", (path, params) -> submitFeedback(json(params)));
        LocalServer.route("/feedback/imageUploadInfo", (path, params) -> uploadInfo());
        LocalServer.route("/feedback/upload", (path, params) -> uploadPicture(params.get("body")));
        LocalServer.route("/customer/serviceInfo", (path, params) -> new JSONObject(CUSTOMER_SERVICE).toString());
    }

    /** Forgets every account, code and feedback (tests). */
    public static synchronized void reset() {
        ACCOUNTS.clear();
        CODES.clear();
        CODE_COUNTS.clear();
        FEEDBACK.clear();
        PICTURES.clear();
        lastRid = 0;
    }

    /** Adds a user directly (tests, start data). */
    public static synchronized Account addAccount(String phone, String password) {
        Account a = new Account();
        a.phone = phone;
        a.password = password;
        a.rid = ++lastRid;
        ACCOUNTS.put(phone, a);
        return a;
    }

    // ---- handlers ----

    static synchronized String sendCode(JSONObject req) {
        String phone = phone(req);
        JSONObject out = new JSONObject();
        put(out, "status", "1");
        if (phone.isEmpty()) {
            put(out, "status", "0");
            put(out, "msg", "missing phone number");
            return encrypt(out.toString());
        }
        // A login or password-reset code (type 2) goes only to a number that has an account.
        if (req.optInt("type") == 2 && !ACCOUNTS.containsKey(phone)) {
            put(out, "flag", "2");
            return encrypt(out.toString());
        }
        int count = CODE_COUNTS.getOrDefault(phone, 0);
        if (count >= CODE_LIMIT) {
            put(out, "flag", "1");
            return encrypt(out.toString());
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        CODES.put(phone, code);
        CODE_COUNTS.put(phone, count + 1);
        put(out, "flag", "0");
        put(out, "code", code);
        return encrypt(out.toString());
    }

    /** Account state before a login: 1 registered, 3 unknown, 0 no number. Plain JSON. */
    static synchronized String check(JSONObject req) {
        String phone = phone(req);
        JSONObject out = new JSONObject();
        if (phone.isEmpty()) {
            put(out, "flag", 0);
        } else {
            Account a = ACCOUNTS.get(phone);
            put(out, "flag", a == null ? 3 : 1);
            if (a != null) {
                put(out, "email", a.email);
                put(out, "vip", a.vipEndSeconds * 1000L > System.currentTimeMillis() ? 1 : 0);
            }
        }
        put(out, "is_cycle", 0);
        put(out, "cycled", 0);
        return out.toString();
    }

    /** Login by password (type 1) or by a code sent before (type 3): flag 1 ok, 2 unknown, 3 wrong. */
    static synchronized String login(JSONObject req) {
        String phone = phone(req);
        int type = req.optInt("loginType", req.optInt("type", 1));
        JSONObject out = new JSONObject();
        put(out, "od", 0);
        Account a = ACCOUNTS.get(phone);
        if (phone.isEmpty()) {
            put(out, "flag", 0);
        } else if (a == null) {
            put(out, "flag", 2);
        } else if (type == 3 ? !CODES.containsKey(phone) : !a.password.equals(req.optString("pwd"))) {
            put(out, "flag", 3);
        } else {
            put(out, "flag", 1);
            putUser(out, a);
            put(out, "endtime", String.valueOf(a.vipEndSeconds));
            put(out, "ad_end_time", String.valueOf(a.adEndSeconds));
            put(out, "current", String.valueOf(System.currentTimeMillis() / 1000L));
        }
        return encrypt(out.toString());
    }

    /** New account from a number, a password and the code sent to it: flag 1 ok, 2 taken, 3 bad code. */
    static synchronized String register(JSONObject req) {
        String phone = phone(req);
        String pwd = req.optString("pwd");
        String code = req.optString("code");
        JSONObject out = new JSONObject();
        put(out, "status", "1");
        if (phone.isEmpty() || pwd.isEmpty()) {
            put(out, "flag", 0);
        } else if (ACCOUNTS.containsKey(phone)) {
            put(out, "flag", 2);
        } else if (!code.isEmpty() && !code.equals(CODES.get(phone))) {
            put(out, "flag", 3);
        } else {
            addAccount(phone, pwd);
            put(out, "flag", 1);
        }
        return encrypt(out.toString());
    }

    /** Sets a new password: flag 1 done, 2 number not bound to any account, 3 same as before. Plain JSON. */
    static synchronized String resetPassword(JSONObject req) {
        String phone = phone(req);
        String pwd = req.optString("pwd");
        JSONObject out = new JSONObject();
        Account a = ACCOUNTS.get(phone);
        if (phone.isEmpty() || pwd.isEmpty()) {
            put(out, "status", "0");
        } else if (a == null) {
            put(out, "status", "1");
            put(out, "flag", "2");
        } else if (a.password.equals(pwd)) {
            put(out, "status", "1");
            put(out, "flag", "3");
        } else {
            a.password = pwd;
            put(out, "status", "1");
            put(out, "flag", "1");
        }
        return out.toString();
    }

    /**
     * Binds a number to the account of the old number (or of the user name): flag 1 done, 2 the
     * number belongs to another account, 3 no such account. Plain JSON.
     */
    static synchronized String bindPhone(JSONObject req) {
        String phone = phone(req);
        String old = req.optString("originalPhoneNum", req.optString("originalPhone", req.optString("oldPhone", req.optString("userName"))));
        JSONObject out = new JSONObject();
        put(out, "status", "1");
        Account a = ACCOUNTS.get(old);
        if (phone.isEmpty()) {
            put(out, "status", "0");
        } else if (ACCOUNTS.containsKey(phone) && !phone.equals(old)) {
            put(out, "flag", "2");
        } else if (a == null) {
            put(out, "flag", "3");
        } else {
            ACCOUNTS.remove(old);
            a.phone = phone;
            ACCOUNTS.put(phone, a);
            put(out, "flag", "1");
        }
        return out.toString();
    }

    /** Reads (no "nickname" in the request) or changes the profile of the user. AES answer. */
    static synchronized String userInfo(JSONObject req) {
        String phone = phone(req);
        JSONObject out = new JSONObject();
        Account a = ACCOUNTS.get(phone);
        if (a == null) {
            put(out, "status", "0");
            put(out, "flag", 2);
            return encrypt(out.toString());
        }
        if (req.has("nickname")) {
            a.nickname = req.optString("nickname");
        }
        if (req.has("sex")) {
            a.sex = req.optInt("sex");
        }
        if (req.has("birthday")) {
            a.birthday = req.optString("birthday");
        }
        put(out, "status", "1");
        put(out, "flag", 1);
        putUser(out, a);
        return encrypt(out.toString());
    }

    /** The profile download: user name, phone number and register time, in "data". AES answer. */
    static synchronized String userInfoDown(JSONObject req) {
        JSONObject out = new JSONObject();
        Account a = ACCOUNTS.get(phone(req));
        if (a == null) {
            put(out, "status", "0");
            return encrypt(out.toString());
        }
        JSONObject data = new JSONObject();
        put(data, "user_name", a.nickname.isEmpty() ? a.phone : a.nickname);
        put(data, "phone_num", a.phone);
        put(data, "reg_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
                .format(new java.util.Date(a.registerTime)));
        put(out, "status", "1");
        put(out, "data", data);
        return encrypt(out.toString());
    }

    /**
     * Keeps one feedback entry (the app's "fmsg", "mobile" and "qq" kept as the record's "content",
     * "phoneNum" and "qqNum") and answers with its id in code 1 / data.feedbackId. A request that
     * names an earlier feedbackId (the resend after its pictures were uploaded) updates that entry.
     * Plain JSON.
     */
    static synchronized String submitFeedback(JSONObject req) {
        JSONObject entry = null;
        String earlier = req.optString("feedbackId");
        for (JSONObject kept : FEEDBACK) {
            if (!earlier.isEmpty() && earlier.equals(kept.optString("id"))) {
                entry = kept;
            }
        }
        boolean isNew = entry == null;
        if (isNew) {
            entry = new JSONObject();
        }
        try {
            for (java.util.Iterator<String> it = req.keys(); it.hasNext(); ) {
                String k = it.next();
                entry.put(k, req.get(k));
            }
            if (req.has("fmsg")) {
                entry.put("content", req.optString("fmsg"));
            }
            if (req.has("mobile")) {
                entry.put("phoneNum", req.optString("mobile"));
            }
            if (req.has("qq")) {
                entry.put("qqNum", req.optString("qq"));
            }
            if (req.has("picNames")) {
                entry.put("pic_names", req.optString("picNames"));
            }
            if (isNew) {
                entry.put("id", String.valueOf(FEEDBACK.size() + 1));
                entry.put("ctime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
                        .format(new java.util.Date()));
                entry.put("is_reply", 0);
                entry.put("reply_content", "");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (isNew) {
            FEEDBACK.add(entry);
        }
        JSONObject data = new JSONObject();
        put(data, "feedbackId", entry.optString("id"));
        JSONObject out = new JSONObject();
        put(out, "code", 1);
        put(out, "status", "1");
        put(out, "data", data);
        return out.toString();
    }

    /**
     * Where the feedback pictures go: this server's upload address, a token, the folder of their
     * keys and the size (KB) they are compressed to. AES answer, code 1.
     */
    static String uploadInfo() {
        JSONObject data = new JSONObject();
        put(data, "upload", LocalServer.baseUrl() + "feedback/upload");
        put(data, "token", "local-upload");
        put(data, "path", "feedback/");
        put(data, "domain", LocalServer.baseUrl());
        put(data, "size", 200);
        JSONObject out = new JSONObject();
        put(out, "code", 1);
        put(out, "data", data);
        return encrypt(out.toString());
    }

    /** Keeps one uploaded picture (multipart, its "key" part names it) and answers its key. */
    static synchronized String uploadPicture(String body) {
        String key = "";
        if (body != null) {
            int name = body.indexOf("name=\"key\"");
            int start = name < 0 ? -1 : body.indexOf("\r\n\r\n", name);
            int end = start < 0 ? -1 : body.indexOf("\r\n", start + 4);
            if (end > start) {
                key = body.substring(start + 4, end);
            }
            PICTURES.put(key, body.length());
        }
        JSONObject out = new JSONObject();
        put(out, "key", key);
        return out.toString();
    }

    /** The feedback entries kept so far, newest first. Plain JSON. */
    static synchronized String listFeedback(JSONObject req) {
        JSONArray list = new JSONArray();
        for (int i = FEEDBACK.size() - 1; i >= 0; i--) {
            list.put(FEEDBACK.get(i));
        }
        JSONObject out = new JSONObject();
        put(out, "code", 0);
        put(out, "data", list);
        return out.toString();
    }

    // ---- helpers ----

    /** The user's fields as the app reads them (UserUtil.parseAndSaveUserInfo): vip 1 while paid up. */
    private static void putUser(JSONObject out, Account a) {
        put(out, "rid", a.rid);
        put(out, "phoneNum", a.phone);
        put(out, "nickname", a.nickname);
        put(out, "sex", a.sex);
        put(out, "birthday", a.birthday);
        put(out, "email", a.email);
        put(out, "vip", a.vipEndSeconds * 1000L > System.currentTimeMillis() ? 1 : 0);
    }

    private static String phone(JSONObject req) {
        return req.optString("phoneNum", req.optString("phone", req.optString("account", req.optString("userName")))).trim();
    }

    /** The request as JSON: the body decrypted (or taken as is), or the form values. */
    static JSONObject json(Map<String, String> params) {
        String body = params.get("body");
        if (body == null) {
            return new JSONObject(params);
        }
        String text = body.trim();
        if (!text.startsWith("{")) {
            String plain = decrypt(text);
            if (plain != null) {
                text = plain;
            }
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject(params);
        }
    }

    private static void put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] key() {
        String text = System.getProperty("dualaid.aes.key", "dualaid-local-k1");
        return Arrays.copyOf(text.getBytes(StandardCharsets.UTF_8), 16);
    }

    public static String encrypt(String plain) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(), "AES"));
            return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String text) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key(), "AES"));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
