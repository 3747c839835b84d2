/*
 * Stands in for the home controller (HC), the box in the home that the app logs in to over TCP. It
 * keeps one home (floors, rooms, devices, device schedules, scenes, scene groups and one account),
 * read from home.txt beside this directory, and speaks the app's protocol: frames of a 10-byte
 * header (byte 0 is 0xBC from the app and 0xCB from the HC, then command group and code), a 2-byte
 * length, the data and an XOR byte over everything before it.
 *
 * Control lines, on standard input or through command(String):
 *   set <device id> <state byte> [up to 4 more]  change a device's state as a wall switch would
 *                                                (missing bytes are 0) and push it to the apps
 *   drop          close every connection
 *   expire        answer the next Reconnect with status 2 (session deleted)
 *   mute on|off   stop or resume answering requests; connections stay open
 *   full on|off   answer scene and schedule creation with 65535 (no free slot)
 *   answer <n>|off  answer scene and schedule saves (creation and edit) with status n, as 0
 *                 (failed) or 65535 (no free slot), and keep the home as it is
 *   split on|off  send each reply or push in two pieces, its first 5 bytes and, 1 s later, the rest
 *   cut <n>       send only the first n bytes of the next login or reconnect reply, then close
 *                 that connection
 *
 * Run: java standin.HomeController <host> <port> [home file]   (port 0 picks a free one)
 */
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class HomeController {
    static final int APP = 0xBC, HC = 0xCB;
    public static final int USER = 0xC0, DEVICE = 0xC1, SCENE = 0xC2, SCHEDULE = 0xC3;

    static class Place { int id, parent; String name; }
    static class Device { int id, room, type; String name; byte[] state; }
    static class Schedule { int id, state, hour, minute, hourEnd, minuteEnd, days, device; byte[] deviceState; }
    static class Scene { int id, room, hour, minute, days; String name; List<Item> items = new ArrayList<>(); }
    static class Group { int id, active, days, hour, minute; String name; List<Item> items = new ArrayList<>(); }
    /** A device of a scene (with its state) or a scene of a group (with its stt). */
    static class Item { int id, stt, hour, minute; byte[] state; }

    private int userId;
    private String user, password;
    private final List<Place> floors = new ArrayList<>(), rooms = new ArrayList<>();
    private final Map<Integer, Device> devices = new LinkedHashMap<>();
    private final Map<Integer, Schedule> schedules = new LinkedHashMap<>();
    private final Map<Integer, Scene> scenes = new LinkedHashMap<>();
    private final List<Group> groups = new ArrayList<>();
    private int nextScene = 1, nextSchedule = 1;
    private boolean expire, mute, full, split;
    private int answerWith = -1, cut = -1;
    private final Map<Integer, Integer> received = new HashMap<>();
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    private ServerSocket server;
    private Thread acceptor;

    public static HomeController start(String host, int port, Path homeFile) throws IOException {
        HomeController hc = new HomeController();
        hc.load(homeFile);
        hc.server = new ServerSocket();
        hc.server.setReuseAddress(true);
        hc.server.bind(new InetSocketAddress(host, port));
        hc.acceptor = new Thread(hc::accept, "hc-accept");
        hc.acceptor.setDaemon(true);
        hc.acceptor.start();
        return hc;
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
        for (Conn c : conns) c.close();
    }

    public synchronized void command(String line) {
        String[] w = line.trim().split("\\s+");
        switch (w[0]) {
        case "set":
            Device x = devices.get(num(w[1]));
            if (x == null) throw new IllegalArgumentException("no device " + w[1]);
            x.state = bytes(w, 2);
            push(List.of(x));
            break;
        case "drop": for (Conn c : conns) c.close(); break;
        case "expire": expire = true; break;
        case "mute": mute = onOff(w); break;
        case "full": full = onOff(w); break;
        case "answer": answerWith = w[1].equals("off") ? -1 : num(w[1]); break;
        case "split": split = onOff(w); break;
        case "cut": cut = num(w[1]); break;
        default: throw new IllegalArgumentException("unknown command: " + line);
        }
    }

    // --- state, for tests ---

    public synchronized byte[] deviceState(int id) {
        Device x = devices.get(id);
        return x == null ? null : x.state.clone();
    }

    /** Scene id to name. */
    public synchronized Map<Integer, String> scenes() {
        Map<Integer, String> m = new LinkedHashMap<>();
        for (Scene s : scenes.values()) m.put(s.id, s.name);
        return m;
    }

    /** Schedule id to state (1 off, 2 on). */
    public synchronized Map<Integer, Integer> schedules() {
        Map<Integer, Integer> m = new LinkedHashMap<>();
        for (Schedule s : schedules.values()) m.put(s.id, s.state);
        return m;
    }

    public synchronized String password() {
        return password;
    }

    /** How many requests with this command group and code have come in. */
    public synchronized int received(int group, int code) {
        return received.getOrDefault(group << 8 | code, 0);
    }

    // --- home file ---

    private void load(Path file) throws IOException {
        Map<Integer, Group> groupById = new HashMap<>();
        for (String raw : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] w = line.split("\\s+");
            switch (w[0]) {
            case "account":
                userId = num(w[1]);
                user = w[2];
                password = w[3];
                break;
            case "floor":
            case "room": {
                Place p = new Place();
                p.id = num(w[1]);
                boolean room = w[0].equals("room");
                p.parent = room ? num(w[2]) : 0;
                p.name = rest(w, room ? 3 : 2);
                (room ? rooms : floors).add(p);
                break;
            }
            case "device": {
                Device d = new Device();
                d.id = num(w[1]);
                d.room = num(w[2]);
                d.type = num(w[3]);
                d.state = bytes(w, 4);
                d.name = rest(w, 9);
                devices.put(d.id, d);
                break;
            }
            case "schedule": {
                Schedule s = new Schedule();
                s.id = num(w[1]);
                s.device = num(w[2]);
                s.state = num(w[3]);
                s.hour = num(w[4]);
                s.minute = num(w[5]);
                s.hourEnd = num(w[6]);
                s.minuteEnd = num(w[7]);
                s.days = num(w[8]);
                s.deviceState = bytes(w, 9);
                schedules.put(s.id, s);
                break;
            }
            case "scene": {
                Scene s = new Scene();
                s.id = num(w[1]);
                s.room = num(w[2]);
                s.hour = num(w[3]);
                s.minute = num(w[4]);
                s.days = num(w[5]);
                s.name = rest(w, 6);
                scenes.put(s.id, s);
                break;
            }
            case "scenedevice": {
                Item i = new Item();
                i.id = num(w[2]);
                i.hour = num(w[3]);
                i.minute = num(w[4]);
                i.state = bytes(w, 5);
                scenes.get(num(w[1])).items.add(i);
                break;
            }
            case "group": {
                Group g = new Group();
                g.id = num(w[1]);
                g.active = num(w[2]);
                g.days = num(w[3]);
                g.hour = num(w[4]);
                g.minute = num(w[5]);
                g.name = rest(w, 6);
                groups.add(g);
                groupById.put(g.id, g);
                break;
            }
            case "groupscene": {
                Item i = new Item();
                i.id = num(w[2]);
                i.stt = num(w[3]);
                i.hour = num(w[4]);
                i.minute = num(w[5]);
                groupById.get(num(w[1])).items.add(i);
                break;
            }
            default: throw new IOException("unknown line in " + file + ": " + raw);
            }
        }
        for (int id : scenes.keySet()) nextScene = Math.max(nextScene, id + 1);
        for (int id : schedules.keySet()) nextSchedule = Math.max(nextSchedule, id + 1);
    }

    private static int num(String s) {
        return Integer.decode(s);
    }

    /** Five state bytes from w[from..], missing ones 0. */
    private static byte[] bytes(String[] w, int from) {
        byte[] b = new byte[5];
        for (int i = 0; i < 5 && from + i < w.length; i++) b[i] = (byte) num(w[from + i]);
        return b;
    }

    private static String rest(String[] w, int from) {
        return String.join(" ", Arrays.copyOfRange(w, from, w.length));
    }

    private static boolean onOff(String[] w) {
        if (w.length < 2 || !w[1].matches("on|off")) throw new IllegalArgumentException(w[0] + " on|off");
        return w[1].equals("on");
    }

    // --- connections ---

    private void accept() {
        try {
            while (true) {
                Conn c = new Conn(server.accept());
                conns.add(c);
                Thread t = new Thread(c, "hc-conn");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // server closed
        }
    }

    private class Conn implements Runnable {
        final Socket socket;
        final OutputStream out;
        volatile boolean loggedIn;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            out = socket.getOutputStream();
        }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                while (true) {
                    byte[] f = new byte[12];
                    in.readFully(f);
                    int len = (f[10] & 0xFF) << 8 | (f[11] & 0xFF);
                    f = Arrays.copyOf(f, 12 + len + 1);
                    in.readFully(f, 12, len + 1);
                    if ((f[0] & 0xFF) != APP || xor(f, f.length - 1) != f[f.length - 1]) continue;
                    try {
                        handle(this, f[1] & 0xFF, f[2] & 0xFF, new DataInputStream(new ByteArrayInputStream(f, 12, len)));
                    } catch (EOFException e) {
                        // data shorter than its command needs: ignored
                    }
                }
            } catch (IOException e) {
                // connection closed
            } finally {
                close();
            }
        }

        synchronized void send(byte[] bytes) {
            try {
                if (split && bytes.length > 5) {
                    out.write(bytes, 0, 5);
                    out.flush();
                    Thread.sleep(1000);
                    out.write(bytes, 5, bytes.length - 5);
                } else {
                    out.write(bytes);
                }
                out.flush();
            } catch (IOException | InterruptedException e) {
                close();
            }
        }

        void close() {
            conns.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    // --- requests ---

    private synchronized void handle(Conn c, int group, int code, DataInputStream d) throws IOException {
        received.merge(group << 8 | code, 1, Integer::sum);
        if (mute) return;
        switch (group << 8 | code) {
        case USER << 8 | 0x01: login(c, false, d); break;        // Login
        case USER << 8 | 0x1E: login(c, true, d); break;         // Reconnect
        case USER << 8 | 0x20: password = text(d); ack(c, 1); break; // ChangePassword
        case USER << 8 | 0x21: c.loggedIn = false; ack(c, 1); break; // Logout
        case USER << 8 | 0x22: ack(c, 1); break;                 // KeepAlive
        case DEVICE << 8 | 0x01: {                               // UpdateDeviceState
            List<Device> changed = new ArrayList<>();
            for (int n = d.readUnsignedShort(); n > 0; n--) {
                Device x = devices.get(d.readUnsignedShort());
                byte[] state = new byte[5];
                d.readFully(state);
                if (x != null) {
                    x.state = state;
                    changed.add(x);
                }
            }
            ack(c, 1);
            push(changed);
            break;
        }
        case SCENE << 8 | 0x01: saveScene(c, d); break;          // CreateScene, EditScene
        case SCENE << 8 | 0x03: {                                // ActiveScene
            Scene s = scenes.get(d.readUnsignedShort());
            ack(c, s == null ? 2 : 1);
            if (s != null) push(apply(s, new LinkedHashMap<>()));
            break;
        }
        case SCENE << 8 | 0x04: {                                // DeleteScene
            int id = d.readUnsignedShort();
            scenes.remove(id);
            for (Group g : groups) g.items.removeIf(i -> i.id == id);
            ack(c, 1);
            break;
        }
        case SCENE << 8 | 0x07: {                                // ActiveSceneGroup
            int id = d.readUnsignedShort();
            Group g = groups.stream().filter(x -> x.id == id).findFirst().orElse(null);
            ack(c, g == null ? 2 : 1);
            if (g == null) break;
            Map<Integer, Device> changed = new LinkedHashMap<>();
            for (Item i : g.items) if (scenes.containsKey(i.id)) apply(scenes.get(i.id), changed);
            push(changed.values());
            break;
        }
        case SCHEDULE << 8 | 0x01: saveSchedule(c, d); break;    // CreateSchedule, EditSchedule
        case SCHEDULE << 8 | 0x03: {                             // ToggleSchedule
            Schedule s = schedules.get(d.readUnsignedShort());
            int state = d.readUnsignedByte();
            if (s != null) s.state = state;
            ack(c, s == null ? 2 : 1);
            break;
        }
        case SCHEDULE << 8 | 0x04:                               // DeleteSchedule
            schedules.remove(d.readUnsignedShort());
            ack(c, 1);
            break;
        default:
            break;
        }
    }

    /** LoginFeedback (status at 12, user id at 13..14); on status 3 the home as config frames and the end frame. */
    private void login(Conn c, boolean reconnect, DataInputStream d) throws IOException {
        String u = text(d), p = text(d);
        int status = u.equals(user) && p.equals(password) ? 3 : 0;
        if (reconnect && expire) {
            expire = false;
            status = 2;
        }
        int uid = status == 3 ? userId : 0;
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.write(frame(USER, 0x02, new byte[] { (byte) status, (byte) (uid >> 8), (byte) uid }));
        if (status == 3) {
            all.write(config());
            all.write(frame(USER, 0x1F, new byte[] { 1 }));
        }
        c.loggedIn = status == 3;
        if (cut >= 0) {
            c.send(Arrays.copyOf(all.toByteArray(), Math.min(cut, all.size())));
            cut = -1;
            c.close();
            return;
        }
        c.send(all.toByteArray());
    }

    /** Config frames 3 to 8, each laid out as the app's FloorConfig .. SceneGroupConfig read it. */
    private byte[] config() throws IOException {
        Data f = new Data();
        f.writeShort(floors.size());
        int stt = 0;
        for (Place p : floors) {
            f.writeShort(p.id);
            f.text(p.name);
            f.writeShort(++stt);
        }
        Data r = new Data();
        r.writeShort(floors.size());
        for (Place fl : floors) {
            List<Place> in = new ArrayList<>();
            for (Place p : rooms) if (p.parent == fl.id) in.add(p);
            r.writeShort(fl.id);
            r.writeShort(in.size());
            stt = 0;
            for (Place p : in) {
                r.writeShort(p.id);
                r.text(p.name);
                r.writeShort(++stt);
            }
        }
        Data dv = new Data();
        dv.writeShort(rooms.size());
        for (Place rm : rooms) {
            List<Device> in = new ArrayList<>();
            for (Device x : devices.values()) if (x.room == rm.id) in.add(x);
            dv.writeShort(rm.id);
            dv.writeShort(in.size());
            stt = 0;
            for (Device x : in) {
                dv.writeShort(x.id);
                dv.text(x.name);
                dv.writeByte(x.type);
                dv.writeShort(++stt);
                dv.write(x.state);
            }
        }
        Data sc = new Data();
        sc.writeShort(schedules.size());
        for (Schedule s : schedules.values()) {
            sc.writeShort(s.id);
            sc.writeByte(s.state);
            sc.writeByte(s.hour);
            sc.writeByte(s.minute);
            sc.writeByte(s.hourEnd);
            sc.writeByte(s.minuteEnd);
            sc.writeByte(s.days);
            sc.writeShort(s.device);
            sc.write(s.deviceState);
        }
        Data sn = new Data();
        sn.writeShort(scenes.size());
        for (Scene s : scenes.values()) {
            sn.writeShort(s.id);
            sn.text(s.name);
            sn.writeByte(s.hour);
            sn.writeByte(s.minute);
            sn.writeByte(s.days);
            sn.writeShort(s.room);
            sn.writeShort(s.items.size());
            for (Item i : s.items) {
                sn.writeShort(i.id);
                sn.writeByte(i.hour);
                sn.writeByte(i.minute);
                sn.write(i.state);
            }
        }
        Data g = new Data();
        g.writeShort(groups.size());
        for (Group x : groups) {
            g.writeShort(x.id);
            g.writeByte(x.active);
            g.writeByte(x.days);
            g.text(x.name);
            g.writeByte(x.hour);
            g.writeByte(x.minute);
            g.writeShort(x.items.size());
            for (Item i : x.items) {
                g.writeShort(i.id);
                g.writeShort(i.stt);
                g.writeByte(i.hour);
                g.writeByte(i.minute);
            }
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.write(frame(USER, 3, f.bytes()));
        all.write(frame(USER, 4, r.bytes()));
        all.write(frame(USER, 5, dv.bytes()));
        all.write(frame(USER, 6, sc.bytes()));
        all.write(frame(USER, 7, sn.bytes()));
        all.write(frame(USER, 8, g.bytes()));
        return all.toByteArray();
    }

    /** Scene id 0 creates; another id replaces that scene, which gets a new id. Answered with SceneAck. */
    private void saveScene(Conn c, DataInputStream d) throws IOException {
        Scene s = new Scene();
        int old = d.readUnsignedShort();
        s.room = d.readUnsignedShort();
        s.days = d.readUnsignedByte();
        s.name = text(d);
        s.hour = d.readUnsignedByte();
        s.minute = d.readUnsignedByte();
        for (int n = d.readUnsignedShort(); n > 0; n--) {
            Item i = new Item();
            i.id = d.readUnsignedShort();
            i.state = new byte[5];
            d.readFully(i.state);
            i.hour = d.readUnsignedByte();
            i.minute = d.readUnsignedByte();
            // an all-zero state is a device taken out of the scene
            if (!Arrays.equals(i.state, new byte[5])) s.items.add(i);
        }
        int answer = 0xFFFF;
        if (answerWith >= 0) {
            answer = answerWith;
        } else if (old != 0 || !full) {
            scenes.remove(old);
            s.id = nextScene++;
            scenes.put(s.id, s);
            for (Group g : groups) for (Item i : g.items) if (i.id == old) i.id = s.id;
            answer = s.id;
        }
        c.send(frame(SCENE, 0x02, new byte[] { (byte) (answer >> 8), (byte) answer }));
    }

    /** Schedule id 0 creates; another id replaces that schedule, which gets a new id. Answered with ScheduleAck. */
    private void saveSchedule(Conn c, DataInputStream d) throws IOException {
        Schedule s = new Schedule();
        int old = d.readUnsignedShort();
        s.state = d.readUnsignedByte();
        s.days = d.readUnsignedByte();
        s.hour = d.readUnsignedByte();
        s.minute = d.readUnsignedByte();
        s.hourEnd = d.readUnsignedByte();
        s.minuteEnd = d.readUnsignedByte();
        s.device = d.readUnsignedShort();
        s.deviceState = new byte[5];
        d.readFully(s.deviceState);
        int answer = 0xFFFF;
        if (answerWith >= 0) {
            answer = answerWith;
        } else if (old != 0 || !full) {
            schedules.remove(old);
            s.id = nextSchedule++;
            schedules.put(s.id, s);
            answer = s.id;
        }
        c.send(frame(SCHEDULE, 0x02, new byte[] { (byte) (answer >> 8), (byte) answer }));
    }

    private Collection<Device> apply(Scene s, Map<Integer, Device> changed) {
        for (Item i : s.items) {
            Device x = devices.get(i.id);
            if (x == null) continue;
            x.state = i.state.clone();
            changed.put(x.id, x);
        }
        return changed.values();
    }

    /** HcAck: the status byte at offset 12. */
    private void ack(Conn c, int status) {
        c.send(frame(USER, 0x1F, new byte[] { (byte) status }));
    }

    /** HcUpdateDeviceState to every logged-in app: a count, then per device its id and 5 state bytes. */
    private void push(Collection<Device> changed) {
        if (changed.isEmpty()) return;
        Data p = new Data();
        try {
            p.writeShort(changed.size());
            for (Device x : changed) {
                p.writeShort(x.id);
                p.write(x.state);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        byte[] f = frame(USER, 0x02, p.bytes());
        for (Conn c : conns) if (c.loggedIn) c.send(f);
    }

    // --- framing ---

    static byte[] frame(int group, int code, byte[] data) {
        byte[] f = new byte[12 + data.length + 1];
        f[0] = (byte) HC;
        f[1] = (byte) group;
        f[2] = (byte) code;
        f[4] = 1; // protocol version
        f[10] = (byte) (data.length >> 8);
        f[11] = (byte) data.length;
        System.arraycopy(data, 0, f, 12, data.length);
        f[f.length - 1] = xor(f, f.length - 1);
        return f;
    }

    static byte xor(byte[] b, int length) {
        int x = 0;
        for (int i = 0; i < length; i++) x ^= b[i];
        return (byte) x;
    }

    /** A count of UTF-16 units, then the text in UTF-16BE. */
    static String text(DataInputStream d) throws IOException {
        byte[] b = new byte[d.readUnsignedByte() * 2];
        d.readFully(b);
        return new String(b, StandardCharsets.UTF_16BE);
    }

    static class Data extends DataOutputStream {
        Data() {
            super(new ByteArrayOutputStream());
        }

        void text(String s) throws IOException {
            writeByte(s.length());
            writeChars(s);
        }

        byte[] bytes() {
            return ((ByteArrayOutputStream) out).toByteArray();
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java standin.HomeController <host> <port> [home file]");
            System.exit(2);
        }
        HomeController hc = start(args[0], Integer.parseInt(args[1]),
                Paths.get(args.length > 2 ? args[2] : "stubs/hc/home.txt"));
        System.out.println("listening on " + args[0] + ":" + hc.port());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            try {
                hc.command(line);
            } catch (RuntimeException e) {
                System.out.println("bad command: " + line + " (" + e.getMessage() + ")");
            }
        }
        hc.acceptor.join();
    }
}
