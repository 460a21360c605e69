package com.syromex.xweitv.model;

/**
 * One main page row: a category with its videos (the category and videoList members of
 * VideoListItem).
 */
public class MainpageItem extends VideoListItem {
}
