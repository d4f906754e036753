/*
 * HTTP verbs a request can use; SwaggerRequestBase uppercases the constant name, so Post becomes
 * "POST".
 */
package ru.ixrevia.fitnicely.transport.base;

public enum RequestType {
    Get, Post, Put, Delete
}
