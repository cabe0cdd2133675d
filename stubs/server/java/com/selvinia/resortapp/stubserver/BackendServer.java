/*
 * Answers each request in handle, which sends POSTs to post and GET or HEAD to get, and maps a
 * thrown NotFound to 404, an IllegalArgumentException (such as a missing or non-numeric id in
 * intParam) to 400 and any other RuntimeException to 500, each with a JSON error body. API GETs
 * reach content, which switches on the path after the version prefix and builds answers through
 * item and listItem, which drop DATA_ONLY keys and localize the rest, while addImages appends
 * image records carrying their owners' ids. In API requests a Call fixes the language, en when the
 * asked one is not listed, and the UTC day. Posts collect in a copy-on-write list, and
 * setApiVersions may replace the volatile version list while requests run.
 */
package com.selvinia.resortapp.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the resort backend: answers the app's API (api/1.3/..., frontend_api_versions) from
 * stubs/server/backend-data.json, choosing content by the request's ids and language_identifier,
 * records the two POSTs, and serves placeholder images, PDFs, media pages and registration forms.
 * Dates in the data ("today+2 19:00", UTC) are resolved against the day of each request.
 */
public class BackendServer
{
    public static final String API_VERSION = "1.3";

    public record ReceivedPost(String path, String contentType, String body, Map<String, String> params, JsonNode json)
    {
    }

    private record Answer(int status, String type, byte[] body)
    {
    }

    private record Call(String lang, LocalDate today)
    {
    }

    private static final String API_PREFIX = "/api/" + API_VERSION + "/";
    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";
    private static final Pattern RELATIVE_DATE = Pattern.compile("today([+-]\\d+)?(?: (\\d{2}):(\\d{2}))?");
    private static final Pattern FILE_NAME = Pattern.compile("/(images|files|media)/([A-Za-z0-9_-]+)\\.(png|pdf|html|mp4)");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    private static final Set<String> DATA_ONLY = Set.of("images", "multimedia_content", "recurring_dates", "hours",
            "current_messages", "activities", "recommendations", "restaurants", "map", "map_locations", "weather",
            "contact", "faq_categories", "link_recommendations", "day");
    private static final List<String> CATEGORY_IMAGES = List.of("category_image", "category_selected_image", "category_template_image");

    private final ObjectMapper mapper = new ObjectMapper();
    private final JsonNode data;
    private final Set<String> languages = new HashSet<>();
    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final List<ReceivedPost> receivedPosts = new CopyOnWriteArrayList<>();
    private volatile List<String> apiVersions = List.of(API_VERSION);

    private BackendServer(int port) throws IOException
    {
        data = mapper.readTree(dataFile().toFile());
        data.path("languages").forEach(language -> languages.add(language.asText()));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4, runnable ->
        {
            Thread thread = new Thread(runnable, "backend-stub");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Starts the server on 127.0.0.1; port 0 picks a free port.
     */
    public static BackendServer start(int port) throws IOException
    {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    public static void main(String[] args) throws IOException
    {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(backend.getBaseUrl());
    }

    public String getBaseUrl()
    {
        return baseUrl;
    }

    public void stop()
    {
        server.stop(0);
        executor.shutdownNow();
    }

    public List<ReceivedPost> getReceivedPosts()
    {
        return new ArrayList<>(receivedPosts);
    }

    public void setApiVersions(List<String> versions)
    {
        apiVersions = List.copyOf(versions);
    }

    private static Path dataFile()
    {
        String configured = System.getProperty("selvinia.stubserver.data");
        if (configured != null)
        {
            return Path.of(configured);
        }
        for (Path dir = Path.of("").toAbsolutePath(); dir != null; dir = dir.getParent())
        {
            Path candidate = dir.resolve("stubs/server/backend-data.json");
            if (Files.exists(candidate))
            {
                return candidate;
            }
        }
        throw new IllegalStateException("stubs/server/backend-data.json not found; set -Dselvinia.stubserver.data");
    }

    // ------------------------------------------------------------------------------------------
    // HTTP
    // ------------------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException
    {
        Answer answer;
        try
        {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
            String method = exchange.getRequestMethod();
            if ("POST".equals(method))
            {
                answer = post(path, exchange);
            }
            else if ("GET".equals(method) || "HEAD".equals(method))
            {
                answer = get(path, query);
            }
            else
            {
                answer = error(405, "method not allowed");
            }
        }
        catch (NotFound e)
        {
            answer = error(404, e.getMessage());
        }
        catch (IllegalArgumentException e)
        {
            answer = error(400, e.getMessage());
        }
        catch (RuntimeException e)
        {
            answer = error(500, String.valueOf(e));
        }
        try (OutputStream out = exchange.getResponseBody())
        {
            exchange.getResponseHeaders().set("Content-Type", answer.type());
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(answer.status(), head ? -1 : answer.body().length);
            if (!head)
            {
                out.write(answer.body());
            }
        }
    }

    private Answer get(String path, Map<String, String> query)
    {
        if (path.equals("/frontend_api_versions"))
        {
            return json(mapper.valueToTree(apiVersions));
        }
        if (path.startsWith(API_PREFIX))
        {
            String endpoint = path.substring(API_PREFIX.length()).replaceAll("/+$", "");
            String lang = query.getOrDefault("language_identifier", "en");
            return content(endpoint, query, new Call(languages.contains(lang) ? lang : "en", LocalDate.now(ZoneOffset.UTC)));
        }
        if (path.equals("/forms/registration"))
        {
            return registrationForm(query);
        }
        Matcher file = FILE_NAME.matcher(path);
        if (file.matches())
        {
            String name = file.group(2);
            switch (file.group(1) + "." + file.group(3))
            {
                case "images.png":
                    boolean preview = name.endsWith("-preview");
                    return new Answer(200, "image/png", PlaceholderFiles.png(name.replaceAll("-preview$", ""),
                            preview ? 80 : 320, preview ? 50 : 200));
                case "files.pdf":
                    return new Answer(200, "application/pdf", PlaceholderFiles.pdf("Placeholder PDF: " + name));
                case "media.html":
                    return new Answer(200, HTML, ("<html><body style=\"background:#345\"><h1 style=\"color:#fff\">"
                            + name + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
                case "media.mp4":
                    // The body is plain text sent as video/mp4, not an MP4 container, so a player
                    // given this URL gets no playable video.
                    return new Answer(200, "video/mp4", ("placeholder video " + name).getBytes(StandardCharsets.UTF_8));
                default:
                    break;
            }
        }
        return error(404, "no such path: " + path);
    }

    private Answer post(String path, HttpExchange exchange) throws IOException
    {
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Matcher charsetMatcher = Pattern.compile("charset=([^;\\s]+)").matcher(contentType);
        Charset charset = charsetMatcher.find() ? Charset.forName(charsetMatcher.group(1)) : StandardCharsets.UTF_8;
        String body = new String(exchange.getRequestBody().readAllBytes(), charset);
        String endpoint = path.replaceAll("/+$", "");
        if (endpoint.equals(API_PREFIX + "reservations/create"))
        {
            Map<String, String> params = parseForm(body, charset);
            record(new ReceivedPost(path, contentType, body, params, null));
            JsonNode[] found = findActivity(params.getOrDefault("activity", ""));
            if (found == null)
            {
                return error(400, "unknown activity");
            }
            String accept = String.valueOf(exchange.getRequestHeaders().getFirst("Accept"));
            if (accept.contains("text/html"))
            {
                String lang = params.getOrDefault("language", "en");
                JsonNode texts = localize(data.path("registration_form"), new Call(lang, LocalDate.now(ZoneOffset.UTC)));
                return new Answer(200, HTML, ("<html><body><p>" + texts.path("thanks").asText() + "</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8));
            }
            return json(mapper.createObjectNode().put("success", true));
        }
        if (endpoint.equals(API_PREFIX + "push/gcm/add_resorts"))
        {
            JsonNode json;
            try
            {
                json = mapper.readTree(body);
            }
            catch (IOException e)
            {
                json = null;
            }
            record(new ReceivedPost(path, contentType, body, Map.of(), json));
            if (json == null || !json.isObject())
            {
                return error(400, "JSON object expected");
            }
            return json(mapper.createObjectNode());
        }
        return error(404, "no such path: " + path);
    }

    private void record(ReceivedPost post) throws IOException
    {
        receivedPosts.add(post);
        String log = System.getProperty("selvinia.stubserver.postLog");
        if (log != null)
        {
            String line = mapper.writeValueAsString(post) + "\n";
            synchronized (this)
            {
                Files.writeString(Path.of(log), line, StandardCharsets.UTF_8, StandardOpenOption.CREATE,
                        StandardOpenOption.APPEND);
            }
        }
    }

    private static Map<String, String> parseForm(String text, Charset charset)
    {
        Map<String, String> result = new LinkedHashMap<>();
        if (text != null && !text.isEmpty())
        {
            for (String pair : text.split("&"))
            {
                int equals = pair.indexOf('=');
                String key = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                result.put(URLDecoder.decode(key, charset), URLDecoder.decode(value, charset));
            }
        }
        return result;
    }

    private Answer json(JsonNode node)
    {
        try
        {
            return new Answer(200, JSON, mapper.writeValueAsBytes(node));
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private Answer error(int status, String message)
    {
        return new Answer(status, JSON, mapper.createObjectNode().put("error", message).toString()
                .getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------------------------------
    // API answers
    // ------------------------------------------------------------------------------------------

    private Answer content(String endpoint, Map<String, String> query, Call call)
    {
        ObjectNode result = mapper.createObjectNode();
        ArrayNode images = mapper.createArrayNode();
        JsonNode[] found;
        JsonNode resort;
        switch (endpoint)
        {
            case "resorts":
                ArrayNode resorts = result.putArray("resorts");
                for (JsonNode each : data.path("resorts"))
                {
                    resorts.add(listItem(each, call));
                    addImages(images, each, call, List.of("resort_list_image"), ids("resort_id", each));
                }
                result.set("images", images);
                return json(categories(result, images, call));
            case "resorts/detail":
                resort = resort(query, "resort_id");
                result.set("resort", item(resort, call));
                addImages(images, resort, call, List.of("resort_list_image", "resort_detail_image",
                        "resort_highlight_activity_image", "resort_highlight_recommendation_image"), ids("resort_id", resort));
                return json(result.set("images", images));
            case "current_messages":
                listItems(result, images, resort(query, "resort_id"), "current_messages", "current_message_list_image",
                        "current_message_id", call);
                return json(result.set("images", images));
            case "current_messages/detail":
                found = find("current_messages", query, "current_message_id");
                result.set("current_message", item(found[1], call).put("resort_id", found[0].get("id").asInt()));
                addImages(images, found[1], call, List.of("current_message_list_image", "current_message_detail_image"),
                        ids("resort_id", found[0], "current_message_id", found[1]));
                return json(result.set("images", images));
            case "activities":
                resort = resort(query, "resort_id");
                ArrayNode activities = result.putArray("activities");
                for (JsonNode each : resort.path("activities"))
                {
                    activities.add(activity(resort, each, call, false));
                    addImages(images, each, call, List.of("activity_list_image"), ids("resort_id", resort, "activity_id", each));
                }
                result.set("images", images);
                return json(categories(result, images, call));
            case "activities/detail":
                found = find("activities", query, "activity_id");
                result.set("activity", activity(found[0], found[1], call, true));
                addImages(images, found[1], call, List.of("activity_list_image", "activity_detail_image"),
                        ids("resort_id", found[0], "activity_id", found[1]));
                result.set("images", images);
                ArrayNode dates = result.putArray("recurring_dates");
                for (JsonNode each : found[1].path("recurring_dates"))
                {
                    dates.add(recurringDate(found[1], each, call));
                }
                return json(result);
            case "recommendations":
                listItems(result, images, resort(query, "resort_id"), "recommendations", "recommendation_list_image",
                        "recommendation_id", call);
                result.set("images", images);
                return json(categories(result, images, call));
            case "recommendations/detail":
                found = find("recommendations", query, "recommendation_id");
                result.set("recommendation", item(found[1], call).put("resort_id", found[0].get("id").asInt()));
                addImages(images, found[1], call, List.of("recommendation_list_image", "recommendation_detail_image"),
                        ids("resort_id", found[0], "recommendation_id", found[1]));
                return json(result.set("images", images));
            case "restaurants":
                listItems(result, images, resort(query, "resort_id"), "restaurants", "restaurant_list_image",
                        "restaurant_id", call);
                return json(result.set("images", images));
            case "restaurants/detail":
                found = find("restaurants", query, "restaurant_id");
                result.set("restaurant", item(found[1], call).put("resort_id", found[0].get("id").asInt()));
                addImages(images, found[1], call, List.of("restaurant_detail_image", "restaurant_list_image",
                        "restaurant_slideshow_image", "restaurant_activity_image", "restaurant_recommendation_image"),
                        ids("resort_id", found[0], "restaurant_id", found[1]));
                return json(result.set("images", images));
            case "contacts/detail":
                resort = resort(query, "resort_id");
                return json(item(resort.path("contact"), call).put("resort_id", resort.get("id").asInt()));
            case "faq_categories":
                resort = resort(query, "resort_id");
                ArrayNode faqCategories = mapper.createArrayNode();
                for (JsonNode each : resort.path("faq_categories"))
                {
                    faqCategories.add(faqCategory(resort, each, call).put("faq_entries_html", ""));
                }
                return json(faqCategories);
            case "faq_categories/detail":
                resort = resort(query, "resort_id");
                int faqCategoryId = intParam(query, "faq_category_id");
                for (JsonNode each : resort.path("faq_categories"))
                {
                    if (each.path("faq_category_id").asInt() == faqCategoryId)
                    {
                        return json(faqCategory(resort, each, call));
                    }
                }
                return error(404, "no faq category " + faqCategoryId);
            case "link_recommendations":
                resort = resort(query, "resort_id");
                ArrayNode links = result.putArray("link_recommendations");
                for (JsonNode each : resort.path("link_recommendations"))
                {
                    links.add(item(each, call).put("resort_id", resort.get("id").asInt()));
                    addImages(images, each, call, List.of("link_recommendation_list_image"),
                            ids("resort_id", resort, "link_recommendation_id", each));
                }
                return json(result.set("images", images));
            case "maps/detail":
                resort = resort(query, "resort_id");
                result.set("map", item(resort.path("map"), call).put("resort_id", resort.get("id").asInt()));
                ArrayNode locations = result.putArray("map_locations");
                for (JsonNode each : resort.path("map_locations"))
                {
                    locations.add(listItem(each, call).put("resort_id", resort.get("id").asInt()));
                }
                return json(result);
            case "map_locations/detail":
                found = find("map_locations", query, "map_location_id");
                result.set("map_location", item(found[1], call).put("resort_id", found[0].get("id").asInt()));
                addImages(images, found[1], call, List.of("map_location_detail_image", "map_location_activity_image",
                        "map_location_recommendation_image"), ids("resort_id", found[0], "map_location_id", found[1]));
                return json(result.set("images", images));
            case "weather/forecasts":
                return json(weather(resort(query, "resort_id"), call));
            case "impressions/detail":
                if (query.containsKey("restaurant_id"))
                {
                    found = find("restaurants", query, "restaurant_id");
                    return json(impressions(found[1], "restaurant", ids("resort_id", found[0], "restaurant_id", found[1]), call));
                }
                resort = resort(query, "resort_id");
                return json(impressions(resort, "resort", ids("resort_id", resort), call));
            default:
                return error(404, "no such endpoint: " + endpoint);
        }
    }

    /** A resort's items of one kind, as a list answer: each with its owner id and its list image. */
    private void listItems(ObjectNode result, ArrayNode images, JsonNode resort, String key, String imageType,
            String idKey, Call call)
    {
        ArrayNode items = result.putArray(key);
        for (JsonNode each : resort.path(key))
        {
            items.add(listItem(each, call).put("resort_id", resort.get("id").asInt()));
            addImages(images, each, call, List.of(imageType), ids("resort_id", resort, idKey, each));
        }
    }

    private ObjectNode categories(ObjectNode result, ArrayNode images, Call call)
    {
        ArrayNode categories = result.putArray("categories");
        for (JsonNode each : data.path("categories"))
        {
            categories.add(item(each, call));
            addImages(images, each, call, CATEGORY_IMAGES, ids("category_id", each));
        }
        return result;
    }

    private ObjectNode activity(JsonNode resort, JsonNode source, Call call, boolean detail)
    {
        ObjectNode activity = detail ? item(source, call) : listItem(source, call);
        activity.put("resort_id", resort.get("id").asInt());
        activity.put("display_date", displayDate(source.path("event_date").asText(), call));
        if (!activity.has("registration_closing_date"))
        {
            activity.set("registration_closing_date", activity.get("event_date"));
        }
        if (source.path("registration_enabled").asBoolean())
        {
            activity.put("registration_form_url", formUrl(source.get("id").asInt(), call));
        }
        return activity;
    }

    private ObjectNode recurringDate(JsonNode activity, JsonNode source, Call call)
    {
        ObjectNode date = item(source, call);
        int id = source.get("id").asInt();
        date.put("activity_id", source.path("activity_id").asInt(id));
        date.put("delivering_activity_id", activity.get("id").asInt());
        date.put("recurring_activity_id", activity.path("recurring_activity_id").asInt());
        date.put("display_date", displayDate(source.path("activity_date").asText(), call));
        date.put("registration_form_url", formUrl(id, call));
        return date;
    }

    private ObjectNode faqCategory(JsonNode resort, JsonNode source, Call call)
    {
        ObjectNode faqCategory = item(source, call);
        int resortId = resort.get("id").asInt();
        faqCategory.put("id", resortId + "_" + source.get("faq_category_id").asInt());
        faqCategory.put("resort_id", resortId);
        String name = faqCategory.path("name").asText();
        faqCategory.put("normalized_name", Normalizer.normalize(name, Normalizer.Form.NFD).replaceAll("\\p{M}", ""));
        return faqCategory;
    }

    private ObjectNode weather(JsonNode resort, Call call)
    {
        int resortId = resort.get("id").asInt();
        ObjectNode result = mapper.createObjectNode();
        ArrayNode hourly = result.putArray("hourly_forecasts");
        ArrayNode daily = result.putArray("daily_forecasts");
        JsonNode templates = localize(data.path("weather_templates"), call);
        for (JsonNode source : resort.path("weather").path("days"))
        {
            int offset = source.path("day").asInt();
            int id = resortId * 100 + 10 + offset;
            LocalDate date = call.today().plusDays(offset);
            ObjectNode day = item(source, call);
            day.put("id", id);
            day.put("resort_id", resortId);
            day.put("forecast_date", ISO.format(date.atStartOfDay()));
            Map<String, String> values = new LinkedHashMap<>();
            day.fields().forEachRemaining(field -> values.put(field.getKey(), field.getValue().asText()));
            values.put("date", date.format(DateTimeFormatter.ofPattern(templates.path("date_pattern").asText(),
                    Locale.forLanguageTag(call.lang()))));
            values.put("name", localize(resort.path("name"), call).asText());
            day.put("header_html", fill(templates.path("header_html").asText(), values));
            day.put("detail_page_html", fill(templates.path("detail_page_html").asText(), values));
            day.remove("summary");
            daily.add(day);
            JsonNode hours = source.path("hours");
            for (int i = 0; i < hours.size(); i++)
            {
                int hour = i * 24 / hours.size();
                hourly.add(mapper.createObjectNode()
                        .put("id", id * 100 + hour)
                        .put("resort_id", resortId)
                        .put("forecast_utc_datetime", ISO.format(date.atTime(hour, 0)))
                        .put("temperature", hours.get(i).asInt()));
            }
        }
        result.set("climate_chart", mapper.createObjectNode()
                .put("resort_id", resortId)
                .set("climate_chart_html", localize(resort.path("weather").path("climate_chart_html"), call)));
        return result;
    }

    private ObjectNode impressions(JsonNode owner, String ownerType, ObjectNode ownerIds, Call call)
    {
        ObjectNode result = mapper.createObjectNode();
        ArrayNode multimedia = result.putArray("multimedia_content");
        ArrayNode images = result.putArray("images");
        addImages(images, owner, call, List.of(ownerType + "_slideshow_image"), ownerIds);
        for (JsonNode each : owner.path("multimedia_content"))
        {
            ObjectNode content = item(each, call).put("owner", ownerType);
            content.setAll(ownerIds);
            multimedia.add(content);
            ObjectNode imageIds = ownerIds.deepCopy().put("multimedia_content_id", each.get("id").asInt());
            addImages(images, each, call, List.of(ownerType + "_multimedia_content_preview_image"), imageIds);
        }
        return result;
    }

    private Answer registrationForm(Map<String, String> query)
    {
        String activityId = query.getOrDefault("activity_id", "");
        JsonNode[] found = findActivity(activityId);
        if (found == null)
        {
            return error(404, "unknown activity " + activityId);
        }
        String lang = query.getOrDefault("language_identifier", "en");
        Call call = new Call(lang, LocalDate.now(ZoneOffset.UTC));
        JsonNode texts = localize(data.path("registration_form"), call);
        String date = found[2] != null ? found[2].path("activity_date").asText() : found[1].path("event_date").asText();
        StringBuilder html = new StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body>");
        html.append("<h1>").append(texts.path("title").asText()).append("</h1><p>")
                .append(localize(found[1].path("title"), call).asText()).append(", ").append(displayDate(date, call))
                .append("</p><form method=\"post\" action=\"").append(baseUrl).append("api/").append(API_VERSION)
                .append("/reservations/create\">");
        for (String field : List.of("first_name", "last_name", "phone", "email", "apartment_number", "number_of_participants"))
        {
            html.append("<p><label>").append(texts.path(field).asText()).append("<br><input name=\"").append(field)
                    .append("\"></label></p>");
        }
        html.append("<input type=\"hidden\" name=\"activity\" value=\"").append(activityId)
                .append("\"><input type=\"hidden\" name=\"language\" value=\"").append(lang)
                .append("\"><input type=\"hidden\" name=\"api_version\" value=\"").append(API_VERSION)
                .append("\"><button type=\"submit\">").append(texts.path("submit").asText())
                .append("</button></form></body></html>");
        return new Answer(200, HTML, html.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------------------------------
    // Data helpers
    // ------------------------------------------------------------------------------------------

    private JsonNode resort(Map<String, String> query, String param)
    {
        int id = intParam(query, param);
        for (JsonNode each : data.path("resorts"))
        {
            if (each.get("id").asInt() == id)
            {
                return each;
            }
        }
        throw new NotFound("no resort " + id);
    }

    /**
     * Returns {resort, item} for the item with the query's id in the given section of any resort.
     */
    private JsonNode[] find(String section, Map<String, String> query, String param)
    {
        int id = intParam(query, param);
        for (JsonNode resort : data.path("resorts"))
        {
            for (JsonNode each : resort.path(section))
            {
                if (each.get("id").asInt() == id)
                {
                    return new JsonNode[] {resort, each};
                }
            }
        }
        throw new NotFound("no " + param + " " + id);
    }

    /**
     * Returns {resort, activity, recurring date or null} for an activity id or a recurring date id.
     */
    private JsonNode[] findActivity(String id)
    {
        for (JsonNode resort : data.path("resorts"))
        {
            for (JsonNode activity : resort.path("activities"))
            {
                if (activity.get("id").asText().equals(id))
                {
                    return new JsonNode[] {resort, activity, null};
                }
                for (JsonNode date : activity.path("recurring_dates"))
                {
                    if (date.get("id").asText().equals(id))
                    {
                        return new JsonNode[] {resort, activity, date};
                    }
                }
            }
        }
        return null;
    }

    private static int intParam(Map<String, String> query, String param)
    {
        try
        {
            return Integer.parseInt(query.get(param));
        }
        catch (NumberFormatException e)
        {
            throw new IllegalArgumentException("integer parameter " + param + " expected");
        }
    }

    private ObjectNode ids(Object... keysAndOwners)
    {
        ObjectNode ids = mapper.createObjectNode();
        for (int i = 0; i < keysAndOwners.length; i += 2)
        {
            ids.put((String) keysAndOwners[i], ((JsonNode) keysAndOwners[i + 1]).get("id").asInt());
        }
        return ids;
    }

    private ObjectNode item(JsonNode source, Call call)
    {
        ObjectNode item = mapper.createObjectNode();
        Iterator<Map.Entry<String, JsonNode>> fields = source.fields();
        while (fields.hasNext())
        {
            Map.Entry<String, JsonNode> field = fields.next();
            if (!DATA_ONLY.contains(field.getKey()))
            {
                item.set(field.getKey(), localize(field.getValue(), call));
            }
        }
        return item;
    }

    /**
     * Lists leave the detail HTML out, so the app fetches the detail (and its images) when opened.
     */
    private ObjectNode listItem(JsonNode source, Call call)
    {
        ObjectNode item = item(source, call);
        item.remove("detail_page_html");
        return item;
    }

    private void addImages(ArrayNode images, JsonNode owner, Call call, List<String> types, ObjectNode ownerIds)
    {
        for (String type : types)
        {
            JsonNode entries = owner.path("images").path(type);
            List<JsonNode> list = new ArrayList<>();
            if (entries.isArray())
            {
                entries.forEach(list::add);
            }
            else if (!entries.isMissingNode())
            {
                list.add(entries);
            }
            for (int i = 0; i < list.size(); i++)
            {
                JsonNode entry = list.get(i);
                String name = entry.isTextual() ? entry.asText() : entry.path("name").asText();
                ObjectNode image = images.addObject();
                image.put("id", name);
                image.put("type", type);
                image.put("url", baseUrl + "images/" + name + ".png");
                image.put("preview_url", baseUrl + "images/" + name + "-preview.png");
                image.put("caption", localize(entry.path("caption"), call).asText(""));
                image.put("position", entry.path("position").asInt(i + 1));
                image.setAll(ownerIds);
            }
        }
    }

    private boolean isTranslation(JsonNode node)
    {
        if (!node.isObject() || !node.has("en"))
        {
            return false;
        }
        Iterator<String> names = node.fieldNames();
        while (names.hasNext())
        {
            if (!languages.contains(names.next()))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Resolves {"en": ..., "de": ...} texts for the call's language (falling back to en), relative
     * dates to ISO-8601 UTC strings, and {base} to this server's base URL.
     */
    private JsonNode localize(JsonNode node, Call call)
    {
        if (isTranslation(node))
        {
            return localize(node.has(call.lang()) ? node.get(call.lang()) : node.get("en"), call);
        }
        if (node.isObject())
        {
            ObjectNode copy = mapper.createObjectNode();
            node.fields().forEachRemaining(field -> copy.set(field.getKey(), localize(field.getValue(), call)));
            return copy;
        }
        if (node.isArray())
        {
            ArrayNode copy = mapper.createArrayNode();
            node.forEach(each -> copy.add(localize(each, call)));
            return copy;
        }
        if (node.isTextual())
        {
            LocalDateTime date = relativeDate(node.asText(), call);
            return TextNode.valueOf(date != null ? ISO.format(date) : node.asText().replace("{base}", baseUrl));
        }
        return node.deepCopy();
    }

    private static LocalDateTime relativeDate(String text, Call call)
    {
        Matcher matcher = RELATIVE_DATE.matcher(text);
        if (!matcher.matches())
        {
            return null;
        }
        LocalDate day = call.today().plusDays(matcher.group(1) == null ? 0 : Integer.parseInt(matcher.group(1)));
        return matcher.group(2) == null ? day.atStartOfDay()
                : day.atTime(Integer.parseInt(matcher.group(2)), Integer.parseInt(matcher.group(3)));
    }

    private String displayDate(String relative, Call call)
    {
        LocalDateTime date = relativeDate(relative, call);
        String pattern = localize(data.path("display_date_pattern"), call).asText();
        return date == null ? "" : date.format(DateTimeFormatter.ofPattern(pattern, Locale.forLanguageTag(call.lang())));
    }

    private String formUrl(int activityId, Call call)
    {
        return baseUrl + "forms/registration?activity_id=" + activityId + "&language_identifier=" + call.lang();
    }

    private static String fill(String template, Map<String, String> values)
    {
        for (Map.Entry<String, String> value : values.entrySet())
        {
            template = template.replace("{" + value.getKey() + "}", value.getValue());
        }
        return template;
    }

    private static class NotFound extends RuntimeException
    {
        private static final long serialVersionUID = 1L;

        NotFound(String message)
        {
            super(message);
        }
    }
}
