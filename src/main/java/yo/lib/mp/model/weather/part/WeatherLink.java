/*
 * Holds a link with url, text and shortText, and copies it to and from JSON through JsonUtil.
 * shortText has no accessors, so it is reached only through readJson, toJsonObject and toString.
 */
package yo.lib.mp.model.weather.part;

import java.util.LinkedHashMap;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;

import rs.lib.mp.json.JsonUtil;

public final class WeatherLink {
    private String shortText;
    private String text;
    private String url;

    public final String getText() {
        return this.text;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void readJson(JsonObject jsonObject) {
        if (jsonObject == null) {
            this.url = null;
            this.text = null;
            this.shortText = null;
        }
        this.url = JsonUtil.getString(jsonObject, "url");
        this.text = JsonUtil.getString(jsonObject, "text");
        this.shortText = JsonUtil.getString(jsonObject, "shortText");
    }

    public final JsonObject toJsonObject() {
        // A LinkedHashMap keeps the keys in the order url, text, shortText when the JSON object is
        // built.
        LinkedHashMap<String, JsonElement> map = new LinkedHashMap<>();
        JsonUtil.putString(map, "url", this.url);
        JsonUtil.putString(map, "text", this.text);
        JsonUtil.putString(map, "shortText", this.shortText);
        return new JsonObject(map);
    }

    @Override
    public String toString() {
        // Each value is put in quotes, and a null field prints as url="null" through string
        // concatenation.
        return "url=\"" + this.url + "\", text=\"" + this.text + "\", shortText=\"" + this.shortText + "\"";
    }
}
