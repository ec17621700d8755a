package com.mirivan.android.common.http.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONConverterUtil {

    /**
     * Creates one model per object of the array; a null array gives an empty list.
     */
    public static <T extends BaseModel> List<T> convertArrayToList(JSONArray array, BaseModel.ICreator<T> creator) throws JSONException {
        List<T> list = new ArrayList<T>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws when an element is not an object. One bad element fails the
                // whole call, and no partial list is returned.
                list.add(creator.create(array.getJSONObject(i)));
            }
        }
        return list;
    }
}
