package com.mirivex.groupchat.dependency.Common.Parser;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a JSON feed from a stream into a model of type T, for feeds that plain Gson mapping does
 * not fit.
 */
public abstract class BaseJSONReader<T> {

    public abstract void readJsonStream(InputStream in) throws IOException;

    public abstract T getData();
}
