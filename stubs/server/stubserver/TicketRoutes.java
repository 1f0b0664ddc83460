// Stand-in server routes: an event's tickets and its attendees (the users going, from the going
// records the map routes keep).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class TicketRoutes {

    TicketRoutes(final StubServer server) {
        // The event's ticket listings, in the data's order, paged by offset and limit.
        server.route("GET", "/ws/v1/events/([^/]+)/tickets", r -> {
            JSONArray tickets = server.find("events", r.match.group(1)).optJSONArray("tickets");
            return r.page(tickets == null ? new JSONArray() : tickets);
        });

        // The users going to the event, as ZVExtendUser reads them (no sign-in secrets).
        server.route("GET", "/ws/v1/events/([^/]+)/attendees", r -> {
            String eventId = server.find("events", r.match.group(1)).getString("id");
            JSONArray users = server.list("users");
            JSONArray attendees = new JSONArray();
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                if (!MapRoutes.isGoing(server, user, eventId)) continue;
                JSONObject attendee = new JSONObject(user.toString());
                attendee.remove("token");
                attendee.remove("signature");
                attendee.remove("email");
                attendee.remove("interests");
                attendees.put(attendee);
            }
            return r.page(attendees);
        });
    }
}
