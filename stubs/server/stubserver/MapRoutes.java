// Stand-in server routes: the map's events of a day, an event, going taps, cities, search and the
// unread-messages count. The event, venue and going helpers here are shared with the other routes.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapRoutes {

    MapRoutes(final StubServer server) {
        // An event given by "day" (days from the day the server starts) and "at" (HH:mm) instead of
        // a "time" gets its time now, in this machine's time zone, so the data has events today.
        JSONArray dated = server.list("events");
        for (int i = 0; i < dated.length(); i++) {
            JSONObject event = dated.optJSONObject(i);
            if (event.has("time") || !event.has("day")) continue;
            String[] at = event.optString("at").split(":");
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, event.optInt("day"));
            day.set(Calendar.HOUR_OF_DAY, Integer.parseInt(at[0]));
            day.set(Calendar.MINUTE, Integer.parseInt(at[1]));
            day.set(Calendar.SECOND, 0);
            try {
                event.put("time", day.getTimeInMillis() / 1000);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        // Events of the day beginDate (yyyy-MM-dd, this machine's time zone) whose venue lies within
        // radius (in degrees) of lat/lon.
        server.route("GET", "/ws/v1/eventsDay", r -> {
            String day = r.param("beginDate");
            double radius = Double.parseDouble(r.param("radius"));
            double lat = r.number("lat", 0), lon = r.number("lon", 0);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            JSONArray answer = new JSONArray();
            JSONArray events = server.list("events");
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                if (!format.format(new Date(event.getLong("time") * 1000)).equals(day)) continue;
                JSONObject venue = venue(server, event);
                if (venue == null || distance(venue, lat, lon) > radius) continue;
                answer.put(eventJson(server, event, r.user));
            }
            return answer;
        });

        server.route("GET", "/ws/v1/events/([^/]+)",
                r -> eventJson(server, server.find("events", r.match.group(1)), r.user));

        // GOING and NOT_GOING change the user's going state; other kinds (DETAIL, TICKET, POPUP,
        // ATTENDEES) change nothing.
        server.route("POST", "/ws/v1/going", r -> {
            JSONObject user = r.user();
            JSONObject event = server.find("events", r.param("eventId"));
            String type = r.param("type");
            if ("GOING".equals(type)) {
                server.setRecord("going", user, "eventId", event.getString("id"), true);
            } else if ("NOT_GOING".equals(type)) {
                server.setRecord("going", user, "eventId", event.getString("id"), false);
            } else if (type == null || type.isEmpty()) {
                throw new StubServer.HttpError(400, "no type");
            }
            return new JSONObject().put("success", true)
                    .put("going", isGoing(server, user, event.getString("id")) ? 3 : 0);
        });

        // Cities whose name contains the given text, ignoring case.
        server.route("GET", "/ws/v1/cities", r -> {
            String name = r.param("name") == null ? "" : r.param("name").toLowerCase(Locale.US);
            JSONArray answer = new JSONArray();
            JSONArray cities = server.list("cities");
            for (int i = 0; i < cities.length(); i++) {
                if (cities.getJSONObject(i).optString("name").toLowerCase(Locale.US).contains(name))
                    answer.put(cities.getJSONObject(i));
            }
            return answer;
        });

        // The city nearest to lon/lat, as an array of one (empty when there are no cities).
        server.route("GET", "/ws/v1/cityByLongLat", r -> {
            double lat = r.number("lat", 0), lon = r.number("lon", 0);
            JSONObject nearest = null;
            JSONArray cities = server.list("cities");
            for (int i = 0; i < cities.length(); i++) {
                JSONObject city = cities.getJSONObject(i);
                if (nearest == null || distance(city.optDouble("lat"), city.optDouble("lon"), lat, lon)
                        < distance(nearest.optDouble("lat"), nearest.optDouble("lon"), lat, lon))
                    nearest = city;
            }
            JSONArray answer = new JSONArray();
            if (nearest != null) answer.put(nearest);
            return answer;
        });

        // Performers, cities, venues and events whose name contains q, ignoring case, as search
        // results {id, name, description, img, type, slug}; a city's slug is "lon,lat".
        server.route("GET", "/ws/v1/blastsearch", r -> {
            String q = r.param("q") == null ? "" : r.param("q").toLowerCase(Locale.US);
            JSONArray all = new JSONArray();
            String[] kinds = {"performers", "cities", "venues", "events"};
            String[] types = {"PERFORMER", "CITY", "VENUE", "EVENT"};
            for (int k = 0; k < kinds.length; k++) {
                JSONArray items = server.list(kinds[k]);
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    if (!item.optString("name").toLowerCase(Locale.US).contains(q)) continue;
                    JSONObject result = new JSONObject().put("id", item.get("id")).put("name", item.optString("name"))
                            .put("type", types[k]).put("img", item.optString("img"));
                    if (kinds[k].equals("cities")) {
                        result.put("slug", item.optDouble("lon") + "," + item.optDouble("lat"));
                        result.put("description", item.optString("state") + ", " + item.optString("country"));
                    } else if (kinds[k].equals("events")) {
                        JSONObject venue = venue(server, item);
                        result.put("slug", item.get("id"));
                        result.put("description", venue == null ? "" : venue.optString("name"));
                    } else {
                        result.put("slug", item.optString("slug"));
                        result.put("description", item.optString("description"));
                    }
                    all.put(result);
                }
            }
            return r.page(all);
        });

        // The signed-in user's unread messages (no readTime); the app counts them.
        server.route("GET", "/ws/v1/unreadMessages", r -> {
            JSONObject user = r.user();
            JSONArray answer = new JSONArray();
            JSONArray messages = server.list("messages");
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                if (message.optString("toUserId").equals(user.optString("id")) && message.isNull("readTime"))
                    answer.put(message);
            }
            return answer;
        });
    }

    /** Distance in degrees between two points. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        return Math.sqrt((lat1 - lat2) * (lat1 - lat2) + (lon1 - lon2) * (lon1 - lon2));
    }

    /** Distance in degrees between a venue (its "latitude" and "longitude") and a point. */
    static double distance(JSONObject venue, double lat, double lon) {
        return distance(venue.optDouble("latitude"), venue.optDouble("longitude"), lat, lon);
    }

    /** The data venue an event names by "venueId", or null. */
    public static JSONObject venue(StubServer server, JSONObject event) throws Exception {
        return server.get("venues", event.optString("venueId"));
    }

    /** Whether the user goes to the event (the in-memory "going" records {userId, eventId}). */
    public static boolean isGoing(StubServer server, JSONObject user, String eventId) throws Exception {
        return user != null && server.records("going", user, "eventId", eventId).length() > 0;
    }

    /** A venue as ZVVenue reads it, its "cityId" given as the city object. */
    public static JSONObject venueJson(StubServer server, JSONObject venue) throws Exception {
        JSONObject answer = new JSONObject(venue.toString());
        answer.remove("cityId");
        JSONObject city = server.get("cities", venue.optString("cityId"));
        if (city != null) answer.put("city", city);
        return answer;
    }

    /**
     * An event as ZVEvent reads it: its venue (with city) and performers as objects, its providers,
     * and "going" 3 when the user goes, else 0.
     */
    public static JSONObject eventJson(StubServer server, JSONObject event, JSONObject user) throws Exception {
        JSONObject answer = new JSONObject(event.toString());
        answer.remove("venueId");
        answer.remove("performerIds");
        JSONObject venue = venue(server, event);
        if (venue != null) answer.put("venue", venueJson(server, venue));
        JSONArray performers = new JSONArray();
        JSONArray ids = event.optJSONArray("performerIds");
        for (int i = 0; ids != null && i < ids.length(); i++) performers.put(server.find("performers", ids.getString(i)));
        answer.put("performers", performers);
        if (!answer.has("eventProviders")) answer.put("eventProviders", new JSONArray());
        answer.put("going", isGoing(server, user, event.optString("id")) ? 3 : 0);
        return answer;
    }
}
