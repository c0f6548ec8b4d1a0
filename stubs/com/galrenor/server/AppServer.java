// Stand-in for the app's server: a small working replacement on the JDK's HTTP server, listening on
// this machine only. It serves the calls the app makes: the demo-template categories (categories.json),
// create account and login (sign-in kept plain: accounts live in memory for the server's life), survey
// upload (kept in memory) and data-limit validation (counts the uploaded surveys with the block's answers).
package com.galrenor.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppServer {

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, Map<String, String>> accounts = new HashMap<>();
    private final List<Map<String, Object>> uploads = new ArrayList<>();

    public AppServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/GetCategories", exchange -> reply(exchange, true, categories()));
        server.createContext("/CreateAccount", exchange -> createAccount(exchange, form(exchange)));
        server.createContext("/Login", exchange -> login(exchange, form(exchange)));
        server.createContext("/UploadSurvey", exchange -> upload(exchange, json(exchange)));
        server.createContext("/ValidateDataLimit", exchange -> validateDataLimit(exchange, json(exchange)));
        server.start();
    }

    /** Starts the server by hand: AppServer [port], 8080 by default (the app's base_url). */
    public static void main(String[] args) throws IOException {
        AppServer server = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("App server at " + server.getBaseUrl());
    }

    public String getBaseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The surveys uploaded so far. */
    public synchronized List<Map<String, Object>> getUploads() {
        return new ArrayList<>(uploads);
    }

    private synchronized void upload(HttpExchange exchange, Map<String, Object> survey) throws IOException {
        uploads.add(survey);
        reply(exchange, true, Collections.singletonMap("Uploaded", uploads.size()));
    }

    /** Terminate once the uploaded surveys of the survey with the request's answers reach its limit. */
    private synchronized void validateDataLimit(HttpExchange exchange, Map<String, Object> request) throws IOException {
        int count = 0;
        for (Map<String, Object> upload : uploads) {
            if (!String.valueOf(((Map<?, ?>) upload.get("Survey")).get("surveyId")).equals(String.valueOf(request.get("surveyId")))) continue;
            boolean matches = true;
            for (Object wanted : (List<?>) request.get("answers")) {
                matches &= hasAnswer((List<?>) upload.get("Answers"), (Map<?, ?>) wanted);
            }
            if (matches) count++;
        }
        reply(exchange, true, Collections.singletonMap("Terminate", count >= ((Number) request.get("dataLimit")).intValue()));
    }

    private static boolean hasAnswer(List<?> answers, Map<?, ?> wanted) {
        for (Object answer : answers) {
            Map<?, ?> given = (Map<?, ?>) answer;
            if (given.get("questionId").equals(wanted.get("questionId")) && String.valueOf(given.get("answer")).equals(wanted.get("answer"))) return true;
        }
        return false;
    }

    private List<String> categories() throws IOException {
        try (InputStream in = AppServer.class.getResourceAsStream("categories.json")) {
            return gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), List.class);
        }
    }

    private synchronized void createAccount(HttpExchange exchange, Map<String, String> form) throws IOException {
        String userName = form.get("UserName");
        if (userName == null || userName.isEmpty() || accounts.containsKey(userName)) {
            reply(exchange, false, Collections.singletonMap("Error", "The user name " + userName + " is already taken"));
            return;
        }
        Map<String, String> account = new HashMap<>(form);
        account.put("Password", md5(form.get("Password")));
        account.put("UserId", String.valueOf(accounts.size() + 1));
        accounts.put(userName, account);
        reply(exchange, true, Collections.singletonMap("UserId", accounts.size()));
    }

    private synchronized void login(HttpExchange exchange, Map<String, String> form) throws IOException {
        Map<String, String> account = accounts.get(form.get("UserName"));
        if (account == null || !account.get("Password").equals(form.get("Password"))) {
            reply(exchange, false, Collections.singletonMap("ErrorMessage", "Invalid user name or password"));
            return;
        }
        int userId = Integer.parseInt(account.get("UserId"));
        Map<String, Object> project = new LinkedHashMap<>();
        project.put("ProjectId", userId);
        project.put("ProjectName", account.get("Category"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("UserId", userId);
        data.put("UserName", account.get("UserName"));
        data.put("AccountId", userId);
        data.put("AccountName", account.get("Company"));
        data.put("EnableAnalytics", false);
        data.put("Projects", Collections.singletonList(project));
        reply(exchange, true, data);
    }

    /** The password as the app sends it at login: Base64 of its MD5 digest. */
    private static String md5(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.ISO_8859_1));
            return Base64.getEncoder().encodeToString(digest);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }

    private Map<String, Object> json(HttpExchange exchange) throws IOException {
        return gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), Map.class);
    }

    private void reply(HttpExchange exchange, boolean success, Object data) throws IOException {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("Success", success);
        response.put("Data", data);
        byte[] body = gson.toJson(Collections.singletonMap("Response", response)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
