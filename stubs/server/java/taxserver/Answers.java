// A small working replacement of the tax administration's server for this app's tests (started by
// TaxServer.start()): the commands, computed from the request, the sessions and
// stubs/server/store.json. Every reply is the JSON string {"Type","PayloadClass","Result"|"Error"}.
package taxserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Answers {
    static final String STORE = "stubs/server/store.json";
    static final long LIFETIME = 30L * 24 * 60 * 60 * 1000;

    static JSONObject store;
    static final Map<String, Session> sessions = new LinkedHashMap<>();
    static final SecureRandom random = new SecureRandom();

    static class Session {
        String id, user, device, model, version;
        boolean active, ended;
        long expires;
        Set<String> delivered = new HashSet<>();
    }

    static synchronized void load() throws Exception {
        if (store == null)
            store = new JSONObject(new String(Files.readAllBytes(Paths.get(STORE)), StandardCharsets.UTF_8));
    }

    /**
     * Persian and Arabic-Indic digits become ASCII ones.
     */
    static String digits(String s) {
        StringBuilder sb = new StringBuilder(s);
        for (int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            if (c >= '\u06f0' && c <= '\u06f9')
                sb.setCharAt(i, (char) ('0' + c - '\u06f0'));
            else if (c >= '\u0660' && c <= '\u0669')
                sb.setCharAt(i, (char) ('0' + c - '\u0660'));
        }
        return sb.toString();
    }

    static synchronized String answer(String op, String cmd, String param) throws Exception {
        load();
        if (cmd.equals("AppException"))
            return appException(param);
        JSONObject p;
        try {
            p = new JSONObject(param);
        } catch (Exception e) {
            return fail(cmd, "پارامتر نامعتبر است.");
        }
        if (op.equals("Offline"))
            return offline(cmd, p);
        if (cmd.startsWith("RegStep"))
            return register(cmd, p);

        Session s = sessions.get(p.optString("SessionID"));
        if (s == null)
            return fail(cmd, "نشست نامعتبر است.");
        if (expired(s))
            return fail("Date Expiration", "زمان استفاده از نرم افزار به پایان رسیده است.");
        if (cmd.equals("Check"))
            return ok(cmd, o("FirstTable", a(o("Res", "" + s.active, "Version", store.getString("Version")))));
        if (!s.active)
            return fail(cmd, "نشست فعال نیست.");
        JSONObject t = taxpayer(s.user);

        switch (cmd) {
            case "Follow": {
                JSONArray rows = new JSONArray();
                for (JSONObject f : list(t, "Follow"))
                    rows.put(o("tprFollowCode", f.getString("Code"), "tprName", f.getString("Name"),
                            "tprstatus", latest(f).getString("Status"), "Enabled", f.getString("Enabled"),
                            "tprType", f.getString("Type")));
                return ok(cmd, o("FirstTable", rows));
            }
            case "FollowDataDetails":
                return followDetails(t, p.optString("Follow"));
            case "Ezharnameh": {
                List<JSONObject> returns = list(t, "Returns");
                if (returns.isEmpty())
                    return fail("Ezharnameh.NoData", "اظهارنامه ای یافت نشد.");
                returns.sort(Comparator.comparing((JSONObject r) -> r.optString("Year") + r.optString("Date")).reversed());
                JSONArray rows = new JSONArray();
                for (JSONObject r : returns)
                    rows.put(group(rows.length(), o("شماره اظهارنامه", r.getString("No")), o("سال عملکرد", r.getString("Year")),
                            o("منبع", r.getString("Source")), o("تاریخ تسلیم", r.getString("Date")),
                            o("مالیات ابرازی (ریال)", comma(r.getString("Tax")))));
                return ok(cmd, o("TaxReturn", rows));
            }
            case "Debt": {
                long sum = 0;
                JSONArray rows = new JSONArray();
                for (JSONObject d : list(t, "Debts")) {
                    sum += Long.parseLong(d.getString("Amount"));
                    rows.put(o("شماره برگ قطعی", d.getString("No"), "سال عملکرد", d.getString("Year"),
                            "منبع مالیات", d.getString("Source"), "مبلغ بدهی (ریال)", comma(d.getString("Amount"))));
                }
                return ok(cmd, o("SumDebt", a(o("Debt", "" + sum)), "TaxDebt", rows));
            }
            case "Payments": {
                List<JSONObject> payments = list(t, "Payments");
                payments.sort(Comparator.comparing((JSONObject r) -> r.optString("Date")).reversed());
                JSONArray rows = new JSONArray();
                for (JSONObject r : payments)
                    rows.put(group(rows.length(), o("شماره پرداخت", r.getString("No")), o("وصولی", collected(r)),
                            o("منبع مالیات", r.getString("Source")), o("مبلغ (ریال)", comma(r.getString("Amount"))),
                            o("تاریخ پرداخت", r.getString("Date"))));
                return ok(cmd, o("Payment", rows));
            }
            case "Eblagh": {
                List<JSONObject> papers = list(t, "Papers");
                papers.sort(Comparator.comparing((JSONObject r) -> r.optString("Date")).reversed());
                JSONArray rows = new JSONArray();
                for (JSONObject r : papers)
                    rows.put(o("شماره برگ", r.getString("No"), "عنوان", r.getString("Title"),
                            "سال عملکرد", r.getString("Year"), "تاریخ ابلاغ", r.getString("Date")));
                return ok(cmd, o("FirstTable", rows));
            }
            case "TaxNews": {
                JSONArray rows = new JSONArray();
                for (JSONObject n : list(store, "News"))
                    rows.put(o("RefTitle", n.getString("Ref"), "title", n.getString("Title"), "URL", n.getString("URL")));
                return ok(cmd, o("FirstTable", rows));
            }
            case "LoadActiveSession": {
                JSONArray rows = new JSONArray();
                rows.put(o("Model", s.model, "Version", s.version, "SessionID", s.id));
                for (Session other : sessions.values())
                    if (other != s && other.user.equals(s.user) && other.active && !expired(other))
                        rows.put(o("Model", other.model, "Version", other.version, "SessionID", other.id));
                return ok(cmd, o("FirstTable", rows));
            }
            case "Deactivate": {
                Session other = sessions.get(p.optString("Deactivate"));
                if (other == null || !other.user.equals(s.user))
                    return fail(cmd, "نشست یافت نشد.");
                other.active = false;
                other.ended = true;
                TaxServer.note("session." + other.id, "ended");
                return ok(cmd, "true");
            }
            case "Notify": {
                long index = number(p.optString("Index"));
                List<JSONObject> messages = list(t, "Messages");
                messages.sort(Comparator.comparingLong((JSONObject m) -> number(m.optString("Index"))));
                JSONArray rows = new JSONArray();
                for (JSONObject m : messages)
                    if (number(m.getString("Index")) > index && !s.delivered.contains(m.getString("Index")))
                        rows.put(o("index", m.getString("Index"), "Title", m.getString("Title"), "Message", m.getString("Message"),
                                "SeverityType", m.getString("Severity"), "CreateDate", m.getString("Date")));
                if (rows.length() == 0)
                    return fail("Notify.NoData", "پیام جدیدی وجود ندارد.");
                return ok(cmd, o("FirstTable", rows));
            }
            case "NotifyDelivered": {
                String index = "" + number(p.optString("Index"));
                s.delivered.add(index);
                TaxServer.note("delivered." + s.id + "." + index, "true");
                return ok(cmd, "true");
            }
            case "NotifyReport": {
                // {"Seen":[{"<date>":"<index>",...}],"Delete":[{...}]} with 0QQ0 for each quote; read
                // pair by pair, as one date may hold several messages.
                String report = p.optString("Report").replace("0QQ0", "\"");
                int split = Math.max(report.indexOf("\"Delete\""), 0);
                int count = record("seen.", report.substring(0, split)) + record("deleted.", report.substring(split));
                return ok(cmd, "" + count);
            }
        }
        return fail(cmd, "دستور نامعتبر است.");
    }

    static boolean expired(Session s) {
        return s.expires < System.currentTimeMillis() || TaxServer.noted("expired." + s.id) != null;
    }

    static String register(String cmd, JSONObject p) throws Exception {
        String user = p.optString("Username");
        JSONObject t = taxpayer(user);
        if (t == null || !t.getString("Password").equals(p.optString("Password")))
            return fail(cmd, "نام کاربری یا کلمه عبور نادرست است.");
        String device = p.optString("DeviceId") + "/" + p.optString("AndroidID");
        switch (cmd) {
            case "RegStep1": {
                String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
                TaxServer.note("code." + user, code);
                TaxServer.log("SMS to " + t.getString("Mobile") + ": کد فعال سازی " + code);
                String mobile = t.getString("Mobile");
                return ok(cmd, "کد فعال سازی به شماره " + mobile.substring(0, 4) + "***" + mobile.substring(7) + " ارسال شد.");
            }
            case "RegStep2": {
                if (!p.optString("SessionID").equals(TaxServer.noted("code." + user)))
                    return fail(cmd, "کد فعال سازی نادرست است.");
                TaxServer.note("code." + user, null);
                Session s = new Session();
                s.id = UUID.randomUUID().toString().replace("-", "");
                s.user = user;
                s.device = device;
                s.model = p.optString("Model");
                s.version = p.optString("Version");
                s.expires = System.currentTimeMillis() + LIFETIME;
                sessions.put(s.id, s);
                TaxServer.note("session." + s.id, "open");
                return ok(cmd, s.id + ":" + user);
            }
            case "RegStep3": {
                Session s = sessions.get(p.optString("SessionID"));
                if (s == null || s.ended || !s.user.equals(user) || !s.device.equals(device))
                    return fail(cmd, "نشست نامعتبر است.");
                // One session per taxpayer and device: an older one on this device ends.
                for (Session other : sessions.values())
                    if (other != s && other.user.equals(user) && other.device.equals(device) && !other.ended) {
                        other.active = false;
                        other.ended = true;
                        TaxServer.note("session." + other.id, "ended");
                    }
                s.active = true;
                TaxServer.note("session." + s.id, "active");
                return ok(cmd, "true");
            }
        }
        return fail(cmd, "دستور نامعتبر است.");
    }

    static String offline(String cmd, JSONObject p) throws Exception {
        switch (cmd) {
            case "Debt": {
                String id = p.optString("NationalID").trim();
                boolean valid = validId(id);
                long sum = 0;
                for (JSONObject t : list(store, "Taxpayers"))
                    if (valid && t.getString("NationalID").equals(id))
                        for (JSONObject d : list(t, "Debts"))
                            sum += Long.parseLong(d.getString("Amount"));
                return ok("Debt.Success", o("IsNationalIDValid", a(o("Valid", "" + valid)), "SumDebt", a(o("Debt", "" + sum))));
            }
            case "FollowDetails": {
                String code = p.optString("FollowCode").trim();
                for (JSONObject t : list(store, "Taxpayers"))
                    for (JSONObject f : list(t, "Follow"))
                        if (f.getString("Code").equals(code)) {
                            JSONObject h = latest(f);
                            return ok("FollowDetails.Success", o("IsFollowCodeValid", a(o("Valid", "true")),
                                    "Status", h.getString("Status"),
                                    "Description", "<b>" + f.getString("Name") + "</b><br>" + h.getString("Text") + " (" + h.getString("Date") + ")"));
                        }
                return ok("FollowDetails.Success", o("IsFollowCodeValid", a(o("Valid", "false")), "Status", "", "Description", ""));
            }
            case "getDataLocation": {
                double lat = Double.parseDouble(p.getString("Lat")), lng = Double.parseDouble(p.getString("Lng"));
                JSONObject best = null, bestOffice = null;
                double bestDistance = Double.MAX_VALUE;
                for (JSONObject office : list(store, "Offices"))
                    for (JSONObject b : list(office, "Blocks")) {
                        double dy = Double.parseDouble(b.getString("Lat")) - lat;
                        double dx = (Double.parseDouble(b.getString("Lng")) - lng) * Math.cos(Math.toRadians(lat));
                        if (dx * dx + dy * dy < bestDistance) {
                            bestDistance = dx * dx + dy * dy;
                            best = b;
                            bestOffice = office;
                        }
                    }
                return ok("getDataLocation.Success", o("OfficeName", bestOffice.getString("Name"),
                        "SanimAmlakName", bestOffice.getString("Amlak"), "SanimHoghoghiName", bestOffice.getString("Hoghoghi"),
                        "SanimHaghighiName", bestOffice.getString("Haghighi"), "BlockNo", best.getString("Block"),
                        "RadiffNo", best.getString("Row"), "ArzeshEdari", best.getString("Edari"),
                        "ArzeshMaskoni", best.getString("Maskoni"), "ArzeshTejari", best.getString("Tejari")));
            }
        }
        return fail(cmd, "دستور نامعتبر است.");
    }

    static String followDetails(JSONObject t, String code) throws Exception {
        JSONObject f = null;
        for (JSONObject x : list(t, "Follow"))
            if (x.getString("Code").equals(code))
                f = x;
        if (f == null)
            return fail("FollowDataDetails", "کد رهگیری یافت نشد.");
        List<JSONObject> history = list(f, "History");
        history.sort(Comparator.comparing((JSONObject h) -> h.optString("Date")).reversed());
        String type = f.getString("Type");
        JSONArray spec = a(o("وضعیت", history.get(0).getString("Text")), o("عنوان", f.getString("Name")),
                o("کد رهگیری", code), o("نوع مودی", type.equals("1") ? "حقیقی" : type.equals("2") ? "حقوقی" : "تشکل قانونی"),
                o("نام مودی", t.getString("Name")), o(t.getString("NationalID").length() == 11 ? "شناسه ملی" : "کد ملی", t.getString("NationalID")),
                o("نوع فعالیت", f.getString("Activity")), o("تاریخ ثبت نام", history.get(history.size() - 1).getString("Date")),
                o("وضعیت پرونده", Boolean.parseBoolean(f.getString("Enabled")) ? "فعال" : "غیرفعال"));
        JSONArray states = new JSONArray();
        for (JSONObject h : history)
            states.put(o("تاریخ", h.getString("Date"), "توضیحات", h.getString("Text"), "شماره وضعیت", h.getString("Status")));
        JSONArray folders = new JSONArray();
        for (JSONObject x : list(f, "Folders"))
            folders.put(group(folders.length(), o("عنوان", "پرونده " + x.getString("Kind")), o("اداره کل", x.getString("Office")),
                    o("واحد مالیاتی", x.getString("Area")), o("شماره پرونده", x.getString("No")), o("تاریخ تشکیل", x.getString("Date"))));
        JSONArray partners = new JSONArray();
        for (JSONObject x : list(f, "Partners"))
            partners.put(group(partners.length(), o("نام", x.getString("Name")), o("کد ملی", x.getString("NationalID")),
                    o("سهم", x.getString("Share") + " درصد")));
        JSONArray payments = new JSONArray();
        for (JSONObject x : list(t, "Payments"))
            if (x.getString("Follow").equals(code))
                payments.put(group(payments.length(), o("شماره پرداخت", x.getString("No")), o("مبلغ (ریال)", comma(x.getString("Amount"))),
                        o("تاریخ پرداخت", x.getString("Date")), o("منبع مالیات", x.getString("Source")), o("وضعیت", collected(x))));
        return ok("FollowDataDetails", o("FirstTable", a(o("tprType", type)), "FirstTable1", spec,
                "FirstTable2", a(o("PostalCode", f.getString("PostalCode"), "Tel", f.getString("Tel"), "Address", f.getString("Address"))),
                "FirstTable3", states, "TaxFolder", folders, "FirstTable5", partners, "Payment", payments));
    }

    static String appException(String param) {
        // "Report":"<text>" without braces, the text unescaped.
        String text = param.replaceFirst("^\\s*\"Report\"\\s*:\\s*\"", "").replaceFirst("\"\\s*$", "");
        TaxServer.log("AppException: " + text);
        String all = TaxServer.noted("exceptions");
        TaxServer.note("exceptions", all == null ? text : all + "\n" + text);
        return "{\"Type\":\"true\",\"PayloadClass\":\"AppException\",\"Result\":\"true\"}";
    }

    static int record(String what, String part) {
        int count = 0;
        Matcher m = Pattern.compile("\"([^\"]*)\"\\s*:\\s*\"(\\d+)\"").matcher(part);
        while (m.find()) {
            TaxServer.note(what + m.group(2), m.group(1));
            count++;
        }
        return count;
    }

    /**
     * National code (10 digits), legal person's national ID (11 digits) by their check digits;
     * a foreign national's code is 12 digits (no public check digit).
     */
    static boolean validId(String id) {
        if (!id.matches("[0-9]+"))
            return false;
        if (id.length() == 10) {
            if (id.matches("(\\d)\\1{9}"))
                return false;
            int sum = 0;
            for (int i = 0; i < 9; i++)
                sum += (id.charAt(i) - '0') * (10 - i);
            int r = sum % 11;
            return id.charAt(9) - '0' == (r < 2 ? r : 11 - r);
        }
        if (id.length() == 11) {
            if (id.substring(3, 9).equals("000000"))
                return false;
            int[] z = {29, 27, 23, 19, 17};
            int d = id.charAt(9) - '0' + 2, sum = 0;
            for (int i = 0; i < 10; i++)
                sum += (id.charAt(i) - '0' + d) * z[i % 5];
            return id.charAt(10) - '0' == sum % 11 % 10;
        }
        return id.length() == 12 && !id.matches("0+");
    }

    static JSONObject taxpayer(String user) throws Exception {
        for (JSONObject t : list(store, "Taxpayers"))
            if (t.getString("User").equals(user))
                return t;
        return null;
    }

    static JSONObject latest(JSONObject follow) throws Exception {
        JSONObject last = null;
        for (JSONObject h : list(follow, "History"))
            if (last == null || h.getString("Date").compareTo(last.getString("Date")) >= 0)
                last = h;
        return last;
    }

    static String collected(JSONObject payment) throws Exception {
        return Boolean.parseBoolean(payment.getString("Collected")) ? "وصول شد." : "هنوز وصول نشده است.";
    }

    static List<JSONObject> list(JSONObject parent, String key) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        JSONArray array = parent.getJSONArray(key);
        for (int i = 0; i < array.length(); i++)
            l.add(array.getJSONObject(i));
        return l;
    }

    static long number(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String comma(String amount) {
        return String.format(Locale.US, "%,d", Long.parseLong(amount));
    }

    static JSONObject o(Object... keyValues) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2)
            o.put((String) keyValues[i], keyValues[i + 1]);
        return o;
    }

    static JSONArray a(JSONObject... items) {
        JSONArray a = new JSONArray();
        for (JSONObject item : items)
            a.put(item);
        return a;
    }

    /**
     * One record as the app reads it: {"<i>":[{header},{label:value},...]}.
     */
    static JSONObject group(int i, JSONObject... rows) throws Exception {
        return o("" + i, a(rows));
    }

    static String ok(String payloadClass, Object result) throws Exception {
        return o("Type", "true", "PayloadClass", payloadClass, "Result", result.toString()).toString();
    }

    static String fail(String payloadClass, String error) throws Exception {
        return o("Type", "false", "PayloadClass", payloadClass, "Error", error).toString();
    }
}
