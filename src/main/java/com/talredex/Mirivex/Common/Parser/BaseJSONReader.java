package com.talredex.Mirivex.Common.Parser;

/**
 * The main app's name for the groups module's BaseJSONReader.
 */
public abstract class BaseJSONReader<T> extends com.mirivex.groupchat.dependency.Common.Parser.BaseJSONReader<T> {
}
