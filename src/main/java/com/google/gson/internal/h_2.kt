package com.google.gson.internal

/**
 * The thread module of the app's graph (the io scheduler and the UI thread); the shrinker moved it
 * into this package, where its providers in app.di2 and the graph name it.
 */
class h_2
