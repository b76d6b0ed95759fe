package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stand-in server's own rules the app rests on: tokens, passwords, and stored collections. */
public class StubServerTest {

    private StubServer server;
    private int status;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonObject call(String method, String path, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/api/v1/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        if (token != null) {
            c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8)));
        }
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        status = c.getResponseCode();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        return JsonParser.parseString(buf.toString("UTF-8")).getAsJsonObject();
    }

    private String signUp(String email) throws Exception {
        JsonObject s = call("POST", "users/sign_up", null,
                "{\"caregiver_signup\":{\"email\":\"" + email + "\",\"password\":\"secret1\",\"myself\":{\"contact_attributes\":{\"name\":\"Me\"}}}}");
        return s.get("authentication_token").getAsString();
    }

    @Test
    public void requestsNeedAValidTokenAndTheRightPassword() throws Exception {
        call("GET", "beloveds", null, null);
        assertEquals(401, status);
        call("GET", "beloveds", "not-a-token", null);
        assertEquals(401, status);

        String token = signUp("ann@example.com");
        JsonObject wrong = call("POST", "users/sign_in", null, "{\"user\":{\"email\":\"ann@example.com\",\"password\":\"nope\"}}");
        assertEquals(401, status);
        assertEquals("Invalid email or password.", wrong.get("error").getAsString());
        JsonObject again = call("POST", "users/sign_up", null, "{\"caregiver_signup\":{\"email\":\"ann@example.com\",\"password\":\"secret1\"}}");
        assertEquals(422, status);
        assertEquals(3, again.get("error_code").getAsInt());

        call("DELETE", "users/sign_out", token, null);
        call("GET", "beloveds", token, null);
        assertEquals(401, status);
        JsonObject session = call("POST", "users/sign_in", null, "{\"user\":{\"email\":\"ann@example.com\",\"password\":\"secret1\"}}");
        assertEquals(200, status);
        call("GET", "beloveds", session.get("authentication_token").getAsString(), null);
        assertEquals(200, status);
    }

    @Test
    public void createdItemsComeBackWithServerIdsUntilDeleted() throws Exception {
        String token = signUp("bob@example.com");
        JsonObject beloveds = call("GET", "beloveds", token, null);
        String pid = beloveds.getAsJsonArray("helpers").get(0).getAsJsonObject().get("id").getAsString(); // the user, who cares for no one yet

        JsonObject created = call("POST", "people/" + pid + "/medications", token, "{\"medication\":{\"name\":\"Aspirin\",\"dosage\":\"100mg\"}}");
        assertEquals(201, status);
        String mid = created.getAsJsonArray("medications").get(0).getAsJsonObject().get("id").getAsString();
        call("PUT", "people/" + pid + "/medications/" + mid, token, "{\"medication\":{\"dosage\":\"200mg\"}}");

        JsonObject listed = call("GET", "people/" + pid + "/medications", token, null);
        JsonObject med = listed.getAsJsonArray("medications").get(0).getAsJsonObject();
        assertEquals(mid, med.get("id").getAsString());
        assertEquals("200mg", med.get("dosage").getAsString());
        assertTrue(med.getAsJsonObject("links").has("medication_reminders"));

        call("GET", "people/" + pid + "/medications", signUp("eve@example.com"), null);
        assertEquals(404, status);

        JsonObject deleted = call("DELETE", "people/" + pid + "/medications/" + mid, token, null);
        assertTrue(deleted.has("streaks"));
        assertEquals(0, call("GET", "people/" + pid + "/medications", token, null).getAsJsonArray("medications").size());
    }
}
