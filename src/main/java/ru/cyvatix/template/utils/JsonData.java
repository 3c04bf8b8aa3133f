/*
 * Pairs a string with a parsed TicketsOnDateJson. equals and hashCode compare both fields, each
 * null-safe, so two instances are equal and hash alike when their strings and json values match or
 * are null in the same places.
 */
package ru.cyvatix.template.utils;

public class JsonData {
    String data;
    TicketsOnDateJson json;

    public JsonData(String data, TicketsOnDateJson json) {
        this.data = data;
        this.json = json;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public TicketsOnDateJson getJson() {
        return json;
    }

    public void setJson(TicketsOnDateJson json) {
        this.json = json;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        JsonData jsonData = (JsonData) o;

        if (data != null ? !data.equals(jsonData.data) : jsonData.data != null) return false;
        if (json != null ? !json.equals(jsonData.json) : jsonData.json != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // A null field adds 0 and the first hash is multiplied by 31, so field order affects the
        // result.
        int result = data != null ? data.hashCode() : 0;
        result = 31 * result + (json != null ? json.hashCode() : 0);
        return result;
    }
}
