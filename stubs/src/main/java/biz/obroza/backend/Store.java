// Stands in for the data side of the vendor's backend API (cloud.example/manageSystem/app): users and SMS codes,
// device bindings and authorisations, filters, followed cities and classes, air data, schools, class service orders
// and account ledgers. Everything lives in memory, seeded from the JSON files in resources/backend/.
package biz.obroza.backend;

import biz.obroza.backend.mqtt.BrokerDirectory;
import biz.obroza.backend.mqtt.DeviceStandIn;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

final class Store implements BrokerDirectory {

    // ---- seed shapes (filled by Gson from resources/backend/*.json) ----
    static final class City {
        String id, areaName, text, weatherCode, temperature, humidity;
        double lat, lng;
        boolean capital;
        int aqi, pm25, pm10, so2, no2, o3;
        float co;
        transient Province province;
    }

    static final class Province {
        String id, areaName, shortName;
        List<City> cities;
    }

    static final class Strainer {
        int strainerId, remainLife, maxLife;
        String sn, modelCode;
    }

    static final class Device {
        String sn, deviceId, mqttClientId, nickName, categoryCode, modelCode, areaCode;
        int serviceType, cleanedAir;
        List<Strainer> strainers;
        transient User manager;
        transient Set<User> authorised = new LinkedHashSet<>();
        transient SchoolClass schoolClass;
        transient String pageId;
    }

    static final class Filter {
        String sn, modelCode;
        transient boolean used;
    }

    static final class School {
        String schoolId, schoolName, areaCode;
        List<SchoolClass> classes;
    }

    static final class SchoolClass {
        String classId, className, classServiceId, deviceSn, supplierName;
        int openType, serviceState, serviceDays;
        float target;
        transient School school;
        transient long serviceEnd;
    }

    static final class Order {
        String id, phone, nickName, classId;
        float orderAmount, payAmount;
        int orderState;
        long minutesAgo;
        transient long created, serviceStart, serviceEnd;
        transient String orderSn;
    }

    static final class Trade {
        int tradeType, tradeQuantity, tradeState;
        long daysAgo;
        String tradeDetail, remark;
        transient long tradeDate;
        transient boolean read;
    }

    static final class User {
        String phone, pwSecret, nickName;
        List<Trade> beans = new ArrayList<>(), trees = new ArrayList<>();
        transient String id, devAuthoCode;
        transient Set<String> cities = new LinkedHashSet<>(), classes = new LinkedHashSet<>();
    }

    static final class Version {
        int versionCode, size;
        String versionName, updateLog, md5sum, downloadPath;
        boolean forceUpdate;
    }

    private static final class Sms {
        final String code;
        final long expires;

        Sms(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    private static final long SMS_LIFE = TimeUnit.MINUTES.toMillis(10);
    private static final long PAY_WINDOW = TimeUnit.MINUTES.toMillis(30);
    private static final int AUTH_PAGE = 10;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, City> cities = new LinkedHashMap<>();
    private final List<Province> provinces;
    private final List<String> hotCities;
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, Device> devicesByClient = new HashMap<>();
    private final Map<String, Filter> filters = new HashMap<>();
    private final List<School> schools;
    private final Map<String, SchoolClass> classes = new LinkedHashMap<>();
    private final List<Map<String, Object>> copCities;
    private final Object ads;
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Version version;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> usersById = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, Sms> sms = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final Map<String, Map<String, Object>> locations = new HashMap<>();
    private final Map<String, DeviceStandIn> standIns = new HashMap<>();
    /** Per device client id: its last status payload, and today's PM2.5 readings by hour (-1: none). */
    private final Map<String, byte[]> statuses = new HashMap<>();
    private final Map<String, int[]> hourly = new HashMap<>();
    private String hourlyDay;
    private int nextUserId = 10001, nextPay = 1, nextServiceOrder = 1;

    @SuppressWarnings("unchecked")
    Store() {
        long now = System.currentTimeMillis();
        Map<String, Object> areas = seed("areas.json", Map.class);
        provinces = seedList(areas.get("provinces"), Province.class);
        hotCities = (List<String>) areas.get("hotCities");
        for (Province p : provinces) {
            for (City c : p.cities) {
                c.province = p;
                cities.put(c.id, c);
            }
        }
        Map<String, Object> devs = seed("devices.json", Map.class);
        for (Device d : seedList(devs.get("devices"), Device.class)) {
            devices.put(d.sn, d);
            devicesByClient.put(d.mqttClientId, d);
        }
        for (Filter f : seedList(devs.get("filters"), Filter.class)) {
            filters.put(f.sn, f);
        }
        Map<String, Object> sch = seed("schools.json", Map.class);
        schools = seedList(sch.get("schools"), School.class);
        for (School s : schools) {
            for (SchoolClass c : s.classes) {
                c.school = s;
                c.serviceEnd = now + TimeUnit.DAYS.toMillis(c.serviceDays);
                classes.put(c.classId, c);
                if (c.deviceSn != null) {
                    devices.get(c.deviceSn).schoolClass = c;
                }
            }
        }
        copCities = (List<Map<String, Object>>) sch.get("copCities");
        ads = sch.get("ads");
        Map<String, Object> acc = seed("accounts.json", Map.class);
        for (User u : seedList(acc.get("users"), User.class)) {
            addUser(u);
            for (Trade t : u.beans) t.tradeDate = now - TimeUnit.DAYS.toMillis(t.daysAgo);
            for (Trade t : u.trees) t.tradeDate = now - TimeUnit.DAYS.toMillis(t.daysAgo);
        }
        for (Order o : seedList(acc.get("orders"), Order.class)) {
            o.created = now - TimeUnit.MINUTES.toMillis(o.minutesAgo);
            o.orderSn = "SN" + o.id;
            orders.put(o.id, o);
        }
        version = seed("version.json", Version.class);
    }

    private static <T> T seed(String file, Class<T> type) {
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("/backend/" + file), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, type);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> List<T> seedList(Object json, Class<T> type) {
        Gson gson = new Gson();
        List<T> list = new ArrayList<>();
        for (Object o : (List<?>) json) {
            list.add(gson.fromJson(gson.toJson(o), type));
        }
        return list;
    }

    private User addUser(User u) {
        u.id = String.valueOf(nextUserId++);
        u.devAuthoCode = digits(8);
        users.put(u.phone, u);
        usersById.put(u.id, u);
        return u;
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String date(long ms, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }

    private static <T> T need(T value, Code code) {
        if (value == null) throw code.refusal();
        return value;
    }

    // ---- users, SMS codes, tokens ----

    synchronized User userOf(String token) {
        return tokens.get(token);
    }

    synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    synchronized Object newSmsCode(String purpose, String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) throw Code.BAD_PARAM.refusal();
        if ("register".equals(purpose)) {
            if (users.containsKey(phone)) throw Code.PHONE_REGISTERED.refusal();
        } else if ("resetPW".equals(purpose)) {
            if (!users.containsKey(phone)) throw Code.PHONE_UNKNOWN.refusal();
        } else if (!"updateUserAccount".equals(purpose)) {
            throw Code.BAD_PARAM.refusal();
        }
        String code = digits(6);
        sms.put(purpose + "|" + phone, new Sms(code, System.currentTimeMillis() + SMS_LIFE));
        lastSms.put(phone, code);
        // No SMS leaves this store: the code is only printed to standard output and kept for
        // lastSmsCode, where a real SMS-code service sends it to the phone.
        System.out.println("SMS to " + phone + ": " + code);
        return map("purpose", purpose);
    }

    /** Uses up the code sent to the phone for this purpose; a wrong, expired or used code is refused. */
    private void takeSmsCode(String purpose, String phone, String code) {
        Sms s = sms.get(purpose + "|" + phone);
        if (s == null || code == null || !s.code.equals(code) || s.expires < System.currentTimeMillis()) {
            throw Code.WRONG_SMS_CODE.refusal();
        }
        sms.remove(purpose + "|" + phone);
    }

    private Object loggedIn(User u) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, u);
        return map("clientID", u.phone, "id", u.id, "phone", u.phone, "userToken", token, "devAuthoCode", u.devAuthoCode);
    }

    synchronized Object register(String phone, String pwSecret, String smsCode) {
        if (pwSecret == null || pwSecret.isEmpty()) throw Code.BAD_PARAM.refusal();
        if (users.containsKey(phone)) throw Code.PHONE_REGISTERED.refusal();
        takeSmsCode("register", phone, smsCode);
        User u = new User();
        u.phone = phone;
        u.pwSecret = pwSecret;
        u.nickName = phone.substring(0, 3) + "****" + phone.substring(7);
        return loggedIn(addUser(u));
    }

    synchronized Object login(String phone, String userSecret, long timestamp) {
        User u = need(users.get(phone), Code.PHONE_UNKNOWN);
        if (!ApiServer.hmac(u.pwSecret, String.valueOf(timestamp), "HmacMD5").equals(userSecret)) {
            throw Code.WRONG_PASSWORD.refusal();
        }
        return loggedIn(u);
    }

    /** A new password ends every session of the account. */
    synchronized Object resetPassword(String phone, String smsCode, String newPWSecret) {
        User u = need(users.get(phone), Code.PHONE_UNKNOWN);
        if (newPWSecret == null || newPWSecret.isEmpty()) throw Code.BAD_PARAM.refusal();
        takeSmsCode("resetPW", phone, smsCode);
        u.pwSecret = newPWSecret;
        tokens.values().removeIf(t -> t == u);
        return null;
    }

    /** The account moves to the phone the code was sent to, with a new password; every session of it ends. */
    synchronized Object updateUser(User u, String newPhone, String smsCode, String newPWSecret) {
        if (newPWSecret == null || newPWSecret.isEmpty()) throw Code.BAD_PARAM.refusal();
        if (!u.phone.equals(newPhone) && users.containsKey(newPhone)) throw Code.PHONE_REGISTERED.refusal();
        takeSmsCode("updateUserAccount", newPhone, smsCode);
        for (Order o : orders.values()) if (u.phone.equals(o.phone)) o.phone = newPhone;
        users.remove(u.phone);
        u.phone = newPhone;
        users.put(newPhone, u);
        u.pwSecret = newPWSecret;
        tokens.values().removeIf(t -> t == u);
        return null;
    }

    synchronized Object storeLocation(User u, String pushToken, Map<String, Object> location) {
        locations.put(pushToken != null ? pushToken : u != null ? "user:" + u.id : "anonymous", location);
        return null;
    }

    // ---- BrokerDirectory: what the MQTT broker asks ----

    @Override
    public synchronized String pwSecretOf(String phone) {
        User u = users.get(phone);
        return u == null ? null : u.pwSecret;
    }

    @Override
    public synchronized boolean isDevice(String clientId) {
        return devicesByClient.containsKey(clientId);
    }

    @Override
    public synchronized Collection<String> phonesOfDevice(String mqttClientId) {
        Device d = devicesByClient.get(mqttClientId);
        Set<String> phones = new LinkedHashSet<>();
        if (d == null) return phones;
        if (d.manager != null) phones.add(d.manager.phone);
        for (User u : d.authorised) phones.add(u.phone);
        for (User u : users.values()) {
            if (d.schoolClass != null && u.classes.contains(d.schoolClass.classId)) phones.add(u.phone);
        }
        return phones;
    }

    // ---- devices ----

    /** Keeps the status and its PM2.5 (bytes 3-4 in both layouts) as the reading of this hour of today. */
    @Override
    public synchronized void statusOf(String clientId, byte[] payload) {
        if (!devicesByClient.containsKey(clientId) || payload.length < 5) return;
        String day = date(System.currentTimeMillis(), "yyyy-MM-dd");
        if (!day.equals(hourlyDay)) {
            hourly.clear();
            hourlyDay = day;
        }
        int[] hours = hourly.computeIfAbsent(clientId, k -> { int[] h = new int[24]; Arrays.fill(h, -1); return h; });
        hours[Calendar.getInstance().get(Calendar.HOUR_OF_DAY)] = pm25(payload);
        statuses.put(clientId, payload);
    }

    /** Today's hourly PM2.5 of the device (indoor, the hours it reported) and of its city (outdoor), newest first,
     *  each an AirInfo in JSON: indoor publishDate is the hour, outdoor the hour's date. */
    synchronized Object pm25Today(User u, String deviceId) {
        Device d = devices.values().stream().filter(x -> x.deviceId.equals(deviceId)).findFirst().orElseThrow(Code.NOT_FOUND::refusal);
        if (!sees(u, d)) throw Code.NOT_PERMITTED.refusal();
        int[] hours = date(System.currentTimeMillis(), "yyyy-MM-dd").equals(hourlyDay) ? hourly.get(d.mqttClientId) : null;
        long today = System.currentTimeMillis() / 3600_000L * 3600_000L;
        int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        Gson gson = new Gson();
        List<String> in = new ArrayList<>(), out = new ArrayList<>();
        for (int h = now; h >= 0; h--) {
            if (hours != null && hours[h] >= 0) in.add(gson.toJson(map("pm25", hours[h], "publishDate", String.valueOf(h))));
            out.add(gson.toJson(map("pm25", cities.get(d.areaCode).pm25,
                    "publishDate", date(today - (now - h) * 3600_000L, "yyyy-MM-dd HH:mm:ss"))));
        }
        return map("airInfo", in, "outsideAirInfo", out);
    }

    /** globaluser's device list: the devices the user sees (as userDevices), from start to end, in its DeviceInfo shape. */
    synchronized Object userDevicePage(User u, int start, int end, String host) {
        if (start < 0 || end < start) throw Code.BAD_PARAM.refusal();
        List<Device> all = devices.values().stream().filter(d -> sees(u, d))
                .sorted(Comparator.comparing(d -> bound(u, d) ? 0 : 1)).collect(Collectors.toList());
        List<Object> page = new ArrayList<>();
        for (int i = start; i < Math.min(end, all.size()); i++) {
            page.add(listed(u, all.get(i), host));
        }
        return map("total", all.size(), "start", start, "end", start + page.size(), "devices", page);
    }

    /** A device in globaluser's DeviceInfo shape, its state from its last status; picUrl is its model's picture here. */
    private Map<String, Object> listed(User u, Device d, String host) {
        SchoolClass c = d.schoolClass;
        byte[] st = statuses.get(d.mqttClientId);
        int b0 = st == null ? 0 : st[0];
        return map("deviceID", d.deviceId, "nickName", d.nickName, "typeName", d.modelCode, "serviceType", d.serviceType,
                "isManager", d.manager == u, "sN", d.sn, "clientID", d.mqttClientId,
                "picUrl", "http://" + host + ApiServer.PICTURES + d.modelCode + ".png",
                "isLock", locked(d), "isConnected", standIns.containsKey(d.mqttClientId),
                "filterRemainderLife", d.strainers.get(0).remainLife, "windSpeed", b0 >> 1 & 3,
                "model", model(b0), "isWorking", (b0 & 1) == 1, "uvIsWorking", (b0 & 0x10) != 0, "curAirInfo", indoor(d),
                "schoolClassID", c == null ? null : c.classId,
                "serviceStartDT", c == null ? 0 : c.serviceEnd - TimeUnit.DAYS.toMillis(365), "serviceEndDT", c == null ? 0 : c.serviceEnd,
                "areaCode", d.areaCode, "areaName", cities.get(d.areaCode).areaName);
    }

    /** Locked while the class's service has ended, or (a personal device) while a filter is spent; the stand-in sets
     *  status bit 3 from this and takes no command then. */
    synchronized boolean locked(Device d) {
        SchoolClass c = d.schoolClass;
        return c == null ? d.strainers.stream().anyMatch(x -> x.remainLife <= 0) : remainDays(c) == 0;
    }

    /** The seeded strainers' remaining lives, in the stand-in's order (see devices.json). */
    synchronized int[] lives(Device d) {
        return d.strainers.stream().mapToInt(x -> x.remainLife).toArray();
    }

    /** Mode bits 5-6 of status byte 0 as the device lists' model: 0 sleep / clean, 1 auto, 2 strong / fresh air. */
    private static int model(int b0) {
        int mode = b0 >> 5 & 3;
        return mode == 0 ? 0 : mode == 2 ? 2 : 1;
    }

    /** PM2.5 of a status: bytes 3-4 in both layouts. */
    private static int pm25(byte[] st) {
        return (st[3] & 0xff) << 8 | st[4] & 0xff;
    }

    synchronized List<Device> seededDevices() {
        return new ArrayList<>(devices.values());
    }

    synchronized void online(Device d, DeviceStandIn standIn) {
        if (standIn == null) standIns.remove(d.mqttClientId);
        else standIns.put(d.mqttClientId, standIn);
    }

    private Device device(String sn) {
        return need(sn == null ? null : devices.get(sn), Code.BAD_SN);
    }

    private boolean bound(User u, Device d) {
        return d.manager == u || d.authorised.contains(u);
    }

    private boolean sees(User u, Device d) {
        return bound(u, d) || d.schoolClass != null && u.classes.contains(d.schoolClass.classId);
    }

    /** The caller's bound device (manager or authorised); with manager set, only its manager. */
    private Device ownDevice(User u, String sn, boolean manager) {
        Device d = device(sn);
        if (manager ? d.manager != u : !bound(u, d)) throw Code.NOT_PERMITTED.refusal();
        return d;
    }

    synchronized Object bind(User u, String sn, String host) {
        Device d = device(sn);
        if (d.schoolClass != null) throw Code.NOT_PERMITTED.refusal();
        if (!bound(u, d)) {
            if (d.manager != null) throw Code.DEVICE_TAKEN.refusal();
            d.manager = u;
        }
        // the device list's fields, and the name the rename dialog starts from
        Map<String, Object> m = listed(u, d, host);
        m.putAll(map("name", d.nickName, "cleanedAir", d.cleanedAir, "isMock", false));
        return m;
    }

    /** The manager's delete drops the device for everyone it was shared with; an authorised user drops only its own access. */
    synchronized Object unbind(User u, String sn) {
        Device d = ownDevice(u, sn, false);
        if (d.manager == u) {
            d.manager = null;
            d.authorised.clear();
        } else {
            d.authorised.remove(u);
        }
        return null;
    }

    synchronized Object scanPage(User u, String pageId, String sn) {
        if (pageId == null || pageId.isEmpty()) throw Code.BAD_PARAM.refusal();
        ownDevice(u, sn, false).pageId = pageId;
        return null;
    }

    /** Fits a new filter: the SN must be unused and of the model asked for, which the device must take. The device is
     *  told outside the lock, as the broker asks this store while it passes the device's status on. */
    Object fitFilter(User u, String sn, String filterSn, String modelCode) {
        DeviceStandIn standIn;
        int index = -1, life;
        synchronized (this) {
            Device d = ownDevice(u, sn, false);
            Filter f = filterSn == null ? null : filters.get(filterSn);
            if (f == null || f.used) throw Code.BAD_SN.refusal();
            // globaluser sends no model: the filter's own
            if (modelCode == null) modelCode = f.modelCode;
            for (int i = 0; i < d.strainers.size(); i++) {
                if (d.strainers.get(i).modelCode.equals(modelCode)) index = i;
            }
            if (index < 0 || !f.modelCode.equals(modelCode)) throw Code.WRONG_FILTER_MODEL.refusal();
            f.used = true;
            Strainer s = d.strainers.get(index);
            s.sn = f.sn;
            s.remainLife = s.maxLife;
            life = s.maxLife;
            standIn = standIns.get(d.mqttClientId);
        }
        if (standIn != null) standIn.resetFilter(index, life);
        return null;
    }

    synchronized Object refreshLocation(User u, String sn) {
        ownDevice(u, sn, false);
        return null;
    }

    synchronized Object authorise(User u, String sn, String target) {
        Device d = ownDevice(u, sn, true);
        User t = users.get(target);
        if (t == null) {
            t = users.values().stream().filter(x -> x.devAuthoCode.equals(target)).findFirst().orElse(null);
        }
        if (t == null) throw Code.PHONE_UNKNOWN.refusal();
        if (bound(t, d)) throw Code.ALREADY_AUTHORISED.refusal();
        d.authorised.add(t);
        return null;
    }

    synchronized Object unauthorise(User u, String sn, String userId) {
        Device d = ownDevice(u, sn, true);
        User t = usersById.get(userId);
        if (t == null || !d.authorised.remove(t)) throw Code.NOT_FOUND.refusal();
        return null;
    }

    synchronized Object authorisations(User u, String sn, int start) {
        List<User> list = new ArrayList<>(ownDevice(u, sn, true).authorised);
        if (start < 0) throw Code.BAD_PARAM.refusal();
        List<Object> page = new ArrayList<>();
        for (int i = start; i < Math.min(list.size(), start + AUTH_PAGE); i++) {
            page.add(map("phone", list.get(i).phone, "userId", Integer.parseInt(list.get(i).id)));
        }
        return map("total", list.size(), "start", String.valueOf(start), "end", start + page.size(), "authoList", page);
    }

    synchronized Object rename(User u, String deviceId, String name) {
        Device d = devices.values().stream().filter(x -> x.deviceId.equals(deviceId)).findFirst().orElseThrow(Code.NOT_FOUND::refusal);
        if (!bound(u, d)) throw Code.NOT_PERMITTED.refusal();
        if (name == null || name.trim().isEmpty()) throw Code.BAD_PARAM.refusal();
        d.nickName = name.trim();
        return null;
    }

    /** Bound devices first, then the devices of the classes the user follows. */
    synchronized Object userDevices(User u) {
        return devices.values().stream().filter(d -> sees(u, d))
                .sorted(Comparator.comparing(d -> bound(u, d) ? 0 : 1))
                .map(d -> deviceInfo(u, d)).collect(Collectors.toList());
    }

    synchronized Object deviceDetail(User u, String deviceId) {
        Device d = devices.values().stream().filter(x -> x.deviceId.equals(deviceId)).findFirst().orElseThrow(Code.NOT_FOUND::refusal);
        if (!sees(u, d)) throw Code.NOT_PERMITTED.refusal();
        return deviceInfo(u, d);
    }

    synchronized Object classDevice(User u, String classId) {
        SchoolClass c = need(classId == null ? null : classes.get(classId), Code.NOT_FOUND);
        return deviceInfo(u, need(c.deviceSn == null ? null : devices.get(c.deviceSn), Code.NOT_FOUND));
    }

    private static int remainDays(SchoolClass c) {
        return (int) Math.max(0, TimeUnit.MILLISECONDS.toDays(c.serviceEnd - System.currentTimeMillis()));
    }

    private static int percent(Strainer s) {
        return s.maxLife <= 0 ? 0 : s.remainLife * 100 / s.maxLife;
    }

    /** The indoor readings the device last reported (PM2.5; a NewWind also CO2, temperature, humidity), or null. */
    private Map<String, Object> indoor(Device d) {
        byte[] st = statuses.get(d.mqttClientId);
        if (st == null) return null;
        Map<String, Object> in = map("pm25", pm25(st), "publishDate", publishDate());
        if (st.length >= 11) in.putAll(map("co2", (st[7] & 0xff) << 8 | st[8] & 0xff, "temperature", st[9] & 0xff, "humidity", st[10] & 0xff));
        return in;
    }

    private Map<String, Object> deviceInfo(User u, Device d) {
        SchoolClass c = d.schoolClass;
        Map<String, Object> run = new LinkedHashMap<>();
        String[] lifeKeys = {"002", "filterRemainderLife", "003", "lowerStrainerLife", "004", "mediumStrainerLife",
                "005", "higherStrainerLife", "006", "carbonStrainerLife", "007", "uvLife"};
        boolean alert = false;
        for (Strainer s : d.strainers) {
            for (int i = 0; i < lifeKeys.length; i += 2) {
                if (lifeKeys[i].equals(s.modelCode)) run.put(lifeKeys[i + 1], s.remainLife);
            }
            alert |= percent(s) < 10;
        }
        byte[] st = statuses.get(d.mqttClientId);
        if (st != null) {
            run.putAll(map("isLock", locked(d), "isRunning", (st[0] & 1) == 1, "model", model(st[0]), "windSpeed", st[0] >> 1 & 3,
                    "uvRunning", (st[0] & 0x10) != 0, "childLock", (st[0] & 0x80) != 0));
        }
        Map<String, Object> classService = c == null ? null : map("serviceEnd", c.serviceEnd, "classServiceId", c.classServiceId,
                "openType", c.openType, "remainDays", remainDays(c), "isAlert", remainDays(c) <= 30 ? 1 : 0);
        return map("deviceId", d.deviceId, "mqttClientId", d.mqttClientId, "nickName", d.nickName, "sn", d.sn,
                "classId", c == null ? null : c.classId, "schoolId", c == null ? null : c.school.schoolId, "areaId", d.areaCode,
                "categoryCode", d.categoryCode, "modelCode", d.modelCode, "serviceType", d.serviceType, "isMock", false,
                "isManager", d.manager == u ? 1 : 0, "areaName", cities.get(d.areaCode).areaName, "cleanedAir", d.cleanedAir,
                "strainerAlert", alert ? 1 : 0, "classServiceMap", classService, "indoorAirMap", indoor(d),
                "outdoorAirMap", air(cities.get(d.areaCode), true), "connStatusMap", map("connected", standIns.containsKey(d.mqttClientId)),
                "strainers", d.strainers, "runStatusMap", run);
    }

    // ---- air, weather, areas, followed cities ----

    private static String publishDate() {
        return date(System.currentTimeMillis() / 3600_000L * 3600_000L, "yyyy-MM-dd HH:mm:ss");
    }

    /** China's AQI bands (HJ 633-2012). */
    static String quality(int aqi) {
        return aqi <= 50 ? "优" : aqi <= 100 ? "良" : aqi <= 150 ? "轻度污染" : aqi <= 200 ? "中度污染" : aqi <= 300 ? "重度污染" : "严重污染";
    }

    private static final double[] PM25_BREAKS = {0, 12, 35.4, 55.4, 150.4, 250.4, 350.4, 500.4};
    private static final int[] US_AQI_BREAKS = {0, 50, 100, 150, 200, 300, 400, 500};

    /** US EPA AQI from PM2.5 (µg/m³), interpolated between the breakpoints. */
    static int usAqi(int pm25) {
        for (int i = 1; i < PM25_BREAKS.length; i++) {
            if (pm25 <= PM25_BREAKS[i]) {
                double lo = i == 1 ? 0 : PM25_BREAKS[i - 1] + 0.1;
                int aqiLo = i == 1 ? 0 : US_AQI_BREAKS[i - 1] + 1;
                return (int) Math.round((US_AQI_BREAKS[i] - aqiLo) / (PM25_BREAKS[i] - lo) * (pm25 - lo) + aqiLo);
            }
        }
        return 500;
    }

    static String usQuality(int usAqi) {
        return usAqi <= 50 ? "Good" : usAqi <= 100 ? "Moderate" : usAqi <= 150 ? "Unhealthy for Sensitive Groups"
                : usAqi <= 200 ? "Unhealthy" : usAqi <= 300 ? "Very Unhealthy" : "Hazardous";
    }

    private City city(String areaCode) {
        return need(areaCode == null ? null : cities.get(areaCode), Code.NOT_FOUND);
    }

    /** AirInfo, or CityInfo with weather; ranks are over all cities, 1 = cleanest air (rankAsc) or dirtiest (rankDesc). */
    private Map<String, Object> air(City c, boolean withWeather) {
        List<City> sorted = new ArrayList<>(cities.values());
        sorted.sort(Comparator.comparingInt(x -> x.aqi));
        int rankAsc = sorted.indexOf(c) + 1;
        int us = usAqi(c.pm25);
        Map<String, Object> m = map("cityCode", c.id, "cityName", c.areaName, "province", c.province.areaName,
                "lat", c.lat, "lng", c.lng, "aqi", c.aqi, "quality", quality(c.aqi), "usAqi", us, "usQuality", usQuality(us),
                "pm25", c.pm25, "pm10", c.pm10, "rankAsc", rankAsc, "rankDesc", sorted.size() - rankAsc + 1,
                "publishDate", publishDate(), "last_update", publishDate());
        if (withWeather) {
            m.putAll(map("so2", c.so2, "no2", c.no2, "o3", c.o3, "co", c.co, "total", sorted.size(),
                    "temperature", c.temperature, "humidity", c.humidity, "text", c.text, "code", c.weatherCode, "picCode", c.weatherCode));
        } else {
            m.putAll(map("so2", String.valueOf(c.so2), "no2", String.valueOf(c.no2), "o3", String.valueOf(c.o3), "co", String.valueOf(c.co)));
        }
        return m;
    }

    synchronized Object cityInfo(String areaCode) {
        return air(city(areaCode), true);
    }

    synchronized Object airInfo(String areaCode) {
        return air(city(areaCode), false);
    }

    synchronized Object weather(String areaCode) {
        City c = city(areaCode);
        return map("picCode", c.weatherCode, "temperature", c.temperature, "text", c.text);
    }

    /** Cities of a province ("", "0" or null: all), by AQI; order 1 = worst first; top < 0 = all. */
    synchronized Object airRank(int order, String areaCode, int top) {
        boolean all = areaCode == null || areaCode.isEmpty() || "0".equals(areaCode);
        List<City> list = cities.values().stream().filter(c -> all || c.province.id.equals(areaCode))
                .sorted(Comparator.comparingInt((City c) -> c.aqi)).collect(Collectors.toList());
        if (order == 1) java.util.Collections.reverse(list);
        if (top >= 0 && top < list.size()) list = list.subList(0, top);
        return list.stream().map(c -> air(c, false)).collect(Collectors.toList());
    }

    synchronized Object capitalAir(boolean capital) {
        return cities.values().stream().filter(c -> c.capital == capital).map(c -> air(c, false)).collect(Collectors.toList());
    }

    synchronized Object followedCities(User u) {
        if (u == null) return new ArrayList<>();
        return u.cities.stream().map(id -> air(cities.get(id), true)).collect(Collectors.toList());
    }

    synchronized Object followCity(User u, String areaCode, boolean follow) {
        if (follow) u.cities.add(city(areaCode).id);
        else if (!u.cities.remove(areaCode)) throw Code.NOT_FOUND.refusal();
        return null;
    }

    synchronized Object hotCities() {
        return hotCities.stream().map(id -> map("areaName", cities.get(id).areaName, "areaCode", id)).collect(Collectors.toList());
    }

    /** "0": the provinces; a province id: its cities; anything else has no children. */
    synchronized Object areasOf(String parentId) {
        List<Object> list = new ArrayList<>();
        for (Province p : provinces) {
            if ("0".equals(parentId)) {
                list.add(map("id", p.id, "areaName", p.areaName, "shortName", p.shortName, "level", 1));
            } else if (p.id.equals(parentId)) {
                for (City c : p.cities) list.add(map("id", c.id, "areaName", c.areaName, "shortName", c.areaName, "level", 2));
            }
        }
        return list;
    }

    // ---- schools, classes ----

    synchronized Object ads() {
        return ads;
    }

    synchronized Object copCities() {
        return copCities.stream().map(m -> map("areaId", m.get("areaId"), "weight", ((Number) m.get("weight")).intValue(),
                "areaName", city((String) m.get("areaId")).areaName)).collect(Collectors.toList());
    }

    /** The cities that have schools, a page of 20 from start, for globaluser's city picker. */
    synchronized Object schoolCities(int start) {
        if (start < 0) throw Code.BAD_PARAM.refusal();
        List<String> all = schools.stream().map(sc -> sc.areaCode).distinct().collect(Collectors.toList());
        List<Object> page = all.stream().skip(start).limit(20)
                .map(a -> map("cityID", Integer.parseInt(a), "cityName", city(a).areaName)).collect(Collectors.toList());
        return map("pageInfo", map("total", all.size(), "start", start, "end", start + page.size(), "perPage", 20), "cities", page);
    }

    private static boolean inArea(School s, String areaCode) {
        return areaCode == null || areaCode.isEmpty() || s.areaCode.equals(areaCode);
    }

    synchronized Object searchSchools(String areaCode, String name) {
        return schools.stream().filter(s -> inArea(s, areaCode) && (name == null || s.schoolName.contains(name)))
                .map(s -> map("schoolId", s.schoolId, "schoolName", s.schoolName)).collect(Collectors.toList());
    }

    /** One page (1-based) of the classes in the area, of one school when schoolId is set. */
    synchronized ApiServer.Page schoolClasses(User u, String areaCode, String schoolId, int page, int limit) {
        if (page < 1 || limit < 1) throw Code.BAD_PARAM.refusal();
        List<SchoolClass> all = classes.values().stream()
                .filter(c -> inArea(c.school, areaCode) && (schoolId == null || c.school.schoolId.equals(schoolId)))
                .collect(Collectors.toList());
        List<Object> data = new ArrayList<>();
        for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) {
            SchoolClass c = all.get(i);
            Map<String, Object> in = c.deviceSn == null ? null : indoor(devices.get(c.deviceSn));
            data.add(map("classId", c.classId, "className", c.className, "schoolId", c.school.schoolId,
                    "schoolName", c.school.schoolName, "openType", c.openType,
                    "indoorPm25", in == null ? -1 : in.get("pm25"),
                    "outdoorPm25", city(c.school.areaCode).pm25, "progress", progress(c) + "%",
                    "serviceState", c.serviceState, "classServiceId", c.classServiceId,
                    "isConcern", u != null && u.classes.contains(c.classId) ? 1 : 0));
        }
        return new ApiServer.Page(data, map("pageNum", page, "pageSize", limit, "totalNum", all.size(),
                "totalPages", (all.size() + limit - 1) / limit));
    }

    private static boolean paid(Order o) {
        return o.orderState >= 1 && o.orderState <= 4;
    }

    private int progress(SchoolClass c) {
        double sum = orders.values().stream().filter(o -> paid(o) && o.classId.equals(c.classId)).mapToDouble(o -> o.payAmount).sum();
        return c.target <= 0 ? 0 : (int) Math.min(100, sum * 100 / c.target);
    }

    synchronized Object followClass(User u, String classId, boolean follow) {
        need(classId == null ? null : classes.get(classId), Code.NOT_FOUND);
        if (follow) u.classes.add(classId);
        else if (!u.classes.remove(classId)) throw Code.NOT_FOUND.refusal();
        return null;
    }

    private String nickNameOf(Order o) {
        return o.phone != null && users.containsKey(o.phone) ? users.get(o.phone).nickName : o.nickName;
    }

    // ---- orders ----

    /** The caller's order; an unpaid order past the 30-minute pay window is cancelled on the way. */
    private Order order(User u, String id) {
        Order o = need(id == null ? null : orders.get(id), Code.NOT_FOUND);
        if (!u.phone.equals(o.phone)) throw Code.NOT_PERMITTED.refusal();
        if (o.orderState == 0 && System.currentTimeMillis() - o.created > PAY_WINDOW) o.orderState = 99;
        return o;
    }

    /** Opens a payment of an unpaid order: 1 Alipay (an order string), 2 WeChat (the pay request's fields). */
    private Object payOrder(User u, String id, int channel) {
        Order o = order(u, id);
        if (o.orderState != 0) throw Code.ORDER_STATE.refusal();
        if (channel != 1 && channel != 2) throw Code.BAD_PARAM.refusal();
        String paySn = "PAY" + (nextPay++) + o.id;
        String amount = String.format("%.2f", o.payAmount);
        if (channel == 1) {
            // This Alipay order string is unsigned and holds only out_trade_no, total_amount and
            // subject, unlike the string Alipay's app payment takes, which the merchant signs and
            // which also carries app_id and method, with the trade fields inside biz_content.
            return map("orderSN", paySn, "alipay", "out_trade_no=" + paySn + "&total_amount=" + amount + "&subject=" + o.id);
        }
        String nonce = Long.toHexString(random.nextLong());
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        // WeChat Pay's app payment takes the merchant's registered appid and partnerid, a prepayid
        // issued by WeChat's own order call, and a sign over all the other fields. Here appid and
        // partnerid are fixed strings, prepayid is this store's own pay serial, and the sign is
        // ApiServer.hash over only appid, noncestr, prepayid and timestamp.
        return map("orderSN", paySn, "wxpay", map("appid", "YOUR_WECHAT_APP_ID", "noncestr", nonce, "package", "Sign=WXPay",
                "partnerid", "YOUR_WECHAT_PARTNER_ID", "prepayid", paySn, "timestamp", time,
                "sign", ApiServer.hash("appid=YOUR_WECHAT_APP_ID&noncestr=" + nonce + "&prepayid=" + paySn + "&timestamp=" + time)));
    }

    // ---- globaluser's school tab and class service orders (whole-number ids: place in the seed list + 1) ----

    private static final int GU_PAGE = 10;
    private static final float ANNUAL_FEE = 365;

    private int guId(SchoolClass c) {
        return new ArrayList<>(classes.values()).indexOf(c) + 1;
    }

    /** The class name without its last two characters ("一年级一班" -> "一年级"). */
    private static String grade(SchoolClass c) {
        return c.className.substring(0, c.className.length() - 2);
    }

    private Map<String, Object> guClass(SchoolClass c) {
        return map("id", guId(c), "className", c.className, "grade", grade(c), "schoolID", schools.indexOf(c.school) + 1,
                "schoolName", c.school.schoolName, "expire", date(c.serviceEnd, "yyyy-MM-dd"),
                "deviceIDs", c.deviceSn == null ? new ArrayList<>() : Arrays.asList(map("id", Integer.parseInt(devices.get(c.deviceSn).deviceId))));
    }

    /** Classes of the area ("" or null: all), of one school when schoolId > 0, of one grade when set, 10 from start. */
    synchronized Object guClasses(String areaCode, int schoolId, String grade, int start) {
        if (start < 0) throw Code.BAD_PARAM.refusal();
        List<SchoolClass> all = classes.values().stream().filter(c -> inArea(c.school, areaCode)
                && (schoolId <= 0 || schools.indexOf(c.school) + 1 == schoolId)).collect(Collectors.toList());
        List<Object> grades = all.stream().map(Store::grade).distinct().map(g -> map("grade", g)).collect(Collectors.toList());
        if (grade != null && !grade.isEmpty()) all = all.stream().filter(c -> grade(c).equals(grade)).collect(Collectors.toList());
        List<Object> page = all.stream().skip(start).limit(GU_PAGE).map(this::guClass).collect(Collectors.toList());
        return map("pageInfo", map("total", all.size(), "start", start, "end", start + page.size(), "perPage", GU_PAGE),
                "classes", page, "grade", grades);
    }

    synchronized Object guFollowedClasses(User u) {
        return u.classes.stream().map(id -> guId(classes.get(id))).collect(Collectors.toList());
    }

    synchronized Object guFollowClass(User u, int id) {
        if (id < 1 || id > classes.size()) throw Code.NOT_FOUND.refusal();
        SchoolClass c = new ArrayList<>(classes.values()).get(id - 1);
        if (c.deviceSn == null) throw Code.NOT_PERMITTED.refusal();
        u.classes.add(c.classId);
        return null;
    }

    synchronized Object guSchools(String areaCode, String name) {
        return schools.stream().filter(s -> inArea(s, areaCode) && (name == null || s.schoolName.contains(name)))
                .map(s -> map("id", schools.indexOf(s) + 1, "schoolName", s.schoolName)).collect(Collectors.toList());
    }

    /** A year of service for each of the class's devices, from the end of the present service (or today). */
    synchronized Object serviceAmount(String classId) {
        SchoolClass c = need(classId == null ? null : classes.get(classId), Code.NOT_FOUND);
        long start = Math.max(System.currentTimeMillis(), c.serviceEnd);
        return map("annualFee", ANNUAL_FEE, "size", c.deviceSn == null ? 0 : 1, "start", start, "end", start + TimeUnit.DAYS.toMillis(365));
    }

    /** An unpaid order for the next year of the class's service. */
    synchronized Object createServiceOrder(User u, String classId) {
        SchoolClass c = need(classId == null ? null : classes.get(classId), Code.NOT_FOUND);
        if (c.deviceSn == null) throw Code.NOT_PERMITTED.refusal();
        Order o = new Order();
        o.id = "GO" + (nextServiceOrder++);
        o.orderSn = "SN" + o.id;
        o.phone = u.phone;
        o.classId = c.classId;
        o.orderAmount = o.payAmount = ANNUAL_FEE;
        o.created = System.currentTimeMillis();
        o.serviceStart = Math.max(o.created, c.serviceEnd);
        o.serviceEnd = o.serviceStart + TimeUnit.DAYS.toMillis(365);
        orders.put(o.id, o);
        return map("sn", o.orderSn, "schoolClassID", c.classId, "subject", c.school.schoolName + c.className,
                "amount", String.format("%.2f", o.payAmount), "createTime", o.created);
    }

    private Order bySn(User u, String sn) {
        Order o = orders.values().stream().filter(x -> x.orderSn.equals(sn)).findFirst().orElseThrow(Code.NOT_FOUND::refusal);
        return order(u, o.id);
    }

    /** payState: 1 unpaid, 2 paid, 4 closed. */
    private Map<String, Object> windOrder(Order o) {
        SchoolClass c = classes.get(o.classId);
        return map("sn", o.orderSn, "classID", c.classId, "schoolName", c.school.schoolName, "grade", grade(c),
                "className", c.className, "createDateTime", o.created, "payDateTime", paid(o) ? o.created : 0,
                "amount", o.payAmount, "payState", o.orderState == 0 ? 1 : paid(o) ? 2 : 4, "payAccount", nickNameOf(o),
                "deviceNum", c.deviceSn == null ? 0 : 1, "serviceStartDT", o.serviceStart, "serviceEndDT", o.serviceEnd);
    }

    synchronized Object serviceOrder(User u, String sn) {
        return windOrder(bySn(u, sn));
    }

    synchronized Object payServiceOrder(User u, String sn, int channel) {
        return payOrder(u, bySn(u, sn).id, channel);
    }

    /** The class's paid orders (mine: all my orders of the class), newest first, 10 from start. */
    synchronized Object serviceOrders(User u, String classId, int start, boolean mine) {
        need(classId == null ? null : classes.get(classId), Code.NOT_FOUND);
        if (start < 0) throw Code.BAD_PARAM.refusal();
        List<Order> all = orders.values().stream().filter(o -> o.classId.equals(classId) && (mine ? u.phone.equals(o.phone) : paid(o)))
                .map(o -> mine ? order(u, o.id) : o)
                .sorted(Comparator.comparingLong((Order o) -> o.created).reversed()).collect(Collectors.toList());
        List<Object> page = all.stream().skip(start).limit(GU_PAGE).map(this::windOrder).collect(Collectors.toList());
        return map("pageInfo", map("total", all.size(), "start", start, "end", start + page.size(), "perPage", GU_PAGE), "orders", page);
    }

    // ---- account ----

    synchronized Object accountCredits(User u) {
        return map("airBean", map("unMark", u.beans.stream().filter(t -> !t.read).count(), "quantity", u.beans.stream().mapToInt(t -> t.tradeQuantity).sum()),
                "airTree", map("unMark", u.trees.stream().filter(t -> !t.read).count(), "quantity", u.trees.stream().mapToInt(t -> t.tradeQuantity).sum()),
                "orderNum", String.valueOf(orders.values().stream().filter(o -> u.phone.equals(o.phone)).count()));
    }

    /** The ledger, newest first; reading it marks its rows read. */
    synchronized Object ledger(User u, boolean trees) {
        List<Trade> rows = trees ? u.trees : u.beans;
        List<Object> list = new ArrayList<>();
        for (int i = rows.size() - 1; i >= 0; i--) {
            Trade t = rows.get(i);
            t.read = true;
            list.add(map("id", String.valueOf(i + 1), "tradeSn", (trees ? "T" : "B") + u.id + "-" + (i + 1), "tradeType", t.tradeType,
                    "tradeQuantity", t.tradeQuantity, "tradeDate", t.tradeDate, "tradeDateStr", date(t.tradeDate, "yyyy-MM-dd HH:mm"),
                    "tradeDetail", t.tradeDetail, "remark", t.remark, "tradeState", t.tradeState));
        }
        return list;
    }

    // ---- version ----

    synchronized Object version(String host) {
        version.downloadPath = "http://" + host + "/manageSystem/app/download/newwind-" + version.versionName + ".apk";
        return version;
    }
}
