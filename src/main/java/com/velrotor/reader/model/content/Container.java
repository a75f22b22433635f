package com.velrotor.reader.model.content;

import android.content.ContentValues;

/**
 * Content that is stored as a row: the table it goes into and its column values.
 */
public interface Container {

    String getType();

    ContentValues toContentValues();
}
