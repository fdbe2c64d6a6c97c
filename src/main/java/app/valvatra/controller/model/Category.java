/*
 * Reads one category from the portal's JSON with optString, so a missing field becomes an empty
 * string rather than null, and callers can use name directly.
 */
package app.valvatra.controller.model;

import org.json.JSONObject;

/**
 * A category of the Xtream portal (live, VOD or series), as get_*_categories lists it.
 */
public class Category {
    public String id;
    public String name;
    public String parentId;

    public static Category fromJson(JSONObject json) {
        Category category = new Category();
        category.id = json.optString("category_id");
        category.name = json.optString("category_name");
        category.parentId = json.optString("parent_id");
        return category;
    }
}
