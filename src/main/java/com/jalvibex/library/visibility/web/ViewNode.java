/*
 * Holds a view's type string and bounding rectangle and converts them to and from JSON, with the
 * rectangle as a nested "rect" object of left, right, top and bottom. fromJsonArray parses a whole
 * JSON array string by calling fromJson on each element.
 */
package com.jalvibex.library.visibility.web;

import android.graphics.Rect;

import org.json.JSONArray;
import org.json.JSONObject;

import com.jalvibex.library.serialization.JsonSerializable;
import com.jalvibex.library.util.Logger2;

public class ViewNode implements JsonSerializable {

    public static final String LOG_TAG = "c";

    public Rect rect;
    public String type;

    /**
     * Returns null for null input or any parse failure, for example a "rect" missing one of its
     * four keys. A missing "type" or "rect" key only leaves that field null.
     */
    public static ViewNode fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        try {
            ViewNode ViewNode = new ViewNode();
            if (json.has("type")) {
                ViewNode.type = json.getString("type");
            }

            if (json.has("rect")) {
                ViewNode.rect = new Rect();
                JSONObject rect = json.getJSONObject("rect");
                ViewNode.rect.left = rect.getInt("left");
                ViewNode.rect.right = rect.getInt("right");
                ViewNode.rect.top = rect.getInt("top");
                ViewNode.rect.bottom = rect.getInt("bottom");
            }
            return ViewNode;
        } catch (Exception e) {
            Logger2.error(LOG_TAG, "Failed to parse json for: " + json, e);
            return null;
        }
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            // putOpt skips a null value, so a null type leaves the key out instead of writing a
            // JSON null.
            json.putOpt("type", type);

            if(rect != null) {
                JSONObject rect = new JSONObject();
                rect.put("left", this.rect.left);
                rect.put("right", this.rect.right);
                rect.put("top", this.rect.top);
                rect.put("bottom", this.rect.bottom);
                json.put("rect", rect);
            }
        } catch(Exception e) {
            Logger2.error(LOG_TAG, "Failed to convert to json.", e);
        }

        return json;
    }

    /**
     * Returns null for a null source or malformed JSON, and also when any element is not an
     * object, because getJSONObject throws. An element that fails inside fromJson only leaves a
     * null slot in the array.
     */
    public static ViewNode[] fromJsonArray(String source) {
        if (source == null) {
            return null;
        }

        try {
            JSONArray jsonArray = new JSONArray(source);
            int size = jsonArray.length();
            ViewNode[] viewNodes = new ViewNode[size];
            for (int i = 0; i < size; i++) {
                JSONObject jsonViewNode = jsonArray.getJSONObject(i);
                viewNodes[i] = ViewNode.fromJson(jsonViewNode);
            }

            return viewNodes;
        } catch(Exception e) {
            Logger2.error(LOG_TAG, "Failed to parse json for: " + source, e);
        }

        return null;
    }
}
