// Stand-in server routes: the user's going events, events by type/city/venue/performer, venues near
// a point, a venue and its images, followed performers, follow/unfollow, a performer and its events.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ListRoutes {

    /** The radius (degrees, as the map routes read it) of a request near a point that sends none. */
    static final double DEFAULT_RADIUS = 0.2;

    ListRoutes(final StubServer server) {
        // The events the signed-in user goes to, in time order.
        server.route("GET", "/ws/v1/myevents", r -> {
            JSONObject user = r.user();
            List<JSONObject> found = new ArrayList<JSONObject>();
            JSONArray events = server.list("events");
            for (int i = 0; i < events.length(); i++) {
                if (MapRoutes.isGoing(server, user, events.getJSONObject(i).optString("id"))) found.add(events.getJSONObject(i));
            }
            return eventsPage(server, found, r);
        });

        // Events of a venue, a city or a performer when one is named; else the events within the
        // radius of lat/lon, of the given type when one is sent ("nightlife" means PARTY).
        server.route("GET", "/ws/v1/events", r -> {
            String type = r.param("type");
            if ("nightlife".equalsIgnoreCase(type)) type = "PARTY";
            double lat = r.number("lat", 0), lon = r.number("lon", 0), radius = r.number("radius", DEFAULT_RADIUS);
            List<JSONObject> found = new ArrayList<JSONObject>();
            JSONArray events = server.list("events");
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                JSONObject venue = MapRoutes.venue(server, event);
                if (r.param("venue") != null) {
                    if (!r.param("venue").equals(event.optString("venueId"))) continue;
                } else if (r.param("city") != null) {
                    if (venue == null || !r.param("city").equals(venue.optString("cityId"))) continue;
                } else if (r.param("performer") != null) {
                    if (!contains(event.optJSONArray("performerIds"), r.param("performer"))) continue;
                } else if (venue == null || MapRoutes.distance(venue, lat, lon) > radius) {
                    continue;
                }
                if (type != null && !type.equalsIgnoreCase(event.optString("type"))) continue;
                found.add(event);
            }
            return eventsPage(server, found, r);
        });

        // Venues within the radius of lat/lon, nearest first, each with its events count.
        server.route("GET", "/ws/v1/venues", r -> {
            final double lat = r.number("lat", 0), lon = r.number("lon", 0), radius = r.number("radius", DEFAULT_RADIUS);
            List<JSONObject> found = new ArrayList<JSONObject>();
            JSONArray venues = server.list("venues");
            for (int i = 0; i < venues.length(); i++) {
                JSONObject venue = venues.getJSONObject(i);
                if (MapRoutes.distance(venue, lat, lon) <= radius) found.add(venue);
            }
            Collections.sort(found, (a, b) -> Double.compare(MapRoutes.distance(a, lat, lon), MapRoutes.distance(b, lat, lon)));
            JSONArray answer = new JSONArray();
            for (JSONObject venue : found) answer.put(venueJson(server, venue));
            return answer;
        });

        server.route("GET", "/ws/v1/venues/([^/]+)", r -> venueJson(server, server.find("venues", r.match.group(1))));

        // The venue's images ("venueImages" of the data, each naming its venueId), newest first, as
        // ZVVenueInstaMedia reads them.
        server.route("GET", "/ws/v1/venues/([^/]+)/images", r -> {
            String venueId = server.find("venues", r.match.group(1)).getString("id");
            List<JSONObject> found = new ArrayList<JSONObject>();
            JSONArray images = server.list("venueImages");
            for (int i = 0; i < images.length(); i++) {
                if (images.getJSONObject(i).optString("venueId").equals(venueId)) found.add(images.getJSONObject(i));
            }
            Collections.sort(found, (a, b) -> Long.compare(b.optLong("createtime"), a.optLong("createtime")));
            JSONArray answer = new JSONArray();
            for (JSONObject image : found) {
                JSONObject media = new JSONObject(image.toString());
                media.remove("venueId");
                answer.put(media);
            }
            return answer;
        });

        // The performers the signed-in user follows (the in-memory "follows" {userId, performerId}).
        server.route("GET", "/ws/v1/favorites/performers", r -> {
            JSONObject user = r.user();
            JSONArray performers = server.list("performers");
            JSONArray all = new JSONArray();
            for (int i = 0; i < performers.length(); i++) {
                JSONObject performer = performers.getJSONObject(i);
                if (server.records("follows", user, "performerId", performer.optString("id")).length() > 0) all.put(performerJson(server, performer));
            }
            return page(all, r);
        });

        // The app reads this one GET both as the follow its name says and as the follow state: it
        // follows the performer and answers the user's follow records of it.
        server.route("GET", "/ws/v1/follow/performer", r -> {
            JSONObject user = r.user();
            String performerId = server.find("performers", r.param("performerId")).getString("id");
            server.setRecord("follows", user, "performerId", performerId, true);
            return server.records("follows", user, "performerId", performerId);
        });

        server.route("GET", "/ws/v1/follow/unfollow_performer", r -> {
            JSONObject user = r.user();
            String performerId = server.find("performers", r.param("performerId")).getString("id");
            server.setRecord("follows", user, "performerId", performerId, false);
            return server.records("follows", user, "performerId", performerId);
        });

        server.route("GET", "/ws/v1/performers/([^/]+)",
                r -> performerJson(server, server.find("performers", r.match.group(1))));

        server.route("GET", "/ws/v1/performers/([^/]+)/events", r -> {
            String performerId = server.find("performers", r.match.group(1)).getString("id");
            List<JSONObject> found = new ArrayList<JSONObject>();
            JSONArray events = server.list("events");
            for (int i = 0; i < events.length(); i++) {
                if (contains(events.getJSONObject(i).optJSONArray("performerIds"), performerId)) found.add(events.getJSONObject(i));
            }
            return eventsPage(server, found, r);
        });
    }

    /** A venue as ZVVenue reads it, with the number of its events. */
    private static JSONObject venueJson(StubServer server, JSONObject venue) throws Exception {
        int count = 0;
        JSONArray events = server.list("events");
        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).optString("venueId").equals(venue.optString("id"))) count++;
        }
        return MapRoutes.venueJson(server, venue).put("eventsCount", count);
    }

    /** A performer as ZVPerformer reads it, with the number of its events. */
    private static JSONObject performerJson(StubServer server, JSONObject performer) throws Exception {
        int count = 0;
        JSONArray events = server.list("events");
        for (int i = 0; i < events.length(); i++) {
            if (contains(events.getJSONObject(i).optJSONArray("performerIds"), performer.optString("id"))) count++;
        }
        return new JSONObject(performer.toString()).put("eventsCount", count);
    }

    private static boolean contains(JSONArray ids, String id) {
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optString(i).equals(id)) return true;
        }
        return false;
    }

    /** The events in time order as ZVEvent reads them, paged by offset and limit. */
    private static JSONArray eventsPage(StubServer server, List<JSONObject> events, StubServer.Request r) throws Exception {
        Collections.sort(events, (a, b) -> Long.compare(a.optLong("time"), b.optLong("time")));
        JSONArray all = new JSONArray();
        for (JSONObject event : events) all.put(MapRoutes.eventJson(server, event, r.user));
        return page(all, r);
    }

    /**
     * Pages as r.page does, but reads with opt: a negative offset gives nulls here where r.page
     * answers an error, so these routes keep their own.
     */
    private static JSONArray page(JSONArray all, StubServer.Request r) {
        int offset = (int) r.number("offset", 0), limit = (int) r.number("limit", all.length());
        JSONArray answer = new JSONArray();
        for (int i = offset; i < all.length() && answer.length() < limit; i++) answer.put(all.opt(i));
        return answer;
    }
}
