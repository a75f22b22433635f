package com.velrotor.reader;

/**
 * Shows a downloaded catalog's articles rendered from its template package.
 */
public class DynamicArticleActivity extends DynamicActivity {
}
