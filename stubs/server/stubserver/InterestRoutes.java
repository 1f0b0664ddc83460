// Stand-in server routes: the interest catalogue and each user's picks, held in memory for the run.
package stubserver;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class InterestRoutes {

    /** Each user's picked interest ids, first read from the user's "interests" in the data. */
    private final Map<String, Set<Integer>> picks = new HashMap<String, Set<Integer>>();

    InterestRoutes(final StubServer server) {
        server.route("GET", "/ws/v1/interests/fulllist", r -> server.list("interests"));
        server.route("GET", "/ws/v1/interests", r -> new JSONArray(picksOf(r.user())));
        server.route("POST", "/ws/v1/interests/(\\d+)", r -> {
            Set<Integer> userPicks = picksOf(r.user());
            userPicks.add(Integer.valueOf(server.find("interests", r.match.group(1)).getInt("id")));
            return new JSONArray(userPicks);
        });
        server.route("DELETE", "/ws/v1/interests/(\\d+)", r -> {
            Set<Integer> userPicks = picksOf(r.user());
            if (!userPicks.remove(Integer.valueOf(r.match.group(1)))) {
                throw new StubServer.HttpError(404, "interest " + r.match.group(1) + " not picked");
            }
            return new JSONArray(userPicks);
        });
    }

    private Set<Integer> picksOf(JSONObject user) {
        String id = user.optString("id");
        Set<Integer> userPicks = picks.get(id);
        if (userPicks == null) {
            userPicks = new LinkedHashSet<Integer>();
            JSONArray initial = user.optJSONArray("interests");
            for (int i = 0; initial != null && i < initial.length(); i++) {
                userPicks.add(initial.optInt(i));
            }
            picks.put(id, userPicks);
        }
        return userPicks;
    }
}
