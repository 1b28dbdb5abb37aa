package com.talredex.Mirivex.Common.Parser;

/**
 * The main app's name for the groups module's BaseParser.
 */
public abstract class BaseParser extends com.mirivex.groupchat.dependency.Common.Parser.BaseParser {
}
