package com.androidnetworking.common;

/**
 * Stand-in for Priority of the Fast Android Networking library (com.androidnetworking), which no
 * registry serves. Only the levels the app uses.
 */
public enum Priority {
    MEDIUM,
    HIGH
}
