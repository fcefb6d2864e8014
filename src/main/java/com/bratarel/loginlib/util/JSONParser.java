/*
 * One shared Gson instance does every conversion by field name. The only customisation is a type
 * adapter that writes and reads Joda DateTime values as strings.
 */
package com.bratarel.loginlib.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import org.joda.time.DateTime;

import java.io.IOException;

/** JSON (de)serialisation of request and response models by field name; Joda DateTime as ISO-8601. */
public class JSONParser {
    private static final Gson GSON = new GsonBuilder().registerTypeAdapter(DateTime.class, new TypeAdapter<DateTime>() {
        @Override
        public void write(JsonWriter out, DateTime value) throws IOException {
            // toString on a DateTime gives ISO-8601 text with its offset, and a null value is
            // written as JSON null.
            if (value == null) out.nullValue();
            else out.value(value.toString());
        }

        @Override
        public DateTime read(JsonReader in) throws IOException {
            // A JSON null must be consumed with nextNull before returning, or the reader stays on
            // that token and the next read fails.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // The DateTime(Object) constructor parses ISO-8601 text and throws
            // IllegalArgumentException for text in any other form.
            return new DateTime(in.nextString());
        }
    }).create();

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
