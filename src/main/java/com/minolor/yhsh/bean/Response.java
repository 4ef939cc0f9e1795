package com.minolor.yhsh.bean;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Base of the beans: Serializable, so beans travel as Intent extras, and written to and read
 * back from JSON, as beans are kept in preferences.
 */
public class Response implements Serializable {

	private static final Gson gson = new Gson();

	public static <T> T fromJson(String json, Class<T> cls) {
		if (json == null) {
			return null;
		}
		return gson.fromJson(json, cls);
	}

	@Override
	public String toString() {
		return gson.toJson(this);
	}
}
