package com.jacksonandroidnetworking;

import com.androidnetworking.interfaces.ParserFactory;

/**
 * Stand-in for JacksonParserFactory of the Jackson add-on to the Fast Android Networking library,
 * which no registry serves. The app passes one to AndroidNetworking.setParserFactory and parses
 * nothing with it, so it is a bare factory.
 */
public class JacksonParserFactory implements ParserFactory {
}
