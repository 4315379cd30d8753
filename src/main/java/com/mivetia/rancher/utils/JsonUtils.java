/*
 * Converts between objects and JSON with Gson. Serialization uses a shared GsonBuilder with HTML
 * escaping turned off, while parsing uses a default Gson instance. Parsing a list hands Gson a
 * hand-built ParameterizedType for List of clazz, because a Class alone cannot carry an element
 * type.
 */
package com.mivetia.rancher.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * @Decription Gson转换工具类
 */
public class JsonUtils {

    private static Gson gson = new Gson();
    private static GsonBuilder gsonBuilder = new GsonBuilder();

    /**
     * Model转换成json字符串
     */
    public static String toJson(Object object) {
        // A new Gson is built from the shared builder on each call. With escaping off, characters
        // such as < > & = stay literal in the output.
        gsonBuilder.disableHtmlEscaping();
        Gson gson = gsonBuilder.create();
        return gson.toJson(object);
    }

    /**
     * json字符串转换成Model
     */
    public static <T> T fromJson(String jsonString, Class<T> clazz) {
        return gson.fromJson(jsonString, clazz);
    }

    /**
     * json字符串转换成List
     */
    public static <T> List<T> fromJsonList(String jsonString, Class<T> clazz) {
        return gson.fromJson(jsonString, new ListType(clazz));
    }

    /**
     * Describes List<clazz> with no owner type, so Gson creates elements of clazz rather than
     * generic maps.
     */
    private static class ListType<T> implements ParameterizedType {

        private Class<?> clazz;

        ListType(Class<T> clazz) {
            this.clazz = clazz;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{clazz};
        }

        @Override
        public Type getRawType() {
            return List.class;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }
    }
}
