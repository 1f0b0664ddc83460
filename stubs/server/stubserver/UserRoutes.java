// Stand-in server routes: sign-in, the current user, guests by email, the user's email and location,
// phone and contacts, and the SMS code service (it prints each message, standing for the phone).
package stubserver;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

class UserRoutes {

    UserRoutes(final StubServer server) {
        server.route("GET", "/ws/v1/user/ableGuestLogin",
                r -> new JSONObject().put("guestLogin", server.data.optBoolean("guestLogin")));
        server.route("GET", "/ws/v1/users", r -> r.user());

        // A new guest account: the next free id and a new signature, kept in the users for the run.
        server.route("GET", "/ws/v1/user/newGuest", r -> {
            JSONArray users = server.list("users");
            int id = 1;
            for (int i = 0; i < users.length(); i++) id = Math.max(id, users.getJSONObject(i).optInt("id") + 1);
            JSONObject guest = new JSONObject().put("id", id).put("signature", UUID.randomUUID().toString());
            users.put(guest);
            return guest;
        });

        // The account of an email (its id and signature), or a 404.
        server.route("GET", "/ws/v1/user/guest", r -> {
            JSONObject user = withEmail(server, r.param("email"));
            if (user == null) throw new StubServer.HttpError(404, "no user with email " + r.param("email"));
            return new JSONObject().put("id", user.get("id")).put("signature", user.optString("signature"));
        });

        // The signed-in user's email and location; an empty email or one of another user is refused.
        server.route("POST", "/ws/v1/user/updateEmailLocation", r -> {
            JSONObject user = r.user();
            String email = r.param("email");
            if (email == null || !email.contains("@")) throw new StubServer.HttpError(400, "bad email " + email);
            JSONObject owner = withEmail(server, email);
            if (owner != null && owner != user) throw new StubServer.HttpError(409, email + " is taken");
            user.put("email", email).put("lat", r.number("lat", 0)).put("lon", r.number("lon", 0));
            return new JSONObject().put("success", true);
        });

        server.route("POST", "/ws/v1/user/updatePhone", r -> {
            if (r.param("phone") == null || r.param("phone").isEmpty()) throw new StubServer.HttpError(400, "no phone");
            r.user().put("phone", r.param("phone"));
            return new JSONObject().put("success", true);
        });

        // The contacts come as a JSON array in the "contacts" param.
        server.route("POST", "/ws/v1/user/contacts", r -> {
            r.user().put("contacts", new JSONArray(r.param("contacts")));
            return new JSONObject().put("success", true);
        });

        // The SMS code service: sends the pin to the number (prints it and keeps it in "sms").
        server.route("POST", "/sc/us/2fa/json", r -> {
            String to = r.param("to"), pin = r.param("pin");
            JSONObject message = new JSONObject().put("to", to == null ? "" : to);
            if (to == null || to.isEmpty() || pin == null || pin.isEmpty()) {
                message.put("status", "2").put("error-text", "Missing to or pin");
            } else {
                System.out.println("SMS to " + to + ": " + pin);
                server.list("sms").put(new JSONObject().put("to", to).put("pin", pin));
                message.put("status", "0").put("message-id", UUID.randomUUID().toString());
            }
            return new JSONObject().put("message-count", "1").put("messages", new JSONArray().put(message));
        });
    }

    private static JSONObject withEmail(StubServer server, String email) {
        JSONArray users = server.list("users");
        for (int i = 0; email != null && !email.isEmpty() && i < users.length(); i++) {
            if (email.equalsIgnoreCase(users.optJSONObject(i).optString("email"))) return users.optJSONObject(i);
        }
        return null;
    }
}
