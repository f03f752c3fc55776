package com.androidnetworking.interfaces;

/**
 * Stand-in for the parser-factory type of the Fast Android Networking library
 * (com.androidnetworking), which no registry serves. The app only hands one to
 * AndroidNetworking.setParserFactory and reads every answer as a String, so it has no members.
 */
public interface ParserFactory {
}
