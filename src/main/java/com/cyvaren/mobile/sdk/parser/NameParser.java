package com.cyvaren.mobile.sdk.parser;

/**
 * Parses the names of extraction projects.
 */
public class NameParser {
}
