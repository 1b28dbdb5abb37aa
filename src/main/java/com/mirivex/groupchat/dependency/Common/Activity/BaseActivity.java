package com.mirivex.groupchat.dependency.Common.Activity;

/**
 * The groups module's base screen is the main app's one: the same {@code context} field and the
 * same no-data/network dialogs.
 */
public abstract class BaseActivity extends com.talredex.Mirivex.Common.Activity.BaseActivity {
}
