package com.valsavan.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The API under /api/: form posts (the OAuth call takes JSON) answered with JSON. Every path
 * but oauth/token needs "Authorization: Bearer <token>"; an unknown or expired token gets
 * 401 Unauthorized. A request the data does not allow gets 200 with status "error" and the
 * message "Please provide valid details", since the app reads its failures from the body.
 */
final class Api implements HttpHandler {
    static final String INVALID = "Please provide valid details";
    private static final List<String> PATHS = List.of("languages", "user/verify-phone", "user/profile",
            "configuration", "category", "search", "artist-movie-list", "autocomplete", "audio/upload",
            "audio/my", "audio/delete", "favourite/update", "favourite/list", "audio/report");

    private final LocalServer server;
    private final Store store;

    Api(LocalServer server) {
        this.server = server;
        this.store = server.store;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/api/".length()).replaceAll("/+$", "");
            String method = ex.getRequestMethod();
            if (path.equals("oauth/token")) {
                if (method.equals("POST")) token(ex);
                else LocalServer.sendJson(ex, 405, reply("error", "Method not allowed"));
            } else if (!PATHS.contains(path)) {
                LocalServer.sendJson(ex, 404, reply("error", "Not found"));
            } else if (!method.equals(path.equals("languages") ? "GET" : "POST")) {
                LocalServer.sendJson(ex, 405, reply("error", "Method not allowed"));
            } else if (!server.authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
                LocalServer.sendJson(ex, 401, reply("error", "Unauthorized"));
            } else {
                Map<String, String> form = LocalServer.decodeForm(method.equals("GET") ? ex.getRequestURI().getRawQuery()
                        : new String(LocalServer.readBody(ex), StandardCharsets.UTF_8));
                form.values().removeIf(String::isEmpty);
                LocalServer.sendJson(ex, 200, route(path, form));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            LocalServer.sendJson(ex, 500, reply("error", "Server error"));
        }
    }

    private JsonElement route(String path, Map<String, String> f) {
        switch (path) {
            case "languages": {
                JsonArray list = new JsonArray();
                for (String l : store.languages) {
                    JsonObject o = new JsonObject();
                    o.addProperty("language_name", l);
                    list.add(o);
                }
                return list;
            }
            case "user/verify-phone": return verifyPhone(f);
            case "user/profile": return profile(f);
            case "configuration": return configuration(f);
            case "category": return category(f);
            case "search": return search(f);
            case "artist-movie-list": return names(f, null);
            case "autocomplete": return names(f, f.getOrDefault("search_text", ""));
            case "audio/upload": return upload(f);
            case "audio/my": return audioList(f, true);
            case "favourite/list": return audioList(f, false);
            case "audio/delete":
                return reply(store.delete(intOf(f, "user_id"), intOf(f, "audio_id")) ? "Audio deleted successfully" : null);
            case "favourite/update": return favourite(f);
            default: return report(f);
        }
    }

    private void token(HttpExchange ex) throws IOException {
        String body = new String(LocalServer.readBody(ex), StandardCharsets.UTF_8);
        Map<String, String> f = new HashMap<>();
        if (body.trim().startsWith("{")) {
            new JsonParser().parse(body).getAsJsonObject().entrySet().forEach(e -> f.put(e.getKey(),
                    e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : null));
        } else {
            f.putAll(LocalServer.decodeForm(body));
        }
        if ("ayioo-android".equals(f.get("client_id")) && "local-client-secret".equals(f.get("client_secret"))
                && "password".equals(f.get("grant_type")) && "developer@ayioo.local".equals(f.get("username"))
                && "ayioo-local".equals(f.get("password"))) {
            JsonObject o = new JsonObject();
            o.addProperty("token_type", "Bearer");
            o.addProperty("access_token", server.issueToken());
            o.addProperty("expires_in", server.tokenLifetimeSeconds());
            LocalServer.sendJson(ex, 200, o);
        } else {
            JsonObject o = new JsonObject();
            o.addProperty("error", "invalid_credentials");
            o.addProperty("message", "The client or user credentials were incorrect.");
            LocalServer.sendJson(ex, 401, o);
        }
    }

    private JsonObject verifyPhone(Map<String, String> f) {
        String phone = f.get("phone_number");
        if (phone == null) return reply(null);
        Store.User user = store.userByPhone(phone);
        boolean known = user != null && user.language != null;
        if (user == null) user = store.createUser(phone);
        JsonObject o = reply(known ? "User verified successfully" : "New user registered");
        o.add("data", userDetail(user));
        return o;
    }

    private JsonObject profile(Map<String, String> f) {
        String phone = f.get("phone_number"), language = language(f);
        if (phone == null || (f.containsKey("language") && language == null)) return reply(null);
        Store.User user = store.saveProfile(phone, f.get("email_id"), language, f.get("age"), f.get("gender"),
                f.get("display_name"));
        JsonObject o = reply("Profile updated successfully");
        o.add("data", userDetail(user));
        return o;
    }

    private static JsonObject userDetail(Store.User user) {
        JsonObject data = new JsonObject();
        data.add("user_detail", LocalServer.GSON.toJsonTree(user));
        return data;
    }

    /**
     * category_list holds every category of the language, audio and GIF alike (each with its
     * "type" and its first page of audios); audio_list holds the same list again, as
     * MessageActivity reads that key where the other screens read category_list.
     */
    private JsonObject configuration(Map<String, String> f) {
        int userId = intOf(f, "user_id");
        Store.User user = store.user(userId);
        String language = language(f);
        if (language == null && !f.containsKey("language") && user != null) language = user.language;
        JsonArray categories = new JsonArray();
        if (language != null) {
            for (Store.Category c : store.categories(language)) categories.add(categoryJson(c, 1, userId));
        }
        JsonObject data = new JsonObject();
        data.add("category_list", categories);
        data.add("audio_list", categories.deepCopy());
        data.addProperty("uploaded_audio_count", userId > 0 ? store.uploadsOf(userId).size() : 0);
        data.addProperty("current_version", store.config.current_version);
        data.addProperty("limit", store.config.limit);
        data.addProperty("isAdEnabled", store.config.isAdEnabled);
        JsonObject o = reply("Configuration");
        o.add("data", data);
        return o;
    }

    /** Pages are numbered from 1 (0 or less is read as 1); eos is true on the last page. */
    private JsonObject categoryJson(Store.Category c, int page, int userId) {
        List<Store.Audio> all = store.audiosOf(c);
        JsonObject o = LocalServer.GSON.toJsonTree(c).getAsJsonObject();
        o.remove("language");
        o.addProperty("eos", page * store.config.limit >= all.size());
        o.add("audios", page(all, page, userId));
        return o;
    }

    private JsonArray page(List<Store.Audio> all, int page, int userId) {
        int limit = store.config.limit;
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) {
            list.add(store.json(all.get(i), userId));
        }
        return list;
    }

    private JsonObject category(Map<String, String> f) {
        Store.Category c = store.category(intOf(f, "category_id"));
        if (c == null) return reply(null);
        JsonObject o = reply("Category audios");
        o.add("data", categoryJson(c, pageOf(f), intOf(f, "user_id")));
        return o;
    }

    /**
     * search_text over the fields that search_type names (a field key, all / dialog / movie /
     * artist, or a category id for all fields within that category), in the user's language.
     * A narrowed search that finds nothing answers with the whole search and says "All" in its
     * message, which the search screen takes as the switch to the all category.
     */
    private JsonObject search(Map<String, String> f) {
        String text = f.get("search_text"), type = f.getOrDefault("type", "audio").toLowerCase(Locale.ROOT);
        String searchType = f.getOrDefault("search_type", "");
        int userId = intOf(f, "user_id"), page = pageOf(f);
        JsonObject o;
        if (text == null || !(type.equals("audio") || type.equals("gif"))) {
            o = reply(null);
            o.addProperty("code", "1400");
            o.addProperty("eos", true);
            o.add("data", new JsonArray());
            return o;
        }
        Store.User user = store.user(userId);
        String language = user == null ? null : user.language;
        List<String> keys = Store.keysFor(searchType);
        Integer categoryId = null;
        if (keys == null && searchType.matches("\\d+")) categoryId = Integer.valueOf(searchType);
        if (keys == null) keys = Store.TEXT_KEYS;
        List<Store.Audio> found = store.search(text, keys, type, language, categoryId);
        String message = found.isEmpty() ? "No results found" : "Search results";
        if (found.isEmpty() && (keys != Store.TEXT_KEYS || categoryId != null)) {
            List<Store.Audio> all = store.search(text, Store.TEXT_KEYS, type, language, null);
            if (!all.isEmpty()) {
                found = all;
                message = "No match in this category, showing All results from all categories";
            }
        }
        o = reply(message);
        o.addProperty("code", "1200");
        o.addProperty("eos", page * store.config.limit >= found.size());
        o.add("data", page(found, page, userId));
        return o;
    }

    /**
     * Distinct non-empty values of the field that "type" names (a field key, or movie / artist),
     * for file_type and language; with text, the values starting with it, then those containing it.
     */
    private JsonObject names(Map<String, String> f, String text) {
        List<String> keys = f.containsKey("type") ? Store.keysFor(f.get("type")) : null;
        String language = language(f);
        if (keys == null || language == null) {
            JsonObject o = reply(null);
            o.add("data", new JsonArray());
            return o;
        }
        List<String> names = store.names(keys, f.getOrDefault("file_type", "audio").toLowerCase(Locale.ROOT), language);
        if (text != null) {
            String t = text.trim().toLowerCase(Locale.ROOT);
            names = names.stream().filter(n -> n.toLowerCase(Locale.ROOT).contains(t))
                    .sorted((a, b) -> Boolean.compare(!a.toLowerCase(Locale.ROOT).startsWith(t),
                            !b.toLowerCase(Locale.ROOT).startsWith(t)))
                    .collect(Collectors.toList());
        }
        JsonObject o = reply("Names");
        o.add("data", LocalServer.GSON.toJsonTree(names));
        return o;
    }

    /** Records an upload whose file the app put at prod/<language>/audio/<file_name>. */
    private JsonObject upload(Map<String, String> f) {
        int userId = intOf(f, "user_id");
        Store.User user = store.user(userId);
        Store.Category c = store.category(intOf(f, "category_id"));
        String language = language(f), fileName = f.get("file_name");
        if (user == null || c == null || !c.type.equals("audio") || language == null || fileName == null
                || fileName.contains("/") || f.get("title") == null || store.fileNameTaken(language, fileName)) {
            JsonObject o = reply(null);
            o.addProperty("code", "1400");
            o.add("data", new JsonArray());
            return o;
        }
        Store.Audio a = new Store.Audio();
        a.user_id = userId;
        a.user_name = a.uploaded_by_user = user.display_name;
        a.user_type = f.getOrDefault("user_type", "user");
        a.file_id = f.get("file_id");
        a.file_name = fileName;
        a.language = language;
        a.track_length = f.get("audio_length");
        a.title = f.get("title");
        a.film_name = f.get("film_name");
        a.hero_name = f.get("hero_name");
        a.heroine_name = f.get("heroine_name");
        a.villan_name = f.get("villan_name");
        a.comedian_name = f.get("comedian_name");
        a.combo_actor_name = f.get("combo_actor_name");
        a.year = f.get("year");
        store.upload(a, c.category_id);
        JsonObject o = reply("Audio uploaded successfully");
        o.addProperty("code", "1300");
        JsonArray data = new JsonArray();
        data.add(store.json(a, userId));
        o.add("data", data);
        return o;
    }

    /** The user's uploads (mine) or favourites. */
    private JsonObject audioList(Map<String, String> f, boolean mine) {
        int userId = intOf(f, "user_id");
        JsonObject o = reply(store.user(userId) == null ? null : mine ? "My audios" : "Favourites");
        JsonArray data = new JsonArray();
        if (store.user(userId) != null) {
            for (Store.Audio a : mine ? store.uploadsOf(userId) : store.favourites(userId)) data.add(store.json(a, userId));
        }
        o.add("data", data);
        return o;
    }

    /** update true adds, false removes; without it the favourite is toggled. */
    private JsonObject favourite(Map<String, String> f) {
        int userId = intOf(f, "user_id");
        Store.Audio audio = store.audio(intOf(f, "audio_id"));
        String update = f.get("update");
        Boolean add = update == null ? null : update.equals("true") || update.equals("1") ? Boolean.TRUE
                : update.equals("false") || update.equals("0") ? Boolean.FALSE : null;
        if (store.user(userId) == null || audio == null || (update != null && add == null)) return reply(null);
        return reply(store.setFavourite(userId, audio.audio_id, add)
                ? "Favourite added successfully" : "Favourite removed successfully");
    }

    private JsonObject report(Map<String, String> f) {
        Store.Audio audio = store.audio(intOf(f, "audio_id"));
        if (audio == null || !f.containsKey("report_id") || intOf(f, "report_id") < 0) return reply(null);
        store.report(audio);
        return reply("Audio reported successfully");
    }

    /** status "success" with the message, or status "error" with INVALID when message is null. */
    private static JsonObject reply(String message) {
        return message == null ? reply("error", INVALID) : reply("success", message);
    }

    private static JsonObject reply(String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    /** The integer field, or -1 when absent or not a number. */
    private static int intOf(Map<String, String> f, String name) {
        try {
            return Integer.parseInt(f.getOrDefault(name, "-1").trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static int pageOf(Map<String, String> f) {
        return Math.max(1, intOf(f, "page_id"));
    }

    /** The language field in lower case, or null when absent or not a served language. */
    private String language(Map<String, String> f) {
        String l = f.get("language");
        l = l == null ? null : l.trim().toLowerCase(Locale.ROOT);
        return store.languages.contains(l) ? l : null;
    }
}
