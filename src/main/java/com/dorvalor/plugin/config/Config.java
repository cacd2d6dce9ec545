/*
 * Parses config JSON text into a list of action strings and a set of items, each item bound to one
 * action. The constructor does all the parsing, and the getters return the live collections.
 */
package com.dorvalor.plugin.config;

import com.dorvalor.plugin.core.model.ConfigItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A config: {"actions":["<action>",...],"items":[{"action":"<action>"},...]}
 */
public class Config {
    private final List<String> actions = new ArrayList<>();
    private final Set<ConfigItem> items = new HashSet<>();

    public Config(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // An absent "actions" or "items" array is skipped, which leaves that collection empty.
        JSONArray actionArray = object.optJSONArray("actions");
        if (actionArray != null) {
            for (int i = 0; i < actionArray.length(); i++) {
                actions.add(actionArray.getString(i));
            }
        }
        JSONArray itemArray = object.optJSONArray("items");
        if (itemArray != null) {
            for (int i = 0; i < itemArray.length(); i++) {
                // Each item must carry a string "action", or getString throws JSONException.
                // ConfigItem does not override equals, so two items with the same action both stay
                // in the set.
                items.add(new ConfigItem(itemArray.getJSONObject(i).getString("action")));
            }
        }
    }

    public List<String> getActions() {
        return actions;
    }

    public Set<ConfigItem> getItems() {
        return items;
    }
}
