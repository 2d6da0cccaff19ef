/*
 * Single-method callback that is handed a SwipeMenu to build on.
 */
package com.torronia.sanitas.librarySwipe;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
