/*
 * Parses a paged JSON reply into two lists of Data entries, from the "to_data" and "from_data"
 * arrays, plus their totals and the page size. The page index is not read from JSON; the caller
 * sets it with setPageIndex, and each hasNext check compares pageSize times that index with the
 * matching total. The list getters hand out fresh ArrayList copies, so changing a returned list
 * leaves the stored lists as they were.
 */
package com.galnotra.sdk.base.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameRequestResponse implements Serializable {
    private static final long serialVersionUID = -7614111660276964204L;
    private List<Data> toDataList = new ArrayList<>();
    private List<Data> fromDataList= new ArrayList<>();
    private int pageSize = 0;
    private int pageIndex = 0;
    private int toDataCount = 0;
    private int fromDataCount = 0;

    /**
     * Returns null for null or empty text and for text that is not a JSON object, after printing
     * the JSONException.
     */
    public static GameRequestResponse parse(String json) {
        if(TextUtils.isEmpty(json)) return null;
        try {
            return parse(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<Data> getToDataList() {
        return new ArrayList<>(toDataList);
    }

    public List<Data> getFromDataList() {
        return new ArrayList<>(fromDataList);
    }

    /**
     * The object is accepted only if total_to_count, total_from_count and per_page are all
     * present, otherwise the result is null. Array elements that are not objects or that lack
     * "uid" are skipped, so a list can be shorter than its array.
     */
    public static GameRequestResponse parse(JSONObject json) {
        if(json == null) return null;
        if(json.has("total_to_count") && json.has("total_from_count") && json.has("per_page")) {
            GameRequestResponse r = new GameRequestResponse();
            r.pageSize = json.optInt("per_page");
            r.toDataCount = json.optInt("total_to_count");
            r.fromDataCount = json.optInt("total_from_count");
            if(json.has("to_data")) {
                JSONArray array = json.optJSONArray("to_data");
                if(array !=  null) {
                    for(int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.optJSONObject(i);
                        Data data = Data.parse(obj);
                        if(data != null) {
                            r.toDataList.add(data);
                        }
                    }
                }
            }
            if(json.has("from_data")) {
                JSONArray array = json.optJSONArray("from_data");
                if(array !=  null) {
                    for(int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.optJSONObject(i);
                        Data data = Data.parse(obj);
                        if(data != null) {
                            r.fromDataList.add(data);
                        }
                    }
                }
            }

            return  r;
        }
        return null;
    }

    /**
     * With pageSize 20, pageIndex 2 and fromDataCount 45, 40 < 45 gives true. At the default
     * pageIndex 0 it is true whenever the total is above 0.
     */
    public boolean fromDataHasNext() {
        return pageSize * pageIndex < fromDataCount;
    }

    public int getFromDataTotalCount() {
        return fromDataCount;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getToDataTotalCount() {
        return toDataCount;
    }

    /**
     * Returns this so the call can be chained straight after parse.
     */
    public GameRequestResponse setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }

    public boolean toDataHasNext() {
        return pageSize * pageIndex < toDataCount;
    }

    /**
     * One request entry; createtime holds epoch milliseconds and stays 0 when created_time is
     * absent or does not parse.
     */
    public static class Data implements Serializable {
        public long uid;
        public  long createtime;
        public String ext;

        public static Data parse(String jsonStr) {
            if(TextUtils.isEmpty(jsonStr)) return null;
            try {
                return parse(new JSONObject(jsonStr));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Requires a "uid" key; ext is set only when its key exists, so it may be null.
         */
        public static Data parse(JSONObject json) {
            if(json == null) return null;
            if(!json.has("uid")) return null;
            Data d = new Data();
            d.uid = json.optLong("uid");
            if(json.has("ext")) {
                d.ext = json.optString("ext");
            }
            if(json.has("created_time")) {
                // The pattern's Z expects a numeric offset such as +0800. A new formatter is built
                // on each call, and a ParseException leaves createtime at 0 while uid and ext are
                // kept.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
                try {
                    Date date = sdf.parse(json.optString("created_time"));
                    if(date != null) {
                        d.createtime = date.getTime();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            return d;
        }
    }
}
