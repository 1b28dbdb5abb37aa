package com.mirivex.groupchat.utilities;

/**
 * The main app's Utils (dipConverter, resizeToXXhdpi, getCustomDrawable) under the groups module's
 * name.
 */
public class Utils extends com.talredex.Mirivex.Utils.Utils {
}
