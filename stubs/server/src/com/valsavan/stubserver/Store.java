/*
 * Loads the JSON files once into maps keyed by id and answers the API and media handlers under its
 * own lock, so uploads, favourites and reports live only in memory.
 */
package com.valsavan.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * The server's state: users, languages, categories, audios and GIFs (with their report counts),
 * favourites and uploaded objects. Loaded from the data directory at start and kept in memory from then on.
 */
final class Store {
    /** JSON keys of a user_detail. */
    static final class User {
        int id;
        String phone_number, display_name, language, email_id, gender, age;
    }

    static final class Category {
        int category_id;
        String category_title, color, type, language;
    }

    /** JSON keys of an audio (AudioDetailsModel); a GIF is an audio of type "gif". */
    static final class Audio {
        int audio_id, id, user_id, report_count, number_shared;
        String file_id, file_name, audio_link, track_length, title, film_name, user_name,
                uploaded_by_user, user_type, language, type, hero_name, heroine_name,
                villan_name, comedian_name, combo_actor_name, year;
        boolean is_deleted, is_favourite;
        List<Integer> category_ids = new ArrayList<>();
    }

    static final class Config {
        String current_version;
        int limit;
        boolean isAdEnabled;
    }

    static final class StoredObject {
        final byte[] data;
        final String contentType, etag;
        final long lastModified;

        StoredObject(byte[] data, String contentType, long lastModified) {
            this.data = data;
            this.contentType = contentType;
            this.etag = md5Hex(data);
            this.lastModified = lastModified;
        }
    }

    static final List<String> TEXT_KEYS = Arrays.asList("title", "film_name", "hero_name",
            "heroine_name", "comedian_name", "villan_name", "combo_actor_name", "year");
    static final List<String> ARTIST_KEYS = Arrays.asList("hero_name", "heroine_name",
            "comedian_name", "villan_name", "combo_actor_name");
    private static final Pattern MOOD_KEY = Pattern.compile("prod/[^/]+/[^/]+/\\d{1,2}_\\d{1,2}_([A-Za-z]+)\\.mp3");

    final Path dataDir;
    final Config config;
    final List<String> languages = new ArrayList<>();
    private final Map<Integer, User> users = new TreeMap<>();
    private final Map<Integer, Category> categories = new TreeMap<>();
    private final Map<Integer, Audio> audios = new TreeMap<>();
    private final Map<Integer, Set<Integer>> favourites = new HashMap<>();
    private final Map<String, StoredObject> objects = new HashMap<>();

    Store(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        config = read("config.json", Config.class);
        for (Map<String, String> l : this.<List<Map<String, String>>>read("languages.json",
                new TypeToken<List<Map<String, String>>>() {}.getType())) {
            languages.add(l.get("language_name").toLowerCase(Locale.ROOT));
        }
        for (User u : this.<List<User>>read("users.json", new TypeToken<List<User>>() {}.getType())) {
            users.put(u.id, u);
        }
        for (Category c : this.<List<Category>>read("categories.json", new TypeToken<List<Category>>() {}.getType())) {
            categories.put(c.category_id, c);
        }
        for (Audio a : this.<List<Audio>>read("audios.json", new TypeToken<List<Audio>>() {}.getType())) {
            a.id = a.audio_id;
            if (a.audio_link == null) a.audio_link = objectKey(a);
            if (a.track_length == null) a.track_length = "0:01";
            if (a.user_type == null) a.user_type = "admin";
            if (a.user_name == null) a.user_name = "Ayioo";
            if (a.uploaded_by_user == null) a.uploaded_by_user = a.user_name;
            if (a.file_id == null) a.file_id = String.valueOf(a.audio_id);
            audios.put(a.audio_id, a);
        }
        Map<String, List<Integer>> favs = read("favourites.json",
                new TypeToken<Map<String, List<Integer>>>() {}.getType());
        favs.forEach((user, ids) -> favourites.put(Integer.valueOf(user), new LinkedHashSet<>(ids)));
    }

    private <T> T read(String name, Type type) throws IOException {
        try (Reader r = Files.newBufferedReader(dataDir.resolve(name), StandardCharsets.UTF_8)) {
            return LocalServer.GSON.fromJson(r, type);
        }
    }

    static String objectKey(Audio a) {
        return "prod/" + a.language + "/" + a.type + "/" + a.file_name;
    }

    static String field(Audio a, String key) {
        switch (key) {
            case "title": return a.title;
            case "film_name": return a.film_name;
            case "hero_name": return a.hero_name;
            case "heroine_name": return a.heroine_name;
            case "comedian_name": return a.comedian_name;
            case "villan_name": return a.villan_name;
            case "combo_actor_name": return a.combo_actor_name;
            case "year": return a.year;
            default: return null;
        }
    }

    /**
     * The audio fields a search_type or a list type stands for: a field key, or the search
     * screen's words all / dialog / movie / artist; null for an unknown name.
     */
    static List<String> keysFor(String name) {
        String n = name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
        if (TEXT_KEYS.contains(n)) return Arrays.asList(n);
        switch (n) {
            case "": case "all": case "0": return TEXT_KEYS;
            case "dialog": case "dialogs": case "dialogue": case "dialogues": case "expression":
            case "expressions": return Arrays.asList("title");
            case "movie": case "movies": case "film": return Arrays.asList("film_name");
            case "artist": case "artists": return ARTIST_KEYS;
            case "hero": case "heroine": case "comedian": case "villan": return Arrays.asList(n + "_name");
            default: return null;
        }
    }

    // ---- users ----

    synchronized User user(int id) {
        return users.get(id);
    }

    synchronized User userByPhone(String phone) {
        String digits = phone.replaceAll("\\D", "");
        for (User u : users.values()) {
            String other = u.phone_number == null ? "" : u.phone_number.replaceAll("\\D", "");
            if (!digits.isEmpty() && (other.equals(digits)
                    || (digits.length() >= 10 && other.length() >= 10
                    && other.endsWith(digits.substring(digits.length() - 10))
                    && digits.endsWith(other.substring(other.length() - 10))))) {
                return u;
            }
        }
        return null;
    }

    synchronized User createUser(String phone) {
        User u = new User();
        u.id = users.isEmpty() ? 1 : ((TreeMap<Integer, User>) users).lastKey() + 1;
        u.phone_number = phone;
        users.put(u.id, u);
        return u;
    }

    /** Creates or updates the user of that phone number; null values leave a field as it is. */
    synchronized User saveProfile(String phone, String email, String language, String age,
                                  String gender, String displayName) {
        User u = userByPhone(phone);
        if (u == null) u = createUser(phone);
        if (email != null) u.email_id = email;
        if (language != null) u.language = language;
        if (age != null) u.age = age;
        if (gender != null) u.gender = gender;
        if (displayName != null) u.display_name = displayName;
        return u;
    }

    // ---- audios ----

    synchronized Category category(int id) {
        return categories.get(id);
    }

    synchronized List<Category> categories(String language) {
        return categories.values().stream().filter(c -> c.language.equals(language)).collect(Collectors.toList());
    }

    synchronized Audio audio(int id) {
        Audio a = audios.get(id);
        return a == null || a.is_deleted ? null : a;
    }

    private List<Audio> live() {
        return audios.values().stream().filter(a -> !a.is_deleted).collect(Collectors.toList());
    }

    synchronized List<Audio> audiosOf(Category c) {
        return live().stream().filter(a -> a.category_ids.contains(c.category_id) && a.type.equals(c.type))
                .collect(Collectors.toList());
    }

    /**
     * Audios of a type (and language and category, when given) with text in one of the fields.
     */
    synchronized List<Audio> search(String text, List<String> keys, String type, String language, Integer categoryId) {
        String t = text.trim().toLowerCase(Locale.ROOT);
        return live().stream()
                .filter(a -> a.type.equals(type) && (language == null || a.language.equals(language))
                        && (categoryId == null || a.category_ids.contains(categoryId))
                        && keys.stream().map(k -> field(a, k))
                        .anyMatch(v -> v != null && v.toLowerCase(Locale.ROOT).contains(t)))
                .collect(Collectors.toList());
    }

    /** Distinct non-empty values of the fields, for a type and language, sorted. */
    synchronized List<String> names(List<String> keys, String type, String language) {
        Map<String, String> distinct = new TreeMap<>();
        for (Audio a : live()) {
            if (!a.type.equals(type) || !a.language.equals(language)) continue;
            for (String k : keys) {
                String v = field(a, k);
                if (v != null && !v.trim().isEmpty()) distinct.putIfAbsent(v.trim().toLowerCase(Locale.ROOT), v.trim());
            }
        }
        return new ArrayList<>(distinct.values());
    }

    synchronized Audio upload(Audio a, int categoryId) {
        a.audio_id = a.id = audios.isEmpty() ? 1 : ((TreeMap<Integer, Audio>) audios).lastKey() + 1;
        a.type = "audio";
        a.category_ids.add(categoryId);
        a.audio_link = objectKey(a);
        audios.put(a.audio_id, a);
        return a;
    }

    synchronized boolean fileNameTaken(String language, String fileName) {
        return live().stream().anyMatch(a -> a.language.equals(language) && "audio".equals(a.type)
                && fileName.equals(a.file_name));
    }

    synchronized List<Audio> uploadsOf(int userId) {
        return live().stream().filter(a -> a.user_id == userId).collect(Collectors.toList());
    }

    /** Deletes an upload of that user; false when the audio is not theirs. */
    synchronized boolean delete(int userId, int audioId) {
        Audio a = audio(audioId);
        if (a == null || userId <= 0 || a.user_id != userId) return false;
        a.is_deleted = true;
        favourites.values().forEach(ids -> ids.remove(audioId));
        return true;
    }

    /** Adds (true) or removes (false) a favourite, or toggles it when add is null; returns the new state. */
    synchronized boolean setFavourite(int userId, int audioId, Boolean add) {
        Set<Integer> ids = favourites.computeIfAbsent(userId, k -> new LinkedHashSet<>());
        boolean now = add != null ? add : !ids.contains(audioId);
        if (now) ids.add(audioId);
        else ids.remove(audioId);
        return now;
    }

    synchronized boolean isFavourite(int userId, int audioId) {
        return favourites.getOrDefault(userId, Set.of()).contains(audioId);
    }

    synchronized List<Audio> favourites(int userId) {
        return favourites.getOrDefault(userId, Set.of()).stream().map(this::audio)
                .filter(a -> a != null).collect(Collectors.toList());
    }

    synchronized void report(Audio a) {
        a.report_count++;
    }

    /** The audio as JSON for one user: is_favourite for that user, no internal keys. */
    synchronized JsonObject json(Audio a, int userId) {
        JsonObject o = LocalServer.GSON.toJsonTree(a).getAsJsonObject();
        o.remove("category_ids");
        o.addProperty("is_favourite", isFavourite(userId, a.audio_id));
        return o;
    }

    // ---- media objects ----

    synchronized void putObject(String key, byte[] data, String contentType) {
        objects.put(key, new StoredObject(data, contentType, System.currentTimeMillis()));
    }

    /**
     * An uploaded object, else a shipped file under data/objects. A day's mood clip
     * (prod/lang/dir/day_month_mood.mp3) not stored is the shipped tone data/objects/mood/mood.mp3.
     */
    synchronized StoredObject object(String key) throws IOException {
        StoredObject o = objects.get(key);
        if (o != null) return o;
        Path root = dataDir.resolve("objects").normalize();
        Path file = root.resolve(key).normalize();
        Matcher mood = MOOD_KEY.matcher(key);
        if (!Files.isRegularFile(file) && mood.matches()) {
            String name = mood.group(1).toLowerCase(Locale.ROOT);
            file = root.resolve("mood").resolve((name.equals("excited") ? "exited" : name) + ".mp3");
        }
        if (!file.startsWith(root) || !Files.isRegularFile(file)) return null;
        return new StoredObject(Files.readAllBytes(file), contentType(key),
                Files.getLastModifiedTime(file).toMillis());
    }

    /**
     * Used for uploads that have no Content-Type header. S3 would store those as
     * binary/octet-stream rather than guess from the key's extension.
     */
    static String contentType(String key) {
        String k = key.toLowerCase(Locale.ROOT);
        if (k.endsWith(".mp3")) return "audio/mpeg";
        if (k.endsWith(".gif")) return "image/gif";
        if (k.endsWith(".png")) return "image/png";
        if (k.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5Hex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : md5(data)) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
