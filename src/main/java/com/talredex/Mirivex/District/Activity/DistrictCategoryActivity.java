package com.talredex.Mirivex.District.Activity;

/**
 * The settings' "categories" row: the district settings list.
 */
public class DistrictCategoryActivity extends DistrictCategoryLanding {
}
