package com.talredex.Mirivex.District.Activity;

/**
 * "My school" of the settings: the district's school picker (extras Title, showAll).
 */
public class SchoolLanding extends SchoolListActivity {
}
