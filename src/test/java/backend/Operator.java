package backend;

/** The service operator's own acts on the backend stand-in's store, which the app has no call for. */
public class Operator {
    /** Sets the points or the admin flag of the device's user (made if new); answers its userid. */
    public static String setUser(BackendServer server, String imei, String key, String value) {
        BackendStore store = server.store;
        synchronized (store) {
            String id = store.useridByImei.get(imei);
            BackendStore.User u = id == null ? store.newUser(imei) : store.users.get(id);
            if (key.equals("points")) u.points = Integer.parseInt(value);
            else if (key.equals("isadmin")) u.isadmin = value;
            else throw new IllegalArgumentException("not an operator's field: " + key);
            return u.userid;
        }
    }
}
