/*
 * Lists the two HTTP request methods, GET and POST.
 */
package com.minolor.yhsh.utils;

public enum HttpMethod {
    GET,
    POST
}
