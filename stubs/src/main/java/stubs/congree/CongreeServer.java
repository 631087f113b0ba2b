package stubs.congree;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.jsoup.Jsoup;

/**
 * Stand-in for Congree's Web API and its token service, on the JDK's HTTP server, listening on loopback. It serves the
 * rule sets it is started with (one without a language has no language settings), issues bearer tokens to users who
 * bring the trust-CMS secret and third-party identifier it accepts, and checks a text: its release level is the share of
 * its sentences of at most 20 words, in percent.
 * <p>
 * Arguments: the port (0: a free one), the secret, the third-party identifier, then each rule set as "name=language".
 */
public class CongreeServer {

    static final int MAX_WORDS_PER_SENTENCE = 20;

    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, String> usersByToken = new ConcurrentHashMap<>();
    private final String secret;
    private final String thirdPartyIdentifier;
    private final Map<String, String> ruleSetLanguages;
    private final HttpServer server;

    public CongreeServer(int port, String secret, String thirdPartyIdentifier, Map<String, String> ruleSetLanguages) throws IOException {
        this.secret = secret;
        this.thirdPartyIdentifier = thirdPartyIdentifier;
        this.ruleSetLanguages = ruleSetLanguages;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/connect/token", this::token);
        server.createContext("/api/", this::api);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = URLEncodedUtils.parse(body(exchange), StandardCharsets.UTF_8).stream()
            .collect(Collectors.toMap(NameValuePair::getName, NameValuePair::getValue, (first, second) -> second));
        String user = form.get("username");

        if (StringUtils.isNotBlank(user) && secret.equals(form.get("password")) && thirdPartyIdentifier.equals(form.get("third_party_identifier"))) {
            String token = UUID.randomUUID().toString();
            usersByToken.put(token, user);
            respond(exchange, 200, Map.of("access_token", token, "token_type", "bearer", "expires_in", 3600));
        } else {
            respond(exchange, 400, Map.of("error", "invalid_grant", "error_description", "Invalid user, secret or third-party identifier."));
        }
    }

    private void api(HttpExchange exchange) throws IOException {
        String authorization = StringUtils.defaultString(exchange.getRequestHeaders().getFirst("Authorization"));
        if (!StringUtils.startsWithIgnoreCase(authorization, "bearer ") || !usersByToken.containsKey(authorization.substring(7))) {
            respond(exchange, 401, Map.of("Message", "Authorization has been denied for this request."));
            return;
        }

        String path = exchange.getRequestURI().getPath();
        if (path.equals("/api/Settings/v1/ThirdParty/Current/AvailableRuleSets")) {
            respond(exchange, 200, Map.of("AvailableRuleSets", ruleSetLanguages.keySet()));
        } else if (path.startsWith("/api/Settings/v1/Document/") && path.endsWith("/LanguageSettings")) {
            String ruleSet = StringUtils.substringBetween(path, "/Document/", "/LanguageSettings");
            if (StringUtils.isNotEmpty(ruleSetLanguages.get(ruleSet))) {
                respond(exchange, 200, Map.of("LanguageSettings", Map.of("Language", ruleSetLanguages.get(ruleSet))));
            } else {
                respond(exchange, 404, Map.of("Message", "No language settings for rule set '" + ruleSet + "'."));
            }
        } else if (path.equals("/api/Linguistic/v1/Check")) {
            String ruleSet = URLEncodedUtils.parse(exchange.getRequestURI(), StandardCharsets.UTF_8).stream()
                .filter(parameter -> parameter.getName().equals("ruleSet")).map(NameValuePair::getValue).findFirst().orElse(null);
            if (ruleSetLanguages.containsKey(ruleSet)) {
                String text = Jsoup.parse(mapper.readTree(body(exchange)).path("Xml").asText()).text();
                respond(exchange, 200, Map.of("Reporting", Map.of("ReleaseLevel", releaseLevel(text))));
            } else {
                respond(exchange, 404, Map.of("Message", "Unknown rule set '" + ruleSet + "'."));
            }
        } else {
            respond(exchange, 404, Map.of("Message", "No resource at '" + path + "'."));
        }
    }

    /**
     * The share of the text's sentences of at most {@link #MAX_WORDS_PER_SENTENCE} words, in percent; 0 without any.
     */
    static long releaseLevel(String text) {
        String[] sentences = Arrays.stream(text.split("(?<=[.!?])\\s+")).filter(StringUtils::isNotBlank).toArray(String[]::new);
        long shortOnes = Arrays.stream(sentences).filter(sentence -> sentence.trim().split("\\s+").length <= MAX_WORDS_PER_SENTENCE).count();
        return sentences.length == 0 ? 0 : Math.round(100.0 * shortOnes / sentences.length);
    }

    private String body(HttpExchange exchange) throws IOException {
        return IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
    }

    private void respond(HttpExchange exchange, int status, Object answer) throws IOException {
        byte[] json = mapper.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, json.length);
        exchange.getResponseBody().write(json);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> ruleSetLanguages = new LinkedHashMap<>();
        for (int i = 3; i < args.length; i++) {
            ruleSetLanguages.put(StringUtils.substringBefore(args[i], "="), StringUtils.substringAfter(args[i], "="));
        }
        CongreeServer server = new CongreeServer(Integer.parseInt(args[0]), args[1], args[2], ruleSetLanguages);
        System.out.println("Congree stand-in listening on http://localhost:" + server.getPort() + " with rule sets " + ruleSetLanguages);
    }
}
