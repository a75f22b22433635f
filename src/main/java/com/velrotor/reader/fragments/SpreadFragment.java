package com.velrotor.reader.fragments;

/**
 * A page of the reader's pager, known by an id that stays with its spread.
 */
public interface SpreadFragment {

    int getUniqueId();
}
