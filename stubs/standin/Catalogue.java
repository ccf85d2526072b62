/*
 * Stand-in for the content services' data side (CMS pages and modules, objects, search,
 * autocomplete, moderation). It answers from the sample catalogue in stubs/standin/data/: the page
 * template (page.json), the content items (items.json) and the masked word list
 * (moderation_words.txt). URLs in the data are written {base}/...; StandInServer fills in its own
 * base address when it sends an answer.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Catalogue {

    private static final String STREAM = "mc_stream";
    private static final String CATEGORY = "mc_category";
    private static final String CATEGORY_FAVORITES = "mc_category_favorites";
    private static final int AUTOCOMPLETE_LIMIT = 10;

    private final String pagePath;
    private final JsonObject pageTemplate;
    private final List<JsonObject> items = new ArrayList<>();
    private final List<JsonObject> stream = new ArrayList<>();
    private final int firstBlock;
    private final Pattern maskedWords;

    private Catalogue(File dir) throws IOException {
        JsonObject pageFile = read(new File(dir, "page.json")).getAsJsonObject();
        pagePath = pageFile.get("path").getAsString();
        pageTemplate = pageFile.getAsJsonObject("page");

        JsonObject itemsFile = read(new File(dir, "items.json")).getAsJsonObject();
        for (JsonElement e : itemsFile.getAsJsonArray("items")) {
            items.add(e.getAsJsonObject());
        }
        firstBlock = itemsFile.get("first_block").getAsInt();

        // The stream runs through the catalogue again and again; each later round gets its own
        // ids ("<id>-2", "<id>-3", ...), so every entry of the stream is a distinct item.
        int length = itemsFile.get("stream_length").getAsInt();
        for (int i = 0; i < length; i++) {
            JsonObject item = items.get(i % items.size()).deepCopy();
            int round = i / items.size();
            if (round > 0) {
                String id = item.get("id").getAsString() + "-" + (round + 1);
                item.addProperty("id", id);
                if (item.has("frame_id")) {
                    // A selfie frame's page takes its id from frame_id.
                    item.addProperty("frame_id", id);
                }
                if (item.has("share_link")) {
                    item.addProperty("share_link", "{base}/share/" + id);
                }
                if (item.has("share_url")) {
                    JsonArray shareUrls = new JsonArray();
                    shareUrls.add("{base}/share/" + id);
                    item.add("share_url", shareUrls);
                }
            }
            stream.add(item);
        }

        StringBuilder words = new StringBuilder();
        for (String word : new String(Files.readAllBytes(new File(dir, "moderation_words.txt").toPath()), StandardCharsets.UTF_8).split("\\s+")) {
            if (!word.isEmpty()) {
                words.append(words.length() == 0 ? "" : "|").append(Pattern.quote(word));
            }
        }
        maskedWords = Pattern.compile("\\b(" + words + ")\\b", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    static Catalogue load(File dir) throws IOException {
        return new Catalogue(dir);
    }

    private static JsonElement read(File file) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * The page at the given path, or null. Every stack carries its count and its first block of
     * items.
     */
    JsonObject page(String path) {
        if (!pagePath.equals(path)) {
            return null;
        }
        JsonArray stacks = new JsonArray();
        for (JsonElement e : pageTemplate.getAsJsonArray("stack")) {
            stacks.add(stackBlock(e.getAsJsonObject(), 0, firstBlock));
        }
        JsonObject page = new JsonObject();
        page.add("stack", stacks);
        JsonObject result = new JsonObject();
        result.add("page", page);
        return result;
    }

    /**
     * The stack with the given mod on the page at the given path, holding its items from offset
     * on (at most limit of them); null when there is no such page or stack.
     */
    JsonObject module(String path, int mod, int offset, int limit) {
        if (!pagePath.equals(path)) {
            return null;
        }
        for (JsonElement e : pageTemplate.getAsJsonArray("stack")) {
            JsonObject stack = e.getAsJsonObject();
            if (stack.has("mod") && stack.get("mod").getAsInt() == mod) {
                return stackBlock(stack, offset, limit);
            }
        }
        return null;
    }

    /**
     * A stream item by id, or null.
     */
    JsonObject object(String id) {
        for (JsonObject item : stream) {
            if (item.get("id").getAsString().equals(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Stream items whose title, description or category hold every word of the query, as
     * search items, from offset on.
     */
    JsonObject search(String query, int offset, int limit) {
        List<JsonObject> found = new ArrayList<>();
        String[] words = query == null ? new String[0] : query.trim().toLowerCase(Locale.US).split("\\s+");
        if (words.length > 0 && !words[0].isEmpty()) {
            for (JsonObject item : stream) {
                String text = (string(item, "title") + " " + string(item, "description") + " " + string(item, "category")).toLowerCase(Locale.US);
                boolean all = true;
                for (String word : words) {
                    if (!text.contains(word)) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    found.add(item);
                }
            }
        }
        JsonArray results = new JsonArray();
        for (int i = Math.max(offset, 0); i < found.size() && i < Math.max(offset, 0) + limit; i++) {
            results.add(searchItem(found.get(i)));
        }
        JsonObject result = new JsonObject();
        result.addProperty("total_found", found.size());
        result.add("results", results);
        return result;
    }

    /**
     * Titles of the catalogue that start with the query or have a word that does.
     */
    JsonObject autocomplete(String query) {
        Set<String> titles = new LinkedHashSet<>();
        String q = query == null ? "" : query.trim().toLowerCase(Locale.US);
        if (!q.isEmpty()) {
            for (JsonObject item : items) {
                String title = string(item, "title");
                String lower = title.toLowerCase(Locale.US);
                if ((lower.startsWith(q) || lower.contains(" " + q)) && titles.size() < AUTOCOMPLETE_LIMIT) {
                    titles.add(title);
                }
            }
        }
        JsonArray facetItems = new JsonArray();
        for (String title : titles) {
            JsonObject facetItem = new JsonObject();
            facetItem.addProperty("name", title);
            facetItems.add(facetItem);
        }
        JsonObject group = new JsonObject();
        group.addProperty("name", "title");
        group.add("facet_items", facetItems);
        JsonArray groups = new JsonArray();
        groups.add(group);
        JsonObject result = new JsonObject();
        result.add("facet_groups", groups);
        return result;
    }

    /**
     * The text with every listed word replaced by as many asterisks.
     */
    String moderate(String text) {
        if (text == null) {
            return "";
        }
        Matcher m = maskedWords.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(out, m.group().replaceAll(".", "*"));
        }
        m.appendTail(out);
        return out.toString();
    }

    private JsonObject stackBlock(JsonObject template, int offset, int limit) {
        JsonObject stack = template.deepCopy();
        List<JsonObject> stackItems = itemsOf(template);
        JsonArray data = new JsonArray();
        for (int i = Math.max(offset, 0); i < stackItems.size() && i < Math.max(offset, 0) + limit; i++) {
            data.add(stackItems.get(i));
        }
        stack.addProperty("count", stackItems.size());
        stack.add("data", data);
        return stack;
    }

    /**
     * The stream stack holds the whole stream; a category stack the stream items of its category;
     * any other stack the items written in its template.
     */
    private List<JsonObject> itemsOf(JsonObject stack) {
        String fixin = string(stack, "fixin");
        List<JsonObject> result = new ArrayList<>();
        if (STREAM.equals(fixin)) {
            result.addAll(stream);
        } else if (CATEGORY.equals(fixin) || CATEGORY_FAVORITES.equals(fixin)) {
            for (JsonObject item : stream) {
                if (string(item, "category").equals(string(stack, "title"))) {
                    result.add(item);
                }
            }
        } else if (stack.has("data")) {
            for (JsonElement e : stack.getAsJsonArray("data")) {
                result.add(e.getAsJsonObject());
            }
        }
        return result;
    }

    /**
     * A CMS item in the search service's form (literal dotted keys, type under "object.type").
     */
    private static JsonObject searchItem(JsonObject item) {
        String type = string(item, "type");
        JsonObject s = new JsonObject();
        s.addProperty("object.type", "micro_content_scribable_image".equals(type) ? "micro_content_image" : type);
        s.addProperty("object.id", string(item, "id"));
        s.addProperty("object.displayName", string(item, "title"));
        s.addProperty("object.genre", string(item, "category"));
        s.addProperty("object.url", string(item, "share_link"));
        String imageUrl = imageUrl(item);
        if (imageUrl != null) {
            s.addProperty("object.image.url", imageUrl);
        }
        if (item.has("share_url")) {
            s.add("share_url", item.get("share_url"));
        }
        if (item.has("flavors")) {
            s.add("object.flavors", item.get("flavors"));
            s.addProperty("object.subtype", string(item, "video_type"));
        }
        if (item.has("flavor")) {
            s.add("flavor", item.get("flavor"));
        }
        if (item.has("images")) {
            s.add("object.images", item.get("images"));
        }
        for (String key : new String[]{"cover_poster", "content_list"}) {
            if (item.has(key)) {
                JsonArray nested = new JsonArray();
                for (JsonElement e : item.getAsJsonArray(key)) {
                    nested.add(searchItem(e.getAsJsonObject()));
                }
                s.add(key, nested);
            }
        }
        if (item.has("display_page_number")) {
            s.add("display_page_number", item.get("display_page_number"));
        }
        return s;
    }

    private static String imageUrl(JsonObject item) {
        for (String key : new String[]{"asset", "image_asset"}) {
            if (item.has(key)) {
                return string(item.getAsJsonObject(key), "url");
            }
        }
        if (item.has("cover_poster") && item.getAsJsonArray("cover_poster").size() > 0) {
            return imageUrl(item.getAsJsonArray("cover_poster").get(0).getAsJsonObject());
        }
        return null;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
