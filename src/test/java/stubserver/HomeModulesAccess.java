package stubserver;

import java.util.Map;

/** scratch access to package-private server state (temporary) */
public class HomeModulesAccess {
    public static Map<String, Object> newTree() { return HomeModules.newTree(); }
    public static String eval(StubServer s, StubServer.User u, String what) {
        RoomModules m = RoomModules.of(s);
        if (what.equals("plants")) return String.valueOf(m.plants(u));
        if (what.equals("ripe")) { for (Map<String, Object> p : m.plants(u)) p.put("createtime", 0L); return "ok"; }
        if (what.startsWith("stomach=")) { u.stomach = Integer.parseInt(what.substring(8)); u.stomachBase = System.currentTimeMillis() / 1000; return "ok"; }
        if (what.startsWith("dona=")) { u.donafree = Integer.parseInt(what.substring(5)); return "ok"; }
        return "?";
    }
}
