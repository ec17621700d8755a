package com.mirivan.android.common.http.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A model built from a JSON object by its creator.
 */
public abstract class BaseModel {

    /**
     * Builds one model from one JSON object; it may throw on bad input.
     */
    public interface ICreator<T extends BaseModel> {
        T create(JSONObject json) throws JSONException;
    }
}
